/*
 * Runs a twelve-slot pair-matching round as a byte state machine that tick() advances, render()
 * draws and onKeyPressed() steers. startGame() resets the score, the time budget and the slots,
 * and dealSlots() places six picture pairs and then swaps slots at random. States 0 to 2 play the
 * deal, hold every slot in slot state 1 for revealDelay ticks, then return them all to slot state
 * 0. State 3 waits for two picks while the time budget drains, states 5 to 8 flip, compare and
 * animate the pair, 13 scores a cleared pair, 9 deals the next level, and 10 to 11 fade out to
 * another screen. Many transitions wait on the state values of the SlotRenderer objects.
 */
import javax.microedition.lcdui.Canvas;

public class GameScreen
  implements GameScene
{
  private GameMidlet midlet;
  private GameStats stats;
  public static Font scoreFont;
  public Font levelFont;
  /**
   * Assign only through setState(), which does each state's entry work (timers, sounds, slot
   * states) before storing the value.
   */
  private byte state;
  /**
   * Countdown shared by several states; setState() loads it on entry with revealDelay, 5, 24, 3 or
   * 100.
   */
  public int timer;
  /**
   * Reveal length in ticks; nextLevel() lowers it by 12 per level down to 4, so it goes 80, 68, 56
   * and so on.
   */
  private int revealDelay = 80;
  /**
   * Number of random swaps in dealSlots(); starts at 12 and nextLevel() adds level*12 capped at
   * 100, giving 12, 24, 48, 84, 100.
   */
  public int shuffleCount;
  /**
   * Board in reading order of a 3-column, 4-row grid; dealSlots() permutes the SlotRenderer
   * objects themselves.
   */
  private SlotRenderer[] slots = new SlotRenderer[12];
  /**
   * -1 means no pick; when both picks are set, state 3 moves the pair on to evaluation.
   */
  private int firstSlot = -1;
  private int secondSlot = -1;
  private int level;
  /**
   * Time budget drained each tick in state 3, clamped to 320 and drawn as the bar; at 0 or below
   * the game ends.
   */
  private long timeLeft;
  /**
   * Matches scored since the last mismatch.
   */
  private int combo;
  private byte idleAnim;
  private byte walkerAnim;
  private short walkerX;
  private boolean walkerRight;
  int checkedFirst;
  int checkedSecond;

  /**
   * Points the next match adds; it is static, so every GameScreen shares it.
   */
  public static int matchPoints = 0;

  public GameScreen(GameMidlet midlet, GameStats stats)
  {
    this.stats = stats;
    this.midlet = midlet;
    // scoreFont is static and built only on the first construction, while each instance builds its
    // own levelFont.
    if (scoreFont == null)
      scoreFont = new Font((short) 4, new byte[] { 8, 9, 6, 9, 9, 9, 9, 9, 9, 9, 9 }, (byte) 11, new char[] { '+', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' });
    this.levelFont = new Font((short) 5, new byte[0], (byte) 7, new char[] { 'L', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' });
  }

  public void enter()
  {
    // Mode 0 starts a new game; any other mode keeps the current board, and mode 2 is reset to 0.
    switch (this.midlet.getScreenMode())
    {
    case 0:
      startGame();
      this.midlet.getSpriteSheet().loadImage(22);
      break;
    case 2:
      this.midlet.setScreenMode((byte) 0);
      break;
    }
  }

  public void leave()
  {
    SoundManager.stopAll();
  }

  public void hide()
  {
    SoundManager.stopAll();
    this.midlet.setScreenMode((byte) 1);
    this.midlet.setScreen((byte) 6);
  }

  public void show()
  {
  }

  // when exactly two covered slots remain and they match, selects them automatically
  private boolean findLastPair()
  {
    // covered keeps only the first two covered indexes, while coveredCount counts all of them, so
    // three or more covered slots are rejected.
    int coveredCount = 0;
    int[] covered = new int[2];
    int found = 0;
    for (int slot = 0; slot < 12; slot++)
    {
      if (this.slots[slot].state != 0)
        continue;
      coveredCount++;
      if (found >= 2)
        continue;
      covered[found] = slot;
      found++;
    }
    if ((coveredCount == 2) && (this.slots[covered[0]].picture == this.slots[covered[1]].picture))
    {
      this.firstSlot = covered[0];
      this.secondSlot = covered[1];
      // Enters state 5 the same way a player's second pick does, so the pair gets the same flip
      // and evaluation.
      setState((byte) 5);
      this.slots[this.firstSlot].setState((byte) 3);
      this.slots[this.secondSlot].setState((byte) 3);
      return true;
    }
    return false;
  }

  public void tick()
  {
    // Background animations pause during the fade-out states 10 and 11.
    if ((this.state != 10) && (this.state != 11))
    {
      if (AnimData.isStopped(this.idleAnim))
      {
        this.idleAnim = (byte) (5 + GameBase.random(5));
        AnimData.resetFrame(this.idleAnim);
        AnimData.startAnim(this.idleAnim);
      }
      AnimData.advanceFrame(this.idleAnim, false);
      // Animation 3 is advanced here and again after the walker, so it moves two frames per tick.
      AnimData.advanceFrame(3, false);
      // the walker crosses the screen in a random direction and restarts once off screen
      if (AnimData.isStopped(this.walkerAnim))
      {
        this.walkerAnim = (byte) (1 + GameBase.random(2));
        // Starting at -48 and moving 3 per tick, a right-moving walker passes 224 after 91 ticks
        // (-48 + 273 = 225), which stops it.
        this.walkerRight = (GameBase.random(100) % 2 == 0);
        if (this.walkerRight)
          this.walkerX = -48;
        else
          this.walkerX = 224;
        AnimData.startAnim(this.walkerAnim);
      }
      else
      {
        AnimData.advanceFrame(this.walkerAnim, false);
        if (this.walkerRight)
        {
          this.walkerX = (short)(this.walkerX + 3);
          if (this.walkerX > 224)
            AnimData.stopAnim(this.walkerAnim);
        }
        else
        {
          this.walkerX = (short)(this.walkerX - 3);
          if (this.walkerX < -48)
            AnimData.stopAnim(this.walkerAnim);
        }
      }
      AnimData.advanceFrame(3, false);
    }
    int slot;
    switch (this.state)
    {
    case 0:
      // Deal animation: every slot is ticked, and the round moves on once the last slot, index 11,
      // reaches slot state 0.
      for (int index = 0; index < 12; index++)
        this.slots[index].tick();
      if (this.slots[11].state == 0)
        setState((byte) 1);
      break;
    case 1:
      // The change fires on the tick that brings the countdown to 0.
      if ((this.timer > 0) && (--this.timer == 0))
        setState((byte) 2);
        break;
    case 2:
      setState((byte) 3);
      break;
    case 3:
      if (this.timeLeft > 0L)
        this.timeLeft -= Math.min(1 + this.level / 2, 10);
      if (this.timeLeft > 320L)
        this.timeLeft = 320L;
      if (isTimeUp())
      {
        AnimData.resetFrame(11);
        AnimData.startAnim(11);
        setState((byte) 10);
      }
      else if (hasTwoSelected())
      {
        // Both picks are set, so both slots flip with slot state 3 while state 5 waits.
        setState((byte) 5);
        this.slots[this.firstSlot].setState((byte) 3);
        this.slots[this.secondSlot].setState((byte) 3);
      }
      break;
    case 5:
      // Only the two picked slots are ticked until both report slot state 1.
      if ((this.slots[this.firstSlot].state == 1) && (this.slots[this.secondSlot].state == 1))
        setState((byte) 6);
      else
      {
        this.slots[this.firstSlot].tick();
        this.slots[this.secondSlot].tick();
      }
      break;
    case 6:
      if ((this.timer > 0) && (--this.timer == 0))
      {
        // The pair is evaluated after the 5-tick pause that setState(6) loads.
        this.checkedFirst = this.firstSlot;
        this.checkedSecond = this.secondSlot;
        evaluatePair();
      }
      break;
    case 7:
      // The match animation runs to its end before both slots get slot state 14 and state 13 waits
      // for them.
      AnimData.advanceFrame(10, false);
      if (AnimData.isStopped(10))
      {
        this.slots[this.firstSlot].setState((byte) 14);
        this.slots[this.secondSlot].setState((byte) 14);
        setState((byte) 13);
      }
      break;
    case 8:
      AnimData.advanceFrame(0, false);
      // When the mismatch animation ends, both slots are covered again, the picks are cleared and
      // resetCombo() applies the time penalty.
      if (AnimData.isStopped(0))
      {
        this.slots[this.firstSlot].setState((byte) 0);
        this.slots[this.secondSlot].setState((byte) 0);
        this.firstSlot = -1;
        this.secondSlot = -1;
        resetCombo();
        setState((byte) 3);
      }
      break;
    case 9:
      AnimData.advanceFrame(4, false);
      // The level-clear animation sends every slot to slot state 30 at frame 7; when it stops, a
      // new board is dealt and state 0 replays the deal.
      if (AnimData.isStopped(4))
      {
        nextLevel();
        setState((byte) 0);
      }
      else if (AnimData.frameIndex[4] == 7)
        for (slot = 0; slot < 12; slot++)
          this.slots[slot].setState((byte) 30);
      break;
    case 10:
      // The countdown starts at 3, so the third argument passed to decodeImage() goes 33, 66, 100
      // over the three ticks, as (3 - timer) * 100 / 3 gives.
      this.timer -= 1;
      if (this.timer % 1 == 0)
      {
        this.midlet.getSpriteSheet().decodeImage(4, 4, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(3, 3, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(13, 13, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(14, 14, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(15, 15, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(18, 18, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(19, 19, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(20, 20, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(21, 21, (3 - this.timer) * 100 / 3, 0, 0, 0);
        this.midlet.getSpriteSheet().decodeImage(5, 5, (3 - this.timer) * 100 / 3, 0, 0, 0);
      }
      if (this.timer <= 0)
      {
        // After the last fade step, image 23 and animation 11 are prepared and state 11 runs with
        // timer 100.
        this.midlet.getSpriteSheet().decodeImage(23, 23, 100, 0, 0, 0);
        this.midlet.getSpriteSheet().loadImage(18);
        AnimData.resetFrame(11);
        AnimData.startAnim(11);
        setState((byte) 11);
      }
      break;
    case 11:
      AnimData.advanceFrame(11, false);
      // Counts down from 100 and passes the timer to decodeImage() for image 23; at 0 the images
      // are cleared and the game goes to screen 10 if stats.isFinished(), else to screen 3.
      this.timer -= 1;
      if (this.timer % 1 == 0)
        this.midlet.getSpriteSheet().decodeImage(23, 23, this.timer, 0, 0, 0);
      if (this.timer <= 0)
      {
        this.midlet.getSpriteSheet().clearImages();
        if (this.stats.isFinished())
          this.midlet.setScreen((byte) 10);
        else
          this.midlet.setScreen((byte) 3);
      }
      break;
    case 13:
      // Scoring waits until both slots reach slot state 25, the same value allCleared() tests.
      if ((this.slots[this.firstSlot].state == 25) && (this.slots[this.secondSlot].state == 25))
      {
        addScore();
        this.firstSlot = -1;
        this.secondSlot = -1;
        // If this auto-selects the last pair, the setState(3) below still runs, and state 3 sees
        // both picks on the next tick and enters state 5 again.
        findLastPair();
        if (allCleared())
        {
          setState((byte) 9);
          AnimData.resetFrame(4);
          AnimData.startAnim(4);
        }
        else
        {
          setState((byte) 3);
        }
      }
      else
      {
        this.slots[this.firstSlot].tick();
        this.slots[this.secondSlot].tick();
      }
    }
  }

  public void renderBoard(SpriteSheet graphics)
  {
    graphics.drawImage(13, 0, 0);
    for (int slot = 0; slot < 12; slot++)
      this.slots[slot].render(graphics, 32 + slot % 3 * 39, 33 + slot / 3 * 35);
    // Labels are drawn in a second pass so that no slot image covers them.
    for (int slot = 0; slot < 12; slot++)
      this.slots[slot].renderLabel(graphics, 32 + slot % 3 * 39, 33 + slot / 3 * 35);
    String str;
    // The level is shown 1-based and zero-padded to two digits, and the score is padded to seven,
    // so 450 becomes "0000450"; longer values are not cut.
    for (str = new StringBuffer().append("").append(this.level + 1).toString(); str.length() < 2; str = new StringBuffer().append("0").append(str).toString());
    this.levelFont.drawText(graphics, 74, 17, str);
    for (str = new StringBuffer().append("").append(this.stats.totalScore).toString(); str.length() < 7; str = new StringBuffer().append("0").append(str).toString());
    scoreFont.drawText(graphics, 20, 2, str);
    graphics.resetClip();
    graphics.setColorValue(16777215);
    // remaining time bar, 67 pixels at most
    int barWidth = 67 - Math.min((int)this.timeLeft * 67 / 320, 67);
    if (this.state != 10)
      graphics.fillRect(89, 5, barWidth, 5);
    AnimData.drawAnim(graphics, this.idleAnim, 150, 200, 0);
    AnimData.drawAnim(graphics, 3, 48, 194, 0);
    // The walker is drawn with flag 1 when it moves left and with 0 when it moves right.
    if (this.walkerRight)
      AnimData.drawAnim(graphics, this.walkerAnim, this.walkerX, 207, 0);
    else
      AnimData.drawAnim(graphics, this.walkerAnim, this.walkerX, 207, 1);
  }

  public void render(SpriteSheet graphics)
  {
    // States 10 and 11 skip the normal board; state 10 draws it itself below.
    if ((this.state != 10) && (this.state != 11))
      renderBoard(graphics);
    int shade;
    switch (this.state)
    {
    case 9:
      drawLevelClear(graphics);
      break;
    case 7:
      // The match animation is drawn over each picked slot at its grid origin offset by (7, 4);
      // the mismatch animation below uses (9, 5).
      AnimData.drawAnim(graphics, 10, 32 + this.firstSlot % 3 * 39 + 7, 33 + this.firstSlot / 3 * 35 + 4, 0);
      AnimData.drawAnim(graphics, 10, 32 + this.secondSlot % 3 * 39 + 7, 33 + this.secondSlot / 3 * 35 + 4, 0);
      break;
    case 8:
      AnimData.drawAnim(graphics, 0, 32 + this.firstSlot % 3 * 39 + 9, 33 + this.firstSlot / 3 * 35 + 5, 0);
      AnimData.drawAnim(graphics, 0, 32 + this.secondSlot % 3 * 39 + 9, 33 + this.secondSlot / 3 * 35 + 5, 0);
      break;
    case 10:
      if (this.timer % 1 == 0)
        renderBoard(graphics);
      graphics.resetClip();
      // The bar darkens with the countdown: timer 2 gives 170, 1 gives 85 and 0 gives black.
      shade = this.timer * 255 / 3;
      graphics.setColor(shade, shade, shade);
      graphics.fillRect(89, 5, 67, 5);
      break;
    case 11:
      graphics.setColorValue(0);
      // Fills the whole 176x208 area with black before the final image and animation.
      graphics.fillRect(0, 0, 176, 208);
      graphics.drawImage(23, 40, 82);
      AnimData.drawAnim(graphics, 11, 144, 172, 0);
    }
  }

  public void onKeyPressed(int keyCode)
  {
    // Soft keys work in the listed states, but picks are taken only in state 3; states 1, 10 and
    // 13 ignore keys.
    switch (this.state)
    {
    case 0:
    case 2:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      handleSoftKey(keyCode);
      break;
    case 3:
      handleNumberKey(keyCode);
      handleSoftKey(keyCode);
      break;
    case 11:
      // In state 11 a key ends the last few ticks of the countdown early.
      if (this.timer < 10)
        this.timer = 0;
    }
  }

  // first press picks the first slot, pressing it again deselects it, another covered slot becomes the second
  private void selectSlot(int slot)
  {
    // Only slots in slot state 0 can be picked, and a pick becomes slot state 2; once both picks
    // are set, further presses do nothing.
    if (this.firstSlot == -1)
    {
      if (this.slots[slot].state == 0)
      {
        SoundManager.play(3, false);
        SoundManager.vibrate();
        this.firstSlot = slot;
        this.slots[slot].setState((byte) 2);
      }
    }
    else if (this.secondSlot == -1)
      if (this.firstSlot == slot)
      {
        this.firstSlot = -1;
        this.slots[slot].setState((byte) 0);
      }
      else if (this.slots[slot].state == 0)
      {
        SoundManager.play(3, false);
        SoundManager.vibrate();
        this.secondSlot = slot;
        this.slots[slot].setState((byte) 2);
      }
  }

  // keys 1-9 map to slots 0-8, '*' to 9, '0' to 10, '#' to 11
  private void handleNumberKey(int keyCode)
  {
    switch (keyCode)
    {
    case Canvas.KEY_POUND:
      selectSlot(11);
      break;
    case Canvas.KEY_NUM0:
      selectSlot(10);
      break;
    case Canvas.KEY_STAR:
      selectSlot(9);
      break;
    case Canvas.KEY_NUM1:
      selectSlot(0);
      break;
    case Canvas.KEY_NUM2:
      selectSlot(1);
      break;
    case Canvas.KEY_NUM3:
      selectSlot(2);
      break;
    case Canvas.KEY_NUM4:
      selectSlot(3);
      break;
    case Canvas.KEY_NUM5:
      selectSlot(4);
      break;
    case Canvas.KEY_NUM6:
      selectSlot(5);
      break;
    case Canvas.KEY_NUM7:
      selectSlot(6);
      break;
    case Canvas.KEY_NUM8:
      selectSlot(7);
      break;
    case Canvas.KEY_NUM9:
      selectSlot(8);
    }
  }

  // soft keys leave the game screen
  private void handleSoftKey(int keyCode)
  {
    switch (keyCode)
    {
    // Both keys set mode 1, for which a later enter() neither restarts the game nor changes the
    // mode, so the board is kept.
    case -7:
      this.midlet.setScreenMode((byte) 1);
      this.midlet.setScreen((byte) 6);
      break;
    case -6:
      this.midlet.setScreenMode((byte) 1);
      this.midlet.setScreen((byte) 3);
    }
  }

  public void onKeyReleased(int keyCode)
  {
  }

  private void startGame()
  {
    // The slots must be created before dealSlots(), which writes pictures into the existing
    // objects.
    this.idleAnim = (byte) (5 + GameBase.random(5));
    this.walkerAnim = (byte) (1 + GameBase.random(2));
    this.walkerRight = (GameBase.random(100) % 2 == 0);
    if (this.walkerRight)
      this.walkerX = -48;
    else
      this.walkerX = 224;
    AnimData.resetFrame(this.idleAnim);
    AnimData.startAnim(this.idleAnim);
    this.combo = 0;
    matchPoints = 10;
    this.stats.totalScore = 0;
    // The starting budget is half the 320 cap.
    this.timeLeft = 160L;
    this.shuffleCount = 12;
    for (int slot = 0; slot < 12; slot++)
      this.slots[slot] = new SlotRenderer((byte) -1);
    dealSlots();
    this.midlet.getSpriteSheet().loadImage(4);
    this.midlet.getSpriteSheet().loadImage(3);
    this.midlet.getSpriteSheet().loadImage(13);
    this.midlet.getSpriteSheet().loadImage(14);
    this.midlet.getSpriteSheet().loadImage(15);
    this.midlet.getSpriteSheet().loadImage(18);
    this.midlet.getSpriteSheet().loadImage(19);
    this.midlet.getSpriteSheet().loadImage(20);
    this.midlet.getSpriteSheet().loadImage(21);
    this.midlet.getSpriteSheet().loadImage(5);
    // enter() loads image 22 after this returns, and the next entry to state 0, at a new level,
    // unloads it.
    setState((byte) 0);
  }

  private void setState(byte newState)
  {
    switch (newState)
    {
    case 0:
      this.midlet.getSpriteSheet().unloadImage(22);
      SoundManager.play(2, false);
      break;
    case 1:
      SoundManager.vibrate();
      for (int slot = 0; slot < 12; slot++)
        this.slots[slot].setState((byte) 1);
      // The reveal lasts revealDelay ticks, which shrinks each level.
      this.timer = this.revealDelay;
      break;
    case 2:
      SoundManager.vibrate();
      for (int slot = 0; slot < 12; slot++)
        this.slots[slot].setState((byte) 0);
      break;
    case 6:
      this.timer = 5;
      break;
    case 9:
      SoundManager.play(6, false);
      SoundManager.vibrate();
      SoundManager.vibrate();
      this.timer = 24;
      // Surplus time earned during the level is clamped before the next deal.
      if (this.timeLeft > 320L)
        this.timeLeft = 320L;
      break;
    case 10:
      this.midlet.getSpriteSheet().unloadImage(16);
      this.midlet.getSpriteSheet().unloadImage(17);
      SoundManager.play(7, false);
      SoundManager.vibrate();
      this.timer = 3;
      break;
    case 11:
      this.timer = 100;
    }
    // The state is stored after the entry work, so that work still sees the previous value in
    // this.state.
    this.state = newState;
  }

  private void onMatch()
  {
    SoundManager.play(4, false);
    // Sets the slot state fields directly instead of calling SlotRenderer.setState().
    this.slots[this.firstSlot].state = 4;
    this.slots[this.secondSlot].state = 4;
    AnimData.resetFrame(10);
    AnimData.startAnim(10);
    setState((byte) 7);
  }

  private void onMismatch()
  {
    SoundManager.play(5, false);
    this.slots[this.firstSlot].state = 9;
    this.slots[this.secondSlot].state = 9;
    AnimData.resetFrame(0);
    AnimData.startAnim(0);
    setState((byte) 8);
  }

  private boolean hasTwoSelected()
  {
    if ((this.firstSlot == -1) || (this.secondSlot == -1))
      return false;
    return true;
  }

  private boolean checkPair()
  {
    if (this.slots[this.firstSlot].picture == this.slots[this.secondSlot].picture)
    {
      onMatch();
      return true;
    }
    onMismatch();
    return false;
  }

  // consecutive matches raise the points for the next match
  private void evaluatePair()
  {
    // The points grow only from the second match in a row: at level 0 the matches score 10, 20 and
    // 30, because addScore() adds the points in state 13 after this raise.
    if (checkPair())
      if (this.combo > 0)
        matchPoints += 10 * (this.level + 1);
  }

  private void addScore()
  {
    this.stats.totalScore += matchPoints;
    this.combo += 1;
    // The time bonus grows with the run: 16 for the first match, then 32, then 48; state 3 clamps
    // the total to 320.
    this.timeLeft += this.combo * 16;
  }

  private void resetCombo()
  {
    this.combo = 0;
    matchPoints = 10 * (this.level + 1);
    // The penalty is (level/2 + 1) * 16, capped at 32, so it is 16 at levels 0 and 1 and 32 after
    // that; it can push the budget to 0 or below, which ends the game in state 3.
    this.timeLeft -= Math.min((this.level / 2 + 1) * 16, 32);
  }

  private boolean allCleared()
  {
    // A level is cleared only when every slot reaches slot state 25.
    for (int slot = 0; slot < 12; slot++)
      if (this.slots[slot].state != 25)
        return false;
    return true;
  }

  private void nextLevel()
  {
    this.level += 1;
    if (this.revealDelay > 4)
      this.revealDelay = Math.max(this.revealDelay - 12, 4);
    this.shuffleCount = Math.min(this.shuffleCount + this.level * 12, 100);
    // Deals onto the existing SlotRenderer objects with the larger shuffle count.
    dealSlots();
  }

  private boolean isTimeUp()
  {
    if (this.timeLeft <= 0L)
      return true;
    return false;
  }

  // picks six distinct pictures out of eleven, puts each into two slots and shuffles them
  private void dealSlots()
  {
    byte[] pictures = new byte[6];
    boolean[] used = new boolean[11];
    int picked = 0;
    // Draws until six distinct pictures are picked, discarding any repeat.
    while (picked < 6)
    {
      byte picture = (byte) GameMidlet.random(11);
      if (used[picture])
        continue;
      pictures[picked] = picture;
      used[picture] = true;
      picked++;
    }
    int pair = 0;
    int slot = 0;
    // Steps over even slots 0 to 10, giving each pair index to slots (0,1), (2,3) and so on up to
    // (10,11).
    while (slot < 11)
    {
      if (pair < 6)
      {
        this.slots[slot].picture = pictures[pair];
        this.slots[(slot + 1)].picture = pictures[pair];
        pair++;
      }
      slot += 2;
    }
    slot = 0;
    // Swaps whole SlotRenderer objects; a swap with from equal to to leaves the board unchanged.
    while (slot < this.shuffleCount)
    {
      int from = GameMidlet.random(12);
      int to = GameMidlet.random(12);
      SlotRenderer swap = this.slots[from];
      this.slots[from] = this.slots[to];
      this.slots[to] = swap;
      slot++;
    }
    for (slot = 0; slot < 12; slot++)
    {
      // Renumbers the slots after the shuffle so each number matches its grid position, and slot
      // state 26 starts the deal that state 0 ticks.
      this.slots[slot].setNumber((byte) slot);
      this.slots[slot].setState((byte) 26);
    }
  }

  private void drawLevelClear(SpriteSheet graphics)
  {
    AnimData.drawAnim(graphics, 4, 51, 209, 0);
  }
}
