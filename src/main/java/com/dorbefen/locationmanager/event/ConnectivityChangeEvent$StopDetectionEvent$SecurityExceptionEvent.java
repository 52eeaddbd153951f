/*
 * Transforms a string with a keystream that depends on which method calls it. On first use,
 * getStatus25988 builds AES-style lookup tables and a 44-word expanded key from a fixed 16-byte
 * key. It stores them with four seed words in the shared cache array, and getContext records which
 * stack depth holds the caller. toMap hashes the caller's class and method name, mixes the hash
 * with the seeds into a 128-bit state, enciphers that state again and again, and XORs each 16-bit
 * char with 16 bits of the result. Because the step is an XOR, running it twice from the same
 * caller gives back the input.
 */
package com.dorbefen.locationmanager.event;

public class ConnectivityChangeEvent$StopDetectionEvent$SecurityExceptionEvent {

    /**
     * Slot 0 holds the S-box, slots 1 to 4 the round tables, 5 the expanded key, 6 the seeds, and
     * 7 the boxed stack depth of the caller frame; the field is null until the first toMap call.
     */
    private static Object[] cache;

    // Finds the stack frame whose class and method name hash to the expected value
    // and stores its depth in cache[7].
    private static final void getContext() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            // The search starts at index 1, so the first frame is passed over.
            for (int frame = 1; frame < length; frame++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(stackTrace[frame].getClassName())
                            .append(stackTrace[frame].getMethodName());
                } catch (Exception e) {
                    // If a frame's names cannot be read, depth 4 is stored as a fallback and the
                    // search goes on.
                    cache[7] = 4;
                }
                if (builder.toString().hashCode() == -925607847) {
                    cache[7] = frame;
                    return;
                }
            }
        } catch (Exception e) {
            cache[7] = 3;
        }
    }

    /**
     * Applies the S-box to each byte of the word and keeps the bytes in place, lowest byte first.
     */
    private static final int subWord(byte[] sbox, int i) {
        int swi = sbox[14] << 16;
        try {
            return sbox[i & 0xff] & 0xff | (sbox[i >> 8 & 0xff] & 0xff) << 8
                    | (sbox[i >> 16 & 0xff] & 0xff) << 16 | sbox[i >> 24 & 0xff] << 24;
        } catch (Exception e) {
        }
        int j = i & 0x7f;
        try {
            return sbox[j] >> 8;
        } catch (Exception e) {
        }
        return swi;
    }

    private static final void getStatus25988() {
        int[] pow = new int[256];
        byte[] Si = new byte[256];
        int[] Te0 = new int[256];
        int[] Te1 = new int[256];
        int[] Te2 = new int[256];
        int[] Te3 = new int[256];
        int[] rcon = new int[30];

        int p = 1;
        for (int i = 0; i < 256; i++) {
            pow[i] = p;
            // Multiplies p by 3 in GF(2^8): the shift doubles it, 283 (0x11B) reduces it when bit
            // 7 was set, and the XOR adds the original; p runs 1, 3, 5, 15 and so on.
            p ^= p << 1 ^ (p >>> 7) * 283;
        }

        // Zero has no inverse, so its S-box entry is set directly.
        Si[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                // Because the generator has order 255, pow[255-i] is the inverse of pow[i];
                // copying it into bits 8 and up lets the shifts by 4 to 7 act as byte rotations in
                // the affine step.
                int q3 = pow[255 - i];
                int s1 = q3 | q3 << 8;
                Si[pow[i]] = (byte) (s1 ^ (s1 >> 4 ^ s1 >> 5 ^ s1 >> 6 ^ s1 >> 7) ^ 0x63);
            }

            for (int i = 0; i < 256; i++) {
                int s = Si[i] & 0xff;
                // q3 is 2·s in GF(2^8) and s^q3 is 3·s, so s2 packs the column bytes 2s, s, s, 3s
                // from low to high.
                int q3 = s << 1 ^ (s >>> 7) * 283;
                int s2 = (s << 8 ^ ((s ^ q3) << 24 ^ s << 16) ^ q3) & ~0;
                Te0[i] = s2;
                // A negative shift count means 32 minus that count, so Te1, Te2 and Te3 are Te0
                // rotated left by 8, 16 and 24 bits.
                Te1[i] = s2 << 8 | s2 >>> -8;
                Te2[i] = s2 << 16 | s2 >>> -16;
                Te3[i] = s2 >>> -24 | s2 << 24;
            }

            int rc = 1;
            for (int i = 0; i < 30; i++) {
                rcon[i] = rc;
                // The round constants double each step: 1, 2, 4 up to 128, then 128 overflows and
                // is reduced to 27.
                rc = (rc >>> 7) * 283 ^ rc << 1;
            }
        } catch (Exception e) {
            // tables stay partially filled
        }

        byte[] KEY = {
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
        };

        int[] USi = new int[44];
        try {
            int k = 0;
            int i = 0;
            while (k < 16) {
                // For i from 0 to 3 this gives i, for example i=2 gives (0+2)&3 = 2; each word
                // packs four key bytes, lowest byte first.
                int q3 = (i >> 2) * 4 + i & 3;
                USi[q3] = KEY[k] & 0xff | (KEY[k + 1] & 0xff) << 8
                        | (KEY[k + 2] & 0xff) << 16 | KEY[k + 3] << 24;
                k += 4;
                i++;
            }
        } catch (Exception e) {
            // continue with the expansion
        }

        try {
            for (int i = 4; i < 44; i++) {
                // The index expressions reduce to i-1, i and i-4. Every fourth word gets rotated,
                // substituted and XORed with rcon[i/4-1], so i=4 uses rcon[0]=1 and i=40 uses
                // rcon[9].
                int word = USi[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % 4 == 0) {
                    word = subWord(Si, rotateRight(word, 8)) ^ rcon[i / 4 - 1];
                }
                USi[(i >> 2) * 4 + (i & 3)] = word ^ USi[(i - 4 >> 2) * 4 + (i - 4 & 3)];
            }
        } catch (Exception e) {
            // stop expanding
        }

        int[] seed = {484964719, 704690929, 550508843, 1039083383};

        Object[] objArr = new Object[8];
        objArr[0] = Si;
        objArr[1] = Te0;
        objArr[2] = Te1;
        objArr[3] = Te2;
        objArr[4] = Te3;
        objArr[5] = USi;
        objArr[6] = seed;
        cache = objArr;
        getContext();
    }

    private static final int rotateRight(int paramInt1, int paramInt2) {
        int high = paramInt2 + paramInt1 >> 24;
        // Rotates paramInt1 right by paramInt2 bits.
        return paramInt1 >>> paramInt2 | paramInt1 << -paramInt2;
    }

    static final String toMap(String input) {
        if (cache == null) {
            getStatus25988();
        }

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The recorded depth picks the calling frame, so a different class or method name gives a
        // different starting state and a different keystream.
        int callerHash = (stackTrace[(int) cache[7]].getClassName()
                + stackTrace[(int) cache[7]].getMethodName()).hashCode();
        int[] seed = (int[]) cache[6];
        int x = callerHash ^ seed[0];
        int y = callerHash ^ seed[1];
        int z = callerHash ^ seed[2];
        int w = callerHash ^ seed[3];
        int[] USi = (int[]) cache[5];
        int[] Te0 = (int[]) cache[1];
        int[] Te1 = (int[]) cache[2];
        int[] Te2 = (int[]) cache[3];
        int[] Te3 = (int[]) cache[4];
        byte[] Si = (byte[]) cache[0];
        char[] inputChars = input.toCharArray();

        try {
            for (int i = 0; i < inputChars.length; i++) {
                // every 8 chars the counter state is run through one AES block
                if (i % 8 == 0) {
                    int s0 = x ^ USi[0];
                    int s1 = y ^ USi[1];
                    int s2 = z ^ USi[2];
                    int s3 = USi[3] ^ w;
                    int k;
                    // k moves 8 per pass because two rounds run in each pass, so it takes the
                    // values 4, 12, 20 and 28 and is 36 on exit.
                    for (k = 4; k < 36; k += 4) {
                        int t0 = Te0[s0 & 0xff] ^ Te1[s1 >> 8 & 0xff] ^ Te2[s2 >> 16 & 0xff] ^ Te3[s3 >>> 24]
                                ^ USi[k];
                        int t1 = Te0[s1 & 0xff] ^ Te1[s2 >> 8 & 0xff] ^ Te2[s3 >> 16 & 0xff] ^ Te3[s0 >>> 24]
                                ^ USi[k + 1];
                        int t2 = Te0[s2 & 0xff] ^ Te1[s3 >> 8 & 0xff] ^ Te2[s0 >> 16 & 0xff] ^ Te3[s1 >>> 24]
                                ^ USi[k + 2];
                        int t3 = Te0[s3 & 0xff] ^ Te1[s0 >> 8 & 0xff] ^ Te2[s1 >> 16 & 0xff] ^ Te3[s2 >>> 24]
                                ^ USi[k + 3];
                        k += 4;
                        s0 = Te0[t0 & 0xff] ^ Te1[t1 >> 8 & 0xff] ^ Te2[t2 >> 16 & 0xff] ^ Te3[t3 >>> 24]
                                ^ USi[k];
                        s1 = Te0[t1 & 0xff] ^ Te1[t2 >> 8 & 0xff] ^ Te2[t3 >> 16 & 0xff] ^ Te3[t0 >>> 24]
                                ^ USi[k + 1];
                        s2 = Te0[t2 & 0xff] ^ Te1[t3 >> 8 & 0xff] ^ Te2[t0 >> 16 & 0xff] ^ Te3[t1 >>> 24]
                                ^ USi[k + 2];
                        s3 = Te0[t3 & 0xff] ^ Te1[t0 >> 8 & 0xff] ^ Te2[t1 >> 16 & 0xff] ^ Te3[t2 >>> 24]
                                ^ USi[k + 3];
                    }
                    // Round key 36 finishes the ninth round; the last round below uses only S-box
                    // lookups and key words 40 to 43, which makes ten rounds over all 44 words.
                    int t0 = Te0[s0 & 0xff] ^ Te1[s1 >> 8 & 0xff] ^ Te2[s2 >> 16 & 0xff] ^ Te3[s3 >>> 24]
                            ^ USi[k];
                    int t1 = Te0[s1 & 0xff] ^ Te1[s2 >> 8 & 0xff] ^ Te2[s3 >> 16 & 0xff] ^ Te3[s0 >>> 24]
                            ^ USi[k + 1];
                    int t2 = Te0[s2 & 0xff] ^ Te1[s3 >> 8 & 0xff] ^ Te2[s0 >> 16 & 0xff] ^ Te3[s1 >>> 24]
                            ^ USi[k + 2];
                    int t3 = Te0[s3 & 0xff] ^ Te1[s0 >> 8 & 0xff] ^ Te2[s1 >> 16 & 0xff] ^ Te3[s2 >>> 24]
                            ^ USi[k + 3];
                    int offset = k + 4;
                    // The output replaces x to w, so the next block enciphers this block's output
                    // rather than a counter.
                    x = USi[offset] ^ (Si[t0 & 0xff] & 0xff ^ (Si[t1 >> 8 & 0xff] & 0xff) << 8
                            ^ (Si[t2 >> 16 & 0xff] & 0xff) << 16 ^ Si[t3 >>> 24] << 24);
                    y = USi[offset + 1] ^ (Si[t1 & 0xff] & 0xff ^ (Si[t2 >> 8 & 0xff] & 0xff) << 8
                            ^ (Si[t3 >> 16 & 0xff] & 0xff) << 16 ^ Si[t0 >>> 24] << 24);
                    z = USi[offset + 2] ^ (Si[t2 & 0xff] & 0xff ^ (Si[t3 >> 8 & 0xff] & 0xff) << 8
                            ^ (Si[t0 >> 16 & 0xff] & 0xff) << 16 ^ Si[t1 >>> 24] << 24);
                    w = USi[offset + 3] ^ (Si[t3 & 0xff] & 0xff ^ (Si[t0 >> 8 & 0xff] & 0xff) << 8
                            ^ (Si[t1 >> 16 & 0xff] & 0xff) << 16 ^ Si[t2 >>> 24] << 24);
                }

                // A block yields eight chars. Even positions take the high 16 bits through the
                // shift and char cast; odd positions take the low 16 bits through the compound
                // assignment's implicit cast. For example, i=9 uses the low half of x from the
                // second block.
                switch (i % 8) {
                    case 0:
                        inputChars[i] = (char) (x >> 16 ^ inputChars[i]);
                        break;
                    case 1:
                        inputChars[i] ^= x;
                        break;
                    case 2:
                        inputChars[i] = (char) (y >> 16 ^ inputChars[i]);
                        break;
                    case 3:
                        inputChars[i] ^= y;
                        break;
                    case 4:
                        inputChars[i] = (char) (z >> 16 ^ inputChars[i]);
                        break;
                    case 5:
                        inputChars[i] ^= z;
                        break;
                    case 6:
                        inputChars[i] = (char) (w >> 16 ^ inputChars[i]);
                        break;
                    case 7:
                        inputChars[i] ^= w;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // return what has been processed so far
        }
        // If an exception stopped the loop, the chars processed so far come back changed and the
        // rest come back unchanged.
        return new String(inputChars);
    }
}
