/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, and carries the cipher
 * bytes as URL-safe Base64 without padding or line breaks. Both directions build their cipher
 * through the same helper, so a text decrypts only with the same key and IV strings.
 */
package app.analytics2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of text, carried as URL-safe Base64. Key and IV are taken as 16 bytes (cut or padded with zero bytes).
 */
public class CipherUtils {

    public static String encrypt(String plainText, String key, String iv) throws GeneralSecurityException {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String decrypt(String cipherText, String key, String iv) throws GeneralSecurityException {
        // trim drops stray whitespace, and Base64.decode accepts the padding that encrypt leaves
        // out.
        byte[] data = Base64.decode(cipherText.trim(), Base64.URL_SAFE);
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
        return cipher;
    }

    private static byte[] bytes16(String text) {
        // Example: a 20-byte key keeps its first 16 bytes, and a 5-byte key gets 11 zero bytes
        // added; both give a 16-byte AES key.
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }
}
