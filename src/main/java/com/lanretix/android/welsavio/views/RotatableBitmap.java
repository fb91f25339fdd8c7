/*
 * Pairs a bitmap with a rotation in degrees, giving its on-screen size and a matrix that draws it
 * rotated; a null bitmap yields size 0 and an identity matrix.
 */
package com.lanretix.android.welsavio.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {
	private Bitmap bitmap;
	private int rotation;

	public RotatableBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.rotation = 0;
	}

	public RotatableBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		this.rotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDisplayHeight() {
		return this.bitmap == null ? 0 : this.isSideways() ? bitmap.getWidth() : bitmap.getHeight();
	}

	public Matrix getRotationMatrix() {
		Matrix m = new Matrix();

		if (this.rotation != 0 && this.bitmap != null) {
			// Moves the bitmap centre to the origin, rotates, then centres it in the display box:
			// a 100x50 bitmap at 90 degrees rotates about 50,25 and lands centred at 25,50 in a
			// 50x100 box.
			m.preTranslate(-(this.bitmap.getWidth() / 2), -(this.bitmap.getHeight() / 2));
			m.postRotate(this.rotation);
			m.postTranslate(this.getDisplayWidth() / 2F, this.getDisplayHeight() / 2F);
		}

		return m;
	}

	public int getRotation() {
		return rotation;
	}

	public int getDisplayWidth() {
		return this.bitmap == null ? 0 : this.isSideways() ? bitmap.getHeight() : bitmap.getWidth();
	}

	public boolean isSideways() {
		// 90 and 270 give odd quotients, so they are sideways; 180 gives 2, so it is not.
		return (this.rotation / 90) % 2 != 0;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
