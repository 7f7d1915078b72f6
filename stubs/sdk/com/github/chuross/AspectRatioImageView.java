// Stand-in for com.github.chuross.AspectRatioImageView (an ImageView kept at a fixed aspect ratio).
// Its layout attributes are declared in src/main/res/values/attrs_aspect_ratio.xml.
package com.github.chuross;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.velvolio.portal.R;

/**
 * Measured height = width × heightRatio / widthRatio (app:heightRatio, app:widthRatio). While
 * either ratio is 0 it measures as a plain ImageView.
 */
public class AspectRatioImageView extends ImageView {

    private float heightRatio;
    private float widthRatio;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 0);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 0);
        a.recycle();
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        requestLayout();
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (heightRatio > 0 && widthRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * heightRatio / widthRatio));
        }
    }
}
