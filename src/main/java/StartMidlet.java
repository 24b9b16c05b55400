import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts: builds the game once on a 176x208 area, starting on the
 * "Enable Sound?" prompt.
 */
public class StartMidlet extends MIDlet {
    private GameMidlet game;

    protected void startApp() {
        // startApp runs again after a pause. The game is built only on the first call, so resuming
        // keeps it.
        if (game == null) {
            game = new GameMidlet(this, (byte) 0, (short) 176, (short) 208);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
