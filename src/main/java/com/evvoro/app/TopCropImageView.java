/*
 * Crops an image to fill its view while keeping the top edge visible. The scale type is MATRIX,
 * and a matrix is recomputed whenever the frame or the drawable changes. The image is scaled to
 * cover the view, centred horizontally and pinned to the top, so any overflow is cut from the
 * bottom.
 */
package com.evvoro.app;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fills its bounds like centerCrop but keeps the top of the picture in view,
 * so that faces in creator photos are not cut off.
 */
public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        this(context, null);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        applyTopCrop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyTopCrop();
    }

    private void applyTopCrop() {
        Drawable drawable = getDrawable();
        float width = getWidth(), height = getHeight();
        // Not laid out yet, or a drawable without an intrinsic size such as a colour: the matrix
        // is left unchanged.
        if (drawable == null || width == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // A 100×100 image in a 200×100 view gives scale 2: 200×200, x offset 0, with the bottom
        // 100 pixels cut off.
        float scale = Math.max(width / drawable.getIntrinsicWidth(), height / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, 0f);
        setImageMatrix(matrix);
    }
}
