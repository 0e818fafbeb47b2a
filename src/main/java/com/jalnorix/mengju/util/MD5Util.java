/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * digits; the other two methods return exactly the same value.
 */
package com.jalnorix.mengju.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：UTF-8 字节的 MD5，32 位小写十六进制。
 * 密码（登录、注册、改密）、推送 token 签名和反馈签名都用同一种摘要，服务端按同样方式校验。
 */
public class MD5Util {

    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte yields two digits, masked to 0–15 so sign extension drops out and a
                // leading zero is kept: byte 0x0A gives "0a", byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked because every Java platform must
            // support MD5 and UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 签名串（如 token + ts）的摘要 */
    public static String getSignMD5Str(String str) {
        return getMD5Str(str);
    }

    public static String md5(String str) {
        return getMD5Str(str);
    }
}
