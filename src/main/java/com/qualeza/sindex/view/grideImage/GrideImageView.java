/*
 * Provides a four-column grid for picking a cover and several images, backed by GrideImageAdapter.
 * The grid starts with two beans: a cover at position 0 and a trailing tile of type 1. setImages
 * keeps that trailing tile last, and getData relies on this to return only the images in between.
 * Taps on the first or last tile go to the pick listener, and deletions are relayed from the
 * adapter to the delete listener.
 */
package com.qualeza.sindex.view.grideImage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.model.secondHand.sale.AddPickImageBean;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以多张图片选择的 按钮
 */
public class GrideImageView extends RecyclerView {

    private Context context;

    private GrideImageAdapter adapter;

    private OnPickImageClickListener pickClickListener;

    private OnImageDeleteListener deleteListener;

    public GrideImageView(Context context) {
        this(context, null);
    }

    public GrideImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setup();
    }

    /**
     * 初始化组件
     */
    private void setup() {

        // 数据
        final List<AddPickImageBean> datas = new ArrayList<>();
        // Both beans start with an empty image; types 0 and 1 select the cover and delete layouts
        // in the adapter.
        final String[] images = {"", ""};
        final int[] types = {0, 1};
        for (int i = 0; i < images.length; i ++) {
            AddPickImageBean bean = new AddPickImageBean();
            bean.image = images[i];
            bean.viewType = types[i];
            datas.add(bean);
        }

        // 适配器
        adapter = new GrideImageAdapter(datas);
        // 点击事件
        adapter.setOnItemClickListener((ada, view, position) -> {
            // Position 0 sends 1, the last position sends 0, and middle tiles send nothing. While
            // only the two starting tiles exist, position 1 is the last one and sends 0.
            if (position == 0) {

                if (pickClickListener != null) {
                    pickClickListener.onItemClick(1);
                }

            } else if (position == adapter.getData().size() - 1) {
                if (pickClickListener != null) {
                    pickClickListener.onItemClick(0);
                }
            }
        });

        // Passes the adapter's index through unchanged; that index already excludes the cover
        // tile.
        adapter.setOnDeleteListener(position -> {
            if (deleteListener != null) {
                deleteListener.onDelete(position);
            }
        });

        setLayoutManager(new GridLayoutManager(context, 4));
        addItemDecoration(new GridSpacingDecoration(4, dpToPx(2), false));
        setAdapter(adapter);

    }

    private int dpToPx(int dp) {
        Resources resources = context.getResources();
        // The result is truncated to int; e.g. at density 3.0, 2dp gives 6 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public void setOnDeleteListener(OnImageDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnImageDeleteListener {
        void onDelete(int position);
    }

    /**
     * 监听
     */
    public interface OnPickImageClickListener {
        void onItemClick(int type);
    }

    /**
     * 点击监听
     * @param clickListener 监听
     */
    public void setOnPickClickListener(OnPickImageClickListener clickListener) {
        this.pickClickListener = clickListener;
    }

    /**
     * 获取内容
     * @return 数据
     */
    public List<String> getData() {

        // With only the cover and trailing tile there are no images. Otherwise indices 1 to size-2
        // are copied, e.g. a size of 5 yields items 1, 2 and 3. The cover image is never included.
        if (adapter.getData().size() == 2) {
            return new ArrayList<>();
        } else {
            List<String> datas = new ArrayList<>();
            for (int i = 1; i <adapter.getData().size() - 1; i ++) {
                datas.add(adapter.getData().get(i).image);
            }
            return datas;
        }
    }

    /**
     * 展示封面
     * @param image 图片地址
     */
    public void setConver(String image) {
        // Replaces the cover's image and redraws only that tile.
        this.adapter.getData().get(0).image = image;
        this.adapter.notifyItemChanged(0);
    }

    /**
     * 展示图片
     * @param images 展示的图片
     */
    public void setImages(List<String> images) {

        // Removes the trailing tile, appends the converted images, then adds a fresh empty type-1
        // tile so it stays last. The full refresh also rebinds earlier tiles, whose delete-button
        // visibility depends on which tile is last.
        adapter.getData().remove(adapter.getData().size() - 1);
        adapter.getData().addAll(AddPickImageBean.converData(images, null, false));
        AddPickImageBean bean = new AddPickImageBean();
        bean.image = "";
        bean.viewType = 1;
        adapter.getData().add(bean);

        adapter.notifyDataSetChanged();
    }
}
