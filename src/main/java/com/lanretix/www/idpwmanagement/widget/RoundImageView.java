/*
 * Image view that clips its image to the shape of a mask drawable by compositing in offscreen
 * layers. onSizeChanged records the view bounds. onDraw draws the mask into one layer, opens a
 * second layer with SRC_IN blending, draws the image into it and restores both, so only pixels
 * inside the mask remain.
 */
package com.lanretix.www.idpwmanagement.widget;

import com.lanretix.android.welsavio.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {
    Rect bounds;
    Drawable frameDrawable;
    Paint layerPaint;
    Paint maskPaint;
    RectF rectF;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint = new Paint();
        // SRC_IN keeps the image only where the mask layer below already has content.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        layerPaint = new Paint();
        frameDrawable = getContext().getDrawable(R.drawable.round_image_mask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layerId;
        // From SDK 26 the two-argument saveLayer overload is used; lower versions pass
        // ALL_SAVE_FLAG explicitly.
        int mark = 26;
        if (Build.VERSION.SDK_INT >= mark) {
            layerId = canvas.saveLayer(rectF, layerPaint);
        } else {
            layerId = canvas.saveLayer(rectF, layerPaint, Canvas.ALL_SAVE_FLAG);
        }
        this.frameDrawable.setBounds(bounds);
        frameDrawable.draw(canvas);

        if (Build.VERSION.SDK_INT >= mark) {
            canvas.saveLayer(rectF, maskPaint);
        } else {
            canvas.saveLayer(rectF, maskPaint, Canvas.ALL_SAVE_FLAG);
        }
        super.onDraw(canvas);
        // Restoring to the first layer's count pops both layers, blending the image layer onto the
        // mask and then the result onto the canvas.
        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // onDraw reads both rectangles, so they are rebuilt here from each new size.
        bounds = new Rect(0, 0, w, h);
        rectF = new RectF(bounds);
    }
}
