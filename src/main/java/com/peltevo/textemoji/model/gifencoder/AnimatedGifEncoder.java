package com.peltevo.textemoji.model.gifencoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes bitmaps as the frames of a GIF89a image: start, set the options, addFrame for each
 * frame, then finish. Every frame carries its own colour table of at most 256 colours, built from
 * the frame's own pixels. The image size is that of the first frame.
 */
public class AnimatedGifEncoder {
    private OutputStream out;
    private boolean started = false;
    private boolean firstFrame = true;
    private int width;
    private int height;
    /**
     * Frame delay in 1/100 s.
     */
    private int delay = 0;
    /**
     * 0 loops forever, n > 0 plays n more times, -1 writes no looping extension.
     */
    private int repeat = -1;
    private boolean hasTransparent = false;
    private int transparent;

    /**
     * Starts a GIF on the stream. The stream is flushed by finish but not closed.
     */
    public boolean start(OutputStream os) {
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        started = true;
        return true;
    }

    /**
     * Delay after each frame in milliseconds, kept in the file as hundredths of a second.
     */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10f);
    }

    /**
     * Takes effect only when set before the first frame.
     */
    public void setRepeat(int n) {
        repeat = n;
    }

    /**
     * See-through pixels (alpha below one half) of this RGB colour are written as transparent;
     * opaque ones keep the colour, so black text on a cleared bitmap stays black.
     */
    public void setTransparent(int color) {
        transparent = color & 0xFFFFFF;
        hasTransparent = true;
    }

    public boolean addFrame(Bitmap im) {
        if (!started || im == null) {
            return false;
        }
        try {
            if (firstFrame) {
                width = im.getWidth();
                height = im.getHeight();
                writeLogicalScreen();
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
                firstFrame = false;
            }
            // A frame larger than the first is cut to the image size.
            int w = Math.min(im.getWidth(), width);
            int h = Math.min(im.getHeight(), height);
            int[] pixels = new int[w * h];
            im.getPixels(pixels, 0, w, 0, 0, w, h);
            writeFrame(pixels, w, h);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the trailer and flushes the stream.
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writeLogicalScreen() throws IOException {
        writeShort(width);
        writeShort(height);
        // No global colour table (every frame has its own), 8 bits of colour resolution.
        out.write(0x70);
        out.write(0);
        out.write(0);
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    /**
     * Builds the frame's palette and index map, then writes the graphic control extension, the
     * image descriptor, the local colour table and the LZW data.
     */
    private void writeFrame(int[] pixels, int w, int h) throws IOException {
        // Colours are taken exactly while at most 255 remain (one slot is kept for transparency);
        // else each channel loses one low bit more until they fit. The transparent colour is never
        // reduced, so a colour near it does not turn transparent.
        int shift = 0;
        Map<Integer, Integer> indexOf;
        while (true) {
            indexOf = new HashMap<>();
            for (int p : pixels) {
                int rgb = p & 0xFFFFFF;
                if (hasTransparent && rgb == transparent && p >>> 24 < 0x80) {
                    continue;
                }
                int key = reduce(rgb, shift);
                if (!indexOf.containsKey(key)) {
                    indexOf.put(key, indexOf.size());
                    if (indexOf.size() > 255) {
                        break;
                    }
                }
            }
            if (indexOf.size() <= 255) {
                break;
            }
            shift++;
        }

        int count = indexOf.size();
        int transIndex = -1;
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int rgb = pixels[i] & 0xFFFFFF;
            if (hasTransparent && rgb == transparent && pixels[i] >>> 24 < 0x80) {
                if (transIndex < 0) {
                    transIndex = count++;
                }
                indices[i] = (byte) transIndex;
            } else {
                indices[i] = (byte) (int) indexOf.get(reduce(rgb, shift));
            }
        }
        int[] palette = new int[count];
        // A reduced colour lies in the middle of the values it stands for.
        int half = shift > 0 ? (1 << (shift - 1)) * 0x010101 : 0;
        for (Map.Entry<Integer, Integer> e : indexOf.entrySet()) {
            palette[e.getValue()] = e.getKey() | half;
        }
        if (transIndex >= 0) {
            palette[transIndex] = transparent;
        }
        int bits = 1;
        while ((1 << bits) < count) {
            bits++;
        }

        // Graphic control extension. With transparency each frame is cleared before the next, so
        // a moving picture leaves no trail behind its transparent pixels.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        int disposal = hasTransparent ? 2 : 0;
        out.write((disposal << 2) | (transIndex >= 0 ? 1 : 0));
        writeShort(delay);
        out.write(transIndex >= 0 ? transIndex : 0);
        out.write(0);

        // Image descriptor with a local colour table of 2^bits entries.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        out.write(0x80 | (bits - 1));
        for (int i = 0; i < (1 << bits); i++) {
            int c = i < count ? palette[i] : 0;
            out.write((c >> 16) & 0xFF);
            out.write((c >> 8) & 0xFF);
            out.write(c & 0xFF);
        }

        writeLzw(indices, Math.max(2, bits));
    }

    /**
     * Keeps the top (8 - shift) bits of each channel.
     */
    private static int reduce(int rgb, int shift) {
        int m = (0xFF << shift) & 0xFF;
        return rgb & ((m << 16) | (m << 8) | m);
    }

    /**
     * GIF LZW: codes grow from minCodeSize + 1 bits up to 12; when the table is full a clear code
     * starts it over. The packed bytes go out in sub-blocks of at most 255 bytes.
     */
    private void writeLzw(byte[] indices, int minCodeSize) throws IOException {
        BitPacker packer = new BitPacker();
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int codeSize = minCodeSize + 1;
        int next = end + 1;
        // Key: the code of a string and the index that follows it.
        Map<Integer, Integer> table = new HashMap<>();

        packer.write(clear, codeSize);
        int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            packer.write(prefix, codeSize);
            if (next < 4096) {
                table.put(key, next++);
                // The decoder adds its entries one code later, so it widens when it reaches the
                // code before next.
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                packer.write(clear, codeSize);
                table.clear();
                codeSize = minCodeSize + 1;
                next = end + 1;
            }
            prefix = k;
        }
        packer.write(prefix, codeSize);
        packer.write(end, codeSize);
        byte[] data = packer.toByteArray();

        out.write(minCodeSize);
        for (int pos = 0; pos < data.length; pos += 255) {
            int len = Math.min(255, data.length - pos);
            out.write(len);
            out.write(data, pos, len);
        }
        out.write(0);
    }

    /**
     * Packs codes of varying width into bytes, low bits first.
     */
    private static class BitPacker {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int acc = 0;
        private int accBits = 0;

        void write(int code, int size) {
            acc |= code << accBits;
            accBits += size;
            while (accBits >= 8) {
                bytes.write(acc & 0xFF);
                acc >>>= 8;
                accBits -= 8;
            }
        }

        byte[] toByteArray() {
            if (accBits > 0) {
                bytes.write(acc & 0xFF);
                acc = 0;
                accBits = 0;
            }
            return bytes.toByteArray();
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
