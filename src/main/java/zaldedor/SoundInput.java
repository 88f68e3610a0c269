/*
 * Thread that records mono, signed 16-bit little-endian PCM at 8000 Hz from the input mixer chosen
 * by MyMixer, and turns each block of up to maxRead bytes into doubles. A consumer polls isDatenok
 * and takes the block with getSoundDouble, which clears the flag. If a new block arrives before
 * the previous one was taken, overrun is set, and it stays set until setOverrun(false) is called.
 */
package zaldedor;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class SoundInput extends Thread {

    private final float sampleRate = 8000.0f;
    /**
     * 2048 bytes are 1024 samples, or 128 ms at 8000 Hz; run lowers this to the line's buffer size
     * when that is smaller.
     */
    private int maxRead = 2048;
    private double[] soundDouble;
    byte[] soundbyte = new byte[maxRead];
    private TargetDataLine targetDataLine = null;
    private AudioFormat audioFormat = null;
    /**
     * Volatile because the recording thread sets it while the consumer's thread clears it.
     */
    private volatile boolean datenok;
    private boolean overrun;

    public SoundInput() {
    }

    /**
     * byte2double builds a new array for every block, so the array returned here is not
     * overwritten by later recording.
     */
    public double[] getSoundDouble() {
        setDatenok(false);
        return soundDouble;
    }

    /**
     * @return the datenok
     */
    public boolean isDatenok() {
        return datenok;
    }

    /**
     * @return the overrun
     */
    public boolean isOverrun() {
        return overrun;
    }

    /**
     * @param overrun the overrun to set
     */
    public void setOverrun(boolean overrun) {
        this.overrun = overrun;
    }

    /**
     * @param datenok the datenok to set
     */
    public void setDatenok(boolean datenok) {
        this.datenok = datenok;
    }

    @Override
    public void run() {
        byte[] data = new byte[maxRead];
        int count = 0;
        MyMixer mymix = new MyMixer();
        // The arguments give 2 bytes per frame and a frame rate equal to the sample rate, and
        // false selects little-endian byte order.
        audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRate, 16, 1, 2, sampleRate, false);
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
        try {
            targetDataLine = (TargetDataLine) mymix.getInpMixer().getLine(info);
            targetDataLine.open(audioFormat);
        } catch (LineUnavailableException lue) {
            System.out.println("LineUnavailableException: unable to get a recording line");
            lue.printStackTrace();
            return;
        } catch (IllegalArgumentException iae) {
            System.out.println("IllegalArgumentException: unable to get a recording line: " + info.toString());
            iae.printStackTrace();
            return;
        }
        // Without this clamp, available() could never reach maxRead and no block would ever be
        // read.
        if (maxRead > targetDataLine.getBufferSize()) {
            maxRead = targetDataLine.getBufferSize();
        }
        System.out.println("got a recording line: " + targetDataLine.getLineInfo() + "\n" + audioFormat.toString());
        System.out.println("Buffersize Input: " + targetDataLine.getBufferSize());
        System.out.println("Name: " + targetDataLine.toString());
        targetDataLine.start();
        // interrupted() is the static Thread method; it tests and clears the current thread's
        // flag, which here is this recording thread.
        while (!this.interrupted()) {
            // The loop reads only full blocks and polls every 8 ms until one is ready.
            if (targetDataLine.available() >= maxRead) {
                int numBytesRead = this.targetDataLine.read(data, 0, this.maxRead);
                soundDouble = byte2double(data, numBytesRead);
                // If the flag is still true, the consumer never took the previous block, so that
                // block is lost.
                if (isDatenok()) {
                    this.setOverrun(true);
                }
                this.setDatenok(true);  // sind Daten im Microvorhanden, dann true
                count++;
            }
            try {
                sleep(8);
            } catch (InterruptedException ex) {
                // Catching InterruptedException clears the interrupt flag, so it is set again for
                // the loop test to see.
                this.interrupt();
                System.out.println("Interrupt in SoundInput");
            }
        }
        System.out.println("SoundInput ends");
        targetDataLine.stop();
        targetDataLine.close();
    }

    /**
     * Converts signed 16-bit little-endian PCM bytes to doubles in [-1, 1).
     */
    private double[] byte2double(byte[] data, int numBytesRead) {
        if (numBytesRead % 2 == 1) {
            numBytesRead++;
        }
        double[] fl = new double[numBytesRead / 2];
        for (int i = 0, j = 0; i < numBytesRead;) {
            // The high byte keeps its sign and the low byte is masked to unsigned. For example,
            // bytes 0x00,0x80 give -32768, which becomes -1.0, and bytes 0xFF,0x7F give
            // 32767/32768 ≈ 0.99997.
            fl[j] = ((data[i + 1] << 8) | (data[i] & 0xFF)) / 32768.0;
            i += 2;
            j++;
        }
        return fl;
    }
}
