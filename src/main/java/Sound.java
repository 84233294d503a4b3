import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.ToneControl;

/**
 * Sound effects, each a short tone; silent while disabled in the settings.
 */
public class Sound {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Sound.enabled = enabled;
    }

    public static void play(int id) {
        if (enabled) {
            tone(ToneControl.C4 + id, 100);
        }
    }

    /**
     * Plays a note for duration ms at full volume; a phone that can't play it stays silent.
     */
    static void tone(int note, int duration) {
        try {
            Manager.playTone(note, duration, 100);
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
