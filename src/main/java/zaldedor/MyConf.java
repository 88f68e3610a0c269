/*
 * A Properties map is loaded once at construction, and the whole file is rewritten after each
 * setter, so a later MyConf sees the change. With no file the map stays empty and both getters
 * return null. A read or write failure is printed and otherwise ignored, and the values in memory
 * are kept.
 */
package zaldedor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Names of the capture and playback mixers, kept in zaldedor.properties in the working directory:
 * read when made, written again on each set.
 */
public class MyConf {

    private final File file = new File("zaldedor.properties");
    private final Properties props = new Properties();

    public MyConf() {
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                System.out.println("unable to read " + file);
                e.printStackTrace();
            }
        }
    }

    public String getInpMixer() {
        return props.getProperty("inpMixer");
    }

    public void setInpMixer(String inpMixer) {
        // Properties refuses a null value with NullPointerException, so a null name fails before
        // anything is saved.
        props.setProperty("inpMixer", inpMixer);
        save();
    }

    public String getOutpMixer() {
        return props.getProperty("outpMixer");
    }

    public void setOutpMixer(String outpMixer) {
        props.setProperty("outpMixer", outpMixer);
        save();
    }

    private void save() {
        // FileOutputStream truncates the file, so store writes every key again, not only the one
        // just set.
        try (FileOutputStream out = new FileOutputStream(file)) {
            props.store(out, "ZaldeDor");
        } catch (IOException e) {
            System.out.println("unable to write " + file);
            e.printStackTrace();
        }
    }
}
