package com.gallelio.slidingmenu.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velrilin.main.R;

/**
 * ImageLoader 的显示参数
 */
public class ImageOptions {

	private static DisplayImageOptions itemOptions;
	private static DisplayImageOptions displayOptions;
	private static DisplayImageOptions companyOptions;

	/**
	 * List items: default_item_pic while loading, for an empty URL and on failure.
	 */
	public static DisplayImageOptions defaultItemOptions() {
		if (itemOptions == null) {
			itemOptions = builder(R.drawable.default_item_pic).build();
		}
		return itemOptions;
	}

	/**
	 * Pictures in detail pages: default_pic in place of the picture.
	 */
	public static DisplayImageOptions getDisplayOptions() {
		if (displayOptions == null) {
			displayOptions = builder(R.drawable.default_pic).build();
		}
		return displayOptions;
	}

	/**
	 * The same options as getDisplayOptions.
	 */
	public static DisplayImageOptions getDefaultOptions() {
		return getDisplayOptions();
	}

	/**
	 * Company icons: default_company in place of the icon.
	 */
	public static DisplayImageOptions companyOptions() {
		if (companyOptions == null) {
			companyOptions = builder(R.drawable.default_company).build();
		}
		return companyOptions;
	}

	/**
	 * getDisplayOptions with the corners rounded by radius pixels.
	 */
	public static DisplayImageOptions roundedOptions(int radius) {
		return builder(R.drawable.default_pic).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	/**
	 * The largest centred square of bitmap; the source is recycled when a new bitmap was made. A
	 * null bitmap gives null.
	 */
	public static Bitmap cropCenterSquare(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap square = Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
		if (square != bitmap) {
			bitmap.recycle();
		}
		return square;
	}

	private static DisplayImageOptions.Builder builder(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
