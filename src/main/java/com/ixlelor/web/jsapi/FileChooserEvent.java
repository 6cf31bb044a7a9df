/*
 * Serves a WebView file input with photos or videos from the gallery or the camera.
 * showFileChooser stores the WebView's callback, fixes the camera file path, works out the
 * accepted MIME types and whether the input wants only video, then shows an album/camera dialog.
 * Each action records selectedMode before it asks for permission or launches an activity. That
 * lets onRequestPermissionsResult repeat the same action and lets onActivityResult choose how to
 * deliver. deliverResult hands one Uri (or null) to the callback and then clears it, so each input
 * gets a single answer.
 */
package com.ixlelor.web.jsapi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.ixlelor.tools.CameraHelper;
import com.ixlelor.tools.ContextChecker;
import com.ixlelor.tools.DialogUtils;
import com.ixlelor.web.base.WebViewContext;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.JsEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * webview input 的图片 / 视频选择
 */
@SuppressWarnings("unused")
public class FileChooserEvent extends JsEvent {
    /**
     * Only these exact strings count as video; matching is by equality, so for example
     * "video/webm" is not recognised.
     */
    private static final ArrayList<String> VIDEO_MIME_TYPES = new ArrayList<String>(Arrays.asList(
            "video/*",
            "video/mp4",
            "video/3gpp",
            "video/mpeg"
    ));
    /**
     * Images use the same exact matching; a listed image type stops the search in prepareChooser
     * before any later video type is looked at.
     */
    private static final ArrayList<String> IMAGE_MIME_TYPES = new ArrayList<String>(Arrays.asList(
            "image/*",
            "image/jpeg",
            "image/png",
            "image/gif"
    ));
    private static final int MODE_IMAGE_FILE = 1;
    private static final int MODE_IMAGE_CAPTURE = 2;
    private static final int MODE_FILE_CHOOSE = 3;
    private static final int MODE_PICK_VIDEO = 4;
    private static final int MODE_RECORD_VIDEO = 5;
    /**
     * Raw type because it receives either a Uri or a Uri[], as decided by canSelectMultiFiles.
     * Null means no input is waiting.
     */
    private ValueCallback filePathCallback;
    private String cameraFilePath;
    private String[] acceptTypes;
    /**
     * Holds one of the MODE_ constants once an action is chosen. 0 means none yet, and both result
     * handlers then do nothing.
     */
    private int selectedMode = 0;
    private boolean canSelectMultiFiles = false;
    private boolean videoOnly = false;

    public FileChooserEvent(WebViewContext context, int id) {
        super(context, id);
    }

    /**
     * 返回前端
     *
     * @param result 选择结果
     */
    private void deliverResult(Uri result) {
        // A second call after delivery, or a call before showFileChooser, returns without effect.
        if (filePathCallback == null) {
            return;
        }
        if (result == null) {
            filePathCallback.onReceiveValue(null);
        } else {
            try {
                // Lollipop and later pass a ValueCallback expecting Uri[], while older releases
                // pass one expecting a single Uri; canSelectMultiFiles tracks which kind was
                // stored. Even in the array case only one Uri is passed.
                if (canSelectMultiFiles) {
                    filePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    filePathCallback.onReceiveValue(result);
                }

                DebugDialog.getInstance().log("web input content", "" + result);
            } catch (Exception e) {
                filePathCallback.onReceiveValue(null);
                reportException(e);
            }
        }
        // Clearing the callback ensures the WebView is answered once per input.
        filePathCallback = null;
    }

    private void parseAcceptTypes(String acceptType, WebChromeClient.FileChooserParams fileChooserParams) {
        //传过来的acceptType不为空的情况下
        if (!TextUtils.isEmpty(acceptType)) {
            // An explicit acceptType wins and leaves canSelectMultiFiles unchanged.
            acceptTypes = new String[]{acceptType};
            return;
        } else {
            //传过来的acceptType为空的情况下
            //版本大于5.0，在传过来acceptType为空的情况下，依旧可以多选择，因为还有fileChooserParams
            // 4.*系统不处理多选请求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and up an empty acceptType means the call came with FileChooserParams,
                // whose callback takes an array. Its accept types may still be null, which
                // prepareChooser treats as no filter.
                canSelectMultiFiles = true;
                if (fileChooserParams != null) {
                    acceptTypes = fileChooserParams.getAcceptTypes();
                }
            }
        }
    }

    /**
     * 多选结果返回前端
     *
     * @param results 选择结果
     */
    private void deliverResults(Uri[] results) {
        // Unlike deliverResult, this does not check filePathCallback for null, so it may only run
        // while a callback is pending.
        try {
            filePathCallback.onReceiveValue(results);
        } catch (Exception e) {
            filePathCallback.onReceiveValue(null);
            reportException(e);
        }
        filePathCallback = null;
    }

    private void prepareChooser() {
        // Each input decides anew whether it wants a video.
        videoOnly = false;
        if (acceptTypes != null && acceptTypes.length > 0) {
            for (String acceptType : acceptTypes) {
                if (IMAGE_MIME_TYPES.contains(acceptType)) {
                    break;
                }

                if (VIDEO_MIME_TYPES.contains(acceptType)) {
                    videoOnly = true;
                    break;
                }
            }

            showSourceDialog();
        } else {
            showSourceDialog();
        }
    }

    private String getCameraFilePath() {
        // Computed once per event and reused, so the camera capture and the OK-without-Uri
        // fallback in onActivityResult refer to the same file. It prefers the external cache dir
        // and falls back to the internal one when that is unavailable; the name is the current
        // time in milliseconds with no extension.
        if (cameraFilePath == null) {
            File externalDir = getContext().getExternalCacheDir();
            File dir = (externalDir == null ? getContext().getCacheDir() : externalDir);
            cameraFilePath = dir.getAbsolutePath() + File.separator + System.currentTimeMillis();
        }

        return cameraFilePath;
    }

    /**
     * 显示拍照或选择照片框
     */
    private void showSourceDialog() {
        // When the activity is gone no dialog appears and the pending callback is left as it is.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] menus;
        menus = new String[]{"相册", "相机"};
        DialogUtils.create(activity, null, menus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the album and item 1 the camera; videoOnly switches each between its
                // video and photo action.
                switch (which) {
                    case 0:
                        if (videoOnly) {
                            pickVideo();
                        } else {
                            pickPhoto();
                        }
                        break;
                    case 1:
                        if (videoOnly) {
                            recordVideo();
                        } else {
                            takePhoto();
                        }
                        break;
                }
                dialog.dismiss();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog answers the input with null so the page is not left
                // waiting.
                deliverResult(null);
            }
        }).show();
    }

    /**
     * 上传拍照结果
     */
    private void takePhoto() {
        selectedMode = MODE_IMAGE_FILE;
        // Uses the field directly; showFileChooser has already filled it through
        // getCameraFilePath.
        CameraHelper.captureImage(activity, cameraFilePath, generateRequestCode(), generateRequestCode());
    }

    /**
     * 从相册中选择图片
     */
    private void pickPhoto() {
        selectedMode = MODE_IMAGE_CAPTURE;

        if (ContextChecker.hasStoragePermission(activity)) {
            selectedMode = MODE_IMAGE_CAPTURE;
            CameraHelper.pickImage(activity, generateRequestCode(), generateRequestCode());
        } else {
            // selectedMode is already set, so a granted permission calls pickPhoto again.
            ContextChecker.requestStoragePermission(activity, generateRequestCode());
        }
    }

    private void pickVideo() {
        selectedMode = MODE_PICK_VIDEO;
        if (ContextChecker.hasStoragePermission(activity)) {
            try {
                Intent video = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                video.setType("video/*");
                activity.startActivityForResult(video, generateRequestCode());
            } catch (Throwable e) {
                // A failure to launch the picker only shows a toast; the callback stays pending.
                showToast("选择视频，跳转失败");
            }
        } else {
            ContextChecker.requestStoragePermission(activity, generateRequestCode());
        }
    }

    private void recordVideo() {
        selectedMode = MODE_RECORD_VIDEO;
        showToast("拍摄视频文件较大，请在wifi环境下使用~");
        if (ContextChecker.hasCameraPermission(activity)) {
            try {
                Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // This same path plus ".mp4" is what onActivityResult falls back to when the
                // recorder returns no Uri.
                File file = new File(cameraFilePath + ".mp4");
                Uri fileUri = CameraHelper.getFileUri(activity, video, file);
                video.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Quality 1 requests high quality; the duration limit is in seconds, so recordings
                // stop at 30 s.
                video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                activity.startActivityForResult(video, generateRequestCode());
            } catch (Throwable e) {
                showToast("拍摄视频，跳转失败");
            }
        } else {
            ContextChecker.requestCameraPermission(activity, generateRequestCode());
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result;
        // Only an OK result with data yields the returned Uri; a cancel or missing data gives
        // null.
        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        } else {
            result = null;
        }

        // When an OK result has no Uri, the camera file is used (with ".mp4" for a recorded video).
        // A cancelled choice delivers null.
        if (result == null && resultCode == Activity.RESULT_OK) {
            // Example: a recording that returns no Uri gives file:<cacheDir>/<millis>.mp4, and a
            // photo capture gives the same path without the extension.
            result = Uri.fromFile(new File(getCameraFilePath() + (selectedMode == MODE_RECORD_VIDEO ? ".mp4" : "")));
        }

        // With selectedMode 0 the switch matches nothing and the callback is not answered.
        switch (selectedMode) {
            case MODE_IMAGE_CAPTURE:
            case MODE_PICK_VIDEO:
            case MODE_RECORD_VIDEO:
                deliverResult(result);
                break;
            case MODE_IMAGE_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    deliverResult(result);
                } else {
                    deliverResult(null);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Denial answers the input with null. A grant repeats whichever action set selectedMode;
        // requestCode is not examined.
        if (!isAllGranted(grantResults)) {
            deliverResult(null);
        } else {
            switch (selectedMode) {
                case MODE_IMAGE_FILE:
                    takePhoto();
                    break;
                case MODE_IMAGE_CAPTURE:
                    pickPhoto();
                    break;
                case MODE_PICK_VIDEO:
                    pickVideo();
                    break;
                case MODE_RECORD_VIDEO:
                    recordVideo();
                    break;
            }
        }
    }

    public void showFileChooser(ValueCallback callback, String acceptType, WebChromeClient.FileChooserParams fileChooserParams) {
        if (callback == null) {
            return;
        }
        // Sets cameraFilePath before any action and creates its directory, since capture and
        // recording write there.
        File takePhoto = new File(getCameraFilePath());
        if (!takePhoto.getParentFile().exists()) {
            takePhoto.getParentFile().mkdirs();
        }
        DebugDialog.getInstance().log("选择照片或者视频", "当前为webview input 选择功能");
        // Replaces any earlier callback without answering it.
        filePathCallback = callback;
        parseAcceptTypes(acceptType, fileChooserParams);
        prepareChooser();
    }
}
