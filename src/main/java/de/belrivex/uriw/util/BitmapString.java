/*
 * Pairs a Bitmap with a string; BitmapSaver uses the string to choose the file and the bitmap as
 * its content.
 */
package de.belrivex.uriw.util;

import android.graphics.Bitmap;

public class BitmapString {
	protected Bitmap bitmap;
	protected String front;

	public BitmapString(Bitmap bitmap, String front) {
		this.bitmap = bitmap;
		this.front = front;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFront() {
		return front;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setFront(String front) {
		this.front = front;
	}
}
