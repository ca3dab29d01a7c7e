import javax.microedition.lcdui.Graphics;

/**
 * The line over the game: the play time as m:ss.cc and the lives, drawn where setOffset puts it.
 */
final class Hud {

    int offsetX = 2;
    int offsetY = 2;
    String line = "";

    final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    final void refresh() {
        int time = GameScene.getScore();
        line = MathUtil.minutes(time) + ":" + twoDigits(MathUtil.seconds(time)) + "."
               + twoDigits(MathUtil.centiseconds(time)) + "  x" + GameScene.lives;
    }

    final void draw(Graphics g) {
        g.drawString(line, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
    }

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
