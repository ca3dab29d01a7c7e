import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen and its loop: every 60 ms a tick moves the play time on, runs GameScene2's
 * mode, moves the movers and the cursor, and repaints. The screen shows the world >> 8 about its
 * centre. The members are static, as the modes reach them by class.
 */
final class GameScene extends Canvas implements Runnable {

    // mode 1's levels: name index, bonus 0-2, then the score in ms for ranks 7, 6 and 5
    static int[][] levelTable = {
        { 0, 0, 20000, 40000, 60000 },
        { 1, 1, 30000, 50000, 70000 },
        { 2, 1, 30000, 60000, 90000 },
        { 3, 2, 40000, 70000, 100000 }
    };
    // sizes; row 13's columns 0 and 2 make mode 3's path buffer, 8 points of 19
    static short[][] sizeTable = new short[14][3];
    // the 25 rows that the entry list is cut from, column 0 a level id
    static int[][] layoutTable;
    // the layout read last: rows of the ticks to wait, x, y, three unused, the direction
    static int[][] levelLayout;
    static int levelRowCount;
    // ticks since the last tile spawned
    static int elapsedTicks;
    // the movers in play: tiles have no path, wave movers follow theirs
    static RingBuffer movers = new RingBuffer(RingBuffer.TYPE_MOVER | 1, 20);
    // the player's point, moved by the arrow keys
    static Vector2 focusPoint = new Vector2();
    static CurveSmoother curveSmoother = new CurveSmoother();
    static Hud hud = new Hud();
    static int lives;
    // 4 while a stage of mode 4 runs, 6 when all are done
    static int state;
    static Animator cursor;
    // the play time in ms
    static int score;
    private static int[] wavePath;
    private static int stageColour;
    private static int inkColour;
    private static int keyDx;
    private static int keyDy;
    private static final ColorConverter colours = new ColorConverter();
    private static final int STAGE_TIME = 6000;

    private final GameScene2 game;
    private Thread thread;
    private volatile boolean running;

    static {
        sizeTable[13][0] = 8;
        sizeTable[13][2] = 19;
    }

    GameScene(GameScene2 game) {
        this.game = game;
        AssetCache.load("spr", 3);
        cursor = new Animator(new FrameTable());
        AssetCache.finish();
    }

    static final void loadLevelData() {
        AssetCache.load("lev", AssetCache.ARCHIVE_LEV);
        byte[] ids = AssetCache.readBytes(0);
        AssetCache.finish();
        layoutTable = new int[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            layoutTable[i] = new int[] { ids[i] };
        }
    }

    /**
     * Reads layout id of the open level archive: rows of 7 shorts, high byte first.
     */
    static final void readLevelLayout(int id) {
        byte[] rows = AssetCache.readBytes(id);
        levelRowCount = rows.length / 14;
        levelLayout = new int[levelRowCount][7];
        for (int i = 0; i < levelRowCount * 7; i++) {
            levelLayout[i / 7][i % 7] = (short) (rows[2 * i] << 8 | rows[2 * i + 1] & 0xFF);
        }
    }

    static final void loadLevel(int id) {
        AssetCache.load("lev", AssetCache.ARCHIVE_LEV);
        readLevelLayout(id);
        AssetCache.finish();
    }

    static final boolean hasWaited(int wait) {
        return elapsedTicks >= wait;
    }

    /**
     * Puts a tile at the row's x and y, x mirrored when flipped, heading dir turned on by stepDir.
     * It takes 1 + stepCount steps toward the player's point a tick.
     */
    static final void spawnTile(int row, int dir, int stepCount, int stepDir, boolean flipped) {
        Mover tile = (Mover) movers.nextObject();
        tile.x = flipped ? -levelLayout[row][1] : levelLayout[row][1];
        tile.y = levelLayout[row][2];
        tile.direction = dir;
        tile.initAngle();
        tile.angle += stepDir;
        tile.pendingCount = stepCount;
        tile.path = null;
    }

    /**
     * Smooths the points, x, y and frame each, into a new path for the next wave; returns the
     * frame it ends at.
     */
    static final int makeWavePath(int[] points, int count) {
        wavePath = new int[points[count * 3 - 1] * 2 + 2];
        return curveSmoother.interpolate(points, count, wavePath);
    }

    /**
     * Sends kind + 3 movers along the path that makeWavePath made, 4 ticks apart; each moves a
     * frame a tick and leaves after frame frames.
     */
    static final void sendWave(int kind, int a, int frames, int b, int c) {
        for (int i = 0; i < kind + 3; i++) {
            Mover mover = (Mover) movers.nextObject();
            mover.path = wavePath;
            mover.frameIndex = -4 * i;
            mover.pendingCount = frames;
            mover.x = wavePath[0];
            mover.y = wavePath[1];
        }
    }

    static final int getScore() {
        return score;
    }

    static final void setCursorPalette(int n) {
        cursor.setMode(n);
    }

    static final void setCursor(int n) {
        cursor.setSequence((short) n);
    }

    static final void setState(int n) {
        state = n;
    }

    /**
     * Empties the stage and colours it: hue from hue, saturation and value from the colour, so
     * (0, 666) is black. The ink is black on a light stage and white on a dark one.
     */
    static final void startStage(int colour, int hue) {
        movers.size = 0;
        int hsv = colours.packedRgbToHsv(colour);
        stageColour = colours.hsvToRgb(hue, hsv >> 8 & 0xFF, hsv & 0xFF);
        int light = (stageColour >> 16 & 0xFF) * 2 + (stageColour >> 8 & 0xFF) * 5 + (stageColour & 0xFF);
        inkColour = light > 1024 ? 0 : 0xFFFFFF;
    }

    final void start() {
        score = 0;
        game.timer = 0;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    final void stop() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    public final void run() {
        while (running) {
            long next = System.currentTimeMillis() + 60;
            tick();
            repaint();
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    final void tick() {
        score += 60;
        elapsedTicks++;
        switch (game.state) {
            case 0:
            case 1:
                game.processQueue();
                break;
            case 2:
                game.updateTarget();
                break;
            case 3:
                game.timer -= 60;
                if (game.timer <= 0) {
                    game.setPhase(3);
                }
                break;
            case 4:
                game.timer -= 60;
                if (game.timer <= 0) {
                    game.timer = STAGE_TIME;
                    running = !game.advanceStage();
                }
                break;
        }
        for (int i = movers.size - 1; i >= 0; i--) {
            Mover mover = movers.getMover(i);
            if (mover.path == null) {
                for (int step = 0; step <= mover.pendingCount; step++) {
                    mover.steerToward(focusPoint.x, focusPoint.y);
                }
            } else if (++mover.frameIndex > mover.pendingCount) {
                movers.removeAt(i);
            } else if (mover.frameIndex >= 0) {
                mover.updateDirection(mover.path[2 * mover.frameIndex], mover.path[2 * mover.frameIndex + 1]);
            }
        }
        focusPoint.addXY(keyDx, keyDy);
        cursor.advance();
        hud.refresh();
    }

    protected final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int centreX = width / 2;
        int centreY = height / 2;
        g.setColor(stageColour);
        g.fillRect(0, 0, width, height);
        g.setColor(inkColour);
        for (int i = 0; i < movers.size; i++) {
            Mover mover = movers.getMover(i);
            g.fillRect(centreX + (mover.x >> 8) - 2, centreY + (mover.y >> 8) - 2, 5, 5);
        }
        if (game.state == 3) {
            // the path is drawn to the last frame that interpolate writes, its third point's
            int[] path = game.pathBuffer;
            for (int i = 2; i <= 2 * game.secondOffset; i += 2) {
                g.drawLine(centreX + (path[i - 2] >> 8), centreY + (path[i - 1] >> 8),
                           centreX + (path[i] >> 8), centreY + (path[i + 1] >> 8));
            }
        }
        cursor.setPosition(centreX + (focusPoint.x >> 8), centreY + (focusPoint.y >> 8));
        cursor.draw(g);
        hud.draw(g);
    }

    protected final void keyPressed(int keyCode) {
        steer(getGameAction(keyCode), 512);
    }

    protected final void keyReleased(int keyCode) {
        steer(getGameAction(keyCode), 0);
    }

    private static void steer(int action, int speed) {
        if (action == LEFT) {
            keyDx = -speed;
        } else if (action == RIGHT) {
            keyDx = speed;
        } else if (action == UP) {
            keyDy = -speed;
        } else if (action == DOWN) {
            keyDy = speed;
        }
    }
}
