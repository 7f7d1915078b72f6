/*
 * Picasso transformation that cuts the largest square from a bitmap, centred horizontally and
 * aligned to the top edge. For a 400x300 source, size is 300, x is 50 and y is 0.
 */
package jp.velvolio.portal.component;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * 中央寄りの正方形に切り抜く
 */
public class CropSquareTopTransformation implements Transformation {
    private int x;
    private int y;

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        x = (source.getWidth() - size) / 2;
        y = 0;

        Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may hand back the source itself when the crop covers it whole, so the
        // source is recycled only when a new bitmap was made.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "CropSquareTopTransformation(x=" + x + ", y=" + y + ")";
    }
}
