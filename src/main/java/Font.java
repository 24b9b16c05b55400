import java.util.Vector;

/**
 * A bitmap font: one SpriteSheet image holds a strip of glyphs, one for each character, in order.
 */
public class Font {
    private short imageIndex;
    private byte[] widths;
    private byte height;
    private char[] chars;
    private int[] glyphX;

    /**
     * An empty widths array means every glyph has the same width: the image's width divided by
     * the number of chars, known once the image is first drawn.
     */
    public Font(short imageIndex, byte[] widths, byte height, char[] chars) {
        this.imageIndex = imageIndex;
        this.widths = widths;
        this.height = height;
        this.chars = chars;
    }

    public int getHeight() {
        return height;
    }

    private int indexOf(char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private int charWidth(char c) {
        int index = indexOf(c);
        // Characters missing from the font count 0. While widths is still empty, before the first
        // drawText fills it, every width here is 0 too.
        return index < 0 || index >= widths.length ? 0 : widths[index];
    }

    public int getStringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    public void drawText(SpriteSheet renderer, int x, int y, String text) {
        drawText(renderer, x, y, text, (byte) 0);
    }

    // align 0 starts at x, 1 centres on x, 2 ends at x
    public void drawText(SpriteSheet renderer, int x, int y, String text, byte align) {
        if (glyphX == null) {
            if (widths.length == 0) {
                widths = new byte[chars.length];
                for (int i = 0; i < chars.length; i++) {
                    // Integer division drops the remainder: a 100-pixel strip of 8 characters
                    // gives 12 each, leaving the last 4 pixels unused.
                    widths[i] = (byte) (renderer.getWidth(imageIndex) / chars.length);
                }
            }
            // each glyph's x in the strip is the sum of the widths before it
            glyphX = new int[chars.length];
            for (int i = 1; i < chars.length; i++) {
                // Widths 4, 3, 3 give glyphX 0, 4, 7.
                glyphX[i] = glyphX[i - 1] + widths[i - 1];
            }
        }
        if (align == 1) {
            // Halving with a shift: a 7-pixel string starts 3 pixels left of x.
            x -= getStringWidth(text) >> 1;
        } else if (align == 2) {
            x -= getStringWidth(text);
        }
        for (int i = 0; i < text.length(); i++) {
            int index = indexOf(text.charAt(i));
            // Characters missing from the font are skipped and take no space.
            if (index >= 0) {
                renderer.drawImageOffset(imageIndex, x, y, widths[index], height, -glyphX[index], 0);
                x += widths[index];
            }
        }
    }

    /**
     * One entry a line: each '\n' ends a line, and words wrap so that no line is wider than
     * width pixels.
     */
    public String[] wrapText(char[] text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        int lineWidth = 0;
        for (int i = 0; i < text.length; i++) {
            if (text[i] == '\n') {
                // Two '\n' in a row give an empty line.
                lines.addElement(new String(text, start, i - start));
                start = i + 1;
                lastSpace = -1;
                lineWidth = 0;
                continue;
            }
            if (text[i] == ' ') {
                lastSpace = i;
            }
            lineWidth += charWidth(text[i]);
            // The i > start check keeps a lone character wider than width on a line of its own.
            // Without it, this loop would never end.
            while (lineWidth > width && i > start) {
                // breaks at the last space of the line, or before this character in a long word
                int end = lastSpace > start ? lastSpace : i;
                lines.addElement(new String(text, start, end - start));
                // A break at a space drops that space. A break inside a word carries the current
                // character to the next line.
                start = lastSpace > start ? lastSpace + 1 : i;
                lastSpace = -1;
                // The carried part is measured again, so the loop runs once more if it is still
                // too wide.
                lineWidth = getStringWidth(new String(text, start, i + 1 - start));
            }
        }
        // A trailing '\n' adds no empty last line, and empty text gives an empty array.
        if (start < text.length) {
            lines.addElement(new String(text, start, text.length - start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
