/*
 * Checks wsincfilt, which fills a tap array in place, as a low-pass filter for both values of its
 * flag. The taps must sum to 1 and give a gain of 1 at zero frequency. Frequency 0.05 must pass
 * above 0.99, and everything from 0.2 to 0.5 of the sample rate must stay below 0.003.
 */
package zaldedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class WsincfiltTest {

    /** Magnitude of the filter's response at frequency f, relative to the sample rate. */
    private static double response(double[] taps, double f) {
        double re = 0, im = 0;
        for (int i = 0; i < taps.length; i++) {
            // This is the discrete-time Fourier transform of the taps at f.
            re += taps[i] * Math.cos(2 * Math.PI * f * i);
            im -= taps[i] * Math.sin(2 * Math.PI * f * i);
        }
        return Math.hypot(re, im);
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void lowPassWithUnitySum(boolean blackman) {
        double[] taps = new double[64];
        Wsincfilt.wsincfilt(taps, 0.1, blackman);
        double sum = 0;
        for (double t : taps) {
            sum += t;
        }
        assertEquals(1.0, sum, 1e-12);
        // At f=0 every cosine is 1 and every sine is 0, so this is the tap sum again.
        assertEquals(1.0, response(taps, 0.0), 1e-12);
        assertTrue(response(taps, 0.05) > 0.99);
        for (double f = 0.2; f <= 0.5; f += 0.01) {
            assertTrue(response(taps, f) < 0.003, "response at " + f);
        }
    }
}
