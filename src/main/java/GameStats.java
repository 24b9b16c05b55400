import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The running game's score, the five-entry high-score table and the Quality setting. The table is
 * record 1 and the quality record 2 of the "GameStats" record store.
 */
public class GameStats {
    /**
     * Glyph widths of the menu font, one for each character of FONT_CHARS, in the same order.
     */
    static byte[] FONT_WIDTHS = {4, 3, 3, 4, 4, 3, 5, 3, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 3, 7,
                                8, 8, 8, 8, 8, 8, 8, 8, 4, 7, 8, 7, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8,
                                7, 7, 7, 7, 7, 5, 7, 7, 3, 4, 7, 3, 9, 7, 7, 7, 7, 5, 7, 5, 7, 7, 9, 7, 7, 7};
    /**
     * The characters of the menu font, in the order of their glyphs in image 2.
     */
    static char[] FONT_CHARS = " !'(),-.0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    private static final String STORE = "GameStats";
    private static int quality = 1;

    public int totalScore;
    private String[] names = new String[5];
    private int[] scores = new int[5];

    public GameStats() {
        if (TextRenderer.hasStore(STORE)) {
            try {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(TextRenderer.readRecord(STORE, 1)));
                for (int i = 0; i < names.length; i++) {
                    names[i] = stream.readUTF();
                    scores[i] = stream.readInt();
                }
            } catch (Exception e) {
            }
            // Quality is the first byte of record 2.
            quality = TextRenderer.readRecord(STORE, 2)[0];
        } else {
            for (int i = 0; i < names.length; i++) {
                // A fresh table is five "AAAAA" entries, each scoring 0.
                names[i] = "AAAAA";
            }
            // Records of a new store get ids from 1 in the order added, so the table must be added
            // before quality.
            TextRenderer.createStore(STORE);
            TextRenderer.addRecord(STORE, tableBytes());
            TextRenderer.addRecord(STORE, new byte[] {(byte) quality});
        }
    }

    public String[] getNames() {
        return names;
    }

    public int[] getScores() {
        return scores;
    }

    // whether totalScore earns a place in the table
    public boolean isFinished() {
        // The score must be strictly above the last place, so tying it earns nothing. Against the
        // fresh table, any score above 0 does.
        return totalScore > scores[scores.length - 1];
    }

    public void saveHighScore(String name) {
        int place = scores.length - 1;
        // Lower entries shift down and the last one drops off. A tie goes below the equal score:
        // scores 50, 30, 20, 0, 0 plus 30 give 50, 30, 30, 20, 0.
        while (place > 0 && totalScore > scores[place - 1]) {
            names[place] = names[place - 1];
            scores[place] = scores[place - 1];
            place--;
        }
        names[place] = name;
        scores[place] = totalScore;
        // The whole table is written back as record 1.
        TextRenderer.setRecord(STORE, 1, tableBytes());
    }

    public static int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        // This takes effect at once for later getQuality calls, but it is stored only by
        // saveSettings.
        GameStats.quality = quality;
    }

    public void saveSettings() {
        // Quality is kept as a single byte.
        TextRenderer.setRecord(STORE, 2, new byte[] {(byte) quality});
    }

    private byte[] tableBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < names.length; i++) {
                stream.writeUTF(names[i]);
                stream.writeInt(scores[i]);
            }
        } catch (Exception e) {
        }
        return bytes.toByteArray();
    }
}
