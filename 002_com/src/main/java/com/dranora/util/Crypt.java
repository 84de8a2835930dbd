/*
 * Turns strings into hexadecimal text and back by XOR-ing their bytes with pseudo-random streams
 * from SHA1PRNG generators seeded with the given keys. With one key a single stream is applied;
 * with two, the first stream is applied, then the second, then the first again. Because XOR undoes
 * itself, decryptString reverses encryptString only on generators that have drawn the same number
 * of bytes beforehand, such as a fresh instance built with the same keys.
 */
package com.dranora.util;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

public class Crypt {    // Cryptographer
    private SecureRandom mRandomGenerator;
    private SecureRandom mRandomGenerator2;
    private boolean mUseTripleDES = true;
    public boolean mNoSuchAlgorithmException = false;

    static {
        // Maps the SHA1PRNG name in the SUN provider to its SecureRandom class, so the getInstance
        // calls below can find it.
        Provider provider = Security.getProvider("SUN");
        provider.put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
    }

    public Crypt(byte[] key) {
        this(key, key);
        // Set after the two-key constructor, so cryptBytes applies only the first stream; the
        // second generator is seeded but not drawn from.
        mUseTripleDES = false;
    }

    public Crypt(byte[] key, byte[] key2) {
        try {
            mRandomGenerator = SecureRandom.getInstance("SHA1PRNG", "SUN");
            mRandomGenerator2 = SecureRandom.getInstance("SHA1PRNG", "SUN");
            // Seeding before any bytes are drawn makes each stream depend on its key alone, which
            // lets another instance reproduce it.
            mRandomGenerator.setSeed(key);
            mRandomGenerator2.setSeed(key2);
        } catch (NoSuchProviderException ex) {
            // A missing provider is only printed; unlike a missing algorithm below, it does not
            // set mNoSuchAlgorithmException.
            DebugUtils.println(ex.toString());
        } catch (NoSuchAlgorithmException ex) {
            DebugUtils.println(ex.toString());
            mNoSuchAlgorithmException = true;
        }
    }

    public String encryptString(String src) {
        if (src == null) {
            return null;
        }

        // Uses the platform default charset, so both directions must run under the same charset
        // for the text to round-trip.
        byte[] dataBytes = src.getBytes();
        cryptBytes(dataBytes);

        //Now map each byte to a number.
        int hexCount = dataBytes.length * 2;
        char[] hex = new char[hexCount];

        for (int hexN = 0; hexN < hexCount; hexN++) {
            int byteN = hexN / 2;
            int nibble;
            // Even positions take the high nibble and odd positions the low one, so byte 0x3C
            // gives '3' then 'C'; the mask below clears the sign bits that >> copies in from
            // negative bytes, so byte -1 gives 'F', 'F'.
            if (hexN % 2 == 0) {
                nibble = dataBytes[byteN] >> 4;
            } else {
                nibble = dataBytes[byteN];
            }

            switch (nibble & 0x0F) {
                case 0:
                    hex[hexN] = '0';
                    break;
                case 1:
                    hex[hexN] = '1';
                    break;
                case 2:
                    hex[hexN] = '2';
                    break;
                case 3:
                    hex[hexN] = '3';
                    break;
                case 4:
                    hex[hexN] = '4';
                    break;
                case 5:
                    hex[hexN] = '5';
                    break;
                case 6:
                    hex[hexN] = '6';
                    break;
                case 7:
                    hex[hexN] = '7';
                    break;
                case 8:
                    hex[hexN] = '8';
                    break;
                case 9:
                    hex[hexN] = '9';
                    break;
                case 10:
                    hex[hexN] = 'A';
                    break;
                case 11:
                    hex[hexN] = 'B';
                    break;
                case 12:
                    hex[hexN] = 'C';
                    break;
                case 13:
                    hex[hexN] = 'D';
                    break;
                case 14:
                    hex[hexN] = 'E';
                    break;
                case 15:
                    hex[hexN] = 'F';
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        return new String(hex);
    }

    public String decryptString(String src) {
        if (src == null) {
            return null;
        }

        int hexCount = src.length();
        // Rounds up, so an odd count of digits still fits; the last byte then holds only a high
        // nibble.
        int bytes = (hexCount + 1) / 2;
        byte[] cryptBytes = new byte[bytes];
        int nibbleN = 0;

        for (int hexN = 0; hexN < hexCount; hexN++) {
            int nibble;
            switch (src.charAt(hexN)) {
                case '0':
                    nibble = 0;
                    break;
                case '1':
                    nibble = 1;
                    break;
                case '2':
                    nibble = 2;
                    break;
                case '3':
                    nibble = 3;
                    break;
                case '4':
                    nibble = 4;
                    break;
                case '5':
                    nibble = 5;
                    break;
                case '6':
                    nibble = 6;
                    break;
                case '7':
                    nibble = 7;
                    break;
                case '8':
                    nibble = 8;
                    break;
                case '9':
                    nibble = 9;
                    break;
                case 'a':
                case 'A':
                    nibble = 10;
                    break;
                case 'b':
                case 'B':
                    nibble = 11;
                    break;
                case 'c':
                case 'C':
                    nibble = 12;
                    break;
                case 'd':
                case 'D':
                    nibble = 13;
                    break;
                case 'e':
                case 'E':
                    nibble = 14;
                    break;
                case 'f':
                case 'F':
                    nibble = 15;
                    break;
                default:
                    // Any other character is skipped without advancing nibbleN, so separators
                    // between digits are tolerated.
                    nibble = -1;
            }

            if (nibble >= 0) {
                // The first digit of each pair sets the byte to nibble*16 and the second adds to
                // it: for "3C" this gives 48, then 48+12 = 60 = 0x3C. With a high nibble of 8 or
                // more the cast gives a negative byte, but adding the low nibble still sets the
                // right bits, e.g. "CC" gives -64 + 12 = -52 = 0xCC.
                if (nibbleN % 2 == 0) {
                    cryptBytes[nibbleN / 2] = (byte) (nibble * 16);
                } else {
                    cryptBytes[nibbleN / 2] += (byte) nibble;
                }
                nibbleN++;
            }
        }

        cryptBytes(cryptBytes);

        return new String(cryptBytes);
    }

    /**
     * Works in place on the caller's array; encode and decode alter and return that same array, so
     * reassigning src has no effect outside this method.
     */
    public void cryptBytes(byte[] src) {
        if (src != null) {
            if (mUseTripleDES) {
                src = encode(decode(encode(src)));
            } else {
                src = encode(src);
            }
        }
    }

    private byte[] encode(byte[] src) {
        byte[] cryptBytes = new byte[src.length];
        // Each call draws src.length new bytes and advances the generator, so the next call
        // continues the stream rather than restarting it.
        mRandomGenerator.nextBytes(cryptBytes);

        for (int i = 0; i < src.length; i++) {
            src[i] ^= cryptBytes[i];
        }

        return src;
    }

    private byte[] decode(byte[] src) {
        byte[] cryptBytes = new byte[src.length];
        mRandomGenerator2.nextBytes(cryptBytes);

        for (int i = 0; i < src.length; i++) {
            src[i] ^= cryptBytes[i];
        }

        return src;
    }

}
