/*
 * Base record for undo and redo history: a type code that HistoryManager switches on, plus the
 * creation time in milliseconds.
 */
package com.brivolia.touchretouch.retouch.model.history;

public class HistoryItem {

	/**
	 * 记录类型：1 笔画，2 图片，3 修改
	 */
	public int type;
	public long startTime;

	public HistoryItem(int type) {
		super();
		this.type = type;
		this.startTime = System.currentTimeMillis();
	}
}
