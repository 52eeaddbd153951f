/*
 * Turns a string into another by XORing each character with a keystream from AES-128 run in
 * output-feedback style. The first block encrypts a 128-bit state derived from the hash of a
 * caller's class and method name, and each later block encrypts the previous block's output. On
 * first use, initialize builds the S-box, four T-tables, round constants and the 44-word key
 * schedule and stores them in the static tables array; findCallerFrame then fixes which stack
 * frame supplies the hash. Because XOR undoes itself, the same call both encodes and decodes, but
 * only when it is made from the same caller method.
 */
package com.dorbefen.locationmanager.verification;

/**
 * Decodes strings with a block cipher keystream seeded by the hash of the
 * calling class and method names.
 */
public class KeyedStringDecoder {
    // [0] S-box, [1..4] round tables, [5] round keys, [6] seed, [7] stack frame index
    private static Object[] tables;

    static final String decrypt(String input) {
        // The first call builds every table and the frame index; all later calls reuse them
        // unchanged, so the frame chosen then holds for the whole process.
        if (tables == null) {
            initialize();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The index in tables[7] was counted in findCallerFrame's stack, which holds
        // findCallerFrame and initialize above decrypt. Apart from the getStackTrace frames, the
        // same index therefore names a frame two calls further out here. Renaming or moving that
        // caller changes the hash and so the output.
        int callerHash = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) tables[6];
        // All four state words start as the caller hash XORed with a seed word, forming the
        // plaintext of the first block.
        int word0 = callerHash ^ seed[0];
        int word1 = callerHash ^ seed[1];
        int word2 = callerHash ^ seed[2];
        int word3 = callerHash ^ seed[3];
        int[] roundKeys = (int[]) tables[5];
        int[] table0 = (int[]) tables[1];
        int[] table1 = (int[]) tables[2];
        int[] table2 = (int[]) tables[3];
        int[] table3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        // The keystream is XORed into this array in place, and the result string is built from it.
        char[] chars = input.toCharArray();
        outer:
        for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int position;
            Exception error;
            try {
                length = chars.length;
                position = 0;
            } catch (Exception caught) {
                error = caught;
                continue;
            }
            while (true) {
                int state;
                try {
                    if (position >= length) {
                        break outer;
                    }
                    // A new keystream block every eight characters
                    if (position % 8 == 0) {
                        // The initial AddRoundKey step uses round keys 0 to 3.
                        int s0 = word0 ^ roundKeys[0];
                        int s1 = word1 ^ roundKeys[1];
                        int s2 = word2 ^ roundKeys[2];
                        int s3 = roundKeys[3] ^ word3;
                        int round;
                        // Each pass does two full rounds, since round grows by 4 inside the body
                        // and by 4 more in the header. round is 4, 12, 20 and 28 at the top, so
                        // four passes use keys 4 to 35 and leave round at 36.
                        for (round = 4; round < 36; round += 4) {
                            // Each output column takes byte 0 of one word, byte 1 of the next,
                            // byte 2 and byte 3 of the following ones through the four T-tables,
                            // which does SubBytes, ShiftRows and MixColumns together. The >>> 24
                            // lookups need no mask because an unsigned shift leaves only eight
                            // bits.
                            int t0 = table0[s0 & 0xff] ^ table1[s1 >> 8 & 0xff] ^ table2[s2 >> 16 & 0xff] ^ table3[s3 >>> 24]
                                    ^ roundKeys[round];
                            int t1 = table0[s1 & 0xff] ^ table1[s2 >> 8 & 0xff] ^ table2[s3 >> 16 & 0xff] ^ table3[s0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int t2 = table0[s2 & 0xff] ^ table1[s3 >> 8 & 0xff] ^ table2[s0 >> 16 & 0xff] ^ table3[s1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int t3 = table0[s3 & 0xff] ^ table1[s0 >> 8 & 0xff] ^ table2[s1 >> 16 & 0xff] ^ table3[s2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            s0 = table0[t0 & 0xff] ^ table1[t1 >> 8 & 0xff] ^ table2[t2 >> 16 & 0xff] ^ table3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int column1 = table0[t1 & 0xff] ^ table1[t2 >> 8 & 0xff] ^ table2[t3 >> 16 & 0xff] ^ table3[t0 >>> 24];
                            s1 = roundKeys[round + 1] ^ column1;
                            s2 = table0[t2 & 0xff] ^ table1[t3 >> 8 & 0xff] ^ table2[t0 >> 16 & 0xff] ^ table3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            s3 = table0[t3 & 0xff] ^ table1[t0 >> 8 & 0xff] ^ table2[t1 >> 16 & 0xff] ^ table3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        // The ninth full round uses keys 36 to 39.
                        int t0 = table0[s0 & 0xff] ^ table1[s1 >> 8 & 0xff] ^ table2[s2 >> 16 & 0xff] ^ table3[s3 >>> 24]
                                ^ roundKeys[round];
                        int t1 = table0[s1 & 0xff] ^ table1[s2 >> 8 & 0xff] ^ table2[s3 >> 16 & 0xff] ^ table3[s0 >>> 24]
                                ^ roundKeys[round + 1];
                        int t2 = table0[s2 & 0xff] ^ table1[s3 >> 8 & 0xff] ^ table2[s0 >> 16 & 0xff] ^ table3[s1 >>> 24]
                                ^ roundKeys[round + 2];
                        int t3 = table0[s3 & 0xff] ^ table1[s0 >> 8 & 0xff] ^ table2[s1 >> 16 & 0xff] ^ table3[s2 >>> 24]
                                ^ roundKeys[round + 3];
                        // The tenth round has no MixColumns, so it uses the plain S-box and keys
                        // 40 to 43. Its output replaces the state words, becoming both this
                        // block's keystream and the input to the next block.
                        int keyOffset = round + 4;
                        // The top lane is not masked because shifting a sign-extended byte left by
                        // 24 drops the extra bits: 0x80 widens to 0xFFFFFF80 and becomes
                        // 0x80000000.
                        int b0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24;
                        word0 = roundKeys[keyOffset + 0] ^ b0;
                        int b1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24;
                        word1 = roundKeys[keyOffset + 1] ^ b1;
                        int b2 = sbox[t2 & 0xff] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24;
                        word2 = roundKeys[keyOffset + 2] ^ b2;
                        int b3 = sbox[t3 & 0xff] & 0xff ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24;
                        word3 = roundKeys[keyOffset + 3] ^ b3;
                    }
                    // state 0 tells the inner loop to apply the keystream to the character at
                    // position.
                    state = 0;
                } catch (Exception caught) {
                    error = caught;
                    break;
                }
                while (true) {
                    Exception stepError;
                    if (state == 0) {
                        state = 3;
                        try {
                            // Each 32-bit word yields two 16-bit keystream values, the high half
                            // for even positions and the low half for odd ones. With word0 =
                            // 0x12345678, position 0 is XORed with 0x1234 and position 1 with
                            // 0x5678.
                            switch (position % 8) {
                                case 0:
                                    chars[position] = (char) (word0 >> 16 ^ chars[position]);
                                    break;
                                case 1:
                                    // The compound assignment narrows back to char, so only the
                                    // low 16 bits of word0 take effect.
                                    chars[position] ^= word0;
                                    break;
                                case 2:
                                    chars[position] = (char) (word1 >> 16 ^ chars[position]);
                                    break;
                                case 3:
                                    chars[position] ^= word1;
                                    break;
                                case 4:
                                    chars[position] = (char) (word2 >> 16 ^ chars[position]);
                                    break;
                                case 5:
                                    chars[position] ^= word2;
                                    break;
                                case 6:
                                    chars[position] = (char) (word3 >> 16 ^ chars[position]);
                                    break;
                                case 7:
                                    chars[position] ^= word3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception caught) {
                            stepError = caught;
                            continue;
                        }
                    }
                    try {
                        // Moves to the next character; the outer loop then checks for the end and
                        // refreshes the block whenever position reaches a multiple of eight.
                        state = position + 1;
                        position = state;
                        break;
                    } catch (Exception caught) {
                        stepError = caught;
                    }
                }
            }
        }
        // The result has exactly as many characters as the input, because characters are only
        // changed in place.
        return new String(chars);
    }

    /**
     * Replaces each of the four bytes of word with its S-box entry and keeps their positions; key
     * expansion applies it to the rotated word.
     */
    private static final int subWord(byte[] sbox, int word) {
        int fallbackStage = 0;
        int result = sbox[14] << 16;
        int firstStage = 0;
        while (firstStage == 0) {
            firstStage = 3;
            int low = word & 0xff;
            try {
                int lower = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                result = sbox[word >> 24 & 0xff] << 24 | lower;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackStage == 0) {
            fallbackStage = 2;
            int masked = word & 0x7f;
            try {
                return sbox[masked] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    // Stores the index of the stack frame whose class and method names hash to the marker value
    private static final void findCallerFrame() {
        // The search starts at frame 1 and stops at the first match. If no frame matches, the
        // index stays at the 2 set by initialize; if walking the stack throws, it becomes 3.
        // tables must already be assigned, because the index is written into tables[7].
        int failed = 0;
        while (true) {
            if (failed != 0) {
                tables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int frame = 1; frame < length; frame++) {
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    check: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    // If a frame's names cannot be appended, the index is set to 4
                                    // and the frame is still tested below with whatever the
                                    // builder holds.
                                    tables[7] = 4;
                                    break check;
                                }
                                try {
                                    appended = builder.append(stackTrace[frame].getClassName())
                                            .append(stackTrace[frame].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            if (builder.toString().hashCode() != 739115125) {
                                throw e;
                            }
                            tables[7] = frame;
                            return;
                        }
                        // The class name and method name are joined and hashed with
                        // String.hashCode, so a match depends only on those two names.
                        if (appended.toString().hashCode() == 739115125) {
                            tables[7] = frame;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == 739115125) {
                        tables[7] = frame;
                        return;
                    }
                }
            } catch (Exception e) {
                failed = 2;
                continue;
            }
            return;
        }
    }

    private static final void initialize() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int value = 1;
        // powers[i] holds 3 to the power i in the AES field. Multiplying by 3 is value XOR
        // 2·value, and 2·value is reduced by 283 (0x11B) when bit 7 was set; the cycle has length
        // 255, so the inverse of 3^i is 3^(255-i).
        for (int index = 0; index < 256; index++) {
            powers[index] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // Zero has no inverse, so its S-box entry is set directly to 99 (0x63), the affine
        // constant.
        sbox[0] = 99;
        int stage = 0;
        while (true) {
            if (stage == 0) {
                stage = 2;
                try {
                    // Doubling the inverse into 16 bits lets the right shifts by 4 to 7 act as
                    // byte rotations for the affine transform, after which the byte cast keeps the
                    // low eight bits. For index 0: inverse 1, doubled 0x0101, shifts XOR to 0x1E,
                    // giving 0x011F; the low byte 0x1F XOR 0x63 is 0x7C, stored at sbox[1].
                    for (int index = 0; index < 255; index++) {
                        int inverse = powers[255 - index];
                        int doubled = inverse | inverse << 8;
                        sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int index = 0; index < 256; index++) {
                        int entry = sbox[index] & 0xff;
                        // times2 is the field doubling: an entry of 0x80 gives 0x100 XOR 283 =
                        // 0x1B.
                        int times2 = entry << 1 ^ (entry >>> 7) * 283;
                        // From low byte to high byte the column packs 2e, e, e and 3e (e XOR 2e),
                        // the MixColumns factors for one byte; for e = 0x80 that is 0x9B80801B.
                        // table1 to table3 are this column rotated left by 8, 16 and 24 bits,
                        // since Java takes shift counts modulo 32.
                        int column = (entry << 8 ^ ((entry ^ times2) << 24 ^ entry << 16) ^ times2) & ~0;
                        table0[index] = column;
                        table1[index] = column << 8 | column >>> -8;
                        table2[index] = column << 16 | column >>> -16;
                        table3[index] = column >>> -24 | column << 24;
                    }
                    int constant = 1;
                    // Each constant doubles with the same reduction, giving 1, 2, 4 up to 0x80,
                    // then 0x1B and 0x36; key expansion reads only the first ten.
                    for (int index = 0; index < 30; index++) {
                        roundConstants[index] = constant;
                        constant = (constant >>> 7) * 283 ^ constant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // Cipher key bytes
            byte[] key = new byte[16];
            int keyStage = 0;
            while (true) {
                if (keyStage == 0) {
                    keyStage++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                // 44 words hold the four key words plus four words for each of ten rounds.
                int[] roundKeys = new int[44];
                int expandStage = 0;
                expand:
                while (expandStage == 0) {
                    expandStage += 3;
                    int word = 0;
                    int offset = 0;
                    load:
                    while (true) {
                        int loadStage = 0;
                        while (true) {
                            if (loadStage == 0) {
                                loadStage += 3;
                                if (offset < 16) {
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        // Key bytes are packed four per word with the first byte
                                        // in the low bits, which matches the byte lanes the
                                        // T-tables and the state words use.
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int index = 4;
                            // AES-128 key expansion: each word is the previous word XORed with the
                            // word four places back. Every fourth word is first rotated, passed
                            // through the S-box and XORed with roundConstants[index / 4 - 1]. The
                            // index expressions all reduce to the plain index.
                            while (index < 44) {
                                int previous = (index - 1 >> 2) * 4 + (index - 1 & 3);
                                try {
                                    int temp = roundKeys[previous];
                                    if (index % 4 == 0) {
                                        // Rotating right by 8 moves the low byte to the top, which
                                        // with low-byte-first packing is the AES RotWord;
                                        // 0x44332211 becomes 0x11443322.
                                        temp = subWord(sbox, rotateRight(temp, 8)) ^ roundConstants[index / 4 - 1];
                                    }
                                    roundKeys[(index >> 2) * 4 + (index & 3)] = temp ^ roundKeys[(index - 4 >> 2) * 4 + (index - 4 & 3)];
                                    index++;
                                } catch (Exception e) {
                                    continue expand;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }
                int[] seed = {0, 0, 0, 0};
                Object[] values = new Object[8];
                values[0] = sbox;
                values[1] = table0;
                values[2] = table1;
                values[3] = table2;
                values[4] = table3;
                values[5] = roundKeys;
                values[6] = seed;
                values[7] = 2; // the frame of decrypt's caller, unless findCallerFrame finds the marked one
                // tables is published before findCallerFrame runs, because that method stores the
                // frame index into tables[7].
                tables = values;
                findCallerFrame();
                return;
            }
        }
    }

    private static final int rotateRight(int value, int distance) {
        int highBits = distance + value >> 24;
        // Java masks shift counts to five bits, so value << -distance equals value << (32 -
        // distance); with distance 8 this is a true rotation.
        return value >>> distance | value << -distance;
    }
}
