/*
 * Creates a SoundInput without starting it; if creation throws, the error is printed and the field
 * stays null.
 */
package zaldedor;

public class ZaldeDor {

    SoundInput soundInput = null;

    public ZaldeDor() {
        try {
            soundInput = new SoundInput();
        } catch (Exception e) {
            System.out.println("unable to open SoundInput please use other Mixer");
            e.printStackTrace();
        }
    }

}
