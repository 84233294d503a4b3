import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit, and the next start, which reads the settings that the menu saved.
 */
public class ExitTest {
    @Test
    public void exitEndsTheGameAndTheNextStartReadsTheSavedSettings() throws Exception {
        // A record store on file, as MicroEmulator's window keeps one between runs.
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        GameMIDlet midlet = Phone.start("file");
        GameCanvas canvas = Phone.shown(GameCanvas.class);
        List menu = Phone.openMenu();
        Phone.choose(menu, "Sound on");
        Phone.choose(menu, "Exit");
        assertFalse("the frame loop ends", canvas.started);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        // A new start begins with the first-run statics of a new VM.
        MenuCanvas.cmdResume = null;
        MenuCanvas.saveData = new byte[] {1, 1, 1};
        Phone.start("file");
        assertEquals(0, MenuCanvas.saveData[1]);
        Phone.shown(GameCanvas.class);
        assertTrue(Phone.rows(Phone.openMenu()).contains("Sound off"));
    }
}
