/*
 * Static, stateless helpers: HALF_UP rounding of numeric strings, wrapping a BitMapUtil-compressed
 * bitmap as a Drawable, an 11-digit mobile number check and a truncating string-to-int parse. It
 * also holds a password digest whose code is identical to Utils.clientEncryptPassword, so both
 * give the same output for the same input.
 */
package com.privitia.expresstrade.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 非继承类，为其他类的应用类   一些能用到的简单的方法写在这里
 */
public class YUtils {
    /**
     * 截取String 类型的数字   ，返回的是String类型    按给定精度四舍五入
     *
     * @param str
     * @param length（截取的精度）
     * @return 截取后的字符串，str 为 null 或精度为 0 时返回空字符串
     */
    public static String amputatedString(String str, int length) {
        if (str != null && length != 0) {
            BigDecimal bi = new BigDecimal(str);
            // BigDecimal keeps the decimal text exact, so "2.675" with length 2 gives "2.68" and
            // "3.14159" gives "3.14"; non-numeric text throws NumberFormatException.
            bi = bi.setScale(length, BigDecimal.ROUND_HALF_UP);
            return bi.toString();
        }
        return "";
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap, int factor) {
        // factor is passed straight to BitMapUtil.compressionBitmap, and the Drawable wraps
        // whatever bitmap that call returns.
        return new BitmapDrawable(BitMapUtil.compressionBitmap(bitmap, factor));
    }

    public static boolean isMobileNum(String mobiles) {
        // Matches eleven digits starting with 13, 14, 15, 17, 18 or 19; after 15 the next digit
        // may be anything but 4, so "13812345678" matches and "15412345678" does not.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        System.out.println(m.matches() + "---");
        return m.matches();
    }

    //客户端密码加密（SHA-256）
    public static String clientEncryptPassword(String password) {
        String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String encrypted = "";
        try {
            StringBuilder hashes = new StringBuilder("");
            byte[] passwordBytes = password.getBytes("US-ASCII");
            int asciiSum = 0;
            for (int i = 0; i < passwordBytes.length; i++) {
                //密码的ASCII 码之和
                asciiSum = asciiSum + (passwordBytes[i] & 0xff);

            }
            // Same derivation as in Utils: "abc" gives 4 rounds and a 128-character result.
            int rounds = asciiSum % 7 + 4;
            for (int round = 1; round <= rounds; round++) {
                int insertAt = asciiSum * round % 62;
                String salted = new StringBuilder(alphabet).insert(insertAt, password).toString();
                byte[] saltedBytes = salted.getBytes("US-ASCII");
                String sha256 = SHA(saltedBytes, "SHA-256");
                String upperSha256 = sha256.toUpperCase();
                int start = asciiSum * round % 32;
                String part = upperSha256.substring(start, start + 32);
                hashes.append(part);
            }
            encrypted = hashes.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Same contract as Utils.SHA: null for null or empty input or an unknown algorithm, otherwise
     * lowercase hex.
     */
    private static String SHA(byte[] bys, String strType) {
        String strResult = null;
        if (bys != null && bys.length > 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(strType);
                messageDigest.update(bys);
                byte[] byteBuffer = messageDigest.digest();
                StringBuffer strHexString = new StringBuffer();
                for (int i = 0; i < byteBuffer.length; i++) {
                    String hex = Integer.toHexString(0xff & byteBuffer[i]);
                    if (hex.length() == 1) {
                        strHexString.append('0');
                    }
                    strHexString.append(hex);
                }
                strResult = strHexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }
    public static int String2Int(String data){
        // Parses the text as a double and truncates toward zero, so "3.9" gives 3 and "-2.5" gives
        // -2. Values outside the int range clamp to Integer.MIN_VALUE or MAX_VALUE, and "NaN"
        // gives 0.
        return (int) Double.parseDouble(data);
    }

}
