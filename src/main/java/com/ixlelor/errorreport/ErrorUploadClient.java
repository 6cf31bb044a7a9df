/*
 * Posts a batch of cached error strings as one JSON request and reports the outcome through
 * UploadCallback on the calling thread. upload wraps the list as {"error_message": [...]}, opens a
 * connection configured by ConnectionConfigurator, writes the body, and on a 2xx status reads the
 * possibly gzip-compressed reply and checks its result code. The connection and batch size are
 * kept in fields between these steps, so calls on one instance must not overlap. A non-empty call
 * reports through onSuccess or onFailure, passing the isSaveImmediately flag back unchanged.
 */
package com.ixlelor.errorreport;

import android.text.TextUtils;

import com.ixlelor.net.ConnectionConfigurator;
import com.ixlelor.net.core.ServerUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误日志上传服务（普通 Java 类）：HttpURLConnection 同步上传，结果通过 UploadCallback 回调。
 */
public class ErrorUploadClient {

    private static final String GZIP_ENCODING = "gzip";

    interface UploadCallback {
        void onSuccess(int uploadSize, boolean isSaveImmediately);
        void onFailure(boolean isSaveImmediately);
    }

    private UploadCallback callback;
    protected HttpURLConnection con;
    private int uploadSize = 0;
    private int responseCode;

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public ErrorUploadClient() {
    }

    public void upload(List<String> cachedList, int uploadSize, boolean isSaveImmediately) {
        // A null or empty list returns without any callback.
        if (cachedList == null || cachedList.size() == 0) return;
        this.uploadSize = uploadSize;

        JSONObject json = new JSONObject();
        try {
            // Relies on each entry being JSON text: the list's toString, e.g. [{"a":1}, {"b":2}],
            // is parsed back as a JSON array; a parse error reports failure.
            JSONArray uploadArray = new JSONArray(cachedList.toString());
            json.put("error_message", uploadArray);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(isSaveImmediately);
            return;
        }

        try {
            URL url = new URL(ServerUrls.getServerUrl(1));
            con = (HttpURLConnection) url.openConnection();

            ConnectionConfigurator.getInstance().configure(con);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/json;charset=" + "utf-8");
            con.setRequestProperty("User-Agent", ServerUrls.getUserAgent());
            con.setRequestMethod("POST");

            byte[] requestBody = json.toString().getBytes();
            writeBody(requestBody);
            con.connect();
            responseCode = con.getResponseCode();

            // Success needs a 2xx status and a body whose "result" is 0. An empty body or any
            // other result is a failure.
            if (isSuccessResponse()) {
                String result = readResponse();
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        handleResponse(object, isSaveImmediately);
                    } else {
                        notifyFailure(isSaveImmediately);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailure(isSaveImmediately);
                }
            } else {
                notifyFailure(isSaveImmediately);
            }
        } catch (Throwable throwable) {
            // Covers URL, connection and write errors as well as those thrown while reading the
            // reply.
            notifyFailure(isSaveImmediately);
            throwable.printStackTrace();
        }
    }

    private String readResponse() throws IOException {
        InputStream inputStream = con.getInputStream();
        // Only an exact "gzip" Content-Encoding is decompressed.
        if (GZIP_ENCODING.equals(con.getContentEncoding())) {
            inputStream = new GZIPInputStream(inputStream);
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines are joined without newline characters, which the JSON parse does not need.
            builder.append(line);
        }
        String result = builder.toString();
        reader.close();
        inputStream.close();
        // Drops a leading byte order mark so the JSON parser accepts the text.
        return result.startsWith("\ufeff") ? result.substring(1) : result;
    }

    private void handleResponse(JSONObject object, boolean isSaveImmediately) {
        releaseConnection();
        try {
            // optInt yields 0 when "result" is missing or not numeric, so a reply of {} also
            // counts as success.
            int resultCode = object.optInt("result");
            if (resultCode == 0 && callback != null) {
                callback.onSuccess(uploadSize, isSaveImmediately);
            } else if (callback != null) {
                callback.onFailure(isSaveImmediately);
            }
        } catch (Exception httpException) {
            if (callback != null) callback.onFailure(isSaveImmediately);
        }
    }

    private void writeBody(byte[] buffer) throws IOException {
        OutputStream outputStream = con.getOutputStream();
        outputStream.write(buffer);
        outputStream.flush();
        outputStream.close();
    }

    private boolean isSuccessResponse() {
        return responseCode >= 200 && responseCode < 300;
    }

    private void releaseConnection() {
        // Only drops the reference; the next upload sets the field again.
        con = null;
    }

    protected void notifyFailure(boolean isSaveImmediately) {
        releaseConnection();
        if (callback != null) callback.onFailure(isSaveImmediately);
    }
}
