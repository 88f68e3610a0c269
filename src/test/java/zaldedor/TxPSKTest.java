/*
 * Sends a short byte string through TxPSK into SoundOutput on the stub mixer and decodes the
 * recording one symbol at a time. Each bit takes 32 samples: a 0 reverses the carrier phase and a
 * 1 keeps it. A second test checks that the varicode words of all 256 byte values start and end
 * with 1, contain no 00 and are all different.
 */
package zaldedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TxPSKTest {

    @Test
    void sendsVaricodeAsPhaseReversals() throws Exception {
        TxPSK tx = new TxPSK();
        MyMixer mymix = new MyMixer();
        SoundOutput so = new SoundOutput();
        so.setMixer(mymix.getOutpMixer());
        tx.setSoundout(so);
        so.start();
        tx.pskTxprocess(new byte[] {'e', (byte) 0xFF, 0x03, (byte) 0x81});
        // The loop waits up to five seconds for SoundOutput to report that it is sending.
        for (int i = 0; i < 500 && !so.isSend(); i++) {
            Thread.sleep(10);
        }
        so.interrupt();
        so.join();

        // Preamble, 'e', 0xFF as NUL, 0x03 as flush (the phase reference restarts at +1), 0x81,
        // closing 00.
        String[] parts = {"0".repeat(32), "11" + "00", "1010101011" + "00", "flush",
            "1".repeat(32), "1110111111" + "00", "00"};
        StringBuilder expected = new StringBuilder();
        // Each 0 flips the sign before it is appended, so the 32-zero preamble reads -, +, -, and
        // so on.
        char sign = '+';
        for (String part : parts) {
            if (part.equals("flush")) {
                // A flush resets the expected sign to +, whatever it was before.
                sign = '+';
                continue;
            }
            for (char bit : part.toCharArray()) {
                if (bit == '0') {
                    sign = sign == '+' ? '-' : '+';
                }
                expected.append(sign);
            }
        }

        // Each 32-sample symbol's sign against the carrier (pi/4 a sample) over its last half.
        int[] rec = SoundOutputTest.recording();
        StringBuilder got = new StringBuilder();
        for (int s = 0; s < expected.length(); s++) {
            double sum = 0;
            for (int k = 16; k < 32; k++) {
                sum += rec[32 * s + k] * Math.cos(k * Math.PI / 4);
            }
            // A sum of exactly zero counts as -.
            got.append(sum > 0 ? '+' : '-');
        }
        assertEquals(expected.toString(), got.toString());
    }

    @Test
    void varicodeWordsAreDistinctAndSeparable() {
        Set<String> words = new HashSet<>();
        for (int c = 0; c < 256; c++) {
            String code = PSKVariCode.psk_varicode_encode(c);
            // A word is either a single 1 or 1...1, so it never begins or ends with 0.
            assertTrue(code.matches("1[01]*1|1"), "code of " + c);
            // With no 00 inside a word, the 00 sent after each character can only be read as a
            // separator.
            assertFalse(code.contains("00"), "code of " + c);
            // Set.add returns false on a repeat, so no two byte values share a word.
            assertTrue(words.add(code), "code of " + c);
        }
    }
}
