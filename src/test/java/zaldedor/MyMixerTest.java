/*
 * Checks that MyMixer picks the playback mixer named in the properties file. For an unknown name
 * it falls back to stubcard1 and stores that name back in the file.
 */
package zaldedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MyMixerTest {

    private static String playbackMixerFor(String name) throws Exception {
        Files.writeString(Path.of("zaldedor.properties"), "outpMixer=" + name + "\n");
        // Main.myconf is rebuilt so that it loads the file just written; an older instance keeps
        // what it read earlier.
        Main.myconf = new MyConf();
        return new MyMixer().getOutpMixer().getMixerInfo().getName();
    }

    @Test
    void choosesByNameElseKeepsTheFirstMixer() throws Exception {
        assertEquals("stubcard2", playbackMixerFor("stubcard2"));
        assertEquals("stubcard1", playbackMixerFor("no such card"));
        // A fresh MyConf reads the file again, which shows that the fallback name was saved.
        assertEquals("stubcard1", new MyConf().getOutpMixer());
    }
}
