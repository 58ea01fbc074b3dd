/*
 * Computes a hex string from a message digest. A public entry point hashes the input with
 * MessageDigest, then turns the first 16 bytes of the result into 32 lowercase hex characters. The
 * class holds no state beyond a fixed digit table.
 */
package app.payment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HexDigestUtil
{
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * A missing algorithm is rethrown as IllegalStateException, so callers never have to handle
     * the checked NoSuchAlgorithmException.
     */
    private static MessageDigest getDigest(String algorithm)
    {
        try
        {
            return MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("Could not find MessageDigest with algorithm \"" + algorithm + "\"", e);
        }
    }

    public static String hexDigest(byte[] bytes)
    {
        return digestHex("", bytes);
    }

    /**
     * Each byte fills two slots, high nibble first, so the loop steps i by 2 and reads byte i/2,
     * covering bytes 0 to 15.
     */
    private static char[] toHexChars(byte[] bytes)
    {
        char[] chars = new char[32];
        for (int i = 0; i < chars.length; i = i + 2)
        {
            byte b = bytes[i / 2];
            // The mask is needed because b is sign-extended before the shift. For b = -1 (0xff), b
            // >>> 4 gives 0x0fffffff, and & 0xf leaves 15, which is 'f'.
            chars[i] = hexDigits[(b >>> 0x4) & 0xf];
            chars[i + 1] = hexDigits[b & 0xf];
        }
        return chars;
    }

    private static char[] digestToHexChars(String algorithm, byte[] bytes)
    {
        return toHexChars(digest(algorithm, bytes));
    }

    private static byte[] digest(String algorithm, byte[] bytes)
    {
        MessageDigest messageDigest = getDigest(algorithm);
        return messageDigest.digest(bytes);
    }

    private static String digestHex(String algorithm, byte[] bytes)
    {
        char[] chars = digestToHexChars(algorithm, bytes);
        return new String(chars);
    }
}
