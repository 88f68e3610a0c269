/*
 * A command-line entry that starts capture through ZaldeDor and polls the capture thread until
 * standard input has a byte waiting. For each block it prints the length and the peak absolute
 * sample, then interrupts the thread and waits for it to finish.
 */
package zaldedor;

import java.io.IOException;

public class Main {

    /**
     * Made when the class loads, so programs that do not start through Main find it too.
     */
    public static MyConf myconf = new MyConf();

    /**
     * Starts capture and prints one line for each block until Enter is pressed.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        ZaldeDor zaldedor = new ZaldeDor();
        SoundInput soundInput = zaldedor.soundInput;
        // Without a capture thread there is nothing to poll, so main returns before printing
        // anything.
        if (soundInput == null) {
            return;
        }
        soundInput.start();
        System.out.println("Press Enter to stop");
        while (System.in.available() == 0) {
            if (soundInput.isDatenok()) {
                // Taking the block clears isDatenok, as SoundInputTest checks, so each block
                // prints once.
                double[] block = soundInput.getSoundDouble();
                double peak = 0;
                for (double x : block) {
                    // For a block {0.2, -0.7}, the peak is 0.7.
                    peak = Math.max(peak, Math.abs(x));
                }
                String line = block.length + " samples, peak " + peak;
                if (soundInput.isOverrun()) {
                    line += ", overrun";
                    // The flag is cleared after it is reported, so a later line shows overrun only
                    // if a new one happens.
                    soundInput.setOverrun(false);
                }
                System.out.println(line);
            }
            // The 8 ms pause keeps the poll loop from spinning a core.
            Thread.sleep(8);
        }
        // The thread is interrupted first, so join has a thread that is ending to wait for.
        soundInput.interrupt();
        soundInput.join();
    }
}
