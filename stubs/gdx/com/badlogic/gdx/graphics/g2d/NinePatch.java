// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;

/** A region cut in nine: the corners keep their size, the edges and the centre stretch. Drawn with the batch colour. */
public class NinePatch {
	private final TextureRegion region;
	private final int left, right, top, bottom;

	/**
	 * The region is not checked here; libGDX's constructor throws an IllegalArgumentException for
	 * a null region, while this stub fails only at the first draw or size query.
	 */
	public NinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		this.region = region;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		int rw = region.regionWidth, rh = region.regionHeight;
		int[] src_x = { 0, left, rw - right };
		int[] src_w = { left, rw - left - right, right };
		int[] src_y = { 0, top, rh - bottom }; // from the top of the region
		int[] src_h = { top, rh - top - bottom, bottom };
		float middle_w = Math.max(0, width - left - right), middle_h = Math.max(0, height - top - bottom);
		float[] dst_x = { x, x + left, x + left + middle_w };
		float[] dst_w = { left, middle_w, right };
		float[] dst_y = { y + bottom + middle_h, y + bottom, y }; // top row first
		float[] dst_h = { top, middle_h, bottom };
		Color tint = batch.getColor();
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				if (src_w[col] <= 0 || src_h[row] <= 0 || dst_w[col] <= 0 || dst_h[row] <= 0) continue;
				batch.drawImage(region.texture, region.regionX + src_x[col], region.regionY + src_y[row], src_w[col],
						src_h[row], false, false, dst_x[col], dst_y[row], 0, 0, dst_w[col], dst_h[row], 1, 1, 0, tint);
			}
		}
	}

	public float getLeftWidth() {
		return left;
	}

	public float getRightWidth() {
		return right;
	}

	public float getTopHeight() {
		return top;
	}

	public float getBottomHeight() {
		return bottom;
	}

	public float getTotalWidth() {
		return region.regionWidth;
	}

	public float getTotalHeight() {
		return region.regionHeight;
	}
}
