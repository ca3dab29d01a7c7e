import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The sprite sheet that Animator plays, read from the open archive: entry 0 the table (picture
 * count, sequence count, then per sequence its frame count and per frame picture id, delay, x and
 * y offset and flip, a byte each), then one entry a picture.
 */
final class FrameTable {

    FrameSet[] pictures;
    int[] frameCounts;
    int[][] frameDelays;
    int[][] frameIds;
    int[][] offsetX;
    int[][] offsetY;
    int[][] flips;
    // the palette frame the pictures are drawn in
    int mode;

    FrameTable() {
        byte[] table = AssetCache.readBytes(0);
        pictures = new FrameSet[table[0]];
        for (int i = 0; i < pictures.length; i++) {
            pictures[i] = new FrameSet();
            pictures[i].load(AssetCache.readBytes(i + 1), 0, false);
        }
        int sequences = table[1];
        frameCounts = new int[sequences];
        frameDelays = new int[sequences][];
        frameIds = new int[sequences][];
        offsetX = new int[sequences][];
        offsetY = new int[sequences][];
        flips = new int[sequences][];
        int pos = 2;
        for (int s = 0; s < sequences; s++) {
            int count = table[pos++];
            frameCounts[s] = count;
            frameIds[s] = new int[count];
            frameDelays[s] = new int[count];
            offsetX[s] = new int[count];
            offsetY[s] = new int[count];
            flips[s] = new int[count];
            for (int f = 0; f < count; f++) {
                frameIds[s][f] = table[pos++];
                frameDelays[s][f] = table[pos++];
                offsetX[s][f] = table[pos++];
                offsetY[s][f] = table[pos++];
                flips[s][f] = table[pos++];
            }
        }
    }

    /**
     * Draws picture id in palette frame mode at x, y, mirrored when flip is not 0.
     */
    final void drawFrame(Graphics g, int id, int x, int y, int flip) {
        FrameSet picture = pictures[id];
        picture.loadFrame(mode);
        Image image = picture.images[picture.currentFrame];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                     flip == 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
