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
        // Read before super.hideNotify(), which pauses the canvas and so flips isRunning().
        boolean wasRunning = super.started && !super.isRunning();
        super.hideNotify();
        if (wasRunning)
            showMenu();
    }
}
