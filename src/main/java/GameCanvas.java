/*
 * The frame loop and each callback here take the lock on the GameBase object, so a tick, a render,
 * a key handler and a hide or show handler started from this class never overlap. The loop runs
 * only while the loop field holds its own thread, which start and stop replace. Each pass ticks,
 * paints through serviceRepaints, then sleeps what is left of frameDelay.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas. Its frame loop calls the current screen's tick() once a tick and repaints;
 * it hands the phone's keys and hide/show events to the current screen.
 */
public class GameCanvas extends Canvas implements Runnable {
    private GameBase game;
    private SpriteSheet spriteSheet;
    private Thread loop;
    /**
     * Milliseconds per pass, set through GameBase.setFrameDelay and read on every pass; it is 0
     * until set, which makes each sleep 1 ms.
     */
    int frameDelay;

    protected GameCanvas(GameBase game, SpriteSheet spriteSheet) {
        this.game = game;
        this.spriteSheet = spriteSheet;
    }

    public void setFullScreen(boolean fullScreen) {
        setFullScreenMode(fullScreen);
    }

    // A new loop replaces the running one, which ends at its next tick without being waited for.
    public void start() {
        Thread thread = new Thread(this);
        // Priority follows the Quality setting at the moment start runs: 0 gives minimum, 2
        // maximum, any other value normal.
        switch (GameStats.getQuality()) {
            case 0:
                thread.setPriority(Thread.MIN_PRIORITY);
                break;
            case 2:
                thread.setPriority(Thread.MAX_PRIORITY);
                break;
            default:
                thread.setPriority(Thread.NORM_PRIORITY);
        }
        loop = thread;
        thread.start();
    }

    public void stop() {
        loop = null;
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            long tickStart = System.currentTimeMillis();
            synchronized (game) {
                GameScene scene = game.getCurrentScene();
                // Checked again inside the lock because stop or a new start can happen while this
                // thread waits for it; returning here keeps a stopped loop from ticking once more.
                if (loop != Thread.currentThread()) {
                    return;
                }
                if (scene != null) {
                    scene.tick();
                }
            }
            // Painting is requested outside the lock: serviceRepaints waits for paint, and paint
            // takes the same lock on another thread.
            repaint();
            serviceRepaints();
            try {
                // Example: frameDelay 50 and a tick plus paint of 30 ms sleep 20 ms; a 70 ms pass
                // gives max(1, -20), so 1 ms.
                Thread.sleep(Math.max(1, frameDelay - (System.currentTimeMillis() - tickStart)));
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics graphics) {
        synchronized (game) {
            GameScene scene = game.getCurrentScene();
            if (scene != null) {
                // The sprite sheet draws on the Graphics of this paint call, so it is handed over
                // before each render.
                spriteSheet.setGraphics(graphics);
                scene.render(spriteSheet);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        synchronized (game) {
            GameScene scene = game.getCurrentScene();
            if (scene != null) {
                scene.onKeyPressed(keyCode);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        synchronized (game) {
            GameScene scene = game.getCurrentScene();
            if (scene != null) {
                scene.onKeyReleased(keyCode);
            }
        }
    }

    protected void hideNotify() {
        synchronized (game) {
            GameScene scene = game.getCurrentScene();
            if (scene != null) {
                scene.hide();
            }
        }
    }

    protected void showNotify() {
        synchronized (game) {
            GameScene scene = game.getCurrentScene();
            if (scene != null) {
                scene.show();
            }
        }
    }
}
