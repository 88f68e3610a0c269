package zaldedor;

/*
 * Create Blackman Window and sinc function low pass filter.
 */
public class Wsincfilt {

    /** Create a 64-tap windowed sinc low pass filter, normalized to unity sum.
     * @param firc returned filter coef 
     * @param fc cutoff frequency relative to the sample rate
     * @param blackman if true apply Blackman window else Hamming window
     */
    public static void wsincfilt(double[] firc, double fc, boolean blackman) {
        // renormalize so sum = 1
        double normalize = 0;

        // firc needs at least 64 elements. Taps span x = -32..31 around index 32.
        for (int i = 0; i < 64; i++) {
            // The center tap uses the limit of sin(2*pi*fc*x)/x at x = 0, which is 2*pi*fc,
            // instead of 0/0.
            if (i == 64 / 2) {
                firc[i] = 2 * Math.PI * fc;
            } else {
                firc[i] = Math.sin(2 * Math.PI * fc * (i - 64 / 2)) / (i - 64 / 2);
            }
        }
        if (blackman) {
            for (int i = 0; i < 64; i++)
                firc[i] *= (0.42 - 0.5 * Math.cos(2 * Math.PI * i / 64) + 0.08 * Math.cos(4 * Math.PI * i / 64));
        } else {
            for (int i = 0; i < 64; i++)
                firc[i] *= (0.54 - 0.46 * Math.cos(2 * Math.PI * i / 64));
        }

        for (int i = 0; i < 64; i++) {
            normalize += firc[i];
        }

        // Dividing by the sum gives unity gain at DC. An fc of 0 makes every tap and the sum zero,
        // so the taps become NaN.
        for (int i = 0; i < 64; i++) {
            firc[i] /= normalize;
        }


    }


}
