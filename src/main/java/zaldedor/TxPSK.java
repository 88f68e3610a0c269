/*
 * Produces differential BPSK audio from bytes. Each byte becomes a varicode bit string, each bit
 * one symbol, and each symbol symbollen samples of a carrier that holds or reverses phase,
 * crossfaded from the previous symbol. The samples go to the SoundOutput, which must be set
 * through setSoundout before any symbol is sent. prevsymbol, phaseacc, txshape and the rate
 * settings are static, so all instances share one carrier state, and each constructor call
 * rebuilds it. pskTxprocess resets that state, sends the zero-bit preamble, the characters, then
 * two closing zero bits.
 */
package zaldedor;

public class TxPSK {
    private static Complex prevsymbol = new Complex(1.0, 0.0);

    private static int sampleRate;
    private static final double TWOPI = 2.0 * Math.PI;
    private static int frequency;
    private static int xoffset;
    private static int symbollen;
    private static double txshape[];
    private static double phaseacc;
    private boolean tune;
    private int preamble;

    private SoundOutput soundout;

    private final int DCDOFF = 32;

    public TxPSK() {
        sampleRate = 8000;
        frequency = 1000;
        xoffset = 0;
        symbollen = 32;
        txshape = new double[symbollen];
        tune = false;
        for (int i = 0; i < symbollen; i++) {
            // Weights fall from 1.0 at i=0 to near 0 at the end; with symbollen 32, i=16 gives
            // 0.5, the midpoint of the crossfade.
            txshape[i] = 0.5 * Math.cos(i * Math.PI / symbollen) + 0.5;
        }
    }

    void init() {
        prevsymbol = new Complex(1.0, 0.0);
        phaseacc = 0.0;
        preamble = DCDOFF;


    }

    void sendSymbol(boolean sym) {
        Complex symbol = null;
        if (sym) {
            symbol = new Complex(1.0, 0.0);
        } else {
            symbol = new Complex(-1.0, 0.0);
        }
        // Differential coding: a true bit multiplies by 1 and keeps the phase, a false bit
        // multiplies by -1 and reverses it, so zero bits are the phase changes.
        symbol = symbol.multi(prevsymbol);

        // Phase step per sample: 1000 Hz at 8000 Hz gives pi/4, so a 32-sample symbol spans 4
        // carrier cycles and lasts 4 ms.
        double delta = TWOPI * (frequency + xoffset) / sampleRate;

        double[] outfl = new double[symbollen];
        for (int i = 0; i < symbollen; i++) {
            // txshape weights the old symbol; on a reversal ival passes through zero mid-symbol
            // instead of jumping.
            double ival = txshape[i] * prevsymbol.getReal() + (1.0 - txshape[i]) * symbol.getReal();
            double qval = txshape[i] * prevsymbol.getImag() + (1.0 - txshape[i]) * symbol.getImag();
            outfl[i] = (float) ((ival * Math.cos(phaseacc) + qval * Math.sin(phaseacc)));
            phaseacc += delta;
            // Wrapping keeps phaseacc in a bounded range across long transmissions without
            // breaking carrier continuity between symbols.
            if (phaseacc > Math.PI) {
                phaseacc -= TWOPI;
            }

        }


        soundout.setSoundOutput(outfl);

        // Stored after output so the next symbol both multiplies against it and fades from it.
        prevsymbol = symbol;

    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int aSampleRate) {
        sampleRate = aSampleRate;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getXoffset() {
        return xoffset;
    }

    void sendChar(int c) {
        // Masking maps sign-extended negative bytes into 0..255 before the varicode lookup.
        c &= 0xff;
        String code = PSKVariCode.psk_varicode_encode(c);
        for (int i = 0; i < code.length(); i++) {
            sendSymbol((code.charAt(i) - '0') == 1);
        } // 00, end of character
        sendSymbol(false);
        sendSymbol(false);
    }


    void flushTx() {

        init();
        // Resets phase state, then true symbols keep the phase fixed, giving 32 symbols of steady
        // carrier.
        for (int i = 0; i < DCDOFF; i++)
            sendSymbol(true);
    }

    void pskTxprocess(byte[] data) {
        prevsymbol = new Complex(1.0, 0.0);
        phaseacc = 0.0;

        preamble = DCDOFF;
        while (preamble > 0)   // Start with preamble of 00000....
        {
            preamble--;
            sendSymbol(false);
        }


        for (int i = 0; i < data.length; i++) {
            // Bytes are sign-extended, so 0xFF arrives as -1; 0x03 triggers a flush instead of
            // being encoded.
            int c = data[i];
            switch (c) {
                case 0x03: // <chr-3>
                    flushTx();
                    break;
                case -1: // byte 0xFF is sent as <NUL>
                    sendChar(0);
                    break;
                default:
                    sendChar(c);
            }

        }
        sendSymbol(false); // 00 to get char output
        sendSymbol(false);
    }

    void pskAdd(byte[] data) {
           pskTxprocess(data);
    }


    public static void main(String[] args) {
        byte[] tests = new byte[20];
        byte[] tune = new byte[3];


        tests[0] = 0x01;
        tests[1] = 'x';
        tests[2] = '1';
        tests[3] = '2';
        tests[4] = '3';
        tests[5] = '4';
        tests[6] = '5';
        tests[7] = '1';
        tests[8] = '2';
        tests[9] = '3';
        tests[10] = '4';
        tests[11] = '5';
        tests[12] = '6';
        tests[13] = '7';
        tests[14] = '8';
        tests[15] = '9';
        tests[16] = '0';
        tests[17] = 'y';
        tests[18] = 0x04;
        tests[19] = 0x03;

        tune[0] = (byte) 0x81;
        tune[1] = (byte) 0x81;
        tune[2] = (byte) 0x81;


        TxPSK tx = new TxPSK();

        // The mixer and output must be attached and started before any send, since sendSymbol
        // writes straight to soundout.
        MyMixer mymix = new MyMixer();
        SoundOutput so = new SoundOutput();
        so.setMixer(mymix.getOutpMixer());
        tx.setSoundout(so);
        so.start();

        long startt = System.currentTimeMillis();

        tx.pskAdd(tests);
        while ((startt + 2000) > System.currentTimeMillis()) {
        }

        startt = System.currentTimeMillis();
        tx.pskTxprocess(tests);
        while ((startt + 2000) > System.currentTimeMillis()) {
        }

        startt = System.currentTimeMillis();
        tx.pskTxprocess(tests);
        while ((startt + 2000) > System.currentTimeMillis()) {
        }
        startt = System.currentTimeMillis();
        tx.pskTxprocess(tests);
        while ((startt + 2000) > System.currentTimeMillis()) {
        }


        so.interrupt();
    }

    public SoundOutput getSoundout() {
        return soundout;
    }

    public void setSoundout(SoundOutput soundout) {
        if (this.soundout != soundout)
            this.soundout = soundout;
    }


}
