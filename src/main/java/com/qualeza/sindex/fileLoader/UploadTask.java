/*
 * A queued task that posts one local file as a multipart form upload on a worker thread. It
 * reports start, percentage progress and the outcome through DownloadTask's helpers. run calls
 * upload, which builds the body and wraps it to count bytes as OkHttp writes them. It then
 * executes the request synchronously and always frees its queue slot in finally. The task's path
 * is its local file path, so a second upload of the same file joins the first while that one is
 * pending or running.
 */
package com.qualeza.sindex.fileLoader;

import android.os.Handler;

import com.peltatec.base.log.LogUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Okio;

public class UploadTask extends DownloadTask {
    /**
     * Set just before the request executes.
     */
    private okhttp3.Call call;
    public String localPath;
    public String fieldName;
    public String uploadUrl;
    /**
     * Each entry becomes an HTTP header, not a form field. It may be null or empty.
     */
    public HashMap<String, String> params;

    public UploadTask(OkHttpClient client, DownloadQueue queue, Handler handler,
                      String localPath, String fieldName, String uploadUrl, HashMap<String, String> params, boolean notifyOnMainThread, final DownloadListener listener) {
        super(client, queue, handler, localPath, notifyOnMainThread, listener);
        this.localPath = localPath;
        this.fieldName = fieldName;
        this.uploadUrl = uploadUrl;
        this.params = params;
    }


    /**
     * Runs on the worker thread and blocks until the server answers or the call fails.
     */
    public void upload(final String filename, String url, String fieldName) {
        File file = new File(filename);
        onStart(filename);

        Response response = null;
        try {
            // 上传的文件类型
            okhttp3.RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            // 创建上传请求
            ProgressRequestBody requestBody = new ProgressRequestBody(body, (current, max, done) -> onProgress(filename, (int) ((current * 1.0f / max) * 100.0f)));
            // Example: 512 of 2048 bytes written gives (512 / 2048) * 100 = 25 percent, truncated
            // to an int.
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // The form part is named by fieldName and carries the file's own name, not its full
            // path.
            multipartBuilder.addFormDataPart(fieldName, file.getName(), requestBody);

            MultipartBody multipartBody = multipartBuilder.build();

            Request.Builder requestBuilder = new Request.Builder();

            if (params != null && params.size() > 0) {

                for (String key : params.keySet()) {
                    requestBuilder.addHeader(key, params.get(key));
                }
            }

            requestBuilder.url(url);
            requestBuilder.post(multipartBody);
            Request request = requestBuilder.build();

            call = client.newCall(request);
            // A non-2xx response reports the fixed failure text and ignores the response body.
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                // The success message is the raw response body text.
                onSuccess(filename, response.body().string());
            } else {
                onFailure(filename, "上传失败");
            }
        } catch (Exception e) {
            LogUtil.log(e.toString());
            e.printStackTrace();
            // InterruptedException produces no failure callback. Any other exception reports its
            // message, which may be null.
            if (!(e instanceof InterruptedException)) {
                onFailure(filename, e.getMessage());
            }
        } finally {
            try {
                if (response != null) {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on every outcome. removeTask frees the path for a new enqueue, and
            // startNextTask lets the next pending task take the slot.
            queue.removeTask(path);
            queue.startNextTask();
        }
    }


    /**
     * Wraps another body so that every chunk written to the network sink is counted and reported.
     * Length and content type come straight from the wrapped body.
     */
    private class ProgressRequestBody extends RequestBody {
        /**
         * 包装完成的BufferedSink
         */
        private okio.BufferedSink bufferedSink;
        // 实际的待包装请求体
        private final RequestBody delegate;
        // 进度回调接口
        private final ProgressListener listener;


        public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        private okio.Sink wrapSink(okio.Sink sink) {
            return new okio.ForwardingSink(sink) {
                // The counts accumulate across writes. bytesWritten reaches contentLength on the
                // last chunk, which sets done.
                long bytesWritten = 0L;
                long contentLength = 0L;

                @Override
                public void write(okio.Buffer source, long byteCount) throws java.io.IOException {
                    super.write(source, byteCount);
                    if (contentLength == 0) {
                        //获得contentLength的值，后续不再调用
                        contentLength = ProgressRequestBody.this.contentLength();
                    }
                    //增加当前写入的字节数
                    bytesWritten += byteCount;
                    //回调上传接口
                    listener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            };
        }


        @Override
        public long contentLength() throws java.io.IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(okio.BufferedSink sink) throws java.io.IOException {
            if (bufferedSink == null) {
                //包装完成的BufferedSink
                bufferedSink = Okio.buffer(wrapSink(sink));
            }
            //写入
            delegate.writeTo(bufferedSink);
            //必须调用flush，否则最后一部分数据可能不会被写入
            bufferedSink.flush();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }
    }


    /**
     * Receives the cumulative bytes sent, the total length, and whether the two are equal.
     */
    interface ProgressListener {
        //回调
        void onProgress(long current, long max, boolean done);
    }

    /**
     * Two upload tasks are equal when their local paths match. A null localPath makes the
     * comparison throw, which is caught and treated as unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof UploadTask) {
            try {
                return localPath.equals(((UploadTask) obj).localPath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Called by the queue's worker executor. It uploads the file at localPath to uploadUrl under
     * fieldName.
     */
    @Override
    public void run() {
        upload(localPath, uploadUrl, fieldName);
    }
}
