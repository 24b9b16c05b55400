/*
 * Each test restarts the emulated phone through Phone, walks the screens with key presses and
 * checks the result through the game's fields, read by reflection. Screen numbers stand for the
 * screens the waits name: 0 the sound prompt, 1 the splash, 2 Press Any Key, 3 the main menu, 4
 * and 5 the settings from the menu and from pause, 6 pause, 7 the high scores, 8 instructions, 9
 * about, 10 name entry, 11 the game and 14 the story. Within a test only the first restart wipes
 * the record stores, so a later restart shows what was stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

/**
 * One test a job of ../shared/JOBS.md: each starts the built jar in MicroEmulator and presses the
 * phone's keys.
 */
public class JobsTest {
    private Phone phone;

    /**
     * phone == null is read before the new phone is assigned, and JUnit builds a new instance for
     * each test, so only a test's first restart is fresh.
     */
    private Phone restart() {
        if (phone != null) {
            phone.exit();
        }
        phone = Phone.start(phone == null);
        return phone;
    }

    /**
     * Ends whatever phone a test left running; exitEndsTheMidlet clears the field because its game
     * has already ended.
     */
    @After
    public void exit() {
        if (phone != null) {
            phone.exit();
        }
    }

    @Test
    public void startShowsSoundPromptAndStoresTheChoice() {
        restart();
        assertEquals(0, phone.screen());
        assertTrue(phone.scene().getClass().getName().equals("MenuScreen"));
        phone.paint();
        // The right soft key answers no; the restart keeps the store, so the stored choice must
        // read back as false.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("the splash", () -> phone.screen() == 1);
        restart();
        assertEquals(Boolean.FALSE, Phone.call(phone.type("SoundManager"), "isSoundEnabled"));
    }

    @Test
    public void splashThenPressAnyKeyWithTitleMusicThenMenu() {
        restart().press(Phone.LEFT_SOFT);
        phone.waitFor("the splash", () -> phone.screen() == 1);
        // Still on the splash after a second, so it does not end at once.
        Phone.sleep(1000);
        assertEquals(1, phone.screen());
        phone.waitFor("Press Any Key", () -> phone.screen() == 2);
        phone.waitFor("the title music", () -> Phone.get(phone.type("SoundManager"), "currentMusic").equals(0));
        phone.press('7');
        phone.waitFor("the main menu", () -> phone.screen() == 3);
    }

    @Test
    public void mainMenuCursorSlidesAndSelectsOnArrival() {
        restart().toMenu(false);
        Object menu = phone.scene();
        assertArrayEquals(new String[] {"New Game", "High Score", "Settings", "Instructions", "About", "Exit"}, phone.labels());
        // '8' moves the cursor down, and FIRE while it is still sliding must not select.
        phone.press('8');
        phone.press(Phone.FIRE);
        assertEquals("selects only once the cursor has arrived", 3, phone.screen());
        phone.press(Phone.UP);
        phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(menu, "selectionIndex"));
        // The cursor slides to y 68, where this test expects option 1 to sit; the left soft key
        // then selects it, opening High Score.
        phone.waitFor("the cursor", () -> Phone.get(menu, "cursorY").equals(68));
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("High Score", () -> phone.screen() == 7);
    }

    @Test
    public void newGameShowsScrollingStoryThenStartsAFreshGame() {
        restart().toMenu(false);
        phone.choose("New Game");
        phone.waitFor("the story", () -> phone.screen() == 14);
        Object story = phone.scene();
        assertTrue(phone.labels().length > 5);
        phone.press(Phone.DOWN);
        phone.press('8');
        phone.press(Phone.UP);
        assertEquals(1, Phone.get(story, "selectionIndex"));
        phone.press('5');
        phone.waitFor("the game", () -> phone.screen() == 11);
        assertEquals(0, ((Number) Phone.get(phone.scene(), "level")).intValue());
    }

    @Test
    public void playMatchesEveryPairWithComboAndTimeThenNextLevel() {
        restart().toMenu(false);
        Object game = phone.play();
        Object stats = Phone.get(phone.game(), "gameStats");
        int[] pictures = Phone.pictures(game);
        // Twelve cards hold six pairs; the loop matches five by hand and leaves the last pair,
        // which the wait below expects to end the level.
        boolean[] done = new boolean[12];
        int expected = 0;
        for (int pair = 1; pair <= 5; pair++) {
            int first = 0;
            while (done[first]) {
                first++;
            }
            // The match of the first open card always lies after it, because every card before it
            // is done.
            int second = first + 1;
            while (pictures[second] != pictures[first]) {
                second++;
            }
            done[first] = done[second] = true;
            phone.pick(first);
            phone.pick(second);
            // Pair n earns 10 * n points, so after five pairs expected is 10+20+30+40+50 = 150,
            // and 210 after the level ends.
            expected += 10 * pair;
            int score = expected;
            phone.waitFor("the match's points", () -> Phone.get(stats, "totalScore").equals(score));
            // Refills the time bar so it cannot run out between picks.
            Phone.set(game, "timeLeft", 320L);
        }
        phone.waitFor("the last pair and the next level", () -> Phone.get(game, "level").equals(1));
        assertEquals(expected + 60, Phone.get(stats, "totalScore"));
    }

    @Test
    public void timeRunsOutThenNameEntryStoresTheHighScore() {
        restart().toMenu(false);
        Object game = phone.play();
        // 70 beats the zeros of the fresh table, and a timeLeft of 1 ends play within a tick or
        // so.
        Phone.set(Phone.get(phone.game(), "gameStats"), "totalScore", 70);
        Phone.set(game, "timeLeft", 1L);
        phone.waitFor("the name entry", () -> phone.screen() == 10);
        // The asserts expect these keys to turn the name into BZAAA in row 0.
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.waitFor("the high-score table", () -> phone.screen() == 7);
        assertEquals("BZAAA", phone.labels()[0]);
        assertEquals(70, ((int[]) Phone.call(Phone.get(phone.game(), "gameStats"), "getScores"))[0]);
    }

    @Test
    public void pauseResumeSettingsAndBackToTitleKeepTheGame() {
        restart().toMenu(false);
        Object game = phone.play();
        // The right soft key opens pause in play; Back to Title and the left soft key both go to
        // the main menu, whose first line becomes Resume Game, while the same game object stays in
        // place.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, phone.screen());
        assertArrayEquals(new String[] {"Resume Game", "Settings", "Back to Title"}, phone.labels());
        phone.choose("Resume Game");
        assertSame(game, phone.scene());
        phone.press(Phone.RIGHT_SOFT);
        phone.choose("Settings");
        assertEquals(5, phone.screen());
        // From the settings opened in pause, the right soft key goes back to pause, not to the
        // main menu.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, phone.screen());
        phone.choose("Back to Title");
        assertEquals(3, phone.screen());
        assertEquals("Resume Game", phone.labels()[0]);
        phone.choose("Resume Game");
        assertSame(game, phone.scene());
        phone.waitForPicking();
        phone.press(Phone.LEFT_SOFT);
        assertEquals(3, phone.screen());
        phone.choose("Resume Game");
        assertSame(game, phone.scene());
    }

    @Test
    public void settingsAreStoredAndHoldAfterRestart() {
        restart().toMenu(true);
        phone.choose("Settings");
        assertEquals(4, phone.screen());
        assertArrayEquals(new String[] {"Sound On", "Vibration On", "Quality Normal"}, phone.labels());
        // FIRE flips the selected line and DOWN moves on, so all three settings flip before the
        // right soft key returns to the menu.
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.screen());
        Object canvas = Phone.call(phone.game(), "getCanvas");
        // The loop's priority is set only when GameCanvas.start runs, so this waits for a loop
        // started under High.
        phone.waitFor("the loop at High", () -> ((Thread) Phone.get(canvas, "loop")).getPriority() == Thread.MAX_PRIORITY);
        restart().toMenu(false);
        phone.choose("Settings");
        assertArrayEquals(new String[] {"Sound Off", "Vibration Off", "Quality High"}, phone.labels());
    }

    @Test
    public void highScoreTableHoldsAcrossRestarts() {
        restart();
        Object stats = Phone.get(phone.game(), "gameStats");
        // Saved out of order: 20 lands under 50, then 30 shifts 20 down, giving 50, 30, 20 and two
        // zeros.
        Phone.set(stats, "totalScore", 50);
        Phone.call(stats, "saveHighScore", "FIRST");
        Phone.set(stats, "totalScore", 20);
        Phone.call(stats, "saveHighScore", "THIRD");
        Phone.set(stats, "totalScore", 30);
        Phone.call(stats, "saveHighScore", "SECND");
        restart().toMenu(false);
        phone.choose("High Score");
        assertEquals(7, phone.screen());
        assertArrayEquals(new String[] {"FIRST", "SECND", "THIRD", "AAAAA", "AAAAA"}, phone.labels());
        int[] scores = (int[]) Phone.call(Phone.get(phone.game(), "gameStats"), "getScores");
        assertEquals("[50, 30, 20, 0, 0]", Arrays.toString(scores));
        phone.paint();
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.screen());
    }

    @Test
    public void instructionsScrollAndAHeldKeyRepeats() {
        restart().toMenu(false);
        phone.choose("Instructions");
        assertEquals(8, phone.screen());
        Object page = phone.scene();
        assertEquals("", phone.labels()[phone.labels().length - 1]);
        phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(page, "selectionIndex"));
        // keyPressed without keyReleased holds the key, so the line must keep moving on its own.
        phone.display().keyPressed(Phone.DOWN);
        phone.waitFor("the held key to repeat", () -> ((Integer) Phone.get(page, "selectionIndex")) >= 4);
        phone.display().keyReleased(Phone.DOWN);
        // 200 ms lets a repeat already under way land; the index must then stay put for 600 ms
        // more.
        Phone.sleep(200);
        int stopped = (Integer) Phone.get(page, "selectionIndex");
        Phone.sleep(600);
        assertEquals(stopped, Phone.get(page, "selectionIndex"));
        phone.paint();
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.screen());
    }

    @Test
    public void aboutShowsTheJarVersion() {
        restart().toMenu(false);
        phone.choose("About");
        assertEquals(9, phone.screen());
        assertTrue(Arrays.asList(phone.labels()).contains("V.1.0.0"));
        phone.paint();
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.screen());
    }

    @Test
    public void exitEndsTheMidlet() {
        restart().toMenu(false);
        phone.choose("Exit");
        // Exit hands the emulator back to its launcher; clearing the field keeps the @After method
        // from exiting again.
        phone.waitFor("the launcher", () -> org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher"));
        phone = null;
    }

    @Test
    public void hiddenGamePausesAndSoundFollowsTheSetting() {
        restart().toMenu(false);
        Class sound = phone.type("SoundManager");
        // No music plays after answering no to sound; turning sound on in settings then starts
        // music 0.
        assertEquals(-1, Phone.get(sound, "currentMusic"));
        phone.choose("Settings");
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("the title music", () -> Phone.get(sound, "currentMusic").equals(0));
        Object game = phone.play();
        Object canvas = Phone.call(phone.game(), "getCanvas");
        // Showing a Form hides the canvas, which must bring up pause; showing the canvas again and
        // resuming returns to the same game.
        phone.display().setCurrent(new Form("Call"));
        phone.waitFor("the pause menu", () -> phone.screen() == 6);
        phone.display().setCurrent((javax.microedition.lcdui.Displayable) canvas);
        phone.choose("Resume Game");
        assertSame(game, phone.scene());
    }
}
