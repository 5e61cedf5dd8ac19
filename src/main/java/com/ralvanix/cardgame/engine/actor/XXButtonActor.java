/*
 * Draws a ButtonActor and then overlays Sprites on it, copying the button's position, origin and
 * scale onto every non-null sprite on each frame before drawing it. Sprites can be passed
 * individually through the varargs constructor.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/*
 *  可以根据具体的参数，在按钮上绘制其他多个Sprite对象
 * 
 * 
 */

public class XXButtonActor extends ButtonActor{
	
	protected Sprite [] sprites;
	
	public XXButtonActor(TextureRegion normalTextureRegion, Sprite...actor){
		super(normalTextureRegion);
		this.sprites = actor;
	}
	
	public void setActors(Sprite [] actor){
		this.sprites = actor;
	}
	
	public void setActor(Sprite actor){
		this.sprites = new Sprite[1];
		this.sprites[0] = actor;
	}
	
	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		super.draw(sprite_batch, parent_alpha);
		
		if(this.sprites != null){
			// RGB is multiplied by the combined alpha: a colour r of 1 with alpha 0.5 and
			// parent_alpha 1 gives an rr of 0.5 and an aa of 0.5.
			float aa = this.color.a * parent_alpha;
			float rr, gg, bb;
			// Unlike XButtonActor, a disabled button alone does not switch to the touch colour
			// here; only touching or holding down does.
			if(this.is_touching || this.is_downing_keep){
				rr = this.touch_r * aa;
				gg = this.touch_g * aa;
				bb = this.touch_b * aa;
			}else{
				rr = this.color.r * aa;
				gg = this.color.g * aa;
				bb = this.color.b * aa;
			}
			for(int i = 0; i < this.sprites.length; i++){
				if(this.sprites[i] == null) continue;
				
				this.sprites[i].setColor(rr, gg, bb, aa);
				this.sprites[i].setPosition(this.x, this.y);
				this.sprites[i].setOrigin(this.originX, this.originY);
				this.sprites[i].setScale(this.scaleX, this.scaleY);
				// parent_alpha is passed again to the sprite's own draw call.
				this.sprites[i].draw(sprite_batch, parent_alpha);
			}
		}
		
	}
	
}
