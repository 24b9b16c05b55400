/*
 * JUnit checks that run the game's parts directly, with no real device. The two Font tests build
 * fonts by hand and capture each glyph draw in a recording sheet. The other tests start a Phone,
 * reach game objects and fields by name through Phone.call, get and set, and use waitFor to poll
 * for changes made by the game's own loop. Each started Phone is kept in a field so that the
 * method run after each test can shut it down.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the jobs rest on: Font's measures, alignment and wrapping, the archive's images and
 * their tint, the high-score edges, a mismatch in play and the frame loop's restart.
 */
public class RulesTest {
    /**
     * Set only by tests that start the game; the Font tests leave it null.
     */
    private Phone phone;

    @After
    public void exit() {
        // The null check lets the Font tests, which never start a phone, pass through.
        if (phone != null) {
            phone.exit();
        }
    }

    /** Records the x and the strip offset of every glyph that Font draws. */
    private static class GlyphRecorder extends SpriteSheet {
        /**
         * Each entry is "x/width/dx" for one drawImageOffset call, in call order.
         */
        Vector glyphs = new Vector();

        GlyphRecorder() {
            super((short) 24);
        }

        /**
         * Returns a fixed 77 that no expected width matches, so the asserts show that Font takes
         * widths from its own table and not from the sheet.
         */
        public int getWidth(int index) {
            return 77;
        }

        public void drawImageOffset(int index, int x, int y, int w, int h, int dx, int dy) {
            glyphs.addElement(x + "/" + w + "/" + dx);
        }
    }

    @Test
    public void fontMeasuresAndAlignsGlyphs() {
        Font font = new Font((short) 2, new byte[] {2, 3, 5}, (byte) 12, new char[] {'a', 'b', 'c'});
        // Widths are a=2, b=3 and c=5, so "abc" adds up to 10; the '?' is not in the font and adds
        // nothing.
        assertEquals(10, font.getStringWidth("abc?"));
        GlyphRecorder sheet = new GlyphRecorder();
        font.drawText(sheet, 20, 0, "abc");
        font.drawText(sheet, 20, 0, "ab", (byte) 1);
        font.drawText(sheet, 20, 0, "c", (byte) 2);
        // Left-aligned text starts at x=20, and each glyph's dx is minus its offset in the strip
        // (0, -2, -5). Alignment 1 centres "ab", which is 5 wide, at 20-5/2=18. Alignment 2
        // right-aligns "c" at 20-5=15.
        assertEquals("[20/2/0, 22/3/-2, 25/5/-5, 18/2/0, 20/3/-2, 15/5/-5]", sheet.glyphs.toString());
        // With an empty width table, every glyph is 7 wide, so '1' at index 2 sits at strip offset
        // 14.
        Font equalWidths = new Font((short) 5, new byte[0], (byte) 7, "L0123456789".toCharArray());
        sheet.glyphs.removeAllElements();
        equalWidths.drawText(sheet, 0, 0, "L1");
        assertEquals("[0/7/0, 7/7/-14]", sheet.glyphs.toString());
        assertEquals(14, equalWidths.getStringWidth("L1"));
    }

    @Test
    public void fontWrapsAtNewlinesSpacesAndLongWords() {
        Font font = new Font((short) 2, new byte[] {1, 1, 1}, (byte) 12, new char[] {'a', 'b', ' '});
        // Every glyph is 1 wide and the limit is 4. "aa bb" breaks at the space, the blank line
        // stays as "", the 7-letter word splits 4+3, and the final newline adds no line.
        assertArrayEquals(new String[] {"aa", "bb", "", "aaaa", "aaa", "b"},
                font.wrapText("aa bb\n\naaaaaaa b\n".toCharArray(), 4));
    }

    @Test
    public void archiveImagesDecodeAndTintFromTheUntintedPalette() {
        phone = Phone.start(true);
        Object sheet = Phone.call(phone.game(), "getSpriteSheet");
        short[] widths = (short[]) Phone.get(phone.type("AnimData"), "imageWidths");
        for (int i = 0; i < 24; i++) {
            assertEquals((int) widths[i], Phone.call(sheet, "getWidth", i));
        }
        int[] pixel = new int[1];
        // Image 4 is decoded into slot 4 and into slot 5. The second call differs only in its
        // target slot and its last argument, and only the pixel's blue byte changes, from 0x7d to
        // 0xe1. The mask drops the alpha.
        Phone.call(sheet, "decodeImage", 4, 4, 50, 0, 0, 0);
        ((Image[]) Phone.get(sheet, "images"))[4].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x7d7d7d, pixel[0] & 0xffffff);
        Phone.call(sheet, "decodeImage", 4, 5, 50, 0, 0, 200);
        ((Image[]) Phone.get(sheet, "images"))[5].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x7d7de1, pixel[0] & 0xffffff);
    }

    @Test
    public void scoreEqualToTheLastEntryEndsTheGameAtTheTitle() {
        phone = Phone.start(true);
        Object stats = Phone.get(phone.game(), "gameStats");
        // Fills the five entries with 10 to 50, so the lowest is 10.
        for (int score = 10; score <= 50; score += 10) {
            Phone.set(stats, "totalScore", score);
            Phone.call(stats, "saveHighScore", "N" + score);
        }
        Phone.set(stats, "totalScore", 11);
        assertEquals(Boolean.TRUE, Phone.call(stats, "isFinished"));
        phone.toMenu(false);
        Object game = phone.play();
        // A score equal to the lowest entry, with one tick left, so the game ends at once.
        Phone.set(stats, "totalScore", 10);
        Phone.set(game, "timeLeft", 1L);
        phone.waitFor("the game over", () -> Phone.get(game, "state").equals((byte) 11));
        phone.press(Phone.FIRE);
        phone.waitFor("the title", () -> phone.screen() == 3);
        // The list is unchanged, so the equal score added no entry.
        assertArrayEquals(new String[] {"N50", "N40", "N30", "N20", "N10"}, (String[]) Phone.call(stats, "getNames"));
    }

    @Test
    public void mismatchTurnsCardsBackAndResetsTheCombo() {
        phone = Phone.start(true);
        phone.toMenu(false);
        Object game = phone.play();
        Object stats = Phone.get(phone.game(), "gameStats");
        int[] pictures = Phone.pictures(game);
        int[] cards = new int[5];
        // Picks five distinct slots. Slots 0 and 1 share a picture, slots 2 and 3 share a picture,
        // and slot 4 takes the first free card. Setting i back to -1 restarts the scan after each
        // pick.
        for (int i = 0, found = 0; found < 5; i++) {
            boolean taken = false;
            for (int k = 0; k < found; k++) {
                taken |= cards[k] == i;
            }
            if (!taken && (found % 2 == 0 || found == 4 || pictures[i] == pictures[cards[found - 1]])) {
                cards[found++] = i;
                i = -1;
            }
        }
        phone.pick(cards[0]);
        phone.pick(cards[1]);
        phone.waitFor("the first match", () -> Phone.get(stats, "totalScore").equals(10));
        phone.pick(cards[2]);
        // Pairs cards[2] with cards[4], whose picture is not required to match.
        phone.pick(cards[4]);
        phone.waitFor("the cards to turn back", () -> Phone.get(game, "firstSlot").equals(-1)
                && Phone.get(((Object[]) Phone.get(game, "slots"))[cards[4]], "state").equals((byte) 0));
        phone.pick(cards[2]);
        phone.pick(cards[3]);
        phone.waitFor("the second match", () -> !Phone.get(stats, "totalScore").equals(10));
        // The second match adds only 10 again, which is why the total is 20.
        assertEquals("the combo restarts after a mismatch", 20, Phone.get(stats, "totalScore"));
    }

    @Test
    public void restartingTheLoopLeavesOneLoop() {
        phone = Phone.start(true);
        Object canvas = Phone.call(phone.game(), "getCanvas");
        for (int i = 0; i < 5; i++) {
            Phone.call(canvas, "start");
        }
        // Start is called five times, and then the test waits until one GameCanvas.run frame
        // remains across all threads.
        phone.waitFor("the replaced loops to end", () -> loops() == 1);
        // Checks again after a pause, so a lingering second loop would still fail the test.
        Phone.sleep(300);
        assertEquals(1, loops());
        assertTrue(((Thread) Phone.get(canvas, "loop")).isAlive());
    }

    /**
     * Counts GameCanvas.run frames in every live thread's stack.
     */
    private static int loops() {
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        return loops;
    }
}
