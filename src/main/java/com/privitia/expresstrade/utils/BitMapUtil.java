package com.privitia.expresstrade.utils;

import android.graphics.Bitmap;

/**
 * Shrinks bitmaps before they are shown as view backgrounds.
 */
public class BitMapUtil {

    /**
     * 按倍数缩小图片，宽高最小为1像素
     *
     * @param bitmap 原图，为 null 时返回 null
     * @param factor 缩小的倍数
     */
    public static Bitmap compressionBitmap(Bitmap bitmap, int factor) {
        if (bitmap == null || factor <= 1) {
            return bitmap;
        }
        int width = Math.max(1, bitmap.getWidth() / factor);
        int height = Math.max(1, bitmap.getHeight() / factor);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
