package com.gallelio.slidingmenu.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片旋转工具
 */
public class ImageUtils {

	/**
	 * The clockwise rotation, in degrees, that the EXIF orientation of the JPEG at path asks for;
	 * 0 when it has none or cannot be read.
	 */
	public static int readExifOrientation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Same as readExifOrientation; MessageService calls it under this name.
	 */
	public static int getRotateDegree(String path) {
		return readExifOrientation(path);
	}

	/**
	 * Same as readExifOrientation; QuestionService calls it under this name.
	 */
	public static int getRotationDegree(String path) {
		return readExifOrientation(path);
	}

	/**
	 * Returns bitmap turned clockwise by degree. The callers keep only the result, so the source
	 * is recycled when a new bitmap was made. A null bitmap gives null.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
