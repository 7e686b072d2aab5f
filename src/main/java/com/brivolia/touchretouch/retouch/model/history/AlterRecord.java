package com.brivolia.touchretouch.retouch.model.history;

/**
 * Type 3 makes HistoryManager cast this record to AlterRecord and route it to the alter listener.
 */
public class AlterRecord extends ImageHistory {


	public boolean selected;

	/**
	 * The icon path is always null, and targetEffectType is stored as the counter field.
	 */
	public AlterRecord(String srcImg, String effectResPath, String etEffectName, String oldId, String newId, boolean applied,
	                   int targetEffectType) {

		// 类型 3：修改记录
		super(3, srcImg, effectResPath, etEffectName, oldId, newId, null, targetEffectType);
		this.selected = applied;
	}
}
