import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game's resource archives. Each is its entries one after another, a 4-byte length and then
 * the bytes. An archive is read once and kept by name until releaseAll; load makes it the open one.
 */
final class AssetCache {

    // entries in /math: the sine table
    static final int ARCHIVE_MATH = 1;
    // entries in /lev: the level id of each row of layoutTable, then the level layouts
    static final int ARCHIVE_LEV = 6;
    // entries in /str: five mode names, four ranks and the names of mode 1's levels
    private static final int STRING_COUNT = 13;
    private static final int FIRST_LEVEL_NAME = 9;

    private static final Hashtable archives = new Hashtable();
    private static byte[][] open;
    private static int counter;

    static final void load(String name, int count) {
        open = (byte[][]) archives.get(name);
        if (open != null) {
            return;
        }
        byte[][] entries = new byte[count][];
        try {
            DataInputStream in = new DataInputStream(AssetCache.class.getResourceAsStream("/" + name));
            for (int i = 0; i < count; i++) {
                entries[i] = new byte[in.readInt()];
                in.readFully(entries[i]);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
        archives.put(name, entries);
        open = entries;
    }

    static final byte[] readBytes(int index) {
        return open[index];
    }

    static final void finish() {
        open = null;
    }

    static final void releaseAll() {
        archives.clear();
    }

    static final String loadString(int id) {
        load("str", STRING_COUNT);
        String text = new String(readBytes(id));
        finish();
        return text;
    }

    static final int stringIdFor(int level) {
        return FIRST_LEVEL_NAME + level;
    }

    static final int nextValue() {
        return counter++;
    }

    static final void playSound(int id) {
        try {
            Manager.playTone(48 + id, 150, 100);
        } catch (MediaException e) {
            // a phone without a tone player plays the game silent
        }
    }
}
