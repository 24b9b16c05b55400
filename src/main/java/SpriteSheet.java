/*
 * Loads indexed images on demand and draws them through the Graphics given to setGraphics, which
 * must be set before any draw. Images come from "/image.dat", a pack whose header holds a count
 * and count + 1 offsets followed by concatenated PNG bytes, or from "/<index>.png" when the pack
 * has no bytes for that index. decodeImage makes a tinted copy of a packed PNG by blending its
 * PLTE entries toward a color, rewriting the chunk CRC and decoding into another slot. The pack's
 * bytes stay in memory only while setCacheData(true) is in effect; otherwise they are reread and
 * dropped around each use.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    /**
     * One slot per image index; null means not loaded yet.
     */
    protected Image[] images;
    private Graphics graphics;
    private boolean cacheData;
    private byte[] data;
    /**
     * Image i spans offsets[i] up to offsets[i + 1]; the last entry is the total body length.
     */
    private int[] offsets;
    /**
     * Position of the "PLTE" type bytes in data, or -1 when the last search found none.
     */
    private int paletteStart = -1;
    private int paletteLength;
    /**
     * Copy of type, palette data and CRC (paletteLength + 8 bytes) used to undo tinting in cached
     * data.
     */
    private byte[] paletteChunk;
    private int[] crcTable;

    /**
     * Reads only the offset header here; image bytes are loaded on first use.
     */
    protected SpriteSheet(short count) {
        images = new Image[count];
        loadOffsets();
    }

    /**
     * If reading fails, offsets may stay null, which makes loadImage fall back to separate PNG
     * files.
     */
    private void loadOffsets() {
        try {
            DataInputStream stream = TextRenderer.openStream("/image.dat");
            if (stream != null) {
                int count = stream.readInt() + 1;
                offsets = new int[count];
                for (int i = 0; i < count; i++) {
                    offsets[i] = stream.readInt();
                }
                stream.close();
            }
        } catch (Exception e) {
        }
    }

    public void loadImage(int index) {
        // Falls back to "/<index>.png" when there is no header, the index lies beyond the pack, or
        // its entry is empty; with offsets {0, 100, 100}, index 1 has size 0 and loads "/1.png".
        if (offsets == null || index >= offsets.length - 1 || offsets[index + 1] - offsets[index] <= 0) {
            try {
                images[index] = Image.createImage(new StringBuffer().append("/").append(index).
                        append(".png").toString());
            } catch (Exception e) {
            }
        } else {
            // Makes sure the whole pack is in memory before slicing out this image.
            loadData();
            images[index] = Image.createImage(data, offsets[index], offsets[index + 1] - offsets[index]);
            if (!cacheData) {
                data = null;
            }
        }
    }

    /**
     * Loads the image on first access.
     */
    private Image getImage(int index) {
        if (images[index] == null) {
            loadImage(index);
        }
        return images[index];
    }

    public int getWidth(int index) {
        return getImage(index).getWidth();
    }

    public int getHeight(int index) {
        return getImage(index).getHeight();
    }

    public void unloadImage(int index) {
        images[index] = null;
    }

    public void clearImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    protected void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(int index, int x, int y) {
        graphics.drawImage(getImage(index), x, y, 0);
    }

    /**
     * Clips to the destination rectangle and shifts the whole image by dx, dy, so negative offsets
     * choose the visible part: dx -34 shows image columns 34 onward. The clip stays set
     * afterwards.
     */
    public void drawImageOffset(int index, int x, int y, int w, int h, int dx, int dy) {
        setClip(x, y, w, h);
        drawImage(index, x + dx, y + dy);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public void resetClip() {
        // Widens the clip to 1000 by 1000 from the origin after clipped drawing.
        graphics.setClip(0, 0, 1000, 1000);
    }

    public void setColor(int r, int g, int b) {
        graphics.setColor(r, g, b);
    }

    public void setColorValue(int colorValue) {
        graphics.setColor(colorValue);
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    /**
     * mirror 1 draws width one-pixel columns: destination column i shows source column width - 1 -
     * i (plus the dx shift), so with width 4 column 0 shows column 3. mirror 2 does the same with
     * rows; other values only set the clip.
     */
    public void drawTiled(int index, int x, int y, int width, int height, int dx, int dy, int mirror) {
        setClip(x, y, width, height);
        switch (mirror) {
            case 0:
                drawImage(index, x + dx, y + dy);
                break;
            case 1:
                for (int i = 0; i < width; i++) {
                    drawImageOffset(index, (x + i), y, 1, height, i - width + 1 + dx, dy);
                }
                break;
            case 2:
                for (int i = 0; i < height; i++) {
                    drawImageOffset(index, x, y + i, width, 1, dx, i - height + 1 + dy);
                }
        }
    }

    /**
     * Turning caching on loads the pack now; turning it off frees it.
     */
    public void setCacheData(boolean cache) {
        cacheData = cache;
        if (cacheData) {
            loadData();
        } else {
            data = null;
        }
    }

    /**
     * Rereads the header and the whole body, sizing data by the final offset; does nothing when
     * data is already loaded.
     */
    private void loadData() {
        if (data == null) {
            try {
                DataInputStream stream = TextRenderer.openStream("/image.dat");
                int count = stream.readInt() + 1;
                offsets = new int[count];
                for (int i = 0; i < count; i++) {
                    offsets[i] = stream.readInt();
                }
                data = new byte[offsets[count - 1]];
                stream.readFully(data);
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Needs offsets loaded and spriteIndex inside the pack; an empty entry returns without
     * touching slotIndex. The tint is applied to data in place before decoding.
     */
    public void decodeImage(int spriteIndex, int slotIndex, int amount, int red, int green, int blue) {
        loadData();
        int start = offsets[spriteIndex];
        int size = offsets[spriteIndex + 1] - offsets[spriteIndex];
        if (size == 0) {
            return;
        }
        readPaletteChunk(start, size);
        tintPalette(amount, red, green, blue);
        try {
            images[slotIndex] = Image.createImage(data, start, size);
        } catch (Exception e) {
        }
        // Without caching the tinted bytes are dropped, so only cached data needs its palette
        // restored.
        if (!cacheData) {
            data = null;
        } else if (paletteChunk != null) {
            // restore the original palette in the cached data
            System.arraycopy(paletteChunk, 0, data, paletteStart, paletteLength + 8);
        }
        // Cleared so a later call without a palette has nothing stale to restore.
        paletteChunk = null;
    }

    // blends each palette entry towards the given color by amount percent
    private void tintPalette(int amount, int red, int green, int blue) {
        if (paletteStart != -1) {
            // Example with amount 50 and red 255: a palette red of 100 becomes (100 * 50 + 12750)
            // / 100 = 177.
            int redAdd = red * amount;
            int greenAdd = green * amount;
            int blueAdd = blue * amount;
            // Starts past the 4-byte chunk type and steps one 3-byte RGB entry at a time.
            for (int j = paletteStart + 4; j < paletteLength + paletteStart + 4; j += 3) {
                int r = ((data[j] & 0xff) * (100 - amount) + redAdd) / 100;
                int g = ((data[(j + 1)] & 0xff) * (100 - amount) + greenAdd) / 100;
                int b = ((data[(j + 2)] & 0xff) * (100 - amount) + blueAdd) / 100;
                data[j] = r > 255 ? (byte) -1 : (byte) r;
                data[(j + 1)] = g > 255 ? (byte) -1 : (byte) g;
                data[(j + 2)] = b > 255 ? (byte) -1 : (byte) b;
            }
            // A PNG chunk CRC covers type and data but not the length field, hence paletteStart
            // and paletteLength + 4.
            updateCrc(data, paletteStart, paletteLength + 4);
        }
    }

    private void readPaletteChunk(int offset, int length) {
        // PNG "PLTE" chunk type
        byte[] paletteTag = {80, 76, 84, 69};
        // The search is limited to this image's bytes.
        paletteStart = indexOfBytes(data, offset, length, paletteTag);
        if (paletteStart != -1) {
            // In PNG the four bytes before the chunk type hold the chunk's data length.
            paletteLength = TextRenderer.bytesToInt(data[(paletteStart - 4)], data[(paletteStart - 3)], data[(paletteStart - 2)], data[(paletteStart - 1)]);
            // Eight extra bytes hold the 4-byte type and the 4-byte CRC around the palette data.
            paletteChunk = new byte[paletteLength + 8];
            System.arraycopy(data, paletteStart, paletteChunk, 0, paletteLength + 8);
        }
    }

    // computes the CRC-32 of the range and writes it right after it
    private void updateCrc(byte[] data, int offset, int length) {
        // The 256-entry table is built once, shifting each byte value eight times.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                int k = 8;
                while (--k >= 0) {
                    if ((c & 0x1) != 0) {
                        c = -306674912 ^ c >>> 1;
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[n] = c;
            }
        }
        // The register starts as all ones and is inverted at the end, as CRC-32 requires.
        int crc = -1;
        while (--length >= 0) {
            crc = crcTable[((crc ^ data[(offset++)]) & 0xFF)] ^ crc >>> 8;
        }
        // After the loop offset is past the range and length is -1, so offset + length + 1 equals
        // offset and the CRC lands right after the range.
        System.arraycopy(TextRenderer.intToBytes(crc ^ 0xFFFFFFFF), 0, data, offset + length + 1, 4);
    }

    /**
     * Returns the first position in the range where the four tag bytes match, or -1.
     */
    private int indexOfBytes(byte[] data, int offset, int length, byte[] tag) {
        for (int i = offset; i < length + offset - tag.length; i++) {
            if ((data[i] == tag[0]) && (data[(i + 1)] == tag[1]) && (data[(i + 2)] == tag[2]) && (data[(i + 3)] == tag[3])) {
                return i;
            }
        }
        return -1;
    }
}
