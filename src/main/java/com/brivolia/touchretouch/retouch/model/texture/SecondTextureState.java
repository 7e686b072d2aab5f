package com.brivolia.touchretouch.retouch.model.texture;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

public class SecondTextureState extends TextureState {
	/**
	 * Construct second texture state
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
	public SecondTextureState(FrameBuffer target, FrameBuffer source, FrameBuffer result, FrameBuffer mask, int height, int
			width, int offsetY, int offsetX) {
		this.type = 0x02;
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
