/*
 * Static helpers with no shared state: reading the app's version name, signing a string with
 * HMAC-SHA256 into lowercase hex, hiding the soft keyboard, and reading JSON fields with fallback
 * defaults instead of exceptions. translateCode turns an input string into a digit string by
 * picking fixed positions and substituting each digit through mapDigit's table.
 */
package com.qualeza.sindex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Any version name gets a "V" prefix. If the app's own package cannot be found, the error is
     * printed and "V0.0" is returned.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            return "V" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "V0.0";
    }

    public static String hmacSha256(String data) {
        String app_secret = "YOUR_HMAC_SECRET";
        String result = "";
        try {
            // Both the key and the data are turned into bytes with the platform default charset.
            // If setting up the MAC fails, result stays empty and the empty string is returned.
            SecretKey secretKey = new SecretKeySpec(app_secret.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] bytes_sha256 = mac.doFinal(data.getBytes());
            result = toHexString(bytes_sha256);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff"; a one-digit result
            // such as "a" for 10 is padded to "0a", keeping two characters per byte.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    //隐藏键盘
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A missing key, a value that cannot be read as a boolean and a null json all yield false, so
     * a stored false and an absent field look alike.
     */
    public static boolean getBooleanSafe(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getIntSafe(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    //取指定位置的字符，逐位替换后拼接
    public static String translateCode(String input) {
        String result = "";
        // Input must have at least 11 characters or charAt throws. For example, "12345678901"
        // picks 1,3,4,6,8,0,1 and yields "4302784", while a picked non-digit adds nothing and
        // shortens the result.
        int[] arr = {0, 2, 3, 5, 7, 9, 10};
        for (int i : arr) {
            result += mapDigit(String.valueOf(input.charAt(i)));
        }
        return result;
    }

    //数字替换表，非数字返回空串
    public static String mapDigit(String digit) {
        // Each digit maps to a different digit. Anything else, including multi-character strings,
        // maps to the empty string.
        switch (digit) {
            case "0":
                return "8";
            case "1":
                return "4";
            case "2":
                return "9";
            case "3":
                return "3";
            case "4":
                return "0";
            case "5":
                return "1";
            case "6":
                return "2";
            case "7":
                return "6";
            case "8":
                return "7";
            case "9":
                return "5";
            default:
                return "";
        }
    }


    public static JSONObject getJsonObjectSafe(JSONObject json, String key) {
        try {
            return json.getJSONObject(key);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getStringSafe(JSONObject json, String key) {
        try {
            String value = "";
            // A missing key or a value whose string form is "null", as for a JSON null, both give
            // the empty string.
            if (!"null".equals(json.getString(key))) {
                value = json.getString(key);
            }
            return value;
        } catch (Exception e) {
            return "";
        }
    }


}
