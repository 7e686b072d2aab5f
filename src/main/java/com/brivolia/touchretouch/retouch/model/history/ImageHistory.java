package com.brivolia.touchretouch.retouch.model.history;

import android.graphics.Bitmap;

public class ImageHistory extends HistoryItem {

	public String lassoPath;
	public String targetPath;
	public String jfaPath;
	public String unMaskPath;
	public String tempMaskPath;
	public Bitmap mask;
	public String lastShowPath;

	public Bitmap unmask;
	public int counter;

	/**
	 * The type comes from the caller, so AlterRecord can reuse this with type 3. srcImg is stored
	 * as lassoPath, and lastShowPath always starts as null.
	 */
	public ImageHistory(
			int type, String srcImg, String assetPath, String titleText, String subtitleText, String iconPath, String thumbPath,
			int index
	) {
		super(type);
		this.lastShowPath = null;
		this.lassoPath = srcImg;
		this.targetPath = assetPath;
		this.jfaPath = titleText;
		this.unMaskPath = subtitleText;
		this.tempMaskPath = iconPath;
		this.counter = index;

	}

	/**
	 * 图片记录（类型 2）
	 */
	public ImageHistory(int index) {
		super(2);
		this.counter = index;
	}
}
