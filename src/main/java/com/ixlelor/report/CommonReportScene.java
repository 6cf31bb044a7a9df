package com.ixlelor.report;

import android.util.Base64;

import com.ixlelor.error.ErrorReporter;
import com.ixlelor.jni.NativeCodec;
import com.ixlelor.net.bean.RequestBean;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload request whose payload is sent in data_content, which is filled from the transient public
 * object and data list in customBeforeRequest.
 */
public class CommonReportScene extends RequestBean {
    public String data_content = "";
    private transient JSONArray mDataArr;
    private transient JSONObject mPublicObj;

    public CommonReportScene() {
        super("route0030", "genReport", "uploadData");
    }

    public CommonReportScene setPublic(JSONObject obj) {
        mPublicObj = obj;

        return this;
    }

    public CommonReportScene setDataList(JSONArray arr) {
        mDataArr = arr;

        return this;
    }

    private String toJsonString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (mPublicObj != null) {
            jsonObject.put("public", mPublicObj);
        }
        if (mDataArr != null) {
            jsonObject.put("data_list", mDataArr);
        }

        return jsonObject.toString();
    }

    /**
     * The steps are JSON text, then gzip, then NativeCodec.encode, then Base64 with no padding and
     * no line breaks. Any failure is reported and returns an empty string, so the request still
     * goes out with an empty data_content.
     */
    private String zipAndEncode() {
        String result = "";
        try {
            String jsonStr = toJsonString();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(byteArrayOutputStream);
            gzip.write(jsonStr.getBytes());
            // close() writes the gzip trailer; reading the buffer before this would give a
            // truncated stream.
            gzip.close();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            result = Base64.encodeToString(NativeCodec.encode(bytes), Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Throwable ex) {
            ErrorReporter.report(90170003, ex, 17);
        }

        return result;
    }

    @Override
    public void customBeforeRequest() {
        super.customBeforeRequest();
        // Encoding runs here, just before the request is sent, so the setPublic and setDataList
        // values current at this point are what gets uploaded.
        data_content = zipAndEncode();
    }

    @Override
    public String getBaseUrl() {
        return "https://mc.example/";
    }
}
