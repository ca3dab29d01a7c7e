import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in the phone emulator once, as the phone does, and hands out its MIDlet.
 */
final class Phone {

    private static GameMIDlet midlet;

    static GameMIDlet midlet() {
        if (midlet == null) {
            Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }
}
