/*
 * Crops a bitmap for Picasso to a fixed height-to-width ratio. If the source is too wide, equal
 * strips are cut from the left and right. If it is too tall, the full width is kept and
 * topAdjustRatio sets the share of the extra height taken from the top; the rest comes off the
 * bottom. The fields x, y, width and height are rewritten on each transform call.
 */
package jp.velvolio.portal.component;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class TopAdjustAspectRatioTransformation implements Transformation {

    private float topAdjustRatio = 0.25f;
    private int widthRatio,heightRatio;
    private float cropRatio;
    private int x,y,width,height;

    public TopAdjustAspectRatioTransformation(int widthRatio,int heightRatio){
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        // Height over width, e.g. 16 by 9 gives 0.5625.
        this.cropRatio = (float)heightRatio / (float)widthRatio;
    }

    public TopAdjustAspectRatioTransformation(int widthRatio,int heightRatio,float topAdjustRatio){
    	this(widthRatio, heightRatio);
    	this.topAdjustRatio = topAdjustRatio;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result;

        float sourceRatio = (float) source.getHeight() / (float) source.getWidth();
        // Source 1000x500 has ratio 0.5, so with 0.5625 the width becomes floor(500/0.5625)=888
        // and x=(1000-888)/2=56.
        if(this.cropRatio >= sourceRatio) {
            width = (int)Math.floor((source.getHeight() / this.cropRatio));
            height = source.getHeight();
            x = Math.max((source.getWidth() - width) / 2, 0);
            y = 0;
        } else {
            width = source.getWidth();
            height = (int)Math.floor((source.getWidth() * this.cropRatio));
            // Source 1000x1000 gives height 562 and topMargin 250-140.5=109.5, so y=109 and 329
            // rows are cut from the bottom.
            float topMargin = source.getHeight() * topAdjustRatio - height * topAdjustRatio;
            x = 0;
            y = (int)Math.floor(topMargin);
        }
        result = Bitmap.createBitmap(source, x, y, width, height);

        // Picasso expects the source to be recycled when a new bitmap is returned, but
        // createBitmap may hand back the source itself, which must stay usable.
        if(result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key names the crop, so it is known before transform runs and tells crops apart.
        StringBuilder out = new StringBuilder();
        // All three values go into the key so crops with different ratios or top offsets are
        // cached apart.
        out.append("TopAdjustAspectRatioTransformation").append("(")
                .append(widthRatio)
                .append(":")
                .append(heightRatio)
                .append(":")
                .append(topAdjustRatio)
                .append(")");
        return out.toString();
    }
}
