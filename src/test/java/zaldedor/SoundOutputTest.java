package zaldedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

class SoundOutputTest {

    /**
     * Samples that the chosen playback mixer recorded, from the start of the silence chunk (32
     * samples) in which sound begins.
     */
    static int[] recording() throws Exception {
        String name = new MyMixer().getOutpMixer().getMixerInfo().getName();
        byte[] b = AudioSystem.getAudioInputStream(new File(name + "-out.wav")).readAllBytes();
        int first = 0;
        while (b[2 * first] == 0 && b[2 * first + 1] == 0) {
            first++;
        }
        first -= first % 32;
        int[] samples = new int[b.length / 2 - first];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (b[2 * (first + i) + 1] << 8) | (b[2 * (first + i)] & 0xFF);
        }
        return samples;
    }

    @Test
    void testTonePlaysOneSecondOf1000Hz() throws Exception {
        SoundOutput.main(new String[0]);
        int[] rec = recording();
        assertTrue(rec.length >= 8000);
        for (int i = 0; i < 8000; i++) {
            assertEquals(32768 * Math.sin(i * Math.PI / 4), rec[i], 1.0, "sample " + i);
        }
    }
}
