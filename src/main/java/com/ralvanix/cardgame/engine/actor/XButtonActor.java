/*
 * Draws a ButtonActor and then overlays child actors on it. On each frame it copies the button's
 * colour, position, origin and scale onto every non-null child before drawing that child. Children
 * therefore cannot keep their own colour, position or scale, because these are overwritten on each
 * draw.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/*
 *  可以根据具体的参数，在按钮上绘制其他Actor
 * 
 * 
 */

public class XButtonActor extends ButtonActor{
	
	protected Actor [] actors;
	
	public XButtonActor(TextureRegion normalTextureRegion, Actor [] actor){
		super(normalTextureRegion);
		this.actors = actor;
	}
	
	public void setActors(Actor [] actor){
		this.actors = actor;
	}
	
	public void setActor(Actor actor){
		// Replaces any previous array with a single-element one.
		this.actors = new Actor[1];
		this.actors[0] = actor;
	}
	
	@Override
	public void draw(SpriteBatch sprite_batch, float parent_alpha) {
		super.draw(sprite_batch, parent_alpha);
		
		if(this.actors != null){
			float aa = this.color.a;
			float rr, gg, bb;
			// Children take the inherited touch colour while the button is disabled, touched or
			// held down, and its normal colour otherwise; alpha always comes from the button
			// colour.
			if(this.touchable == Touchable.disabled || this.is_touching || this.is_downing_keep){
				rr = this.touch_r;
				gg = this.touch_g;
				bb = this.touch_b;
			}else{
				rr = this.color.r;
				gg = this.color.g;
				bb = this.color.b;
			}
			for(int i = 0; i < this.actors.length; i++){
				if(this.actors[i] == null) continue;
				
				this.actors[i].setColor(rr, gg, bb, aa);
				if(this.actors[i] instanceof TextFitWidthHeightActor || this.actors[i] instanceof TextActor || this.actors[i] instanceof BitmapFontActor){
					// Text-type children are anchored at the button's centre, raised 10 units;
					// other children start at the button's own x, y.
					this.actors[i].setPosition(this.x + this.width/2, this.y + this.height /2 + 10);
				}else{
					this.actors[i].setPosition(this.x, this.y);
				}
				
				this.actors[i].setOrigin(this.originX, this.originY);
				this.actors[i].setScale(this.scaleX, this.scaleY);
				this.actors[i].draw(sprite_batch, parent_alpha);
			}
		}
		
	}
	
	

}
