/*
 * Writes a WAV file for stubcard1's capture line to play, then starts capture through ZaldeDor. It
 * checks that the first block holds 1024 samples scaled from 16-bit to doubles. It also checks
 * that leaving the next block untaken until a third arrives sets the overrun flag while data stays
 * ready.
 */
package zaldedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

class SoundInputTest {

    @Test
    void capturePublishesBlocksOfDoubles() throws Exception {
        // Choosing stubcard1 makes the stub read stubcard1-in.wav when its line opens.
        Main.myconf.setInpMixer("stubcard1");
        byte[] wav = new byte[2 * 4096];
        for (int i = 0; i < 4096; i++) {
            // A sawtooth that repeats every 1024 samples: i=0 gives -32768, i=512 gives 0 and
            // i=1023 gives 32704, four times over.
            int sample = (i % 1024) * 64 - 32768;
            // Low byte first, matching the little-endian format below.
            wav[2 * i] = (byte) sample;
            wav[2 * i + 1] = (byte) (sample >> 8);
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(wav), format, 4096),
            AudioFileFormat.Type.WAVE, new File("stubcard1-in.wav"));

        SoundInput soundInput = new ZaldeDor().soundInput;
        soundInput.start();
        try {
            // The loop waits at most 200 polls of 10 ms, two seconds, for the first block.
            for (int i = 0; i < 200 && !soundInput.isDatenok(); i++) {
                Thread.sleep(10);
            }
            double[] block = soundInput.getSoundDouble();
            assertFalse(soundInput.isDatenok());
            assertEquals(1024, block.length);
            for (int i = 0; i < 1024; i++) {
                // Each sample is divided by 32768, so i=0 gives -1.0 and i=512 gives 0.0; dividing
                // by a power of two is exact, so the comparison can use exact equality.
                assertEquals((i * 64 - 32768) / 32768.0, block[i], "sample " + i);
            }
            // The next block is left untaken while a third arrives.
            for (int i = 0; i < 200 && !soundInput.isOverrun(); i++) {
                Thread.sleep(10);
            }
            assertTrue(soundInput.isOverrun());
            assertTrue(soundInput.isDatenok());
        } finally {
            // Interrupting and joining in finally keeps the capture thread from outliving a failed
            // assertion.
            soundInput.interrupt();
            soundInput.join();
        }
    }
}
