/*
 * Full-screen canvas base that keeps its own priority-ordered command list and shows it as a List
 * screen on a soft-key press, rather than attaching commands to the canvas. The first init loads
 * sound and music flags from a record store and builds the shared static commands. start and
 * resume reset the timing, and each tick measures the frame, calls onFrame and repaints while this
 * canvas is current. A menu row picked reaches commandAction, which forwards the matching command
 * to the listener from setCommandListener; the select command instead returns to the canvas.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class MenuCanvas extends FullCanvas implements CommandListener {
    private boolean paused = true;
    protected GameMIDlet midlet;
    boolean started = false;
    private int[] frameTimes = new int[5];
    private int avgFrameTime = 20;
    private int frameIndex;
    private int frameStep = 20;
    private int maxFrame = 500;
    private int totalTime;
    static Command cmdResume;
    static Command cmdBack;
    static Command cmdAbout;
    static Command cmdQuit;
    static Command cmdReset;
    static Command cmdSoundOn;
    static Command cmdSoundOff;
    static Command cmdMusicOn;
    static Command cmdMusicOff;
    static Command cmdHelp;
    static Command cmdSelect;
    static Command cmdMenu;
    /**
     * Persisted flags: index 1 is sound and index 2 is music, with 1 meaning on; index 0 is stored
     * but not read here.
     */
    static byte[] saveData = {1, 1, 1};
    /**
     * Records which command of each on/off pair currently sits in the list, so syncCommands can
     * tell when saveData has changed.
     */
    byte soundState;
    byte musicState;
    static boolean backEnabled = false;
    private List menuList;
    /**
     * Commands in ascending priority; showMenu builds row i of menuList from element i, and
     * commandAction relies on that match.
     */
    private Vector commands;
    private Command selectCommand;
    private CommandListener listener;
    private long lastTime;

    public MenuCanvas() {
        this.frameStep = 20;
    }

    public void setMidlet(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public void init(Object obj) throws Exception {
        this.selectCommand = new Command(this.midlet.getLabel(5), Command.BACK, 2);
        this.menuList = new List("Miki's World 2", List.IMPLICIT);
        this.menuList.addCommand(this.selectCommand);
        this.menuList.setCommandListener(this);
        this.commands = new Vector();
        // Only the first init reads the store and builds the static commands; later instances
        // reuse them and only add them to their own list.
        if (cmdResume == null) {
            try {
                // Opened with create enabled; a new store gets saveData's defaults as record 1,
                // the first ID a record store assigns, which is the record read here and written
                // by saveRecord.
                RecordStore store = RecordStore.openRecordStore("AppData", true);
                if (store.getNumRecords() == 0) {
                    store.addRecord(saveData, 0, saveData.length);
                } else {
                    saveData = store.getRecord(1);
                }
                store.closeRecordStore();
                store = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Music.setEnabled(saveData[2] == 1);
            this.musicState = saveData[2];
            Sound.setEnabled(saveData[1] == 1);
            this.soundState = saveData[1];
            cmdSelect = new Command(this.midlet.getLabel(4), Command.OK, 1);
            cmdMenu = new Command(this.midlet.getLabel(5), Command.BACK, 2);
            cmdResume = new Command(this.midlet.getLabel(10), Command.SCREEN, 2);
            cmdBack = new Command(this.midlet.getLabel(0), Command.SCREEN, 1);
            cmdHelp = new Command(this.midlet.getLabel(2), Command.SCREEN, 3);
            cmdAbout = new Command(this.midlet.getLabel(1), Command.SCREEN, 4);
            cmdSoundOn = new Command(this.midlet.getLabel(14) + this.midlet.getLabel(12), Command.SCREEN, 5);
            cmdSoundOff = new Command(this.midlet.getLabel(14) + this.midlet.getLabel(13), Command.SCREEN, 5);
            cmdMusicOn = new Command(this.midlet.getLabel(15) + this.midlet.getLabel(12), Command.SCREEN, 6);
            cmdMusicOff = new Command(this.midlet.getLabel(15) + this.midlet.getLabel(13), Command.SCREEN, 6);
            cmdReset = new Command(this.midlet.getLabel(11), Command.SCREEN, 7);
            cmdQuit = new Command(this.midlet.getLabel(3), Command.EXIT, 8);
        }
        // addCommand sorts by priority, so this call order does not set the menu order; cmdBack is
        // left to syncCommands.
        addCommand(cmdResume);
        addCommand(cmdAbout);
        addCommand(cmdHelp);
        if (saveData[1] == 1) {
            addCommand(cmdSoundOn);
        } else {
            addCommand(cmdSoundOff);
        }
        this.soundState = saveData[1];
        if (saveData[2] == 1) {
            addCommand(cmdMusicOn);
        } else {
            addCommand(cmdMusicOff);
        }
        this.musicState = saveData[2];
        if (cmdReset != null) {
            addCommand(cmdReset);
        }
        addCommand(cmdQuit);
    }

    public void drawGame(Graphics g) {
    }

    public void onKeyDown(int keyCode, int gameAction) {
    }

    public void onKeyUp(int keyCode, int gameAction) {
    }

    public void onKeyRepeat(int keyCode, int gameAction) {
    }

    public void start() {
        syncCommands();
        this.started = true;
        this.paused = false;
        resetFrames();
        this.lastTime = System.currentTimeMillis();
    }

    private void resetFrames() {
        this.totalTime = 0;
        this.frameIndex = 0;
        // The slots are cleared, then slot j gets (5 - j) x 20 ms, that is 100, 80, 60, 40, 20.
        this.frameTimes = new int[this.frameTimes.length];
        for (int i = this.frameTimes.length - 1; i >= 0; i--) {
            for (int j = i; j >= 0; j--) {
                this.frameTimes[j] = this.frameTimes[j] + this.frameStep;
            }
        }
        this.avgFrameTime = this.frameStep;
    }

    // Keeps a rolling average of the last frame times
    private void recordFrame(int frameTime) {
        // Bounds the effect of one long gap: a 2000 ms frame counts as 500.
        if (frameTime > this.maxFrame) {
            frameTime = this.maxFrame;
        }
        this.totalTime += frameTime;
        // Every slot gains this frame, so the slot at frameIndex, zeroed five frames ago, holds
        // the last five; it is divided by five, zeroed, and the index moves on. After resetFrames
        // slot 0 holds 100, so a first frame of 40 ms gives (100 + 40) / 5 = 28.
        for (int i = 0; i < this.frameTimes.length; i++) {
            this.frameTimes[i] += frameTime;
        }
        int avgTime = this.frameTimes[this.frameIndex] / this.frameTimes.length;
        this.frameTimes[this.frameIndex] = 0;
        this.frameIndex = (this.frameIndex + 1) % this.frameTimes.length;
        this.avgFrameTime = avgTime;
    }

    public void pause() {
        if (!this.paused) {
            this.paused = true;
        }
    }

    public void resume() {
        if (this.paused) {
            this.paused = false;
            syncCommands();
            // Restarting the clock keeps the time spent paused from being recorded as one frame.
            this.lastTime = System.currentTimeMillis();
        }
    }

    public void stop() {
        this.started = false;
        this.paused = false;
    }

    public void onInit() {
    }

    public void saveRecord() {
        try {
            // Opened without create, so init must already have made the store; any failure is only
            // printed.
            RecordStore store = RecordStore.openRecordStore("AppData", false);
            store.setRecord(1, saveData, 0, saveData.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFrame(int avgFrameTime, int totalTime) {
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean canPause() {
        return true;
    }

    public void paint(Graphics g) {
        if (this.started) {
            drawGame(g);
            return;
        }
        if (Display.getDisplay(this.midlet).isColor()) {
            g.setColor(0, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        // Key codes -6 and -7 open the menu and never reach the key hooks; -5 is passed on as 53
        // and 8, the values of Canvas.KEY_NUM5 and Canvas.FIRE.
        if (keyCode == -6 || keyCode == -7) {
            showMenu();
        } else if (keyCode == -5) {
            onKeyDown(53, 8);
        } else {
            onKeyDown(keyCode, getGameAction(keyCode));
        }
    }

    protected void keyReleased(int keyCode) {
        if (keyCode != -6 && keyCode != -7) {
            if (keyCode == -5) {
                onKeyUp(53, 8);
            } else {
                onKeyUp(keyCode, getGameAction(keyCode));
            }
        }
    }

    protected void keyRepeated(int keyCode) {
        if (keyCode != -6 && keyCode != -7 && keyCode != -5) {
            onKeyRepeat(keyCode, getGameAction(keyCode));
        }
    }

    public void hideNotify() {
        if (this.started && !isPaused()) {
            pause();
        }
    }

    public void showNotify() {
        if (this.started && isPaused()) {
            resume();
        }
    }

    public void tick() {
        try {
            // Repaints only while this canvas is current, so not while the menu List shows, and
            // serviceRepaints finishes the paint before tick returns.
            if (!isPaused()) {
                long t = System.currentTimeMillis();
                recordFrame((int) (t - this.lastTime));
                this.lastTime = t;
                onFrame(this.avgFrameTime, this.totalTime);
                if (Display.getDisplay(this.midlet).getCurrent() == this) {
                    repaint();
                    serviceRepaints();
                }
            }
            Thread.yield();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void syncCommands() {
        // Swaps the shown command in place when saveData changed: with soundState 1 and
        // saveData[1] now 0, cmdSoundOff takes cmdSoundOn's position.
        if (this.soundState != saveData[1]) {
            if (this.soundState == 1) {
                replaceCommand(cmdSoundOn, cmdSoundOff);
            } else {
                replaceCommand(cmdSoundOff, cmdSoundOn);
            }
            this.soundState = saveData[1];
        }
        if (this.musicState != saveData[2]) {
            if (this.musicState == 1) {
                replaceCommand(cmdMusicOn, cmdMusicOff);
            } else {
                replaceCommand(cmdMusicOff, cmdMusicOn);
            }
            this.musicState = saveData[2];
        }
        // Removed and re-added so cmdBack is present only while backEnabled, placed by its
        // priority.
        removeCommand(cmdBack);
        if (backEnabled) {
            addCommand(cmdBack);
        }
    }

    public static void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    public void addCommand(Command cmd) {
        // Does not call the superclass, so commands reach only this list. Duplicates are ignored,
        // and a command goes before the first with a larger priority value, so equal priorities
        // keep insertion order: into priorities 2, 3, 4 a new 3 lands before the 4.
        if (!this.commands.contains(cmd)) {
            int index = -1;
            for (int i = 0; i < this.commands.size(); i++) {
                if (((Command) this.commands.elementAt(i)).getPriority() > cmd.getPriority()) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                this.commands.addElement(cmd);
            } else {
                this.commands.insertElementAt(cmd, index);
            }
        }
    }

    public void replaceCommand(Command oldCmd, Command newCmd) {
        int index = -1;
        for (int i = 0; i < this.commands.size(); i++) {
            if (this.commands.elementAt(i) == oldCmd) {
                index = i;
                break;
            }
        }
        // An absent old command is ignored; when the menu rows exist, the matching row's label
        // changes too, keeping rows and commands aligned.
        if (index != -1) {
            this.commands.setElementAt(newCmd, index);
            if (this.menuList.size() > 0) {
                this.menuList.set(index, newCmd.getLabel(), null);
            }
        }
    }

    public void removeCommand(Command cmd) {
        this.commands.removeElement(cmd);
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    public void showMenu() {
        Display display = Display.getDisplay(this.midlet);
        // Rebuilt only when the List is not already showing, after syncCommands so the on/off
        // labels match saveData.
        if (display.getCurrent() != this.menuList) {
            syncCommands();
            if (this.menuList.size() > 0) {
                while (this.menuList.size() > 0) {
                    this.menuList.delete(0);
                }
            }
            for (int i = 0; i < this.commands.size(); i++) {
                this.menuList.append(((Command) this.commands.elementAt(i)).getLabel(), null);
            }
            display.setCurrent(this.menuList);
        }
    }

    public void onMenu() {
    }

    public void commandAction(Command cmd, Displayable displayable) {
        if (displayable != this.menuList || cmd != List.SELECT_COMMAND) {
            if (cmd != this.selectCommand) {
                return;
            }
        }
        if (cmd == this.selectCommand) {
            // Emptying the rows makes replaceCommand skip row updates until the next showMenu.
            onMenu();
            Display.getDisplay(this.midlet).setCurrent(this);
            while (this.menuList.size() > 0) {
                this.menuList.delete(0);
            }
            return;
        }
        // The listener must be set beforehand; it receives the chosen command with this canvas,
        // not the List, as the displayable.
        this.listener.commandAction((Command) this.commands.elementAt(this.menuList.getSelectedIndex()), this);
    }
}
