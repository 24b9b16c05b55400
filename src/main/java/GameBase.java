import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the game: keeps the MIDlet, the sound manager, the one sprite sheet every screen draws on
 * and the canvas whose frame loop ticks and paints the current screen.
 */
public class GameBase {
    protected GameScene[] screens;
    protected byte currentScreen;
    private MIDlet midlet;
    private SpriteSheet spriteSheet;
    private GameCanvas canvas;
    private static Random randomGenerator = new Random();

    public GameBase(MIDlet midlet, short width, short height) {
        this.midlet = midlet;
        new SoundManager((short) 8, Display.getDisplay(midlet));
        spriteSheet = new SpriteSheet((short) 24);
        canvas = new GameCanvas(this, spriteSheet);
        Display.getDisplay(midlet).setCurrent(canvas);
        // The loop starts before screens is filled. getCurrentScene returns null until then, and
        // the canvas skips null scenes.
        canvas.start();
    }

    public byte getScreen() {
        return currentScreen;
    }

    // the current screen, or null while the screen table is not filled yet
    GameScene getCurrentScene() {
        // currentScreen indexes screens directly and must stay within its length.
        return screens == null ? null : screens[currentScreen];
    }

    public GameCanvas getCanvas() {
        return canvas;
    }

    public SpriteSheet getSpriteSheet() {
        return spriteSheet;
    }

    // one tick's length in ms
    public void setFrameDelay(int frameDelay) {
        // The loop reads this before each sleep, so a change applies from the next tick.
        canvas.frameDelay = frameDelay;
    }

    public static int random(int n) {
        // n must be positive. The result is 0 to n - 1.
        return randomGenerator.nextInt(n);
    }

    public String getAppProperty(String key) {
        return midlet.getAppProperty(key);
    }

    public void exit() {
        // The loop is stopped first, so no tick runs on a destroyed MIDlet.
        canvas.stop();
        midlet.notifyDestroyed();
    }
}
