package com.brivolia.touchretouch.retouch.model.texture;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

public class FirstTextureState extends TextureState {
	/**
	 * Construct first texture state
	 *
	 * @param target  target texture
	 * @param source  source texture
	 * @param result  result texture
	 * @param mask    mask texture
	 * @param height  height
	 * @param width   width
	 * @param offsetY y offset
	 * @param offsetX x offset
	 */
	public FirstTextureState(FrameBuffer target, FrameBuffer source, FrameBuffer result, FrameBuffer mask, int height, int
			width, int offsetY, int offsetX) {
		this.type = 0x01;
		this.targetTexture = target;
		this.sourceTexture = source;
		this.resultTexture = result;
		this.maskTexture = mask;
		this.height = height;
		this.width = width;
		this.offsetY = offsetY;
		this.offsetX = offsetX;
	}
}
