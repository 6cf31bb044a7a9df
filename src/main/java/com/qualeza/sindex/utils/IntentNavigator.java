/*
 * Starts the app's screens with the extras each one reads: second-hand product detail, order
 * detail, new product detail, web page and image viewer. Each method builds an explicit Intent,
 * fills named extras and starts the activity at once. Extra names and types here must match what
 * the target activities read.
 */
package com.qualeza.sindex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.brandNew.product.ProductDetailActivity;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.second.product.SecondDetailActivity;
import com.qualeza.sindex.photoBrower.ImageBean;
import com.qualeza.sindex.photoBrower.ImageViewerActivity;

import java.util.ArrayList;

public class IntentNavigator {


    public static void openSecondDetail(Activity activity, String productId, int categoryId) {
        Intent intent = new Intent(activity, SecondDetailActivity.class);
        intent.putExtra("productId", productId);
        // The category id travels as an int under the key "type", not under a category key.
        intent.putExtra("type", categoryId);
        activity.startActivity(intent);

    }

    public static void openOrderDetail(Context context, int orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // orderId is sent as an int, while the product screens receive string ids.
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    public static void openProductDetail(Context context, String productId) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("productId", productId);
        context.startActivity(intent);
    }

    public static void openWeb(Context context, String url, String title, boolean fromJpush) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("fromJpush", fromJpush);
        context.startActivity(intent);
    }


    /**
     * 查看大图
     */
    public static void openImageViewer(Context context, ArrayList<ImageBean> beans, int index) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        // The list goes through the Serializable overload of putExtra, so each ImageBean must be
        // serializable for the intent to be delivered.
        intent.putExtra("img_beans", beans);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }
}
