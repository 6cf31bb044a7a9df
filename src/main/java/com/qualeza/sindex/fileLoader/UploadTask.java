package com.qualeza.sindex.fileLoader;

import android.os.Handler;

import com.peltatec.base.log.LogUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.t;
import okhttp3.u;
import okhttp3.v;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

import okio.n;

public class UploadTask extends DownloadTask {
    private okhttp3.e_2 call;
    public String path2;
    public String fieldName;
    public String uploadUrl;
    public HashMap<String, String> params;

    public UploadTask(v client, DownloadQueue queue, Handler handler,
                      String url, String filename, String path, HashMap<String, String> params, boolean notifyOnMainThread, final DownloadListener listener) {
        super(client, queue, handler, url, notifyOnMainThread, listener);
        path2 = url;
        fieldName = filename;
        uploadUrl = path;
        this.params = params;
    }


    public void upload(final String filename, String url, String fieldName) {
        File file = new File(filename);
        onStart(filename);

        z response = null;
        try {
            // 上传的文件类型
            okhttp3.y body = y.a(t.a("application/octet-stream"), file);
            // 创建上传请求
            ProgressRequestBody requestBody = new ProgressRequestBody(body, (current, max, done) -> onProgress(filename, (int) ((current * 1.0f / max) * 100.0f)));
            u.a_2 requestBuilder = new u.a_2().a(u.f);
            requestBuilder.a(fieldName, file.getName(), requestBody);

            u multipartBody = requestBuilder.a();

            x.a_2 requestBuilder1 = new x.a_2();

            if (params != null && params.size() > 0) {

                for (String key : params.keySet()) {
                    requestBuilder1.a(key, params.get(key));
                }
            }

            requestBuilder1.b(url);
            requestBuilder1.b(multipartBody);
            x request2 = requestBuilder1.a();

            call = client.a(request2);
            response = call.T();
            if (response != null && response.f()) {
                onSuccess(filename, response.a().string());
            } else {
                onFailure(filename, "上传失败");
            }
        } catch (Exception e) {
            LogUtil.log(e.toString());
            e.printStackTrace();
            if (!(e instanceof InterruptedException)) {
                onFailure(filename, e.getMessage());
            }
        } finally {
            try {
                if (response != null) {
                    if (response.a() != null) {
                        response.a().close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            queue.removeTask(path);
            queue.startNextTask();
        }
    }


    private class ProgressRequestBody extends y {
        /**
         * 包装完成的BufferedSink
         */
        private okio.f_2 bufferedSink;
        // 实际的待包装请求体
        private final y delegate;
        // 进度回调接口
        private final ProgressListener listener;


        public ProgressRequestBody(y delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        private okio.v wrapSink(okio.v sink) {
            return new okio.h_2(sink) {
                long bytesWritten = 0L;
                long contentLength = 0L;

                @Override
                public void a(okio.e_2 source, long byteCount) {
                    super.a(source, byteCount);
                    if (contentLength == 0) {
                        //获得contentLength的值，后续不再调用
                        contentLength = ProgressRequestBody.this.a();
                    }
                    //增加当前写入的字节数
                    bytesWritten += byteCount;
                    //回调上传接口
                    listener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            };
        }


        @Override
        public long a() {
            return delegate.a();
        }

        @Override
        public void a(okio.f_2 sink) {
            if (bufferedSink == null) {
                //包装完成的BufferedSink
                bufferedSink = n.a(wrapSink((okio.v) sink));
            }
            //写入
            delegate.a(bufferedSink);
            //必须调用flush，否则最后一部分数据可能不会被写入
            bufferedSink.flush();
        }

        @Override
        public t b() {
            return delegate.b();
        }
    }


    interface ProgressListener {
        //回调
        void onProgress(long current, long max, boolean done);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof UploadTask) {
            try {
                return path2.equals(((UploadTask) obj).path2);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void run() {
        upload(path2, uploadUrl, fieldName);
    }
}
