/*
 * Scales and center-crops bitmaps to a target size, decodes byte arrays to a fixed size and
 * encodes PNG bytes. fitBitmap picks a crop size or a scale factor and hands a Matrix to
 * cropScaledBitmap, which does the pixel work. The option int uses bit 1 to allow enlarging and
 * bit 2 to recycle the source. resizeAndRecycle always adds bit 2, so a bitmap passed to it or to
 * resizeBitmap must not be used afterwards unless it is the one returned.
 */
package com.lanretix.android.welsavio.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

abstract public class BitmapUtils {
	@Nullable
	public static Bitmap fitBitmap(Bitmap orig, int targetWidth, int targetHeight, int option, int orientation) {
		// A null source gives a null result, and cropScaledBitmap is never reached.
		if (orig == null) {
			return null;
		}

		float orgWidth = orig.getWidth();
		float orgHeight = orig.getHeight();

		// Images smaller than the target keep their scale and are only cropped to the target aspect ratio
		if (orgWidth < targetWidth && orgHeight < targetHeight) {
			float newWidth, newHeight;

			float targetAspectRatio = (float) targetWidth / (float) targetHeight;
			// Whether the image is wider than the target aspect ratio
			boolean isAdjustWidth = orgWidth / orgHeight > targetAspectRatio;

			if (isAdjustWidth) {
				// Example: a 200x100 target (ratio 2) with a 150x50 source (ratio 3) gives a
				// 100x50 crop. cropScaledBitmap then cuts it from x=25 without scaling.
				newWidth = targetAspectRatio * orgHeight;
				newHeight = orgHeight;
			} else {
				newWidth = orgWidth;
				newHeight = orgWidth / targetAspectRatio;
			}

			float scale = 1.f;
			Matrix matrix = createOrientationMatrix(orientation);
			matrix.setScale(scale, scale);
			return cropScaledBitmap(matrix, orig, (int) newWidth, (int) newHeight, (scale > 1.f) ? option | 1 : option);
		}

		// Otherwise the shorter source side is scaled to its matching target side. For example, a
		// 400x800 source for a 200x200 target gets scale 0.5.
		final float scale;
		if (orig.getWidth() < orig.getHeight()) {
			scale = (float) targetWidth / (float) orig.getWidth();

		} else {
			scale = (float) targetHeight / (float) orig.getHeight();
		}

		Matrix matrix = createOrientationMatrix(orientation);
		matrix.setScale(scale, scale);

		return cropScaledBitmap(matrix, orig, targetWidth, targetHeight, (scale > 1.f) ? option | 1 : option);
	}

	public static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);

		return bitmapStream.toByteArray();
	}

	public static Bitmap resizeBitmap(Bitmap orig, int width, int height) {
		return resizeAndRecycle(orig, width, height, 1);
	}


	@Nullable
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static Bitmap resizeAndRecycle(Bitmap orig, int width, int height, @SuppressWarnings("SameParameterValue") int orientation) {
		Bitmap resized = null;

		if (orig != null) {
			resized = fitBitmap(orig, width, height, 2, orientation);

			if (resized != orig) {
				orig.recycle();
			}
		}

		return resized;
	}

	public static Bitmap decodeResized(byte[] bytes, int width, int height) {
		// bytes must not be null. Data that BitmapFactory cannot decode yields a null bitmap, and
		// therefore a null result.
		return resizeAndRecycle(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), width, height, 1);
	}



	/**
	 * Maps the EXIF orientation constants to rotations and flips. Any other value, including
	 * ORIENTATION_NORMAL, gives the identity matrix.
	 */
	private static Matrix createOrientationMatrix(int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.postRotate(90);
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.postRotate(-90);
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(-90);
				break;
		}

		return matrix;
	}

	/**
	 * dstWidth and dstHeight must be positive for the createBitmap calls. Bit 1 of option allows
	 * enlarging, and bit 2 recycles src once it is no longer needed.
	 */
	public static Bitmap cropScaledBitmap(Matrix matrix, Bitmap src, int dstWidth, int dstHeight, int option) {
		final boolean scaleUp = (option & 1) != 0x0;
		final boolean recycle = (option & 2) != 0x0;

		Bitmap resizedBitmap;
		DebugLog.d("bitmap debug", "option is " + option + " / scaleUp is " + scaleUp + " / recycle is " + recycle);

		final int diffX = src.getWidth() - dstWidth;
		final int diffY = src.getHeight() - dstHeight;
		// Without scale-up, a source smaller than the target in either dimension is drawn centered
		// and unscaled onto a new RGB_565 bitmap, and the margins stay unpainted. Example: 80x120
		// into 100x100 takes source rows 10 to 110 and draws them at x 10 to 90.
		if (!scaleUp && (diffX < 0 || diffY < 0)) {
			DebugLog.d("bitmap debug", "first if");
			resizedBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(resizedBitmap);

			int dstX = Math.max(0, diffX / 2);
			int dstY = Math.max(0, diffY / 2);

			Rect srcRect = new Rect(dstX, dstY, dstX + Math.min(dstWidth, src.getWidth()), dstY + Math.min(dstHeight, src.getHeight()));
			Rect dstRect = new Rect((dstWidth - srcRect.width()) / 2, (dstHeight - srcRect.height()) / 2, dstWidth - (dstWidth - srcRect.width()) / 2, dstHeight - (dstHeight - srcRect.height()) / 2);

			canvas.drawBitmap(src, srcRect, dstRect, null);

			if (recycle) {
				src.recycle();
			}

			// Detaches the canvas from the new bitmap once drawing is done.
			canvas.setBitmap(null);

		} else {
			// Scales to cover: the relatively shorter side reaches its target and the other
			// overhangs and is cropped. A 400x800 source into 200x200 gets scale 0.5, giving
			// 200x400, and the crop starts at y=100.
			boolean isAdjustWidth = (float) src.getWidth() / (float) src.getHeight() > (float) dstWidth / (float) dstHeight;
			float scale = isAdjustWidth
						? (float) dstHeight / (float) src.getHeight()
						: (float) dstWidth / (float) src.getWidth();

			// Scales from 0.9 to 1 are skipped and the source is used as is; the crop below still
			// trims it to the target size.
			if (scale < 0.9f || scale > 1f) {
				matrix.setScale(scale, scale);
			} else {
				matrix = null;
			}

			resizedBitmap = (matrix == null ? src : Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true));

			if (recycle && resizedBitmap != src) {
				src.recycle();
				src = null;
			}

			final int centerCropX = Math.max(0, resizedBitmap.getWidth() - dstWidth);
			final int centerCropY = Math.max(0, resizedBitmap.getHeight() - dstHeight);

			Bitmap output = Bitmap.createBitmap(resizedBitmap, centerCropX / 2, centerCropY / 2, dstWidth, dstHeight);

			// The uncropped bitmap is recycled only when the crop made a new bitmap and the
			// uncropped one is either a scaled intermediate or the source under the recycle flag.
			if (output != resizedBitmap && (recycle || resizedBitmap != src)) {
				resizedBitmap.recycle();
			}

			resizedBitmap = output;
		}

		return resizedBitmap;
	}
}
