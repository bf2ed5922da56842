/*
 * Encrypts and decrypts text with DES, writing the cipher bytes as lowercase hex so they can be
 * kept as strings, and computes MD5 digests in the same hex form. The constructor builds the one
 * key that every encrypt and decrypt on the instance uses. Each call makes its own Cipher, so
 * calls share no cipher state. Failures are logged and returned as null rather than thrown, except
 * that getMD5 throws when MD5 is not available.
 */
package com.weldarix.tymarket.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of stored values (text in, hex text out, and back) with the key given to the
 * constructor, plus the MD5 digest used for cache file names.
 */
public class DES {
    private static final String TAG = "DES";

    private SecretKey mKey;

    /** Only the first 8 bytes of the key are used; a shorter key is padded with zeros. */
    public DES(String key) {
        // The new array starts as zeros, which is what fills out a key shorter than 8 bytes;
        // DESKeySpec reads exactly the first 8.
        byte[] keyBytes = new byte[8];
        try {
            byte[] src = key.getBytes("UTF-8");
            System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
            mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        } catch (Exception e) {
            // If the key cannot be built, mKey stays null, and every later encrypt or decrypt
            // fails in init and returns null.
            LogUtil.e(TAG, "DES key, e = " + e);
        }
    }

    /** Returns null for null input or when encryption fails. */
    public String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            // PKCS5 padding always adds 1 to 8 bytes, so the output is a whole number of 8-byte
            // blocks: a 5-byte text gives 8 cipher bytes, or 16 hex digits, and an 8-byte text
            // gives 32 digits.
            return toHex(cipher.doFinal(plainText.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.e(TAG, "encrypt, e = " + e);
            return null;
        }
    }

    /** Returns null for null input or text that is not a value encrypted with this key. */
    public String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            // Text that is not hex, or is not cipher text under this key, makes parsing or doFinal
            // throw, and the catch turns that into null.
            return new String(cipher.doFinal(fromHex(cipherText)), "UTF-8");
        } catch (Exception e) {
            LogUtil.e(TAG, "decrypt, e = " + e);
            return null;
        }
    }

    /** 32 lowercase hex digits of the MD5 of the text's UTF-8 bytes. */
    public static String getMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try {
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            return toHex(digest.digest(text.getBytes()));
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte gives two digits, high nibble first; masking with 0xf drops the sign bits
            // the shift carries in, so the byte 0xA5 (-91) becomes "a5".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Two digits make one byte; parseInt gives 0 to 255, and the cast stores values above
            // 127 as negative bytes, which undoes toHex.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
