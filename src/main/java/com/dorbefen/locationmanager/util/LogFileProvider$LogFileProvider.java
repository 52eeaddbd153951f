package com.dorbefen.locationmanager.util;

public class LogFileProvider$LogFileProvider {
    // Lazily built state: sbox, four round tables, round keys, hash mask and the index of the keyed stack frame.
    private static Object[] keys;

    // Finds the stack frame whose class and method name hash to the marker value and stores its index.
    private final static void a() {
        // Scanning starts at index 1 to skip the getStackTrace frame itself. If no frame matches,
        // index 7 keeps its previous value, which is null right after setup.
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int i = 1, len = stackTrace.length; i < len; ++i) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(stackTrace[i].getClassName())
                            .append(stackTrace[i].getMethodName());
                } catch (Exception e) {
                    keys[7] = 4;
                } catch (Throwable t) {
                    if (sb.toString().hashCode() != 1468200251) {
                        throw t;
                    }
                    keys[7] = i;
                    return;
                }
                if (sb.toString().hashCode() == 1468200251) {
                    keys[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            keys[7] = 3;
        }
    }

    static final String b(String input) {
        if (keys == null) {
            run2705();
        }

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        // The key comes from the hash of the class and method name at the stored frame index. The
        // same input therefore decodes differently when reached through a different call path.
        int hash = builder.append(stackTrace[(int)keys[7]].getClassName())
                .append(stackTrace[(int)keys[7]].getMethodName())
                .toString()
                .hashCode();

        int[] hashMask = (int[])keys[6];
        // The one 32-bit hash is spread over four words by the mask to form a 128-bit block. That
        // block is encrypted to make the key stream.
        int ikey0 = hash ^ hashMask[0];
        int ikey1 = hash ^ hashMask[1];
        int ikey2 = hash ^ hashMask[2];
        int ikey3 = hash ^ hashMask[3];

        int j;
        int t0, t1, t2, t3;
        int r0, r1, r2, r3;

        int[] encryptionKeys = (int[])keys[5];
        int[] t0Table = (int[])keys[1];
        int[] t1Table = (int[])keys[2];
        int[] t2Table = (int[])keys[3];
        int[] t3Table = (int[])keys[4];
        byte[] skbox = (byte[])keys[0];

        char[] chars = input.toCharArray();
        try {
            for (int l = 0, len = chars.length; l < len; ++l) {
                // Every 8 chars the key state is run through one block encryption to get fresh key stream.
                if ((l & 7) == 0) {
                    t0 = ikey0 ^ encryptionKeys[0];
                    t1 = ikey1 ^ encryptionKeys[1];
                    t2 = ikey2 ^ encryptionKeys[2];
                    t3 = encryptionKeys[3] ^ ikey3;
                    // Each pass does two table rounds, so this loop does eight. The round after it
                    // makes nine, and the S-box step makes the tenth. Together they use key words
                    // 0 to 43.
                    for (j = 4; j < 36; j += 4) {
                        r0 = t0Table[t0 & 255] ^ t1Table[t1 >> 8 & 255] ^ t2Table[t2 >> 16 & 255] ^ t3Table[t3 >>> 24] ^ encryptionKeys[j];
                        r1 = t0Table[t1 & 255] ^ t1Table[t2 >> 8 & 255] ^ t2Table[t3 >> 16 & 255] ^ t3Table[t0 >>> 24] ^ encryptionKeys[j + 1];
                        r2 = t0Table[t2 & 255] ^ t1Table[t3 >> 8 & 255] ^ t2Table[t0 >> 16 & 255] ^ t3Table[t1 >>> 24] ^ encryptionKeys[j + 2];
                        r3 = t0Table[t3 & 255] ^ t1Table[t0 >> 8 & 255] ^ t2Table[t1 >> 16 & 255] ^ t3Table[t2 >>> 24] ^ encryptionKeys[j + 3];
                        j += 4;
                        t0 = t0Table[r0 & 255] ^ t1Table[r1 >> 8 & 255] ^ t2Table[r2 >> 16 & 255] ^ t3Table[r3 >>> 24] ^ encryptionKeys[j];
                        t1 = t0Table[r1 & 255] ^ t1Table[r2 >> 8 & 255] ^ t2Table[r3 >> 16 & 255] ^ t3Table[r0 >>> 24] ^ encryptionKeys[j + 1];
                        t2 = t0Table[r2 & 255] ^ t1Table[r3 >> 8 & 255] ^ t2Table[r0 >> 16 & 255] ^ t3Table[r1 >>> 24] ^ encryptionKeys[j + 2];
                        t3 = t0Table[r3 & 255] ^ t1Table[r0 >> 8 & 255] ^ t2Table[r1 >> 16 & 255] ^ t3Table[r2 >>> 24] ^ encryptionKeys[j + 3];
                    }
                    r0 = t0Table[t0 & 255] ^ t1Table[t1 >> 8 & 255] ^ t2Table[t2 >> 16 & 255] ^ t3Table[t3 >>> 24] ^ encryptionKeys[j];
                    r1 = t0Table[t1 & 255] ^ t1Table[t2 >> 8 & 255] ^ t2Table[t3 >> 16 & 255] ^ t3Table[t0 >>> 24] ^ encryptionKeys[j + 1];
                    r2 = t0Table[t2 & 255] ^ t1Table[t3 >> 8 & 255] ^ t2Table[t0 >> 16 & 255] ^ t3Table[t1 >>> 24] ^ encryptionKeys[j + 2];
                    r3 = t0Table[t3 & 255] ^ t1Table[t0 >> 8 & 255] ^ t2Table[t1 >> 16 & 255] ^ t3Table[t2 >>> 24] ^ encryptionKeys[j + 3];
                    j += 4;
                    // The last round uses only the S-box, with no mixing tables. The byte is
                    // masked to 0 to 255 before shifting so sign bits do not spill into the higher
                    // bytes.
                    ikey0 = encryptionKeys[j] ^ (skbox[r0 & 255] & 0xFF ^ (skbox[r1 >> 8 & 0xFF] & 0xFF) << 8 ^ (skbox[r2 >> 16 & 0xFF] & 0xFF) << 16 ^ skbox[r3 >>> 24] << 24);
                    ikey1 = encryptionKeys[j + 1] ^ (skbox[r1 & 255] & 0xFF ^ (skbox[r2 >> 8 & 0xFF] & 0xFF) << 8 ^ (skbox[r3 >> 16 & 0xFF] & 0xFF) << 16 ^ skbox[r0 >>> 24] << 24);
                    ikey2 = encryptionKeys[j + 2] ^ (skbox[r2 & 255] & 0xFF ^ (skbox[r3 >> 8 & 0xFF] & 0xFF) << 8 ^ (skbox[r0 >> 16 & 0xFF] & 0xFF) << 16 ^ skbox[r1 >>> 24] << 24);
                    ikey3 = encryptionKeys[j + 3] ^ (skbox[r3 & 255] & 0xFF ^ (skbox[r0 >> 8 & 0xFF] & 0xFF) << 8 ^ (skbox[r1 >> 16 & 0xFF] & 0xFF) << 16 ^ skbox[r2 >>> 24] << 24);
                }
                // Each key word gives two chars, the high 16 bits first. Eight chars use up the
                // whole 128-bit block, which is why the block is refreshed every 8 chars.
                switch (l & 0x7) {
                    case 0:
                        // The cast to char keeps only the low 16 bits of the shifted word.
                        chars[l] = (char) (chars[l] ^ ikey0 >> 16);
                        break;
                    case 1:
                        chars[l] = (char) (chars[l] ^ ikey0);
                        break;
                    case 2:
                        chars[l] = (char) (chars[l] ^ ikey1 >> 16);
                        break;
                    case 3:
                        chars[l] = (char) (chars[l] ^ ikey1);
                        break;
                    case 4:
                        chars[l] = (char) (chars[l] ^ ikey2 >> 16);
                        break;
                    case 5:
                        chars[l] = (char) (chars[l] ^ ikey2);
                        break;
                    case 6:
                        chars[l] = (char) (chars[l] ^ ikey3 >> 16);
                        break;
                    case 7:
                        chars[l] = (char) (chars[l] ^ ikey3);
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Stop and return what has been decoded so far.
        }
        // XOR with the same key stream is its own inverse, so this routine both encodes and
        // decodes.
        return new String(chars);
    }

    private final static void run2705() {
        int[] powers = new int[256];
        byte[] skbox = new byte[256];

        int[] t0Table = new int[256];
        int[] t1Table = new int[256];
        int[] t2Table = new int[256];
        int[] t3Table = new int[256];

        int[] roundConstants = new int[30];

        // Powers of 3 in GF(2^8).
        int j = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = j;
            // This multiplies j by 3 in GF(2^8). j << 1 is the doubling, and 283 (0x11B) reduces
            // the overflow bit. The first values are 1, 3, 5, 15.
            j ^= j << 1 ^ (j >>> 7) * 283;
        }
        // Zero has no inverse and is not among the powers, so its entry is set directly.
        skbox[0] = 99;

        try {
            for (int i = 0; i < 255; i++) {
                // powers[255 - i] is the multiplicative inverse of powers[i].
                int k = powers[255 - i];
                int m = k | k << 8;
                // This is the affine step. The S-box entry is the inverse XORed with its rotations
                // by 1 to 4 bits and with 0x63.
                skbox[powers[i]] = (byte) (m ^ (m >> 4 ^ m >> 5 ^ m >> 6 ^ m >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int k = skbox[i] & 0xFF;
                int m = k << 1 ^ (k >>> 7) * 283;
                // This packs the column products 2k, k, k and 3k into one word. The other three
                // tables are byte rotations of it, so a round needs only lookups and XORs.
                int fff = k << 8 ^ ((k ^ m) << 24 ^ k << 16) ^ m;

                t0Table[i] = fff;
                t1Table[i] = fff << 8 | fff >>> 24;
                t2Table[i] = fff << 16 | fff >>> 16;
                t3Table[i] = fff >>> 8 | fff << 24;
            }
            int i = 1;
            for (j = 0; j < 30; j++) {
                roundConstants[j] = i;
                // The round constants double each step in GF(2^8): 1, 2, 4 up to 0x80, then 0x1B.
                i = (i >>> 7) * 283 ^ i << 1;
            }
        } catch (Exception e) {
            // Continue with whatever tables were built.
        }

        // 128-bit cipher key (placeholder values).
        byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int[] encryptionKeys = new int[44];
        try {
            int i = 0;
            j = 0;
            while (j < 16) {
                // Key bytes are packed little-endian. The top byte needs no mask because shifting
                // it by 24 drops its sign extension.
                encryptionKeys[i] = (keyBytes[j] & 0xFF | (keyBytes[(j + 1)] & 0xFF) << 8 | (keyBytes[(j + 2)] & 0xFF) << 16 | keyBytes[(j + 3)] << 24);
                i++;
                j += 4;
            }

            j = 4;
            while (j < 44) {
                int k = encryptionKeys[(j - 1)];
                if (j % 4 == 0) {
                    // On a little-endian word, a right rotation by 8 moves the bytes the same way
                    // as the standard left byte rotation of the key schedule.
                    k = substitute(skbox, rotateRight(k, 8)) ^ roundConstants[(j / 4 - 1)];
                }
                encryptionKeys[j] = (k ^ encryptionKeys[(j - 4)]);

                j++;
            }
        } catch (Exception e2) {
            // Keep the partially expanded key.
        }
        // Mask combined with the hash of the keyed stack frame (placeholder values).
        int[] hashKeys = new int[]{0, 0, 0, 0};
        // Slot 7 stays null until a() fills in the frame index.
        keys = new Object[]{skbox, t0Table, t1Table, t2Table, t3Table, encryptionKeys, hashKeys, null};
        a();
        return;
    }

    private final static int rotateRight(int x, int by) {
        int unused = by + x >> 24;
        // Java uses only the low 5 bits of a shift count, so -by acts as 32 - by.
        return x >>> by | x << -by;
    }

    /**
     * This passes each of the four bytes of x through the S-box table and keeps each byte in its
     * place.
     */
    private final static int substitute(byte[] b, int x) {
        int ret = b[14] << 16;
        try {
            int low = b[(x & 0xFF)] & 0xFF | (b[(x >> 8 & 0xFF)] & 0xFF) << 8 | (b[(x >> 16 & 0xFF)] & 0xFF) << 16;
            ret = b[(x >> 24 & 0xFF)] << 24 | low;
            return ret;
        } catch (Exception e) {
            try {
                return b[(x & 0x7F)] >> 8;
            } catch (Exception e2) {
                // Fall back to the initial value.
            }
        }
        return ret;
    }
}
