/*
 * Five named crop and fit choices, plain constants with no behavior of their own.
 */
package com.brivolia.touchretouch.support;

public enum CropMode{
	CENTER_CROP,START_CROP,END_CROP,FIT_XY,FIT_START
}
