import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Starts the game: builds the canvas once, runs its frame loop and acts on its menu's commands.
 */
public class GameMIDlet extends MIDlet implements CommandListener, Runnable {
    /**
     * The menu's words, by the indexes MenuCanvas.init() reads; 6 and 7 are the About and Help
     * texts. " on" and " off" are appended to Sound and Music, so they keep their leading space.
     */
    private static final String[] LABELS = {"Back", "About", "Help", "Exit", "Select", "Menu", "Version 1.0",
            "A soft key opens this menu. The centre key skips the cut-scene.", null, null, "Continue", "Reset", " on",
            " off", "Sound", "Music"};
    /**
     * The captions that the cut-scene script shows by index.
     */
    private static final String[] TEXTS = {"A storm is coming",
            "The sea rises over the harbour wall and the whole village runs for the hills"};
    private GameCanvas canvas;

    public String getLabel(int index) {
        return LABELS[index];
    }

    public static int getTextCount() {
        return TEXTS.length;
    }

    public static String getText(int index) {
        return TEXTS[index];
    }

    protected void startApp() throws MIDletStateChangeException {
        // A later startApp(), after a pause, finds the canvas built and its loop running.
        if (this.canvas == null) {
            this.canvas = new GameCanvas();
            this.canvas.setMidlet(this);
            try {
                this.canvas.init(null);
            } catch (Exception e) {
                throw new MIDletStateChangeException(e.toString());
            }
            this.canvas.setCommandListener(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.start();
            new Thread(this).start();
        }
    }

    /**
     * The frame loop: one tick about every 50 ms while the canvas is started.
     */
    public void run() {
        while (this.canvas.started) {
            this.canvas.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.stop();
    }

    public void commandAction(Command cmd, Displayable displayable) {
        Display display = Display.getDisplay(this);
        if (cmd == MenuCanvas.cmdResume || cmd == MenuCanvas.cmdBack) {
            display.setCurrent(this.canvas);
        } else if (cmd == MenuCanvas.cmdAbout || cmd == MenuCanvas.cmdHelp) {
            int index = cmd == MenuCanvas.cmdAbout ? 1 : 2;
            Alert alert = new Alert(getLabel(index), getLabel(index + 5), null, null);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, this.canvas);
        } else if (cmd == MenuCanvas.cmdSoundOn || cmd == MenuCanvas.cmdSoundOff) {
            MenuCanvas.saveData[1] = (byte) (1 - MenuCanvas.saveData[1]);
            applySettings();
        } else if (cmd == MenuCanvas.cmdMusicOn || cmd == MenuCanvas.cmdMusicOff) {
            MenuCanvas.saveData[2] = (byte) (1 - MenuCanvas.saveData[2]);
            applySettings();
        } else if (cmd == MenuCanvas.cmdReset) {
            for (int i = 0; i < MenuCanvas.saveData.length; i++) {
                MenuCanvas.saveData[i] = 1;
            }
            applySettings();
        } else if (cmd == MenuCanvas.cmdQuit) {
            this.canvas.saveRecord();
            this.canvas.stop();
            notifyDestroyed();
        }
    }

    /**
     * Sound and Music follow saveData, which is saved, and the open menu's rows are relabelled.
     */
    private void applySettings() {
        Sound.setEnabled(MenuCanvas.saveData[1] == 1);
        Music.setEnabled(MenuCanvas.saveData[2] == 1);
        this.canvas.saveRecord();
        this.canvas.syncCommands();
    }
}
