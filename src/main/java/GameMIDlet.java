/*
 * Builds the menu for the mode, the parameter and the seed, and hands the chosen game to one
 * GameScene canvas. Start sets up GameScene2 and GameScene's static fields, then starts the
 * scene's loop. Back stops that loop before reading the game, queues ResourceReleaser on the
 * display thread, and returns to the menu, through a rank alert when the game's state is 1. Game,
 * scene and menu are made once, in startApp, and every later Start reuses them.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The start: a menu to pick the mode, its parameter and the seed, and the game screen it starts.
 */
public final class GameMIDlet extends MIDlet implements CommandListener {

    final Command startCommand = new Command("Start", Command.OK, 1);
    final Command exitCommand = new Command("Exit", Command.EXIT, 2);
    final Command backCommand = new Command("Back", Command.BACK, 1);
    Display display;
    GameScene2 game;
    GameScene scene;
    Form menu;
    ChoiceGroup modeChoice;
    TextField paramField;
    TextField seedField;

    protected final void startApp() {
        // startApp can run again after a pause; returning here keeps the game, scene and menu
        // already built.
        if (menu != null) {
            return;
        }
        MathUtil.loadTables();
        game = new GameScene2();
        scene = new GameScene(game);
        scene.addCommand(backCommand);
        scene.setCommandListener(this);
        String[] modes = new String[5];
        for (int i = 0; i < modes.length; i++) {
            // The first five strings of the str archive are the mode names, so choice index i
            // starts mode i.
            modes[i] = AssetCache.loadString(i);
        }
        modeChoice = new ChoiceGroup("Mode", Choice.EXCLUSIVE, modes, null);
        paramField = new TextField("Parameter", "0", 4, TextField.NUMERIC);
        seedField = new TextField("Seed", "", 16, TextField.ANY);
        menu = new Form("Game");
        menu.append(modeChoice);
        menu.append(paramField);
        menu.append(seedField);
        menu.addCommand(startCommand);
        menu.addCommand(exitCommand);
        menu.setCommandListener(this);
        display = Display.getDisplay(this);
        display.setCurrent(menu);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == startCommand) {
            int mode = modeChoice.getSelectedIndex();
            // The catch also takes the NumberFormatException from a parameter that is not a
            // number, as it is an IllegalArgumentException; the alert shows its message and leads
            // back to the menu, with no loop started.
            try {
                // mode 1 seeds from its level's name, and only mode 0 from the typed seed
                if (mode == 0) {
                    game.setSeed(seedField.getString().toCharArray());
                }
                game.setMode(mode, Integer.parseInt(paramField.getString()));
                GameScene.lives = 3;
                GameScene.setCursorPalette(0);
                GameScene.setCursor(0);
                game.reset();
            } catch (IllegalArgumentException e) {
                display.setCurrent(new Alert("Start", e.getMessage(), null, AlertType.ERROR), menu);
                return;
            }
            display.setCurrent(scene);
            scene.start();
        } else if (command == backCommand) {
            // stop joins the loop thread, so no tick changes the state or score read below.
            scene.stop();
            display.callSerially(new ResourceReleaser());
            if (game.state == 1) {
                // classifyLevel turns the level and its play time into a string id; ids 5 to 8 are
                // the four rank names of the str archive.
                String rank = AssetCache.loadString(GameScene2.classifyLevel(game.currentLevel, GameScene.getScore()));
                display.setCurrent(new Alert("Rank", rank, null, AlertType.INFO), menu);
            } else {
                display.setCurrent(menu);
            }
        } else if (command == exitCommand) {
            notifyDestroyed();
        }
    }
}
