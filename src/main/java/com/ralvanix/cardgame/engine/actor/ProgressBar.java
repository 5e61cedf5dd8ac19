/*
 * Draws a background image, then a progress image cropped to a fraction that grows along one of
 * four directions. The constructor and setRegion store both regions and call init, which takes the
 * actor's size from the background and caches the progress region's texel rectangle. draw crops
 * that rectangle by the fraction that setPercent clamped, with setDirection choosing the case and
 * setProgressOffset shifting the fill away from the background's corner.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * <pre>
 * 能够显示进度（百分比）
 * 支持设置进度方向（从左到右，从右到左，从底到顶，从顶到底）
 * <pre>
 */
public class ProgressBar extends Actor {
	
	//设置方向
	public final static int DIRECTION_X = 0;
	public final static int DIRECTION_X_REVERSE = 1;
	public final static int DIRECTION_Y = 2;
	public final static int DIRECTION_Y_REVERS = 3;
	
	/**
	 * Any value other than the four constants matches no case in draw, so only the background is
	 * drawn.
	 */
	private int direction = DIRECTION_X;
	
	//进度条所需的region
	private TextureRegion background_region;
	private TextureRegion progress_region;
	
	/**
	 * World-unit offsets added only to the fill, so a fill smaller than the background can sit
	 * inside its frame.
	 */
	private float progress_x_offset;
	private float progress_y_offset;
	
	//进度条区域
	private int  progress_srcx; 
	/**
	 * Set only in init, so the crop always uses the region passed last to the constructor or
	 * setRegion.
	 */
	private int  progress_srcy; 
	private int  progress_srcwidth; 
	private int  progress_srcheight; 
	
	//进度（百分比）大于等于0 小于等于1
	private float progress;
	
	 public ProgressBar(TextureRegion background_region, TextureRegion progress_region) {
		this.background_region = background_region;
		this.progress_region = progress_region;
		init();
	 }
	 
	 public void setRegion(TextureRegion background_region, TextureRegion progress_region) {
		this.background_region = background_region;
		this.progress_region = progress_region;
		init();
	 }
	 
	 public void setDirection(int direction) { this.direction = direction;}
	 
	 /**
	  * 由于本UI控件需要一些Region信息，所以需要先进行初始化1
	  */
	 private void init() {
		 // With a null background, width and height keep their earlier values, and hit still tests
		 // against them.
		 if(background_region != null) {
			 width = background_region.getRegionWidth();
			 height = background_region.getRegionHeight();
		 }
		 
		 if(progress_region != null) {
			 this.progress_srcx = progress_region.getRegionX();
			 this.progress_srcy = progress_region.getRegionY();
			 this.progress_srcwidth = progress_region.getRegionWidth();
			 this.progress_srcheight = progress_region.getRegionHeight();
		 }
	 }
	 
	 public void setProgressOffset(float xOffset,float yOffset) {
		 this.progress_x_offset = xOffset;
		 this.progress_y_offset = yOffset;
	 }
	 
	 @Override
	 public void setPercent(float percent) {
		 // Clamps to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
		 this.progress = percent;
		 if(progress < 0) progress = 0;
		 if(progress > 1) progress = 1;
	 }
	 
	 public float getPercent() { return progress; }
	 
	 @Override
	 public void draw(SpriteBatch batch, float parent_alpha) {
		 // The tint is applied once and affects both the background and the fill.
		 batch.setColor(color.r, color.g, color.b, color.a * parent_alpha);
		 if(background_region != null) {
			 batch.draw(background_region, x, y);
		 }
		 int progress_width,progress_height;
		 switch(direction) {
		 	case DIRECTION_X:
		 		// The product is truncated, so 0.5 of a 75-texel width gives 37. A result under
		 		// one texel, such as 0.01 of 75, draws nothing.
		 		progress_width = (int)(progress * progress_srcwidth);
		 		if(progress_width >= 1) {
		 			batch.draw(progress_region.getTexture(),
		 					x + progress_x_offset,
		 					y + progress_y_offset,
		 					progress_srcx,
		 					progress_srcy,
		 					progress_width,
		 					progress_srcheight);
		 		}
		 		break;
		 	case DIRECTION_X_REVERSE:
		 		// Reverse reads the right-hand part of the source. For a 100-pixel width at 0.3
		 		// that is texels 70..99, placed at the same position within the bar.
		 		progress_width = (int)(progress * progress_srcwidth);
		 		if(progress_width >= 1) {
		 			batch.draw(progress_region.getTexture(),
		 					x + progress_x_offset + (progress_srcwidth - progress_width),
		 					y + progress_y_offset,
		 					progress_srcx + (progress_srcwidth - progress_width),
		 					progress_srcy,
		 					progress_width,
		 					progress_srcheight);
		 		}
		 		break;
		 	// Texture rows count downward, so adding the cut height reads the bottom part of the
		 	// source. For a 40-texel height at 0.25, rows 30..39 are drawn at the bar's bottom
		 	// edge, and the fill rises as the fraction grows.
		 	case DIRECTION_Y:
		 		progress_height = (int)(progress * progress_srcheight);
		 		if(progress_height >= 1) {
		 			batch.draw(progress_region.getTexture(),
		 					x + progress_x_offset,
		 					y + progress_y_offset,
		 					progress_srcx,
		 					progress_srcy + (progress_srcheight - progress_height),
		 					progress_srcwidth,
		 					progress_height);
		 		}
		 		break;
		 	// This reads the top rows of the source and lifts the draw position by the cut amount,
		 	// so the fill hangs from the top edge. At height 40 and 0.25, the top 10 rows are
		 	// drawn at y + 30.
		 	case DIRECTION_Y_REVERS:
		 		progress_height = (int)(progress * progress_srcheight);
		 		if(progress_height >= 1) {
		 			batch.draw(progress_region.getTexture(),
		 					x + progress_x_offset,
		 					y + progress_y_offset + (progress_srcheight - progress_height),
		 					progress_srcx,
		 					progress_srcy,
		 					progress_srcwidth,
		 					progress_height);
		 		}
		 		break;
		 }
	 }
	 
	 @Override
	 public Actor hit (float x, float y, boolean touchable) {
			return touchable && this.touchable != Touchable.disabled && (0 <= x && x <= width)
				&& (y >= 0 && y <= height) ? this :null;
	}
	
}
