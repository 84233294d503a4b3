import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Starts the game in MicroEmulator, headless in this JVM, and works the phone's keys as a player.
 */
class Phone {
    static final int SOFT_LEFT = -6;
    static final int CENTRE = -5;
    static GameMIDlet midlet;

    /**
     * rms is "memory" for a record store that lasts one start, or "file" for one under user.home.
     */
    static GameMIDlet start(String rms) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Returns once the display's event thread has handled every event queued so far, or after 2 s
     * where the MIDlet has ended and its display with it.
     */
    static void settle() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        latch.await(2, TimeUnit.SECONDS);
    }

    static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    /**
     * Presses the soft key that the emulator shows with this label, as its input method does.
     */
    static void softKey(String label) throws InterruptedException {
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            Command command = ((SoftButton) button).getCommand();
            if (command != null && command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
                settle();
                return;
            }
        }
        throw new AssertionError("no soft key " + label);
    }

    /**
     * The screen shown once the display's queued events have run: waits up to 2 s for one of
     * that class.
     */
    static <T> T shown(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200 && !type.isInstance(Display.getDisplay(midlet).getCurrent()); i++) {
            Thread.sleep(10);
        }
        Object current = Display.getDisplay(midlet).getCurrent();
        if (!type.isInstance(current)) {
            throw new AssertionError("shown: " + current);
        }
        return type.cast(current);
    }

    static List openMenu() throws InterruptedException {
        press(SOFT_LEFT);
        return shown(List.class);
    }

    static java.util.List<String> rows(List menu) {
        java.util.List<String> rows = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            rows.add(menu.getString(i));
        }
        return rows;
    }

    /**
     * Moves to the row and presses the centre key on it.
     */
    static void choose(List menu, String row) throws InterruptedException {
        menu.setSelectedIndex(rows(menu).indexOf(row), true);
        press(CENTRE);
    }

    /**
     * The canvas painted into an image the size of the screen, as the frame clock paints it.
     */
    static Image frame(GameCanvas canvas) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
