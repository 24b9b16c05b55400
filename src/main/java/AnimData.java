/*
 * Loads animation tables from "/x.dat" into shared static arrays and plays them: a 53-entry tile
 * table, 12 animations with per-frame part lists, and 24 image sizes. advanceFrame moves each
 * animation's frameIndex using frameTimer and the frame's duration; animations 1, 2, 3 and 11 loop
 * and the others stop at their last (or, in reverse, first) frame. drawAnimFrame turns each part
 * of a frame into a clipped SpriteSheet.drawTiled call, placing it relative to the animation's
 * reference point and mirroring by flip. loadData must run before advancing or drawing, since the
 * per-frame arrays are null until then.
 */
import java.io.DataInputStream;

public class AnimData {
    public static final short[] imageWidths = new short[24];
    public static final short[] imageHeights = new short[24];
    /**
     * Tile table, used by parts whose sheet is nonzero: tileImage gives the image to draw,
     * tileDx/tileDy the source offset passed to drawTiled, tileWidth/tileHeight the clip size.
     */
    public static final byte[] tileImage = new byte[53];
    public static final byte[] tileX = new byte[53];
    public static final byte[] tileDx = new byte[53];
    public static final short[] tileDy = new short[53];
    public static final byte[] tileWidth = new byte[53];
    public static final byte[] tileHeight = new byte[53];
    public static final int[] animStartIndex = new int[12];
    public static final int[] animFrameCount = new int[12];
    public static final int[] animFlags = new int[12];
    /**
     * Indexed [animation][frame]; a frame stays for its duration plus one advanceFrame calls.
     */
    public static final byte[][] frameDurations = new byte[12][];
    /**
     * Reference point of each animation; drawAnimFrame subtracts it from part offsets so x, y
     * passed in mark that point.
     */
    public static final short[] seqOffsetX = new short[12];
    public static final short[] seqOffsetY = new short[12];
    /**
     * Part arrays are indexed [animation][frame][part] and share the frame count with
     * frameDurations.
     */
    public static final byte[][][] partSheet = new byte[12][][];
    public static final byte[][][] partTile = new byte[12][][];
    public static final byte[][][] partDx = new byte[12][][];
    public static final short[][][] partDy = new short[12][][];
    public static final byte[][][] partFlip = new byte[12][][];
    /**
     * Ticks spent on the current frame, kept between advanceFrame calls.
     */
    private static int[] frameTimer = new int[12];
    public static final int[] frameIndex = new int[12];
    /**
     * False by default, so an animation advances without startAnim being called.
     */
    private static final boolean[] animStopped = new boolean[12];
    private static final boolean[] animLoops = new boolean[12];
    /**
     * Added to the frame timer on each advance; it stays 1 in this class.
     */
    private static int tickStep = 1;
    public static int screenWidth;
    public static int screenHeight;
    public static int cameraX;
    public static int cameraY;

    /**
     * Any exception ends reading silently, leaving the arrays after that point at their defaults
     * (zeros or null).
     */
    public static void loadData() {
        DataInputStream stream = TextRenderer.openStream("/x.dat");
        try {
            // Read order per tile is image, x, dx, dy, width, height; changing it misaligns
            // every following field.
            for (int i = 0; i < 53; i++) {
                tileImage[i] = stream.readByte();
                tileX[i] = stream.readByte();
                tileDx[i] = stream.readByte();
                tileDy[i] = stream.readShort();
                tileWidth[i] = stream.readByte();
                tileHeight[i] = stream.readByte();
            }
            // Per animation: start, count and flags ints, two reference shorts, then a frame count
            // that sizes all five per-frame arrays; each frame holds a duration byte, a part
            // count, and per part sheet, tile, dx, dy (short) and flip.
            for (int i = 0; i < 12; i++) {
                animStartIndex[i] = stream.readInt();
                animFrameCount[i] = stream.readInt();
                animFlags[i] = stream.readInt();
                seqOffsetX[i] = stream.readShort();
                seqOffsetY[i] = stream.readShort();
                // A negative count throws when the arrays are created, which the catch below
                // swallows, ending the load.
                int frames = stream.readInt();
                frameDurations[i] = new byte[frames];
                partSheet[i] = new byte[frames][];
                partTile[i] = new byte[frames][];
                partDx[i] = new byte[frames][];
                partDy[i] = new short[frames][];
                partFlip[i] = new byte[frames][];
                for (int f = 0; f < frames; f++) {
                    frameDurations[i][f] = stream.readByte();
                    int parts = stream.readInt();
                    partSheet[i][f] = new byte[parts];
                    partTile[i][f] = new byte[parts];
                    partDx[i][f] = new byte[parts];
                    partDy[i][f] = new short[parts];
                    partFlip[i][f] = new byte[parts];
                    for (int p = 0; p < parts; p++) {
                        partSheet[i][f][p] = stream.readByte();
                        partTile[i][f][p] = stream.readByte();
                        partDx[i][f][p] = stream.readByte();
                        partDy[i][f][p] = stream.readShort();
                        partFlip[i][f][p] = stream.readByte();
                    }
                }
            }
            // Image widths, then heights, come last in the file, 24 shorts each.
            int length = imageWidths.length;
            for (int i = 0; i < length; i++) {
                imageWidths[i] = stream.readShort();
            }
            length = imageHeights.length;
            for (int i = 0; i < length; i++) {
                imageHeights[i] = stream.readShort();
            }
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Clears only the stop flag, so play resumes from the stored frame and timer.
     */
    public static void startAnim(int animId) {
        animStopped[animId] = false;
    }

    // a non-looping animation calls this on reaching its end
    public static void stopAnim(int animId) {
        animStopped[animId] = true;
    }

    public static boolean isStopped(int animId) {
        return animStopped[animId];
    }

    /**
     * Only the index is cleared; frameTimer keeps whatever count it had.
     */
    public static void resetFrame(int animId) {
        frameIndex[animId] = 0;
    }

    /**
     * Example with duration 2 and timer 0: calls raise the timer to 1, 2, then 3, which exceeds 2,
     * so the timer drops to 0 and the frame moves; each frame thus lasts three calls. reverse
     * walks frames backwards under the same timing.
     */
    public static void advanceFrame(int animId, boolean reverse) {
        if (animStopped[animId]) {
            return;
        }
        int frame = frameIndex[animId];
        int timer = frameTimer[animId];
        int duration = frameDurations[animId][frame];
        timer += tickStep;
        if (!reverse) {
            if (timer > duration) {
                // Subtracting duration + 1 keeps any excess ticks for the next frame instead of
                // zeroing the timer.
                timer -= duration + 1;
                if (animLoops[animId]) {
                    // Frame count is taken from the part arrays, which share the frame dimension
                    // with frameDurations.
                    frame = (frame + 1) % partTile[animId].length;
                } else if (frame >= partTile[animId].length - 1) {
                    // The index stays on the last frame, and later calls return early at the stop
                    // check.
                    stopAnim(animId);
                } else {
                    frame += 1;
                }
            }
        } else if (timer > duration) {
            timer -= duration + 1;
            if (animLoops[animId]) {
                // Adding the length before the modulo keeps the index non-negative: frame 0 of 4
                // becomes (0 - 1 + 4) % 4 = 3.
                frame = (frame - 1 + partTile[animId].length) % partTile[animId].length;
            } else if (frame <= 0) {
                stopAnim(animId);
            } else {
                frame -= 1;
            }
        }
        // Both values are written back so the next call continues from this state.
        frameIndex[animId] = frame;
        frameTimer[animId] = timer;
    }

    /**
     * Draws whichever frame advanceFrame last selected.
     */
    public static void drawAnim(SpriteSheet renderer, int animId, int x, int y, int flip) {
        drawAnimFrame(renderer, animId, frameIndex[animId], x, y, flip);
    }

    /**
     * flip 0 draws as stored, 1 mirrors horizontally about x, 2 mirrors vertically about y; any
     * other value places every part at x, y with no offsets.
     */
    public static void drawAnimFrame(SpriteSheet renderer, int animId, int frame, int x, int y, int flip) {
        int drawX = 0;
        int drawY = 0;
        short refX = seqOffsetX[animId];
        short refY = seqOffsetY[animId];
        int parts = partTile[animId][frame].length;
        for (int i = 0; i < parts; i++) {
            int width;
            int height;
            int tileIndex;
            int dx;
            int dy;
            // Sheet 0 draws a whole image with no offset; other values index the tile table.
            if (partSheet[animId][frame][i] == 0) {
                tileIndex = partTile[animId][frame][i];
                // Sheet 0 uses the part's tile value directly as an image index, so it must be
                // below 24.
                width = imageWidths[tileIndex];
                height = imageHeights[tileIndex];
                dx = 0;
                dy = 0;
            } else {
                tileIndex = partTile[animId][frame][i];
                width = tileWidth[tileIndex];
                height = tileHeight[tileIndex];
                dx = tileDx[tileIndex];
                dy = tileDy[tileIndex];
                // The tile entry is replaced by its image index, since drawTiled takes an image,
                // not a tile.
                tileIndex = tileImage[tileIndex];
            }
            int offX = partDx[animId][frame][i];
            int offY = partDy[animId][frame][i];
            drawX = x;
            drawY = y;
            switch (flip) {
                case 0:
                    drawX += offX - refX;
                    drawY += offY - refY;
                    break;
                case 1:
                    // Mirrored placement, e.g. refX 10, offX 4, width 6: flip 0 puts the part at x
                    // - 6 to x, this puts it at x to x + 6, the reflection about x.
                    drawX += refX - width - offX;
                    drawY += offY - refY;
                    break;
                case 2:
                    drawX += offX - refX;
                    drawY += refY - height - offY;
            }
            // XOR combines the part's own flip with the whole draw's flip, so a horizontally
            // flipped part in a horizontally flipped draw (1 ^ 1) is drawn unflipped.
            renderer.drawTiled(tileIndex, drawX, drawY, width, height, dx, dy, partFlip[animId][frame][i] ^ flip);
        }
    }

    static {
        // Marks animations 1, 2, 3 and 11 as looping and sets a 176 by 208 screen with the camera
        // at the origin.
        for (int i = 0; i < 12; i++) {
            animLoops[i] = false;
        }
        animLoops[1] = true;
        animLoops[2] = true;
        animLoops[3] = true;
        animLoops[11] = true;
        screenWidth = 176;
        screenHeight = 208;
        cameraX = 0;
        cameraY = 0;
    }
}
