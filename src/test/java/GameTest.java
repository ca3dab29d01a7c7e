/*
 * Drives the game end to end through the one emulator MIDlet that Phone starts, so every test
 * shares its game, scene and GameScene's static fields. play fills the menu and sends Start as a
 * user would, then stops the loop so only the test ticks. screen, tiles and nextWave read what
 * those ticks produce. Tests that move the player's point set it back to 0, 0 for the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * The game's jobs from the menu of the MIDlet in the emulator: each test starts a game with the
 * Start command, stops its loop and ticks it by hand.
 */
public class GameTest {

    /**
     * Start runs the loop, which may tick before stop joins it; callers needing an exact start
     * call game.reset again.
     */
    private static GameMIDlet play(int mode, int param, String seed) {
        GameMIDlet midlet = Phone.midlet();
        midlet.modeChoice.setSelectedIndex(mode, true);
        midlet.paramField.setString(String.valueOf(param));
        midlet.seedField.setString(seed);
        midlet.commandAction(midlet.startCommand, midlet.menu);
        midlet.scene.stop();
        // setCurrent can take effect later, so the test waits until the display reports the scene.
        while (midlet.display.getCurrent() != midlet.scene) {
            Thread.yield();
        }
        return midlet;
    }

    private static Displayable shown(GameMIDlet midlet) throws InterruptedException {
        // The wait lets display changes and work queued with callSerially run before the screen is
        // read.
        Thread.sleep(300);
        return midlet.display.getCurrent();
    }

    private static int[] screen(GameMIDlet midlet) {
        Image image = Image.createImage(midlet.scene.getWidth(), midlet.scene.getHeight());
        // The scene paints into an offscreen image of its own size, and getRGB returns the ARGB
        // pixels row by row, so equal arrays mean equal frames.
        midlet.scene.paint(image.getGraphics());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    // the movers after a new game of ticks ticks, started the same way every time
    private static String tiles(int mode, int param, String seed, int ticks) {
        GameMIDlet midlet = play(mode, param, seed);
        // This reset undoes any ticks the loop ran before play stopped it, so equal arguments give
        // equal movers.
        midlet.game.reset();
        StringBuffer movers = new StringBuffer();
        for (int i = 0; i < ticks; i++) {
            midlet.scene.tick();
        }
        for (int i = 0; i < GameScene.movers.size; i++) {
            Mover mover = GameScene.movers.getMover(i);
            movers.append(mover.x).append(',').append(mover.y).append(' ');
        }
        return movers.toString();
    }

    @Test
    public void everyModeStartsMovingAndBackShowsTheMenu() throws InterruptedException {
        // After 30 ticks the screen must differ, and Back lands on the menu or on the rank alert.
        for (int mode = 0; mode < 5; mode++) {
            GameMIDlet midlet = play(mode, 1, "abc");
            assertSame(midlet.scene, shown(midlet));
            int[] before = screen(midlet);
            for (int i = 0; i < 30; i++) {
                midlet.scene.tick();
            }
            assertFalse(Arrays.equals(before, screen(midlet)));
            midlet.commandAction(midlet.backCommand, midlet.scene);
            Displayable after = shown(midlet);
            assertTrue(after == midlet.menu || after instanceof Alert);
        }
    }

    @Test
    public void anEmptySeedShowsTheCodesMessageAndNoGame() throws InterruptedException {
        GameMIDlet midlet = Phone.midlet();
        shown(midlet);
        midlet.modeChoice.setSelectedIndex(0, true);
        midlet.seedField.setString("");
        midlet.commandAction(midlet.startCommand, midlet.menu);
        // An empty seed reaches setSeed as an empty char array, and the Start alert shows the
        // message of what it throws.
        assertEquals("Array length must be greater than zero", ((Alert) midlet.display.getCurrent()).getString());
    }

    @Test
    public void trigComesFromTheShippedSineTable() {
        // startApp loads the table, so the MIDlet must run first; a turn is 1024 units and the
        // amplitude 1024.
        Phone.midlet();
        assertEquals(0, MathUtil.sin(0));
        assertEquals(1024, MathUtil.sin(256));
        assertEquals(-1024, MathUtil.cos(512));
        assertEquals(-1024, MathUtil.sin(768));
    }

    @Test
    public void leavingAGameReleasesTheArchivesAndTheNextReadsThemAgain() throws InterruptedException {
        GameMIDlet midlet = play(0, 0, "abc");
        AssetCache.load("lev", AssetCache.ARCHIVE_LEV);
        byte[] before = AssetCache.readBytes(1);
        // A cached archive returns the same arrays; after Back, load reads new arrays holding
        // equal bytes.
        AssetCache.load("lev", AssetCache.ARCHIVE_LEV);
        assertSame(before, AssetCache.readBytes(1));
        midlet.commandAction(midlet.backCommand, midlet.scene);
        shown(midlet);
        AssetCache.load("lev", AssetCache.ARCHIVE_LEV);
        assertNotSame(before, AssetCache.readBytes(1));
        assertTrue(Arrays.equals(before, AssetCache.readBytes(1)));
    }

    @Test
    public void aSeedGivesItsOwnMovingTiles() {
        String abc = tiles(0, 0, "abc", 300);
        // A non-empty string means a mover is in play; one changed seed character or one more tick
        // moves them.
        assertTrue(abc.length() > 0);
        assertEquals(abc, tiles(0, 0, "abc", 300));
        assertNotEquals(abc, tiles(0, 0, "abd", 300));
        assertNotEquals(abc, tiles(0, 0, "abc", 301));
    }

    @Test
    public void aLevelIsSeededByItsUpperCasedName() {
        // Mode 1's level 0 matches mode 0 seeded with AMBER but not Amber; level 1 differs.
        String amber = tiles(1, 0, "", 300);
        assertEquals(amber, tiles(0, 0, "AMBER", 300));
        assertNotEquals(amber, tiles(0, 0, "Amber", 300));
        assertNotEquals(amber, tiles(1, 1, "", 300));
        // a negative level plays level 0, and switching modes 1, 0, 1 keeps the entry list
        assertEquals(amber, tiles(1, -3, "", 300));
        tiles(0, 0, "abc", 10);
        assertEquals(amber, tiles(1, 0, "", 300));
    }

    @Test
    public void entriesArePickedFromAWindowThatMovesUpWithTheBonus() {
        // the layouts are ordered by layoutTable in fives, so the level id tells the entry's place
        GameMIDlet midlet = Phone.midlet();
        // Phone.midlet returns the MIDlet play uses, so midlet.game is each play's game.
        for (int i = 0; i < 20; i++) {
            play(0, 0, "s" + i);
            assertTrue(midlet.game.levelId <= 3);
            play(0, 2, "s" + i);
            assertTrue(midlet.game.levelId >= 2);
        }
    }

    @Test
    public void leavingALevelShowsTheRankOfItsScore() throws InterruptedException {
        GameMIDlet midlet = play(1, 1, "");
        // The loop is already stopped, so Back classifies exactly this 50000.
        GameScene.score = 50000;
        midlet.commandAction(midlet.backCommand, midlet.scene);
        assertEquals("Rank B", ((Alert) shown(midlet)).getString());
        // Level 1's row of levelTable sets the bounds: under 30000 gives 8, 30000 gives 7, 69999
        // still 6, 70000 gives 5.
        assertEquals(8, GameScene2.classifyLevel(1, 29999));
        assertEquals(7, GameScene2.classifyLevel(1, 30000));
        assertEquals(6, GameScene2.classifyLevel(1, 69999));
        assertEquals(5, GameScene2.classifyLevel(1, 70000));
    }

    @Test
    public void wavesFlyAlongTheirPathsAndLeaveAtTheEnd() {
        GameMIDlet midlet = play(2, 0, "");
        int most = 0;
        for (int t = 0; t < 300; t++) {
            midlet.scene.tick();
            for (int i = 0; i < GameScene.movers.size; i++) {
                Mover mover = GameScene.movers.getMover(i);
                // A mover with a negative frameIndex still waits; from frame 0 it stands on that
                // frame's path point, and it is removed once frameIndex passes pendingCount.
                assertTrue(mover.frameIndex <= mover.pendingCount);
                if (mover.frameIndex >= 0) {
                    assertEquals(mover.path[2 * mover.frameIndex], mover.x);
                    assertEquals(mover.path[2 * mover.frameIndex + 1], mover.y);
                }
            }
            most = Math.max(most, GameScene.movers.size);
        }
        // 20 is the capacity of the movers ring buffer.
        assertEquals(20, most);
    }

    @Test
    public void theWavesFollowThePlayersPointAsTheArrowKeysMoveIt() {
        GameMIDlet midlet = play(2, 0, "");
        GameScene.focusPoint.set(0, 0);
        // RIGHT gives 512 units a tick: 40 ticks make 20480, 80 pixels after >> 8; the release
        // means the last tick adds 0.
        midlet.scene.keyPressed(midlet.scene.getKeyCode(Canvas.RIGHT));
        for (int i = 0; i < 40; i++) {
            midlet.scene.tick();
        }
        midlet.scene.keyReleased(midlet.scene.getKeyCode(Canvas.RIGHT));
        midlet.scene.tick();
        assertEquals(40 * 512, GameScene.focusPoint.x);
        for (int i = 0; i < 300; i++) {
            midlet.scene.tick();
        }
        // the third point of the last wave lies within 4000 of the target
        assertTrue(Math.abs(midlet.game.pointBuffer[9] - 40 * 512) < 4000);
        GameScene.focusPoint.set(0, 0);
    }

    // ticks until the next wave, and the last frame of its path
    private static int[] nextWave(GameMIDlet midlet) {
        int[] points = (int[]) midlet.game.pointBuffer.clone();
        int ticks = 0;
        // The loop ticks until a new wave rewrites the points; index 14 is the frame of the fifth
        // x, y, frame triple.
        while (Arrays.equals(points, midlet.game.pointBuffer)) {
            midlet.scene.tick();
            ticks++;
        }
        return new int[] { ticks, midlet.game.pointBuffer[14] };
    }

    @Test
    public void theDifficultyRisesWithTheScoreAndTheParameter() {
        int[] frames = { 50, 38, 27 };
        for (int param = 0; param < 3; param++) {
            GameMIDlet midlet = play(2, param, "");
            // Each parameter is measured from zero play time: last frames 50, 38 and 27.
            GameScene.score = 0;
            midlet.game.reset();
            assertEquals(frames[param], nextWave(midlet)[1]);
            // a higher parameter brings the next wave sooner
            assertEquals(new int[] { 7, 5, 4 }[param], nextWave(midlet)[0]);
        }
        GameMIDlet midlet = play(2, 0, "");
        // After 180000 ms, three minutes, parameter 0's wave ends at frame 16, not 50.
        GameScene.score = 180000;
        assertEquals(16, nextWave(midlet)[1]);
    }

    @Test
    public void noWaveStartsWhileTwentyMoversFly() {
        GameMIDlet midlet = play(2, 0, "");
        midlet.game.reset();
        // With the buffer full at 20 no wave is made; at 19 the next tick makes one.
        GameScene.movers.size = 20;
        int[] points = (int[]) midlet.game.pointBuffer.clone();
        midlet.scene.tick();
        assertTrue(Arrays.equals(points, midlet.game.pointBuffer));
        GameScene.movers.size = 19;
        midlet.scene.tick();
        assertFalse(Arrays.equals(points, midlet.game.pointBuffer));
    }

    @Test
    public void endpointsAreCutToTheStageKeepingTheirDirection() {
        Phone.midlet();
        int[] end = new int[3];
        // The bound is 20000 each way; heading along one axis keeps the other coordinate, as x
        // 5000 shows.
        GameScene2.computeEndpoint(0, 0, 0, end, 1);
        assertEquals(20000, end[1]);
        assertEquals(0, end[2]);
        GameScene2.computeEndpoint(5000, 0, 256, end, 0);
        assertEquals(5000, end[0]);
        assertEquals(20000, end[1]);
        // cut at x = -20000 first, then at y = -20000, which pulls x back in
        GameScene2.computeEndpoint(10000, 0, 640, end, 0);
        assertEquals(-10000, end[0]);
        assertEquals(-20000, end[1]);
    }

    @Test
    public void theCurvedPathStartsAtThePlayersPointAndIsReplacedEveryTwelveSeconds() {
        GameMIDlet midlet = play(3, 0, "");
        GameScene.focusPoint.set(1000, -500);
        midlet.game.setPhase(3);
        assertEquals(1000, midlet.game.pathBuffer[0]);
        assertEquals(-500, midlet.game.pathBuffer[1]);
        int[] path = (int[]) midlet.game.pathBuffer.clone();
        // The mode 3 timer falls 60 ms a tick, so 12000 ms run out on tick 200, which builds a new
        // path.
        for (int i = 0; i < 199; i++) {
            midlet.scene.tick();
        }
        assertTrue(Arrays.equals(path, midlet.game.pathBuffer));
        midlet.scene.tick();
        assertFalse(Arrays.equals(path, midlet.game.pathBuffer));
        GameScene.focusPoint.set(0, 0);
    }

    @Test
    public void stagesMoveTheHudAndTheRunEndsAfterTheEighth() {
        GameMIDlet midlet = play(4, 0, "");
        midlet.game.reset();
        // With timer 0 the first tick ends a stage and sets 6000 ms, 100 ticks; each round below
        // is 1 + 99 ticks, one stage, and the tick after the eighth makes state 6.
        midlet.game.timer = 0;
        for (int stage = 0; stage < 8; stage++) {
            midlet.scene.tick();
            assertEquals(4, GameScene.state);
            assertEquals(LevelRules.stageTable[stage][0], GameScene.hud.offsetX);
            assertEquals(LevelRules.stageTable[stage][1], GameScene.hud.offsetY);
            for (int i = 0; i < 99; i++) {
                midlet.scene.tick();
            }
        }
        midlet.scene.tick();
        assertEquals(6, GameScene.state);
    }

    @Test
    public void theHudShowsThePlayTimeAndTheLives() {
        GameMIDlet midlet = play(0, 0, "abc");
        // tick adds 60 first, so the HUD shows 125430 ms as 2:05.43, then the three lives Start
        // set.
        GameScene.score = 125430 - 60;
        midlet.scene.tick();
        assertEquals("2:05.43  x3", GameScene.hud.line);
    }

    @Test
    public void theCursorIsDrawnAtThePlayersPointInMode3sSequenceAndPalette() {
        for (int mode = 0; mode < 4; mode += 3) {
            GameMIDlet midlet = play(mode, 0, "abc");
            // x 2560 is 10 pixels, so the 7 by 7 square checked lies 10 right of centre; only mode
            // 3's cursor, sequence 5, puts cyan there.
            GameScene.focusPoint.set(2560, 0);
            int[] pixels = screen(midlet);
            int width = midlet.scene.getWidth();
            int centre = midlet.scene.getHeight() / 2 * width + width / 2 + 10;
            int cyan = 0;
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    cyan += pixels[centre + i * width + j] == 0xFF00FFFF ? 1 : 0;
                }
            }
            assertEquals(mode == 0, cyan == 0);
            GameScene.focusPoint.set(0, 0);
        }
        assertEquals(5, GameScene.cursor.sequenceIndex);
    }
}
