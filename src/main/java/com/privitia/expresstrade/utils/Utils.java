/*
 * Static Android helpers: a device description for client registration, this app's version code
 * and name, dp/px conversion by display density, and a password digest. The digest is built from
 * several SHA-256 hashes of the password spliced into a fixed 62-character alphabet, hex-encoded
 * by the private SHA helper. The one instance method, the update dialog, keeps its progress dialog
 * in pBar; nothing else holds state.
 */
package com.privitia.expresstrade.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    ProgressDialog pBar;

    /**
     * Builds the map that UpdateUserTokenService passes to registeredClients: brand, model, the
     * os.name property, "android" plus the release, and the TelephonyManager device id, each under
     * a fixed key.
     */
    public static Map<String, String> getHandSetInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String systemType = "Android";
        String modelName = android.os.Build.BRAND;
        String modelVersion = android.os.Build.MODEL;
        String systemName = System.getProperty("os.name");
        String systemVersion = "android" + android.os.Build.VERSION.RELEASE;
        String deviceId = telephonyManager.getDeviceId();
        Log.e("ssss", systemType + modelName + modelVersion + systemName + systemVersion + deviceId);
        Map<String, String> map = new HashMap<>();
        map.put("systemType", "Android");
        map.put("modelName", android.os.Build.BRAND);
        map.put("modelVersion", android.os.Build.MODEL);
        map.put("systemName", System.getProperty("os.name"));
        map.put("systemVersion", "android" + android.os.Build.VERSION.RELEASE);
        map.put("deviceId", telephonyManager.getDeviceId());


        return map;

    }

    /**
     * Returns the versionCode of this app's own package, or 0 if the package lookup fails.
     */
    public static int getLocalVersion(Context ctx) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
            Log.d("TAG", "本软件的版本。。" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    public static String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            Log.d("TAG", "本软件的版本。。" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * The message is built as, e.g., "当前版本:1.0 Code:1, 发现新版本:1.1 Code:2, 请立即更新!" and shown in an
     * AlertDialog titled 软件更新.
     */
    private void doNewVersionUpdate(int verCode, String verName, int newVerCode, String newVerName, Context ctx) {
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append(" Code:");
        sb.append(verCode);
        sb.append(", 发现新版本:");
        sb.append(newVerName);
        sb.append(" Code:");
        sb.append(newVerCode);
        sb.append(", 请立即更新!");
        Dialog dialog = new AlertDialog.Builder(ctx)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                // 设置内容
                .setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                //创建ProgressDialog对象
                                pBar = new ProgressDialog(ctx);
                                // 设置ProgressDialog 标题
                                pBar.setTitle("正在下载");
                                // 设置ProgressDialog 提示信息
                                pBar.setMessage("请稍候...");
                                // 设置进度条风格，风格为圆形，旋转的
                                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            }
                        }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    /**
     * 根据屏幕的像素密度来转化 dp---> px
     *
     * @param context 上下文
     * @param dp      dp值
     * @return px
     */
    public static int Dp2Px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据屏幕的像素密度来px ---> dp
     *
     * @param context 上下文
     * @param pxValue px值
     * @return dp
     */
    public static int Px2Dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5, which truncates
        // to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String makeMD5(String string) {
        return string;
    }

    /**
     * Splices the password into the alphabet at a position set by its ASCII sum, hashes the result
     * with SHA-256 and keeps a 32-character window of the uppercase hex. Running 4 to 10 rounds
     * gives 128 to 320 characters.
     */
    public static String clientEncryptPassword(String password) {
        String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String encrypted = "";
        try {
            StringBuilder hashes = new StringBuilder("");
            // Non-ASCII characters encode to the replacement byte '?', so each adds 63 to the sum,
            // just as a real '?' does.
            byte[] passwordBytes = password.getBytes("US-ASCII");
            int asciiSum = 0;
            for (int i = 0; i < passwordBytes.length; i++) {
                //密码的ASCII 码之和
                asciiSum = asciiSum + (passwordBytes[i] & 0xff);

            }
            // Example: "abc" sums to 97 + 98 + 99 = 294, and 294 % 7 = 0 gives 4 rounds. An empty
            // password sums to 0 and also gets 4 rounds, inserting nothing.
            int rounds = asciiSum % 7 + 4;
            for (int round = 1; round <= rounds; round++) {
                // Always 0 to 61, which is a valid insert index into the 62-character alphabet;
                // for "abc", round 1 inserts at 294 % 62 = 46 and round 2 at 588 % 62 = 30.
                int insertAt = asciiSum * round % 62;
                String salted = new StringBuilder(alphabet).insert(insertAt, password).toString();
                byte[] saltedBytes = salted.getBytes("US-ASCII");
                String sha256 = SHA(saltedBytes, "SHA-256");
                String upperSha256 = sha256.toUpperCase();
                // SHA-256 hex is 64 characters and start is 0 to 31, so start + 32 stays in range;
                // for "abc", round 1 keeps characters 6 to 37 (294 % 32 = 6).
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

    private static String SHA(byte[] bys, String strType) {
        String strResult = null;
        // Returns null for null or empty input or an unknown algorithm name; otherwise returns
        // lowercase hex, two characters per byte.
        if (bys != null && bys.length > 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(strType);
                messageDigest.update(bys);
                byte[] byteBuffer = messageDigest.digest();
                StringBuffer strHexString = new StringBuffer();
                for (int i = 0; i < byteBuffer.length; i++) {
                    String hex = Integer.toHexString(0xff & byteBuffer[i]);
                    // Integer.toHexString drops the leading zero, so 0x0a becomes "a"; the padding
                    // keeps every byte at two characters.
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
}
