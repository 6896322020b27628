/*
 * Decrypts a Base64 ciphertext whose Base64 IV follows a delimiter, using a key first fitted to 16
 * characters. Any failure, including a null argument, prints the stack trace and returns null.
 */
package com.elrilin.screenongreetersoundboard;

import android.util.Base64;

import app.text.ObfuscatedStrings;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String decrypt(String key, String encrypted) {
        String KEY_ALGORITHM = ObfuscatedStrings.decodeString(-7641203548036109723L);
        String TRANSFORMATION = ObfuscatedStrings.decodeString(-7641203565215978907L);
        String DELIMITER = ObfuscatedStrings.decodeString(-7641203539446175131L);


        try {
            // The key is padded or cut to exactly 16 characters
            if (key.length() < 16) {
                // Appends the decoded pad string once per missing character, so a 10-character key
                // gets six appends.
                int numPad = 16 - key.length();
                for (int i = 0; i < numPad; i++) {
                    key += ObfuscatedStrings.decodeString(-7641203530856240539L);
                }
            } else if (key.length() > 16) {
                key = key.substring(0, 16);
            }

            // Text without the delimiter gives one part, so parts[1] throws and the method returns
            // null.
            String[] parts = encrypted.split(DELIMITER);
            IvParameterSpec iv = new IvParameterSpec(Base64.decode(parts[1], Base64.DEFAULT)); //Make an IV array out of the second part.
            // ISO-8859-1 turns each char into a single byte.
            SecretKeySpec keyS = new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyS, iv);
            byte[] decrypted = cipher.doFinal(Base64.decode(parts[0], Base64.DEFAULT));

            // The bytes are read with the platform default charset.
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
