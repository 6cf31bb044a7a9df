/*
 * Feeds a looping RollPagerView with cropped, full-size pages built from a list of ImageBean.
 * Tapping any page opens the image viewer on all images, starting at the tapped one. getView tags
 * each image view with its position, and the click handler reads that tag back. The click handler
 * builds the viewer list from the images field when the tap happens. setImages replaces the list
 * and refreshes the pager.
 */
package com.qualeza.sindex.biz.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.model.common.ImageBean;
import com.qualeza.sindex.utils.ImageLoader;
import com.qualeza.sindex.utils.IntentNavigator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <pre>
 *     desc  :轮播图适配器
 * </pre>
 */

public class ImageBannerAdapter extends LoopPagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Empty until setImages is called with a non-empty list, so the carousel has no pages before
     * that.
     */
    private List<ImageBean> images = new LinkedList<>();

    public ImageBannerAdapter(Context context, RollPagerView rollPagerView) {
        super(rollPagerView);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getRealCount() {
        return images.size();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageBean image = images.get(position);
        View view = inflater.inflate(R.layout.home_banner_item, null);
        SimpleDraweeView draweeView = view.findViewById(R.id.banner_cover);
        draweeView.setTag(position);
        draweeView.setOnClickListener(v -> {
            int index = (int) v.getTag();
            // Converts each model ImageBean into the photo-browser ImageBean type, keeping only
            // the image URL. The list is built at tap time, so it reflects the images list as it
            // is then.
            ArrayList<com.qualeza.sindex.photoBrower.ImageBean> imageList = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                com.qualeza.sindex.photoBrower.ImageBean bean = new com.qualeza.sindex.photoBrower.ImageBean();
                bean.setImageUrl(images.get(i).image);
                imageList.add(bean);
            }
            IntentNavigator.openImageViewer(context, imageList, index);
        });

        if (!TextUtils.isEmpty(image.image)) {
            ImageLoader.loadImage(draweeView, image.image);
        }
        // CENTER_CROP fills the page and trims overflow, unlike BannerAdapter, which uses CENTER.
        draweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * A null or empty list is ignored and the current images stay in place.
     */
    public void setImages(List<ImageBean> data) {
        if (data != null && data.size() > 0) {
            images.clear();
            images.addAll(data);
            notifyDataSetChanged();
        }
    }
}
