public class PausableScreen extends MenuCanvas {
    public void onOption(int index) {
    }

    public String optionLabel(int index) {
        return "" + index;
    }

    public boolean allowsPause() {
        return true;
    }

    public void hideNotify() {
        // Read before super.hideNotify(), which pauses the canvas and so flips isPaused().
        boolean wasRunning = this.started && !isPaused();
        super.hideNotify();
        if (wasRunning)
            showMenu();
    }
}
