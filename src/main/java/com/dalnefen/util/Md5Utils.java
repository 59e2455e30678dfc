/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters. Null or
 * empty input returns null, and so does a platform that lacks MD5.
 */
package com.dalnefen.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String str) {
        String hex = null;
        if (!TextUtils.isEmpty(str)) {
            // 此 MessageDigest 类为应用程序提供信息摘要算法的功能
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the same text hashes alike only
                // where that charset matches.
                md5.update(str.getBytes());
                byte[] m = md5.digest();// 计算摘要
                // 转为16进制字符串
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < m.length; i++) {
                    // Bytes are signed. -1 becomes 255 and prints "ff", and 10 is padded to "0a",
                    // so every byte gives exactly two characters.
                    int a = m[i];
                    if (a < 0)
                        a += 256;
                    if (a < 16)
                        sb.append("0");
                    sb.append(Integer.toHexString(a));
                }
                hex = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return hex;
    }
}
