/*
 * Checks the game as it runs in MicroEmulator. One test watches the running canvas tick on its
 * own. The others build a second canvas and drive it one onFrame() call at a time, then paint it
 * through Phone.frame(). They read pixels back, masked to 24-bit RGB so they match the colour
 * constants, and check the animation's arrays, the camera and the tile map between frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game started in MicroEmulator and its cut-scene.
 */
public class GameTest {
    static final int PLAYER = 0xE03020;
    static final int TILES = 0x20A020;
    static final int FIRST_CAPTION = 0xFF8000;
    static final int SECOND_CAPTION = 0x00A0A0;
    static GameMIDlet midlet;

    /**
     * One game is started for the whole class, with a record store that lasts only this start;
     * stillCanvas() borrows its midlet.
     */
    @BeforeClass
    public static void startGame() {
        midlet = Phone.start("memory");
    }

    /**
     * A second canvas built as startApp() builds one, with no frame loop: the test is its clock.
     */
    static GameCanvas stillCanvas() throws Exception {
        // Unlike startApp(), no thread calls tick() on this canvas, so the script only moves when
        // a test calls onFrame().
        GameCanvas canvas = new GameCanvas();
        canvas.setMidlet(midlet);
        canvas.init(null);
        canvas.start();
        return canvas;
    }

    /**
     * The colours in the bottom fifth of a frame, where captions stand.
     */
    static int[] bannerRows(Image image) {
        // For a 128-pixel-high image, top is 128 * 4 / 5 = 102, so rows 102 to 127 are read, 26
        // rows in all.
        int top = image.getHeight() * 4 / 5;
        int[] rgb = new int[image.getWidth() * (image.getHeight() - top)];
        image.getRGB(rgb, 0, image.getWidth(), 0, top, image.getWidth(), image.getHeight() - top);
        for (int i = 0; i < rgb.length; i++) {
            // getRGB() returns alpha in the top byte; dropping it lets pixels equal the 24-bit
            // colour constants.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static boolean shows(int[] rgb, int colour) {
        for (int c : rgb) {
            if (c == colour) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equal strings mean no sprite appeared, hid, moved or changed frame and the camera kept its
     * x; cameraY is not part of it.
     */
    static String state(Animation animation) {
        return Arrays.toString(animation.visible) + Arrays.toString(animation.xs) + Arrays.toString(animation.ys)
                + Arrays.toString(animation.frames) + animation.cameraX;
    }

    @Test
    public void theGameStartsWithItsCanvasCurrentAndTicking() throws Exception {
        GameCanvas canvas = Phone.shown(GameCanvas.class);
        // The script changes what it shows at least every second of 50 ms frames.
        String state = state(canvas.animation);
        // Polls every 20 ms for up to 100 tries, about 2 s, and stops early once anything in
        // state() has changed.
        for (int i = 0; i < 100 && state.equals(state(canvas.animation)); i++) {
            Thread.sleep(20);
        }
        assertNotEquals("the frame clock plays the script", state, state(canvas.animation));
    }

    @Test
    public void theScriptPlaysToItsEndWithItsEffects() throws Exception {
        GameCanvas canvas = stillCanvas();
        Animation animation = canvas.animation;
        boolean shown = false, moved = false, hidden = false, camera = false, first = false, second = false;
        canvas.onFrame(50, 0);
        int frames = 1;
        // tiles is indexed [y][x], so this is cell (2, 6), which still holds the -1 of a cell
        // never set.
        assertEquals("the script's first delay holds back its first event", -1, canvas.tileMap.tiles[6][2]);
        // The 1000-frame cap stops a script that never finishes from hanging the test; the next
        // assertion then requires at most 200 frames, 200 × 50 ms = 10 s.
        while (!animation.isFinished() && frames < 1000) {
            // Copies taken before the frame, so each flag compares a slot before and after the
            // same single onFrame() call.
            boolean[] visible = animation.visible.clone();
            short[] xs = animation.xs.clone();
            canvas.onFrame(50, 0);
            frames++;
            for (int i = 0; i < visible.length; i++) {
                shown |= animation.visible[i];
                // Counts as moved only when the sprite was visible in both frames, so a sprite
                // appearing at a new x does not count.
                moved |= visible[i] && animation.visible[i] && xs[i] != animation.xs[i];
                hidden |= visible[i] && !animation.visible[i];
            }
            camera |= animation.cameraX != 0;
            int[] banner = bannerRows(Phone.frame(canvas));
            first |= shows(banner, FIRST_CAPTION);
            second |= shows(banner, SECOND_CAPTION);
        }
        assertTrue("ends within about ten seconds of 50 ms frames: " + frames, animation.isFinished() && frames <= 200);
        assertTrue(shown && moved && hidden && camera && first && second);
        // After the last event the camera must be back at 0 and the banner must show neither
        // caption colour.
        assertEquals(0, animation.cameraX);
        int[] banner = bannerRows(Phone.frame(canvas));
        assertFalse(shows(banner, FIRST_CAPTION) || shows(banner, SECOND_CAPTION));
        byte[][] tiles = canvas.tileMap.tiles;
        // The 2 × 2 block at x 2 to 3, y 6 to 7 must hold 16 to 19 in row order.
        assertEquals(Arrays.asList((byte) 16, (byte) 17, (byte) 18, (byte) 19),
                Arrays.asList(tiles[6][2], tiles[6][3], tiles[7][2], tiles[7][3]));
    }

    @Test
    public void aDrawnFrameShowsTheArtWhereItStands() throws Exception {
        GameCanvas canvas = stillCanvas();
        Animation animation = canvas.animation;
        for (int i = 0; i < 50 && !animation.visible[0]; i++) {
            canvas.onFrame(50, 0);
        }
        Image frame = Phone.frame(canvas);
        // Sprites stand on their bottom-left corner, in script units scaled by scale / 16.
        int x = (animation.xs[0] * canvas.scaleX >> 4) - animation.cameraX;
        int y = (animation.ys[0] * canvas.scaleY >> 4) - animation.cameraY;
        // One pixel right of and two above the bottom-left corner, so the sample lands inside the
        // sprite.
        assertEquals(PLAYER, Phone.pixel(frame, x + 1, y - 2));
        // The map block's top-left cell is (2, 6); the cell left of it was never set.
        assertEquals(TILES, Phone.pixel(frame, 2 * 12 + 1, 6 * 12 + 1));
        assertEquals(0, Phone.pixel(frame, 12 + 1, 6 * 12 + 1));
    }

    @Test
    public void theBannerScrollsACaptionWiderThanTheScreenAndHoldsAShortOne() throws Exception {
        Animation animation = stillCanvas().animation;
        Image image = Image.createImage(animation.screenWidth, animation.screenHeight);
        int[][] rows = new int[200][];
        for (int i = 0; i < rows.length; i++) {
            // Each call advances the banner one step, so 200 calls sample its whole course.
            animation.drawBanner(image.getGraphics(), GameMIDlet.getText(1), 0, 160, 160);
            rows[i] = bannerRows(image);
        }
        assertTrue("held at its start", Arrays.equals(rows[0], rows[1]));
        assertFalse("slides", Arrays.equals(rows[1], rows[10]));
        assertFalse("slides on", Arrays.equals(rows[10], rows[20]));
        assertTrue("rests at its end", Arrays.equals(rows[198], rows[199]));
        // Text 0 is the shorter caption; its first draw is the reference that 50 more draws must
        // leave unchanged.
        animation.drawBanner(image.getGraphics(), GameMIDlet.getText(0), 0, 160, 160);
        int[] start = bannerRows(image);
        for (int i = 0; i < 50; i++) {
            animation.drawBanner(image.getGraphics(), GameMIDlet.getText(0), 0, 160, 160);
        }
        assertTrue("a short caption stays put", Arrays.equals(start, bannerRows(image)));
    }
}
