/*
 * Full-screen page that shows one image and can save it to the album. onCreate reads the ImageBean
 * from the arguments and closes the host activity if the bean or its URL is missing; onCreateView
 * finds the views and starts a Fresco load. The load listener sets loaded, which saveImage needs,
 * and saved stops a second save of the same image. Saving first passes a storage permission check;
 * when the user has to answer, the result comes back through onRequestPermissionsResult, which
 * runs the save again. Tapping on the photo or outside it goes back.
 */
package com.qualeza.sindex.photoBrower;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.qualeza.sindex.R;
import com.qualeza.sindex.utils.FileUtils;
import com.qualeza.sindex.utils.ImageLoader;
import com.qualeza.sindex.utils.ResultCallback;
import com.qualeza.sindex.utils.StringUtil;
import com.qualeza.sindex.utils.ToastUtils;
import com.qualeza.sindex.view.stateView.PeltaTecLoadingLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.peltatec.base.system.permission.PermissionUtil;
import com.peltatec.base.util.DisplayUtils;
import com.peltatec.photo.draweeview.OnPhotoTapListener;
import com.peltatec.photo.draweeview.PhotoDraweeView;

import java.io.File;

public class ImageFragment extends DialogFragment implements View.OnClickListener {

    private PhotoDraweeView photoView;
    private ImageBean imageBean;
    private View saveButton;
    private PeltaTecLoadingLayout loadingLayout;
    /**
     * Set only when Fresco delivers a final image; saveImage does nothing while it is false.
     */
    private boolean loaded = false;
    /**
     * Set after a successful save, so a repeat tap only shows a notice instead of writing the file
     * again.
     */
    private boolean saved = false;

    /**
     * Length of the simple class name, 13 for ImageFragment, used as the permission request code
     * and checked again when the result arrives.
     */
    private static final int simpleNameLength = ImageFragment.class.getSimpleName().length();

    /**
     * Builds a progressive request capped at screen size and passes the old controller so the view
     * can reuse it; the listener below drives the loading overlay and the loaded flag.
     */
    private void loadImage(Uri uri) {
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        requestBuilder.setProgressiveRenderingEnabled(true);
        requestBuilder.setResizeOptions(createResizeOptions());
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(requestBuilder.build());
        builder.setOldController(photoView.getController());
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // The callback can arrive after the fragment is detached, and the check avoids
                // touching an activity that is gone.
                if (isAdded()) {
                    hideLoading();
                    ToastUtils.showToast("图片加载失败");
                    loaded = false;
                }
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                hideLoading();
                // Without image info the size can't be applied, so the image stays marked as not
                // loaded.
                if (imageInfo == null) {
                    return;
                }
                // Tells the zoomable view the real bitmap size so its scaling matches the picture.
                photoView.updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                loaded = true;
            }
        });
        builder.setAutoPlayAnimations(true);
        AbstractDraweeController controller = builder.build();
        photoView.setController(controller);
    }

    private void goBack() {
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            activity.finish();
        }
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * URLs starting with http: or https: load from the network, and anything else is taken as a
     * local path, so /sdcard/a.jpg becomes a file URI.
     */
    private Uri getImageUri() {
        String url = imageBean.getImageUrl();
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return Uri.parse(url);
        } else {
            return Uri.fromFile(new File(url));
        }
    }

    private void setupListeners() {
        saveButton.setOnClickListener(this);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onOutsidePhotoTap() {
                goBack();
            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                goBack();
            }
        });
    }

    /**
     * Fresco decodes no larger than the screen, which keeps memory use down for large images.
     */
    private ResizeOptions createResizeOptions() {
        return new ResizeOptions(
                DisplayUtils.getScreenWidth(),
                DisplayUtils.getDisplayHeight());
    }

    /**
     * A network image is saved from the cached file that ImageLoader.getCachedFile returns, and a
     * local one straight from its path; the album file name comes from the URL. A result code of 1
     * means success, and any other code shows the returned message.
     */
    private void saveImage() {
        if (loaded) {
            if (this.saved) {
                ToastUtils.showToast("图片已保存");
                return;
            }

            showLoading();

            File file;
            String url = imageBean.getImageUrl();
            if (url.startsWith("http:") || url.startsWith("https:")) {
                file = ImageLoader.getCachedFile(imageBean.getImageUrl());
            } else {
                file = new File(imageBean.getImageUrl());
            }

            if (file == null) return;
            FileUtils.saveImageToAlbum(getActivity(), file, StringUtil.toImageFileName(StringUtil.formatName(imageBean.getImageUrl())), new ResultCallback() {
                @Override
                public void onResult(int resultCode, String msg) {
                    hideLoading();
                    if (resultCode == 1) {
                        saved = true;
                        ToastUtils.showToast("保存成功");
                    } else {
                        saved = false;
                        ToastUtils.showToast(msg);
                    }
                }
            });
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gif_sdv) {
            getActivity().finish();
        } else if (id == R.id.btn_save) {
            // The check is made with the activity, so an answer from the user goes to
            // ImageViewerActivity, which forwards it to the page on screen. The save runs here
            // only when permission is already held.
            if (PermissionUtil.checkAndRequest(getActivity(), simpleNameLength)) {
                saveImage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is closed when there are no arguments, no bean, or an empty URL; only a
        // bean with a URL returns early and keeps the page.
        Bundle arguments = getArguments();
        if (arguments != null) {
            imageBean = (ImageBean) arguments.getSerializable(EXT_IMG_BEAN);
            if (imageBean == null) {
                finishActivity();
                return;
            }
            if (!TextUtils.isEmpty(imageBean.getImageUrl())) {
                return;
            }
        }
        finishActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.imgviewer_fragment_layout, container, false);
        photoView = rootView.findViewById(R.id.gif_sdv);
        saveButton = rootView.findViewById(R.id.btn_save);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        setupListeners();
        loadImage(getImageUri());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    static final String EXT_IMG_BEAN = "ext_img_bean";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first argument is true only when the code matches this fragment's request code.
        boolean result = PermissionUtil.isGranted(ImageFragment.simpleNameLength == requestCode, permissions, grantResults);
        if (result) {
            //已允许权限
            saveImage();
        }
    }
}
