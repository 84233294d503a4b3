/**
 * Music notes, played through Sound's tone; silent while disabled in the settings.
 */
public class Music {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Music.enabled = enabled;
    }

    public static void play(int note, int duration) {
        if (enabled) {
            Sound.tone(note, duration);
        }
    }
}
