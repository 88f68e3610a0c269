/*
 * Picks the input and output audio mixers by matching the names stored in Main.myconf against the
 * system's mixer list, falling back to the first listed mixer when a name matches none. Each
 * choice goes through the setters, which write the chosen mixer's name back to the configuration.
 */
package zaldedor;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

public class MyMixer {

    /**
     * The mixer list is read once, when the object is created.
     */
    private Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
    private Mixer inpMixer;
    private Mixer outpMixer;

    public MyMixer() {
        String inpMixerName = Main.myconf.getInpMixer();
        String outpMixerName = Main.myconf.getOutpMixer();
        // If several mixers carry the configured name, the last one in the list wins, because each
        // match calls the setter again.
        for (int i = 0; i < mixerInfo.length; i++) {
            if (mixerInfo[i].getName().equals(inpMixerName)) {
                setInpMixer(AudioSystem.getMixer(mixerInfo[i]));
            }
            if (mixerInfo[i].getName().equals(outpMixerName)) {
                setOutpMixer(AudioSystem.getMixer(mixerInfo[i]));
            }
        }
        // This check runs after the loop, which does nothing on an empty list, and the exit stops
        // mixerInfo[0] below from being reached.
        if (mixerInfo.length == 0) {
            System.out.println("[No mixers available]");
            System.exit(1);
        }
        if (inpMixer == null) {
            setInpMixer(AudioSystem.getMixer(mixerInfo[0]));
        }
        if (outpMixer == null) {
            setOutpMixer(AudioSystem.getMixer(mixerInfo[0]));
        }
    }

    public Mixer getInpMixer() {
        return inpMixer;
    }

    public void setInpMixer(Mixer inpMix) {
        // The mixers are compared by identity, so setting the same mixer again skips the
        // configuration write.
        if (inpMixer != inpMix) {
            inpMixer = inpMix;
            Main.myconf.setInpMixer(inpMixer.getMixerInfo().getName());
        }
    }

    public Mixer getOutpMixer() {
        return outpMixer;
    }

    public void setOutpMixer(Mixer outpMix) {
        if (outpMixer != outpMix) {
            outpMixer = outpMix;
            Main.myconf.setOutpMixer(outpMixer.getMixerInfo().getName());
        }
    }
}
