import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the built jar in MicroEmulator without a window, its record stores in files
 * under a temporary home folder, and drives the game as the phone does.
 */
public class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5;

    static {
        try {
            // This runs before MicroEmulator reads user.home, so every store file of the run lives
            // under this temporary folder.
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the game's jar and waits for its first screen; a fresh phone has no record stores. */
    public static Phone start(boolean fresh) {
        File[] stores = org.microemu.app.Config.getConfigPath().listFiles();
        for (int i = 0; fresh && stores != null && i < stores.length; i++) {
            File[] files = stores[i].listFiles();
            // Only files in suite- folders are deleted. Other configuration is kept.
            for (int j = 0; stores[i].getName().startsWith("suite-") && j < files.length; j++) {
                files[j].delete();
            }
        }
        final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
        final J2SEInputMethod inputMethod = new J2SEInputMethod();
        final J2SEFontManager fontManager = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private J2SEDeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public org.microemu.DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public org.microemu.device.InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public org.microemu.device.DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public org.microemu.device.FontManager getDeviceFontManager() {
                return fontManager;
            }

            public java.io.InputStream getResourceAsStream(String name) {
                // Resources come from the running MIDlet's class, so they are read from the game's
                // jar.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        List<String> params = new ArrayList<String>();
        // File stores survive a restart within the same run.
        params.add("--rms");
        params.add("file");
        params.add(System.getProperty("game.jar"));
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        Phone phone = new Phone();
        // game() is null until startApp has built the game.
        phone.waitFor("the first screen", () -> phone.game() != null && phone.screen() == 0);
        return phone;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to five seconds of ticks for the condition; fails the test when it never holds. */
    public void waitFor(String what, Condition condition) {
        // Polls every 20 ms for up to 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown as it is, so a timeout message is not wrapped. Any other exception from the
            // condition fails the test.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key as the phone does, then lets the event thread deliver it. */
    public void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        // 150 ms gives the event thread and the frame loop time to act on the key.
        sleep(150);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the sound prompt (yes or no), waits out the splash and opens the main menu. */
    public void toMenu(boolean sound) {
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitFor("Press Any Key", () -> screen() == 2);
        press(FIRE);
        waitFor("the main menu", () -> screen() == 3);
    }

    /** The labels of the current menu screen. */
    public String[] labels() {
        return (String[]) get(scene(), "optionsText");
    }

    /** Moves the current menu's cursor to the label that starts with the text and selects it. */
    public void choose(String label) {
        Object menu = scene();
        // Labels match by prefix, so "Sound" finds "Sound On" or "Sound Off".
        while (!labels()[(Integer) get(menu, "selectionIndex")].startsWith(label)) {
            press(DOWN);
        }
        // The main menu selects only once its cursor has arrived.
        if (screen() == 3) {
            waitFor("the cursor", () -> get(menu, "cursorY").equals(call(menu, "getSelectionTargetY")));
        }
        press(FIRE);
    }

    /** Opens New Game from the main menu, starts play at 20 ms a tick and waits until cards can be picked. */
    public Object play() {
        choose("New Game");
        waitFor("the story", () -> screen() == 14);
        press(FIRE);
        waitFor("the game", () -> screen() == 11);
        // 20 ms ticks make the game run quickly under test.
        call(game(), "setFrameDelay", 20);
        return waitForPicking();
    }

    /** Waits until the game screen takes cards, and fills the time bar. */
    public Object waitForPicking() {
        Object game = scene();
        waitFor("cards to pick", () -> ((Number) get(game, "state")).intValue() == 3);
        set(game, "timeLeft", 320L);
        return game;
    }

    /** The picture under each card of the game screen. */
    public static int[] pictures(Object gameScreen) {
        Object[] slots = (Object[]) get(gameScreen, "slots");
        int[] pictures = new int[slots.length];
        for (int i = 0; i < slots.length; i++) {
            pictures[i] = ((Number) get(slots[i], "picture")).intValue();
        }
        return pictures;
    }

    /** Presses the key of card 0-11: 1-9, then *, 0, #. */
    public void pick(int card) {
        // Number keys send their character codes: cards 0-8 press '1'-'9', and 9, 10 and 11 press
        // '*', '0' and '#'.
        press(card < 9 ? '1' + card : "*0#".charAt(card - 9));
    }

    /** The game (GameMidlet) that the start MIDlet built, or null before it is built. */
    public Object game() {
        return get(MIDletBridge.getCurrentMIDlet(), "game");
    }

    public int screen() {
        return ((Number) call(game(), "getScreen")).intValue();
    }

    /** The current screen's scene object. */
    public Object scene() {
        // screens is indexed by the screen number.
        return ((Object[]) get(game(), "screens"))[screen()];
    }

    /** Paints the current screen into a 176x220 image, as the phone's display does. */
    public Image paint() {
        Image image = Image.createImage(176, 220);
        display().paint(image.getGraphics());
        return image;
    }

    /** Ends the game as the main menu's Exit does. */
    public void exit() {
        call(game(), "exit");
        // The exit is complete once the launcher is the current MIDlet again.
        waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher"));
    }

    public static Object get(Object target, String name) {
        try {
            // Given a Class, this reads a static field, so the instance passed is null.
            Field field = findField(target instanceof Class ? (Class) target : target.getClass(), name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Field field = findField(target instanceof Class ? (Class) target : target.getClass(), name);
            field.setAccessible(true);
            field.set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field findField(Class type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only the class's own fields, so superclasses are searched as well,
        // such as GameBase fields from GameMidlet.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A class of the game, as the phone's class loader loaded it. */
    public Class type(String name) {
        try {
            // Loading through the game's class loader gives the class whose statics the running
            // game uses.
            return Class.forName(name, true, game().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method by name and argument count on an object (or class, for a static one) of the game. */
    public static Object call(Object target, String name, Object... args) {
        try {
            for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    // Matching is by name and argument count only, so the first overload found
                    // wins. invoke unboxes arguments, such as Integer 20 for an int.
                    if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                        method.setAccessible(true);
                        return method.invoke(target instanceof Class ? null : target, args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            // Exceptions thrown inside the called method also arrive here and fail the test.
            throw new AssertionError(e);
        }
    }
}
