/*
 * Draws and drives every non-game screen: the sound prompt, a timed image screen, a press-any-key
 * screen, the main menu, settings, pause, high scores, text pages, name entry and the story page.
 * Except in mode 2, GameMidlet builds a fresh instance on each switch, so field state starts over
 * per screen. enter, tick, render and onKeyPressed each branch on game.getScreen(), so one object
 * acts as whichever screen is current. enter fills optionsText and the panel rectangle, tick runs
 * timers and the cursor slide, render picks a paint method, and key presses move selectionIndex or
 * call setScreen.
 */
import data.PriorityLevels;
import javax.microedition.lcdui.Canvas;

public class MenuScreen implements GameScene {

    private GameMidlet game;
    private GameStats gameStats;
    /**
     * Lines for the current screen: menu labels, settings lines that carry their On/Off text,
     * high-score names, or wrapped text lines. It stays null on screens whose enter branch sets
     * nothing.
     */
    private String[] optionsText;

    private int labelOffset = 0;
    /**
     * Shared by several screens. It is the highlighted entry on menus, the first visible line on
     * scrolling pages, and the letter slot (0 to 4) on name entry.
     */
    private int selectionIndex;
    /**
     * Number of lines that fit in the panel at 14 px each: 113 / 14 = 8 by default, and 72 / 14 =
     * 5 on screen 14.
     */
    private int viewItemCount;

    /**
     * Panel rectangle used for text layout and for the scroll arrows. enter sets it to 137x113 at
     * (18, 46) and overrides it only for screen 14.
     */
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int panelX = 0;
    private int panelY = 0;

    /**
     * On screen 1 it counts up, and the switch happens when it passes 32. On screen 2 it cycles 0
     * to 15 to blink the prompt.
     */
    private int introTimer = 0;
    private String panelTitle;
    /**
     * One index into nameLetters per name slot. All start at 0, so a new entry begins as five A
     * characters.
     */
    private int[] nameData = new int[5];

    /**
     * Name-entry frame counter. It runs 0 to 100 and wraps, and it fits in a byte.
     */
    private byte animFrame;
    /**
     * Static, so it is built once by the first instance and kept by all later ones.
     */
    private static Font font;

    /**
     * Working quality choice in the range 0 to 2. It reaches GameStats only when the settings are
     * confirmed.
     */
    private int qualityIndex;
    /**
     * 27 choices; the last one is a space, so names can be shorter than five letters.
     */
    private String nameLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";

    // Selection animation state. cursorY animates towards the target Y
    // of the currently selected item. labelOffset is a horizontal offset
    // applied to the selected label while the cursor is close to it.
    private int cursorY = 0;

    // Marks that no key is currently held, so nothing is repeated.
    private static final int NO_KEY = -9999;
    /**
     * Set by onKeyPressed and cleared to NO_KEY by onKeyReleased. Starts at 0 rather than NO_KEY, so
     * the repeat logic treats a new instance as having a key held until the first release.
     */
    private int lastPressedKey;
    /**
     * Ticks left before a held key fires again. Every press resets it to 5.
     */
    private int repeatDelay;

    /**
     * Only stores references. Per-screen setup happens in enter(), which GameMidlet calls straight
     * after construction.
     */
    public MenuScreen(GameMidlet game, GameStats gameStats) {
        this.game = game;
        this.gameStats = gameStats;
        if (font == null) {
            font = new Font((short) 2, GameStats.FONT_WIDTHS, (byte) 12, GameStats.FONT_CHARS);
        }
    }

    /**
     * Resets the panel to its default rectangle first, so only screen 14 has to change it. Screens
     * 0, 1, 11, 12, 13 and unlisted ids leave optionsText unset.
     */
    public void enter() {
        panelWidth = 137;
        panelHeight = 113;
        panelX = 18;
        panelY = 46;
        viewItemCount = panelHeight / 14;
        switch (game.getScreen()) {
            case 0:
            case 11:
            default:
                return;
            case 1:
                break;
            case 2:
                SoundManager.play(0, false);
                return;
            case 3:
                // Mode 1 is set by the pause menu's Back to Title. The main menu then offers
                // Resume Game as its first entry and still holds the stored game.
                if (game.getScreenMode() == 1) {
                    optionsText = new String[]{"Resume Game", "New Game", "High Score", "Settings", "Instructions", "About", "Exit"};
                    return;
                } else {
                    optionsText = new String[]{"New Game", "High Score", "Settings", "Instructions", "About", "Exit"};
                    return;
                }
            case 4:
            case 5:
                // The strings start from the live SoundManager flags. Key presses edit only these
                // strings, and the -7 branch compares them back to apply the changes.
                optionsText = new String[3];
                optionsText[0] = "Sound";
                if (SoundManager.isSoundEnabled()) {
                    optionsText[0] = new StringBuffer().append(optionsText[0]).append(" On").toString();
                } else {
                    optionsText[0] = new StringBuffer().append(optionsText[0]).append(" Off").toString();
                }
                optionsText[1] = "Vibration";
                if (SoundManager.isVibrationEnabled()) {
                    optionsText[1] = new StringBuffer().append(optionsText[1]).append(" On").toString();
                } else {
                    optionsText[1] = new StringBuffer().append(optionsText[1]).append(" Off").toString();
                }
                qualityIndex = gameStats.getQuality();
                // LEVEL_NAMES is indexed by the stored quality, so getQuality() must return 0, 1
                // or 2.
                optionsText[2] = new StringBuffer().append("Quality ").append(PriorityLevels.LEVEL_NAMES[qualityIndex]).toString();
                panelTitle = "Settings";
                return;
            case 6:
                optionsText = new String[]{"Resume Game", "Settings", "Back to Title"};
                panelTitle = "Paused";
                return;
            case 7:
                optionsText = gameStats.getNames();
                panelTitle = "High Score";
                return;
            case 8:
                // wrapText splits the text into lines no wider than panelWidth. Those lines are
                // what scrolling and paintItems walk through.
                optionsText = font.wrapText("Remember the gifts being hidden underneath the 12 cards. Press the corresponding numbers on your phone to the number cards on the screen. Select 2 cards at a time to pick the same pair of gifts underneath.\n\nIf you select the right pairs, you will get points and time bonus. If you run out of time, the game will be over.\n\nDon't disappoint the kids on Christmas Eve! Good Luck!\n\nKey Control:\nLeft Softkey: Back to Title\nRight Softkey: Pause Menu\n\n".toCharArray(), panelWidth);
                panelTitle = "Instructions";
                return;
            case 9:
                StringBuffer about = new StringBuffer();
                about.append("Examplesoft\nSanta Gifts Matching\n");
                // getVersionLabel may return an empty string, which leaves that line blank.
                about.append(getVersionLabel()).append("\n");
                about.append("\nProgram by Examplesoft.\n(c) Examplesoft 2005.\nAll Rights Reserved.\nwww.examplesoft.example");
                optionsText = font.wrapText(about.toString().toCharArray(), panelWidth);
                panelTitle = "About";
                return;
            case 10:
                // The blink starts from its visible phase each time name entry opens.
                animFrame = 0;
                optionsText = new String[]{"Your Name: "};
                panelTitle = "Input Your Name";
                return;
            case 14:
                // The story page uses a smaller panel, so only 72 / 14 = 5 lines show at once.
                panelWidth = 137;
                panelHeight = 72;
                panelX = 13;
                panelY = 21;
                viewItemCount = panelHeight / 14;
                optionsText = font.wrapText("Oh no... Santa Claus' gifts are all stolen! Time is running out to get the right X'mas gift for the good kids.\n\nHelp Santa and his wise elf friends get back all gifts by matching the right pairs before Christmas!\n\nHohoho...\n\n".toCharArray(), panelWidth);
                SoundManager.play(1, false);
                return;
        }
    }

    /**
     * Per-tick animation and timers, run every frame while the screen is shown.
     */
    public void tick() {
        switch (game.getScreen()) {
            case 0:
            case 11:
            case 12:
            case 13:
            default:
                return;
            case 1:
                introTimer++;
                // A new instance starts at 0, so the switch to screen 2 happens on the 33rd tick.
                if (introTimer > 32) {
                    game.setScreen((byte) 2);
                    return;
                }
                return;
            case 2:
                introTimer++;
                // paintPressAnyKey shows the text while the value is 0 to 10 and hides it for 11
                // to 15, which is 11 ticks on and 5 off.
                introTimer %= 16;
                return;
            case 3:
                // The cursor slides 4 px per tick toward the target and is clamped so it never
                // overshoots. Once it is within 9 px, the label shifts left by 9 minus the
                // distance. Example: from 46 to 25 the cursor goes 42, 38, 34, 30 (offset -4), 26
                // (-8), then 25 (-9). The label ends 9 px left until the selection changes.
                if (cursorY > getSelectionTargetY()) {
                    cursorY = Math.max(cursorY - 4, getSelectionTargetY());
                    if (cursorY - getSelectionTargetY() < 9) {
                        labelOffset = -9 + (cursorY - getSelectionTargetY());
                        return;
                    }
                    return;
                } else if (cursorY < getSelectionTargetY()) {
                    cursorY = Math.min(cursorY + 4, getSelectionTargetY());
                    if (getSelectionTargetY() - cursorY < 9) {
                        labelOffset = -9 + (getSelectionTargetY() - cursorY);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 4:
            case 5:
                return;
            case 6:
                return;
            case 7:
            case 8:
            case 9:
                // A held key is re-fired every few ticks on the scrolling pages.
                if (lastPressedKey != NO_KEY && repeatDelay > 0) {
                    repeatDelay--;
                    if (repeatDelay == 0) {
                        onKeyPressed(lastPressedKey);
                        return;
                    }
                    return;
                }
                return;
            case 10:
                animFrame = (byte) (animFrame + 1);
                if (animFrame > 100) {
                    animFrame = 0;
                    return;
                }
                return;
        }
    }

    /**
     * Screens 11, 12, 13 and unlisted ids draw nothing here.
     */
    public void render(SpriteSheet spriteSheet) {
        switch (game.getScreen()) {
            case 0:
                paintSoundPrompt(spriteSheet);
                return;
            case 1:
                paintSplash(spriteSheet);
                return;
            case 2:
                paintPressAnyKey(spriteSheet);
                return;
            case 3:
                paintMainMenu(spriteSheet);
                return;
            case 4:
            case 5:
                paintOptions(spriteSheet);
                return;
            case 6:
                paintList(spriteSheet);
                return;
            case 7:
                paintScoreList(spriteSheet);
                return;
            case 8:
                paintTextPage(spriteSheet);
                return;
            case 9:
                paintAboutPage(spriteSheet);
                return;
            case 10:
                paintNameEntry(spriteSheet);
                return;
            case 14:
                paintContinue(spriteSheet);
                return;
            default:
                return;
        }
    }

    /**
     * Restarts the canvas and silences sound when setScreen leaves this screen.
     */
    public void leave() {
        game.getCanvas().start();
        SoundManager.stopAll();
    }

    /**
     * Stops sound but, unlike leave(), does not restart the canvas.
     */
    public void hide() {
        SoundManager.stopAll();
    }

    public void show() {
    }

    /**
     * In each list, KEY_NUM2 and -1 share the up handler, KEY_NUM8 and -2 share down, and
     * KEY_NUM5, -6 and -5 share select. Screen 1 ignores keys.
     */
    public void onKeyPressed(int keyCode) {
        // Recorded before dispatch so the repeat logic in tick() can re-fire the same key.
        lastPressedKey = keyCode;
        // This also runs for keys that do nothing on the current screen, so any held key arms the
        // repeat.
        repeatDelay = 5;
        switch (game.getScreen()) {
            case 0:
                switch (keyCode) {
                    // Either answer stores the sound flag and moves on to screen 1.
                    case -6:
                        SoundManager.setSoundEnabled(true);
                        game.setScreen((byte) 1);
                        return;
                    default:
                        return;
                    case -7:
                        SoundManager.setSoundEnabled(false);
                        game.setScreen((byte) 1);
                        return;
                }
            // Any key code at all leaves screen 2.
            case 2:
                game.setScreen((byte) 3);
                return;
            case 3:
                switch (keyCode) {
                    case Canvas.KEY_NUM2 /* 50 */:
                    case -1:
                        if (selectionIndex > 0) {
                            selectionIndex--;
                            // Clearing the offset puts the old label back in place; tick then
                            // slides the cursor toward the new target.
                            labelOffset = 0;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM8 /* 56 */:
                    case -2:
                        if (selectionIndex < optionsText.length - 1) {
                            selectionIndex++;
                            labelOffset = 0;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM5 /* 53 */:
                    case -6:
                    case -5:
                        String selected = optionsText[selectionIndex];
                        // Select works only once the slide has reached the selected item; a press
                        // during the slide is ignored.
                        if (cursorY == getSelectionTargetY()) {
                            if (selected.equals("Resume Game")) {
                                // Mode 2 makes GameMidlet re-enter the GameScreen already stored
                                // in slot 11 instead of building a new one.
                                game.setScreenMode((byte) 2);
                                SoundManager.stopAll();
                                game.setScreen((byte) 11);
                                return;
                            } else if (selected.equals("New Game")) {
                                // New Game goes through the story page, which starts the game in
                                // mode 0.
                                game.setScreen((byte) 14);
                                return;
                            } else if (selected.equals("High Score")) {
                                game.setScreen((byte) 7);
                                return;
                            } else if (selected.equals("Settings")) {
                                game.setScreen((byte) 4);
                                return;
                            } else if (selected.equals("Instructions")) {
                                game.setScreen((byte) 8);
                                return;
                            } else if (selected.equals("About")) {
                                game.setScreen((byte) 9);
                                return;
                            } else if (selected.equals("Exit")) {
                                game.exit();
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 4:
            case 5:
                switch (keyCode) {
                    case Canvas.KEY_NUM2 /* 50 */:
                    case -1:
                        if (selectionIndex > 0) {
                            selectionIndex--;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM8 /* 56 */:
                    case -2:
                        if (selectionIndex < optionsText.length - 1) {
                            selectionIndex++;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM5 /* 53 */:
                    case -6:
                    case -5:
                        // Toggles change only the displayed text; nothing is applied until -7.
                        if (selectionIndex == 0) {
                            if (optionsText[0].endsWith(" Off")) {
                                optionsText[0] = "Sound On";
                                return;
                            } else {
                                optionsText[0] = "Sound Off";
                                return;
                            }
                        } else if (selectionIndex == 1) {
                            if (optionsText[1].endsWith(" Off")) {
                                optionsText[1] = "Vibration On";
                                SoundManager.vibrate();
                                return;
                            } else {
                                optionsText[1] = "Vibration Off";
                                return;
                            }
                        } else if (selectionIndex == 2) {
                            // Cycles 0 to 1 to 2 and back to 0.
                            qualityIndex = (qualityIndex + 1) % 3;
                            optionsText[2] = new StringBuffer().append("Quality ").append(PriorityLevels.LEVEL_NAMES[qualityIndex]).toString();
                            return;
                        } else {
                            return;
                        }
                    case -7:
                        // Each flag is read before any change, so the tests compare the old
                        // setting with the requested text and write only when they differ.
                        boolean isSoundEnabled = SoundManager.isSoundEnabled();
                        if (!isSoundEnabled && optionsText[0].endsWith(" On")) {
                            SoundManager.setSoundEnabled(true);
                        } else if (isSoundEnabled && optionsText[0].endsWith(" Off")) {
                            SoundManager.setSoundEnabled(false);
                        }
                        boolean isVibrationEnabled = SoundManager.isVibrationEnabled();
                        if (!isVibrationEnabled && optionsText[1].endsWith(" On")) {
                            SoundManager.setVibrationEnabled(true);
                        } else if (isVibrationEnabled && optionsText[1].endsWith(" Off")) {
                            SoundManager.setVibrationEnabled(false);
                        }
                        gameStats.setQuality(qualityIndex);
                        gameStats.saveSettings();
                        switch (game.getScreen()) {
                            case 4:
                                // isSoundEnabled still holds the old value, so this is true only
                                // when sound was just switched on. The menu music then starts on
                                // return.
                                if (!isSoundEnabled && optionsText[0].endsWith(" On")) {
                                    SoundManager.play(0, false);
                                }
                                game.setScreen((byte) 3);
                                return;
                            // Settings opened from the pause menu return to the pause menu, not
                            // the main menu.
                            case 5:
                                game.setScreen((byte) 6);
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case 6:
                switch (keyCode) {
                    case Canvas.KEY_NUM2 /* 50 */:
                    case -1:
                        if (selectionIndex > 0) {
                            selectionIndex--;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM8 /* 56 */:
                    case -2:
                        if (selectionIndex < optionsText.length - 1) {
                            selectionIndex++;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM5 /* 53 */:
                    case -6:
                    case -5:
                        String selected = optionsText[selectionIndex];
                        if (selected.equals("Resume Game")) {
                            game.setScreenMode((byte) 2);
                            SoundManager.stopAll();
                            game.setScreen((byte) 11);
                            return;
                        } else if (selected.equals("Settings")) {
                            game.setScreen((byte) 5);
                            return;
                        } else if (selected.equals("Back to Title")) {
                            // Mode 1 keeps this pause screen's slot, and slot 11 is left
                            // untouched, so the game can be resumed from the main menu.
                            game.setScreenMode((byte) 1);
                            SoundManager.play(0, false);
                            game.setScreen((byte) 3);
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            case 7:
            case 8:
            case 9:
                switch (keyCode) {
                    case Canvas.KEY_NUM2 /* 50 */:
                    case -1:
                        if (selectionIndex > 0) {
                            selectionIndex--;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM8 /* 56 */:
                    case -2:
                        // The top line may reach length - viewItemCount, so the last page fills
                        // the panel. For example, 20 lines with 8 visible allow tops 0 to 12. With
                        // fewer lines than viewItemCount, the bound is negative and nothing
                        // scrolls.
                        if (selectionIndex < optionsText.length - viewItemCount) {
                            selectionIndex++;
                            return;
                        }
                        return;
                    default:
                        return;
                    case -7:
                        // High score, instructions and about all return to the main menu.
                        game.setScreen((byte) 3);
                        return;
                }
            case 10:
                switch (keyCode) {
                    case Canvas.KEY_NUM2 /* 50 */:
                    case -1:
                        // Adding length - 1 before the modulo steps back without going negative.
                        // For example, 0 (A) becomes (0 + 26) % 27 = 26, the space.
                        nameData[selectionIndex] = (nameData[selectionIndex] + nameLetters.length() - 1) % nameLetters.length();
                        return;
                    case Canvas.KEY_NUM8 /* 56 */:
                    case -2:
                        // Wraps forward: 26 (space) becomes 0 (A).
                        nameData[selectionIndex] = (nameData[selectionIndex] + 1) % nameLetters.length();
                        return;
                    case Canvas.KEY_NUM4 /* 52 */:
                    case -3:
                        if (selectionIndex > 0) {
                            selectionIndex--;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM6 /* 54 */:
                    case -4:
                        if (selectionIndex < nameData.length - 1) {
                            selectionIndex++;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM5 /* 53 */:
                    case -6:
                    case -5:
                        String playerName = "";
                        // Always builds five characters, so trailing spaces stay part of the saved
                        // name.
                        for (int letter : nameData) {
                            playerName = new StringBuffer().append(playerName).append(nameLetters.charAt(letter)).toString();
                        }
                        gameStats.saveHighScore(playerName);
                        SoundManager.stopAll();
                        SoundManager.play(0, false);
                        game.setScreen((byte) 7);
                        return;
                    default:
                        return;
                }
            case 14:
                switch (keyCode) {
                    case Canvas.KEY_NUM2 /* 50 */:
                    case -1:
                        if (selectionIndex > 0) {
                            selectionIndex--;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM8 /* 56 */:
                    case -2:
                        if (selectionIndex < optionsText.length - viewItemCount) {
                            selectionIndex++;
                            return;
                        }
                        return;
                    case Canvas.KEY_NUM5 /* 53 */:
                    case -6:
                    case -5:
                        // Mode 0 makes GameMidlet build a fresh GameScreen for slot 11.
                        game.setScreenMode((byte) 0);
                        SoundManager.stopAll();
                        game.setScreen((byte) 11);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public void onKeyReleased(int keyCode) {
        // Any release stops the repeat, whichever key was held.
        lastPressedKey = NO_KEY;
    }

    /**
     * Returns "V." plus the MIDlet-Version property only when its second character is a dot. A
     * null, blank or shorter value, or any other form, gives an empty string.
     */
    private String getVersionLabel() {
        String appProperty = game.getAppProperty("MIDlet-Version");
        if (appProperty == null || appProperty.trim().equals("") || appProperty.length() < 2 || appProperty.charAt(1) != '.') {
            return "";
        }
        return new StringBuffer().append("V.").append(appProperty).toString();
    }

    private void paintSoundPrompt(SpriteSheet spriteSheet) {
        spriteSheet.setColorValue(16777215);
        spriteSheet.fillRect(0, 0, 176, 208);
        // 88 is half the 176 px width, and the y value centers one line of text in the 208 px
        // height.
        font.drawText(spriteSheet, 88, (208 - font.getHeight()) >> 1, "Enable Sound?", (byte) 1);
        paintSoftKeys(spriteSheet, "Yes", "No");
    }

    private void paintSplash(SpriteSheet spriteSheet) {
        spriteSheet.setColor(255, 255, 255);
        spriteSheet.fillRect(0, 0, 176, 208);
        // Centers image 0 on the 176x208 screen using its own width and height.
        spriteSheet.drawImage(0, (176 - spriteSheet.getWidth(0)) >> 1, (208 - spriteSheet.getHeight(0)) >> 1);
    }

    private void paintPressAnyKey(SpriteSheet spriteSheet) {
        spriteSheet.drawImage(1, 0, 0);
        if (introTimer <= 10) {
            font.drawText(spriteSheet, 88, 194, "Press Any Key", (byte) 1);
        }
    }

    private void paintMainMenu(SpriteSheet spriteSheet) {
        spriteSheet.drawImage(9, 0, 0);
        paintMenuItems(spriteSheet);
        paintSoftKeys(spriteSheet, "Select", null);
    }

    private void paintOptions(SpriteSheet spriteSheet) {
        spriteSheet.drawImage(9, 0, 0);
        paintMenuItem(spriteSheet, panelTitle, 0);
        // Each line is centered in a 160 px span starting at x 9, with rows 22 px apart from
        // panelY + 24. The arrow sits 10 px left of the selected text. For example, text 60 px
        // wide starts at 9 + 50 = 59, so the arrow is drawn at 49.
        spriteSheet.drawImageOffset(6, ((9 + ((160 - font.getStringWidth(optionsText[selectionIndex])) >> 1)) - 8) - 2, panelY + 24 + (selectionIndex * 22), 8, 11, -12, 0);
        // Fixed at three lines, matching the three entries enter builds for screens 4 and 5.
        for (int i = 0; i < 3; i++) {
            font.drawText(spriteSheet, 9 + ((160 - font.getStringWidth(optionsText[i])) >> 1), panelY + 24 + (i * 22), optionsText[i]);
        }
        paintSoftKeys(spriteSheet, "Select", "Confirm");
    }

    /**
     * paintMenuItem places each pause label at a fixed position and draws its own arrow when the
     * label is selected, so no offset is passed.
     */
    private void paintList(SpriteSheet spriteSheet) {
        spriteSheet.drawImage(9, 0, 0);
        paintMenuItem(spriteSheet, panelTitle, 0);
        int i = 0;
        while (i < optionsText.length) {
            paintMenuItem(spriteSheet, optionsText[i], 0);
            i++;
        }
        paintSoftKeys(spriteSheet, "Select", null);
    }

    private void paintScoreList(SpriteSheet spriteSheet) {
        // scores[i] is read for every name shown, so the scores must be at least as long as the
        // names.
        int[] scores = gameStats.getScores();
        spriteSheet.drawImage(9, 0, 0);
        paintMenuItem(spriteSheet, panelTitle, 0);
        // Shows up to viewItemCount rows from selectionIndex, each font height + 8 px apart. The
        // rank and name are on the left, and the score is drawn with flag 2 at panelX + panelWidth
        // - 8, which is 147.
        for (int i = selectionIndex; i < selectionIndex + viewItemCount && i < optionsText.length; i++) {
            font.drawText(spriteSheet, panelX + 15, panelY + 8 + ((i - selectionIndex) * (font.getHeight() + 8)), new StringBuffer().append(i + 1).append(". ").toString());
            font.drawText(spriteSheet, panelX + 15 + 15, panelY + 8 + ((i - selectionIndex) * (font.getHeight() + 8)), optionsText[i]);
            font.drawText(spriteSheet, (panelX + panelWidth) - 8, panelY + 8 + ((i - selectionIndex) * (font.getHeight() + 8)), new StringBuffer().append("").append(scores[i]).toString(), (byte) 2);
        }
        paintSoftKeys(spriteSheet, null, "Back");
    }

    private void paintTextPage(SpriteSheet spriteSheet) {
        spriteSheet.drawImage(9, 0, 0);
        paintMenuItem(spriteSheet, panelTitle, 0);
        paintItems(spriteSheet, panelX, panelY, panelWidth, panelHeight);
        paintSoftKeys(spriteSheet, null, "Back");
    }

    private void paintAboutPage(SpriteSheet spriteSheet) {
        paintTextPage(spriteSheet);
    }

    private void paintNameEntry(SpriteSheet spriteSheet) {
        spriteSheet.resetClip();
        spriteSheet.drawImage(9, 0, 0);
        paintMenuItem(spriteSheet, "High Score", 0);
        // Gives 5 frames on, then 5 off.
        boolean blinkOn = animFrame / 5 % 2 == 0;
        font.drawText(spriteSheet, panelX + 4, panelY + 4 + (0 * (font.getHeight() + 1)) + 30, optionsText[0]);
        // Centers the five 10 px slots in the panel: 18 + 68 - 20 = 66, so the slots start at x
        // 66, 76, 86, 96 and 106.
        int rowX = (panelX + (panelWidth >> 1)) - ((4 * 10) >> 1);
        // The arrows above and below follow the selected slot, shifted left so the 6 px image sits
        // within the 10 px slot.
        spriteSheet.drawImageOffset(8, (rowX + (selectionIndex * 10)) - ((10 - 6) >> 1) - 1, ((panelY + 4) + (2 * (font.getHeight() + 1))) + 30 - 4 - 2, 6, 4, 0, 0);
        spriteSheet.drawImageOffset(8, (rowX + (selectionIndex * 10)) - ((10 - 6) >> 1) - 1, ((panelY + 4) + (3 * (font.getHeight() + 1))) + 30 - 2, 6, 4, -6, 0);
        for (int slot = 0; slot < 5; slot++) {
            // Unselected letters always draw; the selected one draws only in the blink's on phase.
            if (slot != selectionIndex) {
                font.drawText(spriteSheet, rowX + (slot * 10), panelY + 4 + (2 * (font.getHeight() + 1)) + 30, new StringBuffer().append(nameLetters.charAt(nameData[slot])).toString(), (byte) 1);
            } else if (blinkOn) {
                font.drawText(spriteSheet, rowX + (slot * 10), panelY + 4 + (2 * (font.getHeight() + 1)) + 30, new StringBuffer().append(nameLetters.charAt(nameData[slot])).toString(), (byte) 1);
            }
        }
        paintSoftKeys(spriteSheet, "Confirm", null);
    }

    private void paintContinue(SpriteSheet spriteSheet) {
        spriteSheet.drawImage(12, 0, 0);
        paintItems(spriteSheet, panelX, panelY, panelWidth, panelHeight);
        paintSoftKeys(spriteSheet, "Continue", null);
    }

    private void paintItems(SpriteSheet spriteSheet, int x, int y, int width, int height) {
        // Lines are font height + 2 px apart, which is tighter than the 14 px used for
        // viewItemCount.
        for (int line = selectionIndex; line < selectionIndex + viewItemCount && line < optionsText.length; line++) {
            font.drawText(spriteSheet, x, y + ((line - selectionIndex) * (font.getHeight() + 2)), optionsText[line]);
        }
        // Scroll arrows appear only when the text is longer than the panel. The top arrow is
        // hidden on the first page, and the bottom arrow on the last page.
        if (optionsText.length > viewItemCount) {
            if (selectionIndex != 0) {
                spriteSheet.drawImageOffset(6, x + width + 2, y - 4, 11, 8, 0, 0);
            }
            if (selectionIndex != optionsText.length - viewItemCount) {
                spriteSheet.drawImageOffset(6, x + width + 2, ((y + height) - 4) - 2, 11, 8, 0, -9);
            }
        }
    }

    /**
     * The label text is never drawn. Only whether a label is given matters, and a right label of
     * "No" selects a different source region.
     */
    private void paintSoftKeys(SpriteSheet spriteSheet, String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            spriteSheet.drawImageOffset(7, 2, 196, 10, 10, 0, 0);
        }
        if (rightLabel != null) {
            if (rightLabel.equals("No")) {
                spriteSheet.drawImageOffset(7, 165, 198, 10, 10, -20, 0);
            } else {
                spriteSheet.drawImageOffset(7, 165, 198, 10, 10, -10, 0);
            }
        }
    }

    /**
     * Image 11 is drawn at cursorY - 157, so it moves with the slide in tick().
     */
    private void paintMenuItems(SpriteSheet spriteSheet) {
        spriteSheet.resetClip();
        spriteSheet.drawImage(11, 14, cursorY - 157);
        for (int i = 0; i < optionsText.length; i++) {
            if (i == selectionIndex) {
                paintMenuItem(spriteSheet, optionsText[i], labelOffset);
            } else {
                paintMenuItem(spriteSheet, optionsText[i], 0);
            }
        }
    }

    /**
     * Draws the label as a region of image 10 rather than as text; the string only picks the
     * region, and its position depends on the screen. Main-menu items shift by offset. Labels not
     * listed here draw nothing.
     */
    private void paintMenuItem(SpriteSheet spriteSheet, String label, int offset) {
        if (label.equals("Resume Game")) {
            if (game.getScreen() == 3) {
                spriteSheet.drawImageOffset(10, 70 + offset, 17, 55, 17, -30, -92);
                spriteSheet.drawImageOffset(10, 126 + offset, 17, 39, 17, -33, 0);
                return;
            } else if (game.getScreen() == 6) {
                spriteSheet.drawImageOffset(10, 41, 68, 55, 17, -30, -92);
                spriteSheet.drawImageOffset(10, 97, 68, 39, 17, -33, 0);
                // On the pause screen, the arrow is drawn beside this entry only when it is the
                // selected one.
                if (optionsText[selectionIndex].equals(label)) {
                    spriteSheet.drawImageOffset(6, 27, 71, 8, 11, -12, 0);
                    return;
                }
                return;
            } else {
                return;
            }
        }
        if (label.equals("New Game")) {
            spriteSheet.drawImageOffset(10, 70 + offset, 38, 72, 17, 0, 0);
            return;
        }
        if (label.equals("High Score")) {
            if (game.getScreen() == 3) {
                spriteSheet.drawImageOffset(10, 70 + offset, 59, 76, 19, 0, -73);
                return;
            } else if (game.getScreen() == 7 || game.getScreen() == 10) {
                spriteSheet.drawImageOffset(10, 51, 14, 76, 19, 0, -73);
                spriteSheet.drawImageOffset(10, 37, 18, 10, 10, -59, -54);
                spriteSheet.drawImageOffset(10, 131, 18, 10, 10, -59, -54);
                return;
            } else {
                return;
            }
        }
        if (label.equals("Settings")) {
            if (game.getScreen() == 3) {
                spriteSheet.drawImageOffset(10, 70 + offset, 82, 59, 19, 0, -54);
                return;
            } else if (game.getScreen() == 6) {
                spriteSheet.drawImageOffset(10, 59, 94, 59, 19, 0, -54);
                if (optionsText[selectionIndex].equals(label)) {
                    spriteSheet.drawImageOffset(6, 45, 98, 8, 11, -12, 0);
                    return;
                }
                return;
            } else if (game.getScreen() == 4 || game.getScreen() == 5) {
                spriteSheet.drawImageOffset(10, 59, 14, 59, 19, 0, -54);
                spriteSheet.drawImageOffset(10, 45, 18, 10, 10, -59, -54);
                spriteSheet.drawImageOffset(10, 122, 18, 10, 10, -59, -54);
                return;
            } else {
                return;
            }
        }
        if (label.equals("Instructions")) {
            if (game.getScreen() == 3) {
                spriteSheet.drawImageOffset(10, 70 + offset, 104, 89, 19, 0, -17);
                return;
            } else if (game.getScreen() == 8) {
                spriteSheet.drawImageOffset(10, 44, 14, 89, 19, 0, -17);
                spriteSheet.drawImageOffset(10, 30, 18, 10, 10, -59, -54);
                spriteSheet.drawImageOffset(10, 137, 18, 10, 10, -59, -54);
                return;
            } else {
                return;
            }
        }
        if (label.equals("About")) {
            if (game.getScreen() == 3) {
                spriteSheet.drawImageOffset(10, 70 + offset, 126, 41, 18, 0, -36);
                return;
            } else if (game.getScreen() == 9) {
                spriteSheet.drawImageOffset(10, 68, 14, 41, 18, 0, -36);
                spriteSheet.drawImageOffset(10, 54, 18, 10, 10, -59, -54);
                spriteSheet.drawImageOffset(10, 113, 18, 10, 10, -59, -54);
                return;
            } else {
                return;
            }
        }
        if (label.equals("Exit")) {
            spriteSheet.drawImageOffset(10, 70 + offset, 148, 30, 19, 0, -92);
            return;
        }
        if (label.equals("Paused")) {
            spriteSheet.drawImageOffset(10, 63, 14, 52, 18, -41, -36);
            spriteSheet.drawImageOffset(10, 49, 18, 10, 10, -59, -54);
            spriteSheet.drawImageOffset(10, 119, 18, 10, 10, -59, -54);
        } else if (label.equals("Back to Title")) {
            spriteSheet.drawImageOffset(10, 44, 120, 89, 17, 0, -111);
            if (optionsText[selectionIndex].equals(label)) {
                spriteSheet.drawImageOffset(6, 30, 123, 8, 11, -12, 0);
            }
        }
    }

    // Y coordinate of the highlighted menu item based on its string.
    // The main-menu cursor animates toward this value in tick().
    private int getSelectionTargetY() {
        // Targets are about 22 px apart, matching the main-menu rows.
        String str = optionsText[selectionIndex];
        if (str.equals("Resume Game")) {
            return 25;
        }
        if (str.equals("New Game")) {
            return 46;
        }
        if (str.equals("High Score")) {
            return 68;
        }
        if (str.equals("Settings")) {
            return 91;
        }
        if (str.equals("Instructions")) {
            return 113;
        }
        if (str.equals("About")) {
            return 135;
        }
        if (str.equals("Exit")) {
            return 157;
        }
        // Any label not on the main menu gives 0.
        return 0;
    }

}
