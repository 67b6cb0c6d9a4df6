/*
 * Decrypts a string of the form ciphertext:iv, both parts Base64, with AES in CBC mode and PKCS5
 * padding. The UTF-8 bytes of the secret are used directly as the key, and any failure is printed
 * and yields null.
 */
package org.dordevex.dark;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    private static String TRANSFORMATION ="AES/CBC/PKCS5PADDING";

    public static String decrypt(String secret, String encrypted) {
        byte[] decrytpedBytes = null;
        try {
            // Part 0 is the ciphertext and part 1 the IV. Input without a colon, or a secret that
            // is not a valid AES key length, throws here and lands in the catch, so null is
            // returned.
            String [] split = encrypted.split(":");
            IvParameterSpec iv = new IvParameterSpec(Base64.decode(split[1], Base64.DEFAULT));
            SecretKeySpec key = new SecretKeySpec(secret.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key,iv);

            decrytpedBytes = cipher.doFinal(Base64.decode(split[0], Base64.DEFAULT));
            return new String(decrytpedBytes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return null;
    }
}
