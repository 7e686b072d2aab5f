package com.brivolia.touchretouch.retouch.model.history;

import android.graphics.Bitmap;

public class ImageHistory extends HistoryItem {

	public String imagePath;
	public String assetPath;
	public String titleText;
	public String subtitleText;
	public String iconPath;
	public Bitmap bitmap;
	public String originalPath;

	public Bitmap thumbnail;
	public int index;

	/**
	 * The type comes from the caller, so AlterRecord can reuse this with type 3. srcImg is stored
	 * as imagePath, and originalPath always starts as null.
	 */
	public ImageHistory(
			int type, String srcImg, String assetPath, String titleText, String subtitleText, String iconPath, String thumbPath,
			int index
	) {
		super(type);
		this.originalPath = null;
		this.imagePath = srcImg;
		this.assetPath = assetPath;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.iconPath = iconPath;
		this.index = index;

	}

	/**
	 * 图片记录（类型 2）
	 */
	public ImageHistory(int index) {
		super(2);
		this.index = index;
	}
}
