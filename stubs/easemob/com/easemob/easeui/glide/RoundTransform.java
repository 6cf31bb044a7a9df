/*
 * Stand-in for EaseUI's RoundTransform (Easemob's chat UI module): a Glide transformation that rounds the corners
 * of the image by a radius, in pixels, drawn inside a margin, in pixels, left transparent.
 */
package com.easemob.easeui.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class RoundTransform extends BitmapTransformation {
    private static final byte[] ID = "com.easemob.easeui.glide.RoundTransform".getBytes(StandardCharsets.UTF_8);

    private final int radius;
    private final int margin;

    public RoundTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        new Canvas(result).drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(margin).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundTransform
                && ((RoundTransform) o).radius == radius && ((RoundTransform) o).margin == margin;
    }

    @Override
    public int hashCode() {
        return radius * 31 + margin;
    }
}
