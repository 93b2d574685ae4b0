/*
 * Walks a GIF byte array from past the header and global color table to the trailer byte 0x3B. It
 * counts image descriptors and keeps the delay of the first graphic control extension, or -1 if
 * there is none. Extension and image data are skipped as sub-block chains.
 */
package com.ralrodor.fire.photoframes;

/**
 * Walks a GIF file's blocks.
 */
class GifFrames {

    /**
     * Returns the number of images and the first image's delay in hundredths of a second.
     */
    static int[] countAndDelay(byte[] gif) {
        int count = 0;
        int delay = -1;
        int pos = 13 + colorTableSize(gif[10]);
        while (gif[pos] != 0x3B) {
            if (gif[pos] == 0x21) {
                if ((gif[pos + 1] & 0xff) == 0xF9 && delay < 0) {
                    delay = (gif[pos + 4] & 0xff) | (gif[pos + 5] & 0xff) << 8;
                }
                pos = skipSubBlocks(gif, pos + 2);
            } else {
                count++;
                pos += 10 + colorTableSize(gif[pos + 9]) + 1;
                pos = skipSubBlocks(gif, pos);
            }
        }
        return new int[]{count, delay};
    }

    private static int colorTableSize(byte flags) {
        // Each entry takes three bytes and there are 2^(n+1) entries, so flag bits 0x85 give 3 *
        // 64 = 192 bytes.
        return (flags & 0x80) == 0 ? 0 : 3 * (1 << ((flags & 7) + 1));
    }

    private static int skipSubBlocks(byte[] gif, int pos) {
        while (gif[pos] != 0) {
            pos += (gif[pos] & 0xff) + 1;
        }
        return pos + 1;
    }
}
