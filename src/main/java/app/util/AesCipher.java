/*
 * Encrypts and decrypts byte arrays with AES in CBC mode using PKCS5 padding. Both methods need a
 * 16-byte key and quietly return null for a null key or any other length instead of throwing; all
 * other faults, such as a bad IV, are thrown to the caller.
 */
package app.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static byte[] encrypt(byte[] data, byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result = null;
        // A 16-byte key selects AES-128; the IV must also be 16 bytes or init throws
        // InvalidAlgorithmParameterException.
        if (keyBytes != null && keyBytes.length == 16) {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
            // Padding always adds at least one byte, so a 20-byte input gives 32 bytes and a
            // 16-byte input also gives 32.
            result = cipher.doFinal(data);
        }
        return result;
    }

    public static byte[] decrypt(byte[] data, byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] result = null;
        // Same key rule as encrypt: a null key or any length other than 16 returns null.
        if (keyBytes != null && keyBytes.length == 16) {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
            // A wrong key or IV usually shows up here as BadPaddingException; input that is not a
            // multiple of 16 bytes throws IllegalBlockSizeException.
            result = cipher.doFinal(data);
        }
        return result;
    }
}
