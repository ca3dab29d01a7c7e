import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * The shipped sprite sheet, inside the emulator: its pictures in both formats and the cursor.
 */
public class SpriteTest {

    // picture entry of the sprite archive, loaded from offset 5 of a larger array
    private static FrameSet load(int entry) {
        Phone.midlet();
        AssetCache.load("spr", 3);
        byte[] picture = AssetCache.readBytes(entry);
        AssetCache.finish();
        byte[] sheet = new byte[picture.length + 5];
        System.arraycopy(picture, 0, sheet, 5, picture.length);
        FrameSet set = new FrameSet();
        set.load(sheet, 5, false);
        return set;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void bothPictureFormatsLoadFromAnOffsetInTheirPalettes() {
        FrameSet cross = load(1);
        cross.loadFrame(2);
        assertEquals(0xFF00FFFF, pixel(cross.images[2], 3, 0));
        assertEquals(0, pixel(cross.images[2], 0, 0) >>> 24);
        FrameSet corner = load(2);
        corner.loadFrame(1);
        assertEquals(7, corner.imageWidth);
        assertEquals(0xFFFFFF00, pixel(corner.images[1], 6, 0));
        assertEquals(0, pixel(corner.images[1], 3, 3) >>> 24);
    }

    @Test
    public void aSequencePlaysItsFramesForTheirDelaysAndLoops() {
        Phone.midlet();
        AssetCache.load("spr", 3);
        Animator animator = new Animator(new FrameTable());
        AssetCache.finish();
        animator.setSequence((short) 5);
        animator.setPosition(10, 10);
        // sequence 5, 3 ticks a frame: the cross, the corner, the corner mirrored a pixel left;
        // a pixel that only frame f sets
        int[][] only = { { 10, 10 }, { 7, 9 }, { 12, 9 } };
        for (int tick = 0; tick < 10; tick++) {
            Image image = Image.createImage(20, 20);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 20, 20);
            animator.draw(g);
            for (int f = 0; f < 3; f++) {
                assertEquals(f == tick / 3 % 3, pixel(image, only[f][0], only[f][1]) != 0xFF000000);
            }
            animator.advance();
        }
    }
}
