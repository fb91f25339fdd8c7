/*
 * Shows a bitmap in MATRIX scale mode. The drawn matrix is baseMatrix, which fits the possibly
 * rotated bitmap into the view, followed by suppMatrix, which holds the user's zoom and pan.
 * applyBitmapHolderState needs a measured width, so before the first layout it parks itself in
 * pendingRunnable for onLayout to run. Each onLayout refits baseMatrix but keeps suppMatrix.
 * zoomTo and panBy change only suppMatrix and then let centerImage close gaps at the edges, and a
 * back press while zoomed returns to scale 1.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchableImageView extends AppCompatImageView {
    /**
     * Zoom ceiling for zoomTo; set from getMaxScale when a holder is applied, or to 1 for
     * fit-center images.
     */
    float maxScale;
    /**
     * Picks which fit onLayout recomputes; set by whichever compute method ran last.
     */
    private boolean fitCenterMode = false;
    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /**
     * Shared result of getImageViewMatrix; each call overwrites it, so callers should not keep the
     * returned object.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected final RotatableBitmap bitmapHolder = new RotatableBitmap(null);
    /**
     * Size from the last onLayout, -1 before it; read by getMaxScale and setVideoIconMargin.
     */
    int viewWidth = -1, viewHeight = -1;
    float minScale = 1.0f;
    protected Handler handler = new Handler();
    private Runnable pendingRunnable = null;

    public interface Recycler {
    }

    public TouchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void computeFitCenter(Bitmap bitmap, Matrix m) {
        fitCenterMode = true;
        final float viewWidth = (float) getWidth(),
                viewHeight = (float) getHeight(),
                w = (float) bitmap.getWidth(),
                h = (float) bitmap.getHeight();
        final float scale, dx, dy;
        m.reset();

        // Only shrinks, so a bitmap that fits keeps scale 1. In a 1080x1920 view a 2160x1000
        // bitmap gets scale min(0.5, 1.92) = 0.5, a 1080x500 image, dx 0 and dy 710.
        if (viewWidth < w || viewHeight < h) {
            scale = Math.min(viewWidth / w, viewHeight / h);
            m.postScale(scale, scale);
        } else {
            scale = 1;
        }

        dx = (viewWidth - (w * scale)) / 2;
        dy = (viewHeight - (h * scale)) / 2;
        m.postTranslate(dx, dy);
    }

    private void computeRotatedFit(RotatableBitmap rb, Matrix m) {
        fitCenterMode = false;
        final float viewWidth = (float) getWidth();
        final float viewHeight = (float) getHeight();
        final float w = (float) rb.getDisplayWidth();
        final float h = (float) rb.getDisplayHeight();
        // Scales up or down. A 4000x3000 bitmap at 90 degrees displays as 3000x4000; in a
        // 1000x2000 view scale is min(1/3, 1/2) = 1/3, giving 1000x1333 with dx 0 and dy about
        // 333.
        final float scale = Math.min(viewWidth / w, viewHeight / h);

        final float dx, dy;
        m.reset();
        // The rotation matrix leaves the rotated bitmap in the box from 0,0 to its display size,
        // so scaling and centring can treat it as upright.
        m.postConcat(rb.getRotationMatrix());
        m.postScale(scale, scale);

        dx = (viewWidth - (w * scale)) / 2;
        dy = (viewHeight - (h * scale)) / 2;
        m.postTranslate(dx, dy);
    }

    private void initialize() {
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void applyBitmapHolder(RotatableBitmap bitmapHolder, boolean isZoom) {
        applyBitmapHolderState(bitmapHolder, isZoom);
    }

    public void centerImage(boolean horizontal, boolean vertical) {
        Bitmap bmp = bitmapHolder.getBitmap();
        if (bmp == null) {
            return;
        }

        float deltaX = 0, deltaY = 0;

        Matrix m = getImageViewMatrix();
        final RectF rect = new RectF(0f, 0f, bmp.getWidth(), bmp.getHeight());
        m.mapRect(rect);

        final float height = rect.height();
        final float width = rect.width();
        final int viewHeight = getHeight();
        final int viewWidth = getWidth();

        if (horizontal) {
            // Per axis, content narrower than the view is centred, and wider content is moved so
            // no gap shows at either edge. Width 800 in a 1000 view at left 50 moves by 100 - 50 =
            // 50.
            if (width < viewWidth) {
                deltaX = ((viewWidth - width) / 2) - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }

        }

        if (vertical) {
            if (height < viewHeight) {
                deltaY = ((viewHeight - height) / 2) - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        translateSupp(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    public float getMatrixScale(Matrix m) {
        return getMatrixValue(m, Matrix.MSCALE_X);
    }

    public Matrix getImageViewMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Reads suppMatrix alone, which holds only scale and translation, so this is the zoom over the
     * fit, with 1 meaning unzoomed.
     */
    public float getScale() {
        return getMatrixScale(suppMatrix);
    }

    public float getMatrixValue(Matrix m, int valIndex) {
        m.getValues(matrixValues);
        return matrixValues[valIndex];
    }

    public float getMaxScale() {
        Bitmap bmp = bitmapHolder.getBitmap();
        if (bmp == null) {
            return 1;
        }
        // Four times the larger ratio of display size to view size: a 3000x4000 display in a
        // 1000x2000 view gives max(3, 2) * 4 = 12.
        return Math.max(
                (float) bitmapHolder.getDisplayWidth() / viewWidth,
                (float) bitmapHolder.getDisplayHeight() / viewHeight) * 4;
    }

    public void translateSupp(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    public void panBy(float deltaX, float deltaY) {
        translateSupp(deltaX, deltaY);
        centerImage(true, true);
    }

    public void resetRotation() {
        setImageBitmapRotation(0);
    }

    public void setBitmapRotated(Bitmap bmp, int degree) {
        // Calls the superclass directly because setImageBitmap here is overridden to call this
        // method; the matrices are left unchanged.
        super.setImageBitmap(bmp);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        this.bitmapHolder.getBitmap();
        this.bitmapHolder.setBitmap(bmp);
        this.bitmapHolder.setRotation(degree);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            // When zoomed in, the back press only zooms out to 1 and is consumed; otherwise normal
            // back handling runs.
            if (getScale() > 1.0f) {
                this.zoomToCenter(1.0f);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;

        if (pendingRunnable != null) {
            Runnable r = pendingRunnable;
            pendingRunnable = null;
            r.run();
        }

        // Refits for the new size and keeps suppMatrix, so the user's zoom and pan stay.
        if (bitmapHolder.getBitmap() != null) {
            if (fitCenterMode) {
                computeFitCenter(bitmapHolder.getBitmap(), baseMatrix);
            } else {
                computeRotatedFit(bitmapHolder, baseMatrix);
            }

            setImageMatrix(getImageViewMatrix());
        }
    }

    public void applyBitmapHolderState(RotatableBitmap bitmapHolder, boolean isZoom) {
        // Without a width the fit can't be computed, so the call is replayed on the next layout.
        if (getWidth() <= 0) {
            pendingRunnable = () -> applyBitmapHolder(bitmapHolder, isZoom);
            return;
        }

        if (bitmapHolder.getBitmap() != null) {
            // The fit is computed from the given holder, then setBitmapRotated copies its bitmap
            // and rotation into the field holder that onLayout and getMaxScale read.
            computeRotatedFit(bitmapHolder, baseMatrix);
            setBitmapRotated(bitmapHolder.getBitmap(), bitmapHolder.getRotation());
        } else {
            baseMatrix.reset();
            setImageBitmap(null);
        }

        if (isZoom) {
            suppMatrix.reset();
        }

        setImageMatrix(getImageViewMatrix());
        maxScale = getMaxScale();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    public void zoomToCenter(float scale) {
        zoomTo(scale, getWidth() / 2.0f, getHeight() / 2.0f);
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        if (scale > maxScale) {
            scale = maxScale;
        }
        if (scale < minScale) {
            scale = minScale;
        }

        final float oldScale = getScale();
        // postScale multiplies, so the ratio is applied: at zoom 2, asking for 3 posts 1.5 about
        // the given point.
        final float targetScale = scale / oldScale;

        suppMatrix.postScale(targetScale, targetScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        centerImage(true, true);
    }

    public void setFitCenterImage(Bitmap bmp) {
        if (bmp == null) {
            return;
        }

        // This sets fitCenterMode, so if the view is not laid out yet, the next onLayout redoes
        // this fit.
        computeFitCenter(bmp, baseMatrix);
        setImageMatrix(baseMatrix);
        setBitmapRotated(bmp, 0);
        suppMatrix.reset();
        minScale = maxScale = 1.0f;
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        setBitmapRotated(bmp, 0);
    }

    public void setImageBitmapRotation(int degree) {
        setBitmapRotated(bitmapHolder.getBitmap(), degree);
        // Keeps the current bitmap, stores the new angle, then refits and clears zoom and pan.
        applyBitmapHolderState(bitmapHolder, true);
    }

    public void setRecycler(Recycler recycler) {
    }

    public void setVideoIconMargin(ViewGroup.MarginLayoutParams lp) {
        if (bitmapHolder.getBitmap() != null) {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // The length of the matrix's first column is the scale even when rotated, because at
            // 90 degrees the scale moves into values[3].
            int contentWidth = Math.round(bitmapHolder.getDisplayWidth() * (float) Math.hypot(values[0], values[3])); // scale magnitude
            int contentHeight = Math.round(bitmapHolder.getDisplayHeight() * (float) Math.hypot(values[1], values[4])); // scale magnitude

            // Each margin is the gap between centred content and the view edge, or 0 when the
            // content fills that axis: a 500x250 image in a 1080x1920 view gives 290 and 835.
            lp.setMarginStart(contentWidth < this.viewWidth ? (this.viewWidth - contentWidth) / 2 : 0);
            lp.bottomMargin = contentHeight < this.viewHeight ? (this.viewHeight - contentHeight) / 2 : 0;
        }
    }
}
