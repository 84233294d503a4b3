/*
 * Checks the menu while the game plays in MicroEmulator. One game and canvas serve every test, so
 * @Before returns to the playing canvas and waits for the display's queued events before each
 * test. The tests press keys and choose rows through Phone and then check what is shown and
 * whether the canvas is paused. They also check the labels and the bytes that MenuCanvas.saveData
 * and the "AppData" record store hold. Tests that toggle a setting either toggle it back or reset
 * it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The playing game's keys: the centre key, and the soft key that opens the menu with its commands.
 */
public class MenuTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        // A record store that lasts only this start, so settings saved here do not carry over into
        // another run.
        Phone.start("memory");
        canvas = Phone.shown(GameCanvas.class);
    }

    @Before
    public void backToTheGame() throws Exception {
        // MicroEmulator hides a screen that is set current again, which would open the menu.
        if (Display.getDisplay(Phone.midlet).getCurrent() != canvas) {
            Display.getDisplay(Phone.midlet).setCurrent(canvas);
        }
        Phone.shown(GameCanvas.class);
        // Events left queued by the previous test must run before this test presses any keys.
        Phone.settle();
    }

    static byte[] savedRecord() throws Exception {
        // false means no store is created, so the call throws where nothing was ever saved; record
        // 1 is the one compared with saveData.
        RecordStore store = RecordStore.openRecordStore("AppData", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    static String onOff(int index) {
        // Index 1 is Sound and 2 is Music, as applySettings() reads them; the leading space
        // matches the " on" and " off" labels.
        return MenuCanvas.saveData[index] == 1 ? " on" : " off";
    }

    static void awaitPlaying() throws InterruptedException {
        // Polls every 10 ms for up to about 1 s, then fails if the canvas is still paused.
        for (int i = 0; i < 100 && canvas.isPaused(); i++) {
            Thread.sleep(10);
        }
        assertFalse("playing", canvas.isPaused());
    }

    @Test
    public void aSoftKeyPausesTheGameAndOpensTheRowsInPriorityOrder() throws Exception {
        List menu = Phone.openMenu();
        assertTrue("paused", canvas.isPaused());
        java.util.List<String> rows = Arrays.asList("Continue", "Help", "About", "Sound" + onOff(1), "Music" + onOff(2),
                "Reset", "Exit");
        assertEquals(rows, Phone.rows(menu));
        // Back goes to the top of the list; the finally block turns it off again so later tests
        // see the seven rows.
        MenuCanvas.setBackEnabled(true);
        try {
            backToTheGame();
            java.util.List<String> withBack = new ArrayList<String>(rows);
            withBack.add(0, "Back");
            assertEquals(withBack, Phone.rows(Phone.openMenu()));
        } finally {
            MenuCanvas.setBackEnabled(false);
        }
    }

    @Test
    public void theSelectCommandClosesTheMenuBackToThePlayingGame() throws Exception {
        List menu = Phone.openMenu();
        // The soft key labelled Menu closes the list, and the list is left with no rows.
        Phone.softKey("Menu");
        Phone.shown(GameCanvas.class);
        awaitPlaying();
        assertEquals(0, menu.size());
    }

    @Test
    public void continueResumesTheCutSceneWhereItStopped() throws Exception {
        List menu = Phone.openMenu();
        // Rewound while paused, the script shows nothing until the frame clock runs again.
        canvas.animation.load("intro");
        // 300 ms is about six 50 ms frames, so the rewound script would have shown sprite 0 by now
        // if paused frames advanced it.
        Thread.sleep(300);
        assertFalse(canvas.animation.visible[0]);
        Phone.choose(menu, "Continue");
        Phone.shown(GameCanvas.class);
        for (int i = 0; i < 100 && !canvas.animation.visible[0]; i++) {
            Thread.sleep(10);
        }
        assertTrue(canvas.animation.visible[0]);
    }

    @Test
    public void aboutAndHelpShowTheirTextUntilDismissed() throws Exception {
        // commandAction() takes title index 1 or 2 and text index + 5, which gives labels 6 and 7.
        String[][] rows = {{"About", "Version 1.0"}, {"Help", "A soft key opens this menu. The centre key skips the cut-scene."}};
        for (String[] row : rows) {
            Phone.choose(Phone.openMenu(), row[0]);
            Alert alert = Phone.shown(Alert.class);
            assertEquals(row[0], alert.getTitle());
            assertEquals(row[1], alert.getString());
            assertEquals(Alert.FOREVER, alert.getTimeout());
            // The alert has no timeout, so only OK dismisses it, and it returns to the canvas that
            // setCurrent(alert, canvas) named.
            Phone.softKey("OK");
            assertSame(canvas, Phone.shown(GameCanvas.class));
            awaitPlaying();
        }
    }

    @Test
    public void soundToggleSavesTheSettingAndRelabelsItsRowInTheOpenMenu() throws Exception {
        List menu = Phone.openMenu();
        String before = "Sound" + onOff(1);
        Phone.choose(menu, before);
        String after = "Sound" + onOff(1);
        // The new label replaces the old one in the same list, which stays current.
        assertTrue(!before.equals(after) && Phone.rows(menu).contains(after) && !Phone.rows(menu).contains(before));
        assertSame(menu, Display.getDisplay(Phone.midlet).getCurrent());
        assertArrayEquals(MenuCanvas.saveData, savedRecord());
        // Toggling back restores the setting that other tests start from.
        Phone.choose(menu, after);
        assertTrue(Phone.rows(menu).contains(before));
        assertArrayEquals(MenuCanvas.saveData, savedRecord());
    }

    @Test
    public void resetTurnsSoundAndMusicBackOnAndSavesThem() throws Exception {
        List menu = Phone.openMenu();
        // With Music on, it is turned off first so that Reset has a setting to change.
        if (MenuCanvas.saveData[2] == 1) {
            Phone.choose(menu, "Music on");
        }
        Phone.choose(menu, "Reset");
        assertArrayEquals(new byte[] {1, 1, 1}, MenuCanvas.saveData);
        assertArrayEquals(new byte[] {1, 1, 1}, savedRecord());
        assertTrue(Phone.rows(menu).containsAll(Arrays.asList("Sound on", "Music on")));
    }

    @Test
    public void theCentreKeySkipsTheCutScene() throws Exception {
        // The continue test rewinds the script, and the whole class takes less than its length.
        assertFalse(canvas.animation.isFinished());
        Phone.press(Phone.CENTRE);
        assertTrue(canvas.animation.isFinished());
    }

    @Test
    public void hidingThePlayingGamePausesItAndOpensTheMenu() throws Exception {
        // Any other screen becoming current stands for an interruption; the game must then show
        // its menu list and be paused.
        Display.getDisplay(Phone.midlet).setCurrent(new Form("Incoming call"));
        Phone.shown(List.class);
        assertTrue("paused", canvas.isPaused());
    }
}
