/*
 * Encrypts bytes with AES under a 128-bit key derived as the MD5 of the key string and returns
 * Base64 text without line breaks; 20 input bytes pad to 32 cipher bytes and 44 Base64 characters.
 */
package com.jalnorix.mengju.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 商城订单数据加密：AES/ECB/PKCS5Padding，密钥为密钥串 UTF-8 字节的 MD5（16 字节），
 * 结果为不换行的 Base64。
 */
public class AESCoder {

    public static String encrypt(byte[] data, String key) throws Exception {
        byte[] rawKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, "AES"));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
