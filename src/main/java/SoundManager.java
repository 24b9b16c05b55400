/*
 * Plays one MIDI or WAV clip at a time through MMAPI Player objects held in a static array, and
 * keeps the sound and vibration switches in the "GameEffect" record store through TextRenderer.
 * The constructor must run before any other call: it sizes the arrays, stores the instance used to
 * load resources and start threads, and reads the settings. play() writes the request into shared
 * static fields and starts a thread on the instance. run() copies the request, stops every player,
 * releases the previous music or effect player, loads the clip if needed and starts it. Exceptions
 * are caught and ignored, so a clip that fails just stays silent.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager
  implements Runnable
{
  private static boolean soundEnabled = true;
  private static boolean vibrationEnabled = true;
  /**
   * Players indexed by clip number, created on first use by load().
   */
  private static Player[] players;
  /**
   * Index of the effect or music now playing, or -1 for none.
   */
  private static int currentEffect = -1;
  private static int currentMusic = -1;
  private static int pendingIndex;
  private static boolean pendingLoop;
  /**
   * Type last requested for each index, 0 for MIDI and 1 for WAV, which stop() and run() read.
   */
  private static byte[] playerTypes;
  /**
   * Set by play() and cleared by run(), so a new request cannot overwrite pendingIndex before the
   * last thread has read it.
   */
  private static boolean starting = false;
  private static SoundManager instance;
  private static Display display;
  private static boolean active = true;

  protected SoundManager(short count, Display targetDisplay)
  {
    players = new Player[count];
    display = targetDisplay;
    playerTypes = new byte[count];
    loadSettings();
    instance = this;
  }

  // type 0 loads "/<index>.mid", type 1 loads "/<index>.wav"
  public static void load(int index, byte type)
  {
    // Index 4 of type 0, for example, loads "/4.mid"; if creation fails, the array entry is left
    // as it was.
    try
    {
      switch (type)
      {
      case 0:
        players[index] = Manager.createPlayer(instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(index).append(".mid").toString()), "audio/midi");
        break;
      case 1:
        players[index] = Manager.createPlayer(instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(index).append(".wav").toString()), "audio/x-wav");
      default:
        break;
      }
    }
    catch (Exception ignored)
    {
    }
  }

  private static void stopPlayer(Player player)
    throws Exception
  {
    // A closed Player would throw IllegalStateException on stop() or deallocate(), so closed
    // players are skipped.
    if ((player != null) && (player.getState() != Player.CLOSED))
      player.stop();
  }

  private static void releasePlayer(Player player)
    throws Exception
  {
    if ((player != null) && (player.getState() != Player.CLOSED))
      player.deallocate();
  }

  public static synchronized void play(int index, boolean loop)
  {
    // The two-argument form always requests type 0, MIDI.
    if (soundEnabled)
      play(index, loop, (byte) 0);
  }

  // waits until the previous start request was picked up, then starts playback on a new thread
  public static synchronized void play(int index, boolean loop, byte type)
  {
    if (soundEnabled)
      try
      {
        // run() is synchronized on the instance rather than the class, so it can still clear the
        // flag while this loop holds the class lock.
        while (starting)
          Thread.sleep(100L);
        starting = true;
        pendingLoop = loop;
        pendingIndex = index;
        // The type is stored before the thread starts, because run() picks its branch from it.
        playerTypes[index] = type;
        new Thread(instance).start();
      }
      catch (Exception ignored)
      {
      }
  }

  public static synchronized void stop(int index)
  {
    try
    {
      // A clip is stopped only if it is the current music or current effect of its own type.
      switch (playerTypes[index])
      {
      case 0:
        if (currentMusic == index)
          stopPlayer(players[currentMusic]);
        break;
      case 1:
        if (currentEffect == index)
          stopPlayer(players[currentEffect]);
        break;
      default:
        break;
      }
    }
    catch (Exception ignored)
    {
    }
  }

  public static void stopAll()
  {
    // Only stops the loaded players; run() does the deallocation.
    for (int index = 0; index < players.length; index++)
      if (players[index] != null)
        stop(index);
  }

  public static void vibrate()
  {
    if (vibrationEnabled)
      try
      {
        display.vibrate(500);
      }
      catch (Exception ignored)
      {
      }
  }

  // record 1 holds the sound flag, record 2 the vibration flag
  private static void loadSettings()
  {
    // When the store does not exist, it is created with both records set to 1, matching the true
    // defaults of the fields; when it exists, the setters rewrite the same values they read.
    if (TextRenderer.hasStore("GameEffect"))
    {
      byte[] soundRecord = TextRenderer.readRecord("GameEffect", 1);
      byte[] vibrationRecord = TextRenderer.readRecord("GameEffect", 2);
      setSoundEnabled(soundRecord[0] != 0);
      setVibrationEnabled(vibrationRecord[0] != 0);
    }
    else
    {
      TextRenderer.createStore("GameEffect");
      TextRenderer.addRecord("GameEffect", new byte[] { 1 });
      TextRenderer.addRecord("GameEffect", new byte[] { 1 });
    }
  }

  public static boolean isSoundEnabled()
  {
    return soundEnabled;
  }

  public static void setSoundEnabled(boolean enabled)
  {
    TextRenderer.setRecord("GameEffect", 1, new byte[] { (byte) (enabled ? 1 : 0) });
    soundEnabled = enabled;
    // Turning sound off also silences anything already playing.
    if (!soundEnabled)
      stopAll();
  }

  public static boolean isVibrationEnabled()
  {
    return vibrationEnabled;
  }

  public static void setVibrationEnabled(boolean enabled)
  {
    TextRenderer.setRecord("GameEffect", 2, new byte[] { (byte) (enabled ? 1 : 0) });
    vibrationEnabled = enabled;
  }

  public synchronized void run()
  {
    // this request's copies, read before the next play() may overwrite the shared fields
    int pendingIndex = SoundManager.pendingIndex;
    boolean pendingLoop = SoundManager.pendingLoop;
    try
    {
      // The flag is cleared first so the waiting play() call can go on as soon as the request has
      // been copied.
      starting = false;
      stopAll();
      switch (playerTypes[pendingIndex])
      {
      case 0:
        // Starting music releases both the current effect and the old music, and starting an
        // effect does the same in reverse, so at most one of currentMusic and currentEffect is
        // set.
        if (currentEffect != -1)
        {
          stopPlayer(players[currentEffect]);
          releasePlayer(players[currentEffect]);
          currentEffect = -1;
        }
        if (currentMusic != -1)
        {
          stopPlayer(players[currentMusic]);
          releasePlayer(players[currentMusic]);
        }
        currentMusic = pendingIndex;
        break;
      case 1:
        if (currentEffect != -1)
        {
          stopPlayer(players[currentEffect]);
          releasePlayer(players[currentEffect]);
        }
        if (currentMusic != -1)
        {
          stopPlayer(players[currentMusic]);
          releasePlayer(players[currentMusic]);
          currentMusic = -1;
        }
        currentEffect = pendingIndex;
        break;
      default:
        break;
      }
      // The clip is loaded again if it was never created or its player has been closed.
      if ((players[pendingIndex] == null) || (players[pendingIndex].getState() == Player.CLOSED))
        load(pendingIndex, playerTypes[pendingIndex]);
      if (players[pendingIndex] != null)
      {
        if (players[pendingIndex].getState() != Player.PREFETCHED)
          players[pendingIndex].prefetch();
        if (pendingLoop)
          players[pendingIndex].setLoopCount(-1);
        else
          players[pendingIndex].setLoopCount(1);
        players[pendingIndex].start();
      }
    }
    catch (Exception ignored)
    {
    }
  }
}
