/*
 * Undo record of type 1 for a drawing-tool action. It holds the touch-point paths from before and
 * after the action, together with the tool code, brush size, a count, two text labels and an
 * inverted flag.
 */
package com.brivolia.touchretouch.retouch.model.history;

import com.brivolia.touchretouch.view.color.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class StrokeRecord extends HistoryItem {
	public List<List<TouchPoint>> beforePaths;
	public List<List<TouchPoint>> afterPaths;
	// 0 画笔, 1 套索, 2 目标, 3 蒙版, 4 橡皮擦
	public int tool;
	public int size;
	public int count;
	public String title;
	public String label;
	public boolean inverted;

	public StrokeRecord(int tool, List<List<TouchPoint>> beforePaths, List<List<TouchPoint>> afterPaths, String title,
	                    String label, int size, int count) {
		super(1);
		this.tool = tool;
		// Copies the caller's outer lists into new ArrayLists, so later changes to them don't
		// alter the record; the inner point lists are shared. Both path arguments must be
		// non-null, since addAll throws on null.
		this.beforePaths = new ArrayList<List<TouchPoint>>();
		if (this.beforePaths != null) {
			this.beforePaths.addAll(beforePaths);
		}

		this.afterPaths = new ArrayList<List<TouchPoint>>();
		if (this.afterPaths != null) {
			this.afterPaths.addAll(afterPaths);
		}

		this.title = title;
		this.label = label;
		this.size = size;
		this.count = count;
	}

	/**
	 * Same as the other constructor but also sets inverted; the first constructor leaves it false.
	 */
	public StrokeRecord(int tool, List<List<TouchPoint>> beforePaths, List<List<TouchPoint>> afterPaths, String title,
	                    String label, boolean inverted, int size, int count) {
		super(1);
		this.tool = tool;
		this.beforePaths = new ArrayList<List<TouchPoint>>();
		if (this.beforePaths != null) {
			this.beforePaths.addAll(beforePaths);
		}
		this.afterPaths = new ArrayList<List<TouchPoint>>();
		if (this.afterPaths != null) {
			this.afterPaths.addAll(afterPaths);
		}
		this.title = title;
		this.label = label;
		this.size = size;
		this.inverted = inverted;
		this.count = count;
	}
}
