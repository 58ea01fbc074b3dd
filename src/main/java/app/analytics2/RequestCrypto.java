/*
 * Wraps CipherUtils with the class's fixed key and IV for config requests and answers, and signs
 * text with a SHA-256 hex digest. encrypt turns crypto failures into IllegalStateException, while
 * decrypt throws the checked exception so callers can treat an undecodable answer as an ordinary
 * failure.
 */
package app.analytics2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * The config server's protocol: request and answer bodies are AES-encrypted ({@link CipherUtils}),
 * requests are signed with the SHA-256 of their text. The key is hidden in this code base: it stays blank.
 */
public class RequestCrypto {
    private static final String KEY = "";
    private static final String IV = "0000000000000000";

    public static String encrypt(String text) {
        try {
            return CipherUtils.encrypt(text, KEY, IV);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String cipherText) throws GeneralSecurityException {
        return CipherUtils.decrypt(cipherText, KEY, IV);
    }

    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each byte as two lowercase hex digits and a negative byte as its
                // unsigned value (-1 gives "ff"), so the signature is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
