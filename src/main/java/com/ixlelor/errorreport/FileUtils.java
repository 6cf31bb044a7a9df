/*
 * Static helpers for the error reporter: whole-file text reads and writes, stream draining, and
 * device, time and thread facts used when building error records. readFile returns null and
 * writeFile silently stops on any error, and both close their streams in finally.
 */
package com.ixlelor.errorreport;

import android.os.Looper;

import com.ixlelor.tools.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 常用文件工具类
 */
public class FileUtils {
    public static String getPlatformId() {
        // Constant platform code sent as mobile_platform in each error record.
        return "2";
    }

    public static String readFile(File file) {
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            char tempchars[];
            // Reads in 1024-character chunks with the platform default charset and returns the
            // collected text whole.
            int charread = 1024;
            tempchars = new char[charread];
            inputStreamReader = new InputStreamReader(bufferedInputStream);
            StringBuilder builder = new StringBuilder();
            int len;
            while ((len = inputStreamReader.read(tempchars)) != -1) {
                builder.append(new String(tempchars, 0, len));
                tempchars = new char[charread];
            }
            return builder.toString();
        } catch (Throwable e) {
            // Any failure, including a missing file, gives null.
            return null;
        } finally {
            StreamUtils.closeAll(inputStreamReader, bufferedInputStream, fileInputStream);
        }
    }

    public static void writeFile(File file, String processData) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Opening without append truncates the file, so the data replaces any existing
            // content.
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // Encoded with the platform default charset.
            byte[] data = processData.getBytes();
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();
        } catch (Throwable e) {
        } finally {
            StreamUtils.closeAll(bufferedOutputStream, fileOutputStream);
        }
    }

    /**
     * Reads until end of stream and returns every byte; the input stream is left open for the
     * caller.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        return outSteam.toByteArray();
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static long currentTimeSeconds() {
        // Integer division truncates, e.g. 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
