/**
 * Draws one 34 by 28 card slot whose look follows a byte state that tick() moves along timed
 * chains: 3 goes to 1 after six ticks, 14 through 24 step one per tick to 25, 26 and 27 each last
 * seventeen ticks before 28, and 28 waits for the number before 29. render picks a background
 * frame from image 14 by clip offset and overlays the picture's icon from image 15 or a digit from
 * image 3, and renderLabel draws a rising points label during states 14 to 24. setState restarts
 * the timer for each state. number starts at -1, so setNumber must set 0..11 before states 0, 2 or
 * 29 are drawn.
 */
public class SlotRenderer {
    /**
     * Icon index into iconRects; its eleven rectangles allow 0..10.
     */
    byte picture;
    byte state;
    /**
     * Ticks since the last setState.
     */
    private int stateTimer;
    private byte number;
    /**
     * Each digit's width is the gap to the next start, so number must stay in 0..11.
     */
    private static final short[] digitStarts = {0, 13, 32, 51, 70, 89, 108, 127, 146, 165, 188, 207, 229};
    /**
     * Four entries per icon: width, height, source x, source y. Picture 2 reads entries 8 to 11: a
     * 31 by 23 icon taken from x 46, y 0.
     */
    private static final short[] iconRects = {25, 22, 0, 0, 21, 27, 25, 0, 31, 23, 46, 0, 25, 21, 77, 0,
                                              30, 20,  0, 27, 29, 21, 30, 27, 22, 26, 59, 23, 25, 21, 81,
                                              21, 26, 21, 0, 47, 23, 20, 26, 48, 20, 23, 81, 42};
    private static final short[] iconOffsetX = {7, 6, 0, 14, 9, 0, 14, 14, 0, 0, 2, 0, 16, 18,
                                                15, 0, 0, 0, 16, 18, 32, 0, 0, 0, 16, 18, 49, 0, 0, 0};
    private static final short[] iconOffsetY = {6, 5, 0, 2, 0, 10, 9, 8, 0, 2, 0, 10, 13, 9, 0, 10,
                                                0, 10, 16, 14, 15, 5, 0, 5, 20, 19, 31, 0, 0, 0};

    public SlotRenderer(byte picture) {
        this.picture = picture;
        state = 0;
        number = -1;
    }

    public void tick() {
        switch (state) {
            // After six ticks the timer exceeds 5 and the slot shows its picture in state 1.
            case 3:
                stateTimer += 1;
                if (stateTimer > 5) {
                    setState((byte) 1);
                }
                break;
            // Each of these states lasts one tick, since the timer is 1 after its first increment,
            // so 14 reaches 25 in eleven ticks.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                stateTimer += 1;
                if (stateTimer > 0) {
                    if (state == 24) {
                        setState((byte) 25);
                    } else {
                        setState((byte) (state + 1));
                    }
                }
                break;
            // Seventeen ticks here, then seventeen in state 27, before 28 starts counting.
            case 26:
                stateTimer += 1;
                if (stateTimer > 16) {
                    setState((byte) 27);
                }
                break;
            case 27:
                stateTimer += 1;
                if (stateTimer > 16) {
                    setState((byte) 28);
                }
                break;
            case 28:
                stateTimer += 1;
                // Stops when a four-tick step reaches the number; with number 3 this
                // happens at ticks 12 to 15.
                if (stateTimer / 4 == number) {
                    setState((byte) 29);
                }
                break;
            case 29:
                // The timer only advances in state 29 when number is 11, so other cards
                // stay in state 29.
                if (number == 11) {
                    stateTimer += 1;
                }
                if (stateTimer == 16) {
                    setState((byte) 0);
                }
                break;
            // Only counts; nothing here leaves state 30.
            case 30:
                stateTimer += 1;
                break;
            // These states, and state 25, stay put until setState is called from outside.
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
        }
    }

    public void render(SpriteSheet renderer, int x, int y) {
        int width = 0;
        int centerX = 0;
        switch (state) {
            // Background frame at source x 34, then a digit from the first row of image 3.
            case 0:
            case 29:
                renderer.drawImageOffset(14, x, y, 34, 28, -34, 0);
                // For number 3 the width is 70 - 51 = 19, so centerX is (34 - 19) >> 1 = 7 and the
                // image is shifted left 51 to show that digit.
                width = digitStarts[(number + 1)] - digitStarts[number];
                // Subtraction binds tighter than the shift, so this is (34 - width) >> 1, the left
                // margin that centers the digit.
                centerX = 34 - width >> 1;
                renderer.drawImageOffset(3, x + centerX, y + 2, width, 23, -digitStarts[number], 0);
                break;
            // Background frame 0 with the picture's icon centered on it.
            case 1:
            case 25:
                renderer.drawImageOffset(14, x, y, 34, 28, 0, 0);
                int index = picture * 4;
                centerX = 34 - iconRects[index] >> 1;
                int centerY = 28 - iconRects[(index + 1)] >> 1;
                renderer.drawImageOffset(15, x + centerX, y + centerY, iconRects[index], iconRects[(index + 1)],
                        -iconRects[(index + 2)], -iconRects[(index + 3)]);
                break;
            // Same digit layout as state 0 but on the background at x 68 and from the digit row 23
            // pixels down.
            case 2:
                renderer.drawImageOffset(14, x, y, 34, 28, -68, 0);
                width = digitStarts[(number + 1)] - digitStarts[number];
                centerX = 34 - width >> 1;
                renderer.drawImageOffset(3, x + centerX, y + 2, width, 23, -digitStarts[number], -23);
                break;
            // Alternates every three ticks: stateTimer / 3 % 2 is 0 for ticks 0 to 2 and 1 for 3
            // to 5, giving source x 102 or 136.
            case 3:
            case 27:
                renderer.drawImageOffset(14, x, y, 34, 28, -102 - stateTimer / 3 % 2 * 34, 0);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                renderer.drawImageOffset(14, x, y, 34, 28, 0, 0);
                index = picture * 4;
                centerX = 34 - iconRects[index] >> 1;
                centerY = 28 - iconRects[(index + 1)] >> 1;
                renderer.drawImageOffset(15, x + centerX, y + centerY, iconRects[index], iconRects[(index + 1)],
                        -iconRects[(index + 2)], -iconRects[(index + 3)]);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                renderer.drawImageOffset(14, x, y, 34, 28, 0, 0);
                index = picture * 4;
                centerX = 34 - iconRects[index] >> 1;
                centerY = 28 - iconRects[(index + 1)] >> 1;
                renderer.drawImageOffset(15, x + centerX, y + centerY, iconRects[index], iconRects[(index + 1)],
                        -iconRects[(index + 2)], -iconRects[(index + 3)]);
                break;
            // Icon plus a 20 by 19 overlay from image 16 at offset 7, 4.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                renderer.drawImageOffset(14, x, y, 34, 28, 0, 0);
                index = picture * 4;
                centerX = 34 - iconRects[index] >> 1;
                centerY = 28 - iconRects[(index + 1)] >> 1;
                renderer.drawImageOffset(15, x + centerX, y + centerY, iconRects[index], iconRects[(index + 1)],
                        -iconRects[(index + 2)], -iconRects[(index + 3)]);
                renderer.drawImageOffset(16, x + 7, y + 4, 20, 19, -31, 0);
                break;
            case 26:
            case 30:
                if (stateTimer % 1 == 0) {
                    // A background frame offset of -34 times GameBase.random(3) is chosen on each
                    // render call.
                    renderer.drawImageOffset(14, x, y, 34, 28, -34 * GameBase.random(3), 0);
                }
                break;
            case 28:
                // The number's parity picks between the frames at source x 102 and 136.
                renderer.drawImageOffset(14, x, y, 34, 28, -102 - number % 2 * 34, 0);
        }
    }

    public void renderLabel(SpriteSheet renderer, int x, int y) {
        String str = null;
        int centerX = 0;
        int labelY = 0;
        int centerY = 0;
        switch (state) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                // Half of GameScreen.matchPoints with integer division, so 7 points show as "+3".
                str = new StringBuffer().append("+").append(GameScreen.matchPoints / 2).toString();
                centerX = 34 - GameScreen.scoreFont.getStringWidth(str) >> 1;
                centerY = 14;
                // labelY works out to y + 21 - state, so the label rises one pixel per state: y +
                // 7 at state 14 up to y - 3 at state 24.
                labelY = y + 7 - state + centerY;
                GameScreen.scoreFont.drawText(renderer, x + centerX, labelY, str);
        }
    }

    public void setState(byte state) {
        this.state = state;
        stateTimer = 0;
    }

    public void setNumber(byte number) {
        this.number = number;
    }
}
