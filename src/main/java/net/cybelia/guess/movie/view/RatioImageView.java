/*
 * ImageView that takes its width from the parent and sets its height from the drawable's aspect
 * ratio.
 */
package net.cybelia.guess.movie.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比决定高度的ImageView
 */
public class RatioImageView extends ImageView {

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math that truncates: width 1080 with a 400x300 drawable gives 1080*300/400 =
            // 810. The height spec is ignored.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            // No drawable, or no intrinsic size (a ColorDrawable reports -1), falls back to normal
            // measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
