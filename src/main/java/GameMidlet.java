/*
 * Sets up the game shell and switches between numbered screens. The constructor goes full screen,
 * loads animation data, creates one GameStats shared by every screen, sizes the screen table at 20
 * slots and opens the first screen through setScreen. setScreen leaves the current screen, builds
 * or reuses the target, then enters it. Ids 0 to 14 other than 11 get a MenuScreen, and 11 gets a
 * GameScreen.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends GameBase {

    private GameStats gameStats;

    /**
     * Mode 0 builds a new target and drops the old screen. setScreen never resets the mode, so it
     * applies to every later switch until setScreenMode changes it.
     */
    private byte screenMode = 0;

    public GameMidlet(MIDlet midlet, byte id, short width, short height) {
        super(midlet, width, height);
        getCanvas().setFullScreen(true);
        AnimData.loadData();
        gameStats = new GameStats();
        screens = new GameScene[20];
        setFrameDelay(60);
        setScreen(id);
    }

    public synchronized void setScreen(byte id) {
        // Calls leave() on the screen being left. MenuScreen uses this to restart the canvas and
        // stop sound.
        if (screens[currentScreen] != null) {
            screens[currentScreen].leave();
        }
        // Mode 1 keeps the screen being left; mode 2 reuses the stored target screen.
        if (screenMode != 1) {
            screens[currentScreen] = null;
        }
        currentScreen = id;
        if (screenMode != 2) {
            switch (id) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                    screens[id] = new MenuScreen(this, gameStats);
                    break;
                case 11:
                    screens[id] = new GameScreen(this, gameStats);
                    break;
            }
        }
        // In mode 2 nothing is built, so the slot must already hold an instance.
        screens[id].enter();
    }

    public void setScreenMode(byte mode) {
        screenMode = mode;
    }

    public int getScreenMode() {
        return screenMode;
    }
}
