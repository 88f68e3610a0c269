/*
 * Runs playback against the stub mixer and reads back the WAV that the stub writes on close. One
 * test checks SoundOutput's one-second test tone. The other checks that samples handed over while
 * run() takes its queue are all played. TxPSKTest shares recording(), which finds where sound
 * starts, aligned to a 32-sample block.
 */
package zaldedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

class SoundOutputTest {

    /**
     * Samples that the chosen playback mixer recorded, from the start of the silence chunk (32
     * samples) in which sound begins.
     */
    static int[] recording() throws Exception {
        // The stub saves a playback line's output as the mixer's name plus -out.wav, so the name
        // tells which file to read.
        String name = new MyMixer().getOutpMixer().getMixerInfo().getName();
        byte[] b = AudioSystem.getAudioInputStream(new File(name + "-out.wav")).readAllBytes();
        int first = 0;
        while (b[2 * first] == 0 && b[2 * first + 1] == 0) {
            first++;
        }
        // Rounds down to a multiple of 32, so a first nonzero sample at 70 gives 64.
        first -= first % 32;
        int[] samples = new int[b.length / 2 - first];
        for (int i = 0; i < samples.length; i++) {
            // The high byte keeps its sign through the shift and the low byte is masked to 0..255,
            // so bytes 0x00 and 0x80 give -32768.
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
            // pi/4 a sample is eight samples a cycle; the peak of 32768 at i=2 is met by 32767
            // within the tolerance of 1.0.
            assertEquals(32768 * Math.sin(i * Math.PI / 4), rec[i], 1.0, "sample " + i);
        }
    }

    @Test
    void samplesQueuedWhileRunTakesTheQueueAreKept() throws Exception {
        SoundOutput so = new SoundOutput();
        so.setMixer(new MyMixer().getOutpMixer());
        so.start();
        int queued = 0;
        for (int round = 0; round < 10; round++) {
            // Each single 0.5 sample plays as 16384, the value counted at the end.
            so.setSoundOutput(new double[] {0.5});
            queued++;
            long start = System.nanoTime();
            // The loop waits up to five seconds for isSend to report the hand-over.
            while (!so.isSend() && System.nanoTime() - start < 5_000_000_000L) {
                Thread.yield();
            }
            // run() takes the queue again 10 ms after a hand-over; single samples every 2 us
            // around that moment.
            long handedOver = System.nanoTime();
            while (System.nanoTime() - handedOver < 11_000_000) {
                // Samples are added only in the last 1.5 ms of the 11 ms window, around the 10 ms
                // moment.
                if (System.nanoTime() - handedOver > 9_500_000) {
                    so.setSoundOutput(new double[] {0.5});
                    queued++;
                    for (long t = System.nanoTime(); System.nanoTime() - t < 2000;) {
                    }
                }
            }
        }
        // Half a second lets the last samples reach the stub before the interrupt closes the line.
        Thread.sleep(500);
        so.interrupt();
        so.join();
        // Every queued 0.5 must appear exactly once as 16384, so a dropped or repeated sample
        // changes the count.
        assertEquals(queued, Arrays.stream(recording()).filter(sample -> sample == 16384).count());
    }
}
