import java.util.TimerTask;

/**
 * Scheduled by GameCanvas every 80 ms; each run repaints the canvas, which also advances its
 * timed states.
 */
public final class RepaintTask extends TimerTask {

    private GameCanvas canvas;

    public RepaintTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.repaint();
    }
}
