/*
 * Thread that plays mono, signed 16-bit little-endian PCM at 8000 Hz on a mixer given through
 * setMixer before start. setSoundOutput converts doubles to bytes and appends them to a shared
 * byte buffer. The run loop empties that buffer into the line and plays short bursts of silence
 * when nothing is queued. The send flag is cleared each time data is queued and set once a queued
 * block has been handed to the line. main plays a one-second 1000 Hz test tone.
 */
package zaldedor;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SoundOutput extends Thread {

    private static int sampleRate = 8000;
    private Mixer mixer;
    private SourceDataLine sourceDataLine = null;
    /**
     * Shared between setSoundOutput callers and the playback thread; every access is synchronized
     * on this object.
     */
    private ByteArrayOutputStream baostream = new ByteArrayOutputStream();
    private boolean send = false;
    private AudioFormat audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRate, 16, 1, 2, sampleRate, false);

    public SoundOutput() {
        baostream.reset();
    }

    @Override
    public void run() {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
        try {
            // With no mixer set, getMixer() returns null, and the caught NullPointerException ends
            // the thread without playing anything.
            sourceDataLine = (SourceDataLine) getMixer().getLine(info);
            sourceDataLine.open(audioFormat);
        } catch (LineUnavailableException lue) {
            System.out.println("unable to get a playing line");
            lue.printStackTrace();
            return;
        } catch (NullPointerException npe) {
            System.out.println("unable to get a output line NULL Pointer");
            npe.printStackTrace();
            return;
        }

        sourceDataLine.start();

        while (!isInterrupted()) {
            byte[] datax;
            // Copying and resetting under one lock keeps samples appended in between from being
            // lost.
            synchronized (baostream) {
                datax = baostream.toByteArray();
                baostream.reset();
            }
            if (datax.length > 0) {
                int anzwr = sourceDataLine.write(datax, 0, datax.length);
                if (anzwr < datax.length) {
                    int fl = anzwr;
                    // Repeats the write until every byte of the block has been accepted by the
                    // line.
                    while (fl < datax.length) {
                        fl += sourceDataLine.write(datax, fl, datax.length - fl);
                    } 
                }
                this.setSend(true);
                try {
                    // The pause lets more samples build up before the next swap; the interrupt is
                    // set again because the catch cleared it.
                    sleep(10);
                } catch (InterruptedException ex) {
                    this.interrupt();
                }   
            } else {
                // 64 zero bytes are 32 silent samples, 4 ms at 8000 Hz. This branch does not
                // sleep, and a blocking write paces the loop once the line's buffer is full.
                datax = new byte[64];
                for (int i = 0; i < datax.length; i++) {
                    datax[i] = 0;
                }
                sourceDataLine.write(datax, 0, datax.length);
            }
        }                      
        // drain lets the queued audio finish playing before the line stops and closes.
        sourceDataLine.drain();
        sourceDataLine.stop();
        sourceDataLine.close();
    }

    public void setSoundOutput(double[] buf) {
        byte[] bybuf = double2byte(buf);
        synchronized (baostream) {
            baostream.write(bybuf, 0, bybuf.length);
            this.setSend(false);
        }
    }

    public static void main(String[] args) {
        MyMixer mymix = new MyMixer();
        SoundOutput so = new SoundOutput();
        so.setMixer(mymix.getOutpMixer());
        // sampleRate samples make exactly one second of audio, 8000 samples.
        double[] fl = new double[sampleRate];
        // theta = 2π·1000/8000 = π/4, so one cycle spans 8 samples, which gives a 1000 Hz tone.
        double theta = 1000 * Math.PI * 2.0 / sampleRate;
        for (int i = 0; i < fl.length; i++) {
            fl[i] = Math.sin(i * theta);
        }
        so.start();
        try {
            // Gives the playback thread time to open its line before the tone is queued.
            sleep(100);
        } catch (InterruptedException ex) {
            Logger.getLogger(SoundOutput.class.getName()).log(Level.SEVERE, null, ex);
        }
        so.setSoundOutput(fl);
        try {
            sleep(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(SoundOutput.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The interrupt ends the run loop, and the empty loop below spins until the thread has
        // finished draining and closing the line.
        so.interrupt();
        while (so.isAlive());
        System.out.println("Ende!!");
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public Mixer getMixer() {
        return mixer;
    }

    public void setMixer(Mixer mixer) {
        if (this.mixer != mixer) {
            this.mixer = mixer;
        }
    }

    private byte[] double2byte(double[] data) {
        byte[] fl = new byte[data.length * 2];
        int wert;
        for (int i = 0, j = 0; i < data.length;) {
            // Samples are scaled by 32768, and the top is capped at 32767 so that 1.0 fits; the
            // cast truncates toward zero. For example, 0.5 becomes 16384, stored as bytes
            // 0x00,0x40, and -1.0 becomes -32768, stored as 0x00,0x80.
            wert = (int) Math.min(data[i] * 32768.0, 32767.0);
            fl[j + 1] = (byte) (wert >> 8);
            fl[j] = (byte) (wert & 0xFF);
            i++;
            j += 2;
        }
        return fl;
    }
}
