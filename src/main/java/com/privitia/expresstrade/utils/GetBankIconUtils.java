/*
 * Maps a bank code string to a mipmap icon resource id using its first four characters, with b0000
 * as the fallback.
 */
package com.privitia.expresstrade.utils;

import android.util.Log;

import com.privitia.expresstrade.R;

public class GetBankIconUtils {
    public static int getIconId(String bankId) {
        // Fallback for null input, for the prefix "0000" and for any prefix not listed below.
        int id = R.mipmap.b0000;
        if (bankId != null) {
            // Only the first four characters count: "01050001" becomes "0105" and yields b0105.
            // Input shorter than four characters makes substring throw
            // StringIndexOutOfBoundsException.
            bankId = bankId.substring(0, 4);
            Log.e("获取银行卡的标号", bankId);
            if (bankId != null && !bankId.equals("0000")) {
                // Fifteen prefixes are recognised; each maps to the mipmap named b plus the same
                // four digits, e.g. "6302" to b6302.
                if (bankId.equals("0100")) {
                    id = R.mipmap.b0100;
                } else if (bankId.equals("0102")) {
                    id = R.mipmap.b0102;
                } else if (bankId.equals("0103")) {
                    id = R.mipmap.b0103;
                } else if (bankId.equals("0104")) {
                    id = R.mipmap.b0104;
                } else if (bankId.equals("0105")) {
                    id = R.mipmap.b0105;
                } else if (bankId.equals("0301")) {
                    id = R.mipmap.b0301;
                } else if (bankId.equals("0305")) {
                    id = R.mipmap.b0305;
                } else if (bankId.equals("0306")) {
                    id = R.mipmap.b0306;
                } else if (bankId.equals("0308")) {
                    id = R.mipmap.b0308;
                } else if (bankId.equals("0310")) {
                    id = R.mipmap.b0310;
                } else if (bankId.equals("0401")) {
                    id = R.mipmap.b0401;
                } else if (bankId.equals("1400")) {
                    id = R.mipmap.b1400;
                } else if (bankId.equals("6302")) {
                    id = R.mipmap.b6302;
                } else if (bankId.equals("6303")) {
                    id = R.mipmap.b6303;
                } else if (bankId.equals("6304")) {
                    id = R.mipmap.b6304;
                }
            }
        }
        return id;
    }
}
