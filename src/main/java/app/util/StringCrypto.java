/*
 * Encrypts and decrypts strings with AesCipher, packing a random 16-byte IV in front of the
 * ciphertext and encoding the whole as URL-safe Base64 without line breaks. Both methods return
 * null instead of throwing when anything inside fails.
 */
package app.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class StringCrypto {
    public static String encryptString(String plain, String key) {
        String cipher = null;
        byte[] randBytes = new byte[16];
        ByteArrayOutputStream bas = null;
        try {
            // random bytes
            SecureRandom random = new SecureRandom();
            random.nextBytes(randBytes);

            // AES encrypt
            byte[] cipherBytes = AesCipher.encrypt(plain.trim().getBytes(), key.getBytes(), randBytes);

            // IV followed by the cipher text
            bas = new ByteArrayOutputStream();
            bas.write(randBytes, 0, randBytes.length);
            bas.write(cipherBytes, 0, cipherBytes.length);

            // base64 encoding
            cipher = Base64.encodeToString(bas.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);

            // release resources
            bas.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (bas != null) {
                try {
                    bas.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cipher;
    }

    public static String decryptString(String cipher, String key) {
        String plain = null;
        ByteArrayInputStream bais = null;
        try {
            byte[] decoded = Base64.decode(cipher, Base64.URL_SAFE | Base64.NO_WRAP);
            bais = new ByteArrayInputStream(decoded);
            byte[] ivBytes = new byte[16];
            // Input shorter than 16 bytes makes this length negative, which throws and leads to a
            // null result.
            byte[] cipherBytes = new byte[decoded.length - ivBytes.length];
            bais.read(ivBytes, 0, ivBytes.length);
            bais.read(cipherBytes, 0, cipherBytes.length);
            plain = new String(AesCipher.decrypt(cipherBytes, key.getBytes(), ivBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return plain;
    }

}
