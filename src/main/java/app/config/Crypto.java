package app.config;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the 16-character session key; the IV is AppConfig.cipherKeyA +
 * AppConfig.cipherKeyB. Cipher text travels as lowercase hex.
 */
public class Crypto {
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    public Crypto(String key) {
        // The key's UTF-8 bytes must number 16, 24 or 32, or init throws. Sixteen characters give
        // AES-128 only when all of them are ASCII.
        keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        // The IV is fixed, so the same text under the same key always gives the same hex.
        ivSpec = new IvParameterSpec((AppConfig.cipherKeyA + AppConfig.cipherKeyB).getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(String text) throws Exception {
        // A new Cipher is made on every call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Takes the hex text made by encode(encrypt(...)) and returns the plain bytes.
     */
    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Two hex digits make one byte, so "0aff" gives {0x0a, (byte) 0xff}. A trailing odd digit
        // is dropped, and a non-hex digit throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return cipher.doFinal(data);
    }

    public static String encode(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // The mask stops a negative byte from sign-extending, so (byte) -1 prints as "ff" and
            // not as a longer string.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
