/*
 * An ItemObject container that passes act, touch and render down to an ordered child list. render
 * adds each child's offset to the absolute position it receives, while touchDown converts points
 * to child-local coordinates by subtracting the child's position. Children draw first to last but
 * are hit-tested last to first, so the one drawn on top gets the touch. last_touch_focus links a
 * touchDown to the touchUps that follow.
 */
package com.ralvanix.cardgame.engine.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.engine.ItemObject;

import java.util.ArrayList;

public class ItemGroup extends ItemObject{
	/**
	 * May hold nulls, which every loop skips.
	 */
	private ArrayList<ItemObject> children = new ArrayList<ItemObject>();
    // 用于改变touch对象的处理流程，初始时为null，容器内某对象被touch命中并且处理touchDown之后会设置为对应的对象。之后接受的touchUp事件都会直接交这个对象处理。
	private ItemObject last_touch_focus = null;


    public ItemGroup(){
    }
	public void addActor(ItemObject actor) {
		children.add(actor);
	}

	@Override
	public void act(float delta){
		// size() is read on every pass, so children added during act are also updated in the same
		// frame.
		for(int i = 0;i < children.size();i++){
			ItemObject child = children.get(i);
			if(child == null){
				continue;
			}
			child.act(delta);
		}
	}
    @Override
    public boolean touchDown(float x, float y, int pointer){
        // Cleared first, so a press that hits no child leaves no focus and a later touchUp does
        // nothing.
        last_touch_focus = null;
        // Reverse order gives the last-added, top-drawn child the first chance.
        for(int i = children.size()-1;i >= 0;i--){
            ItemObject child = children.get(i);
            if(child == null){
                continue;
            }
            if(!child.isVisible()){
                continue;
            }
            if(child.touchable == child.touchable.disabled){
                continue;
            }
            // Child-local point, e.g. a touch at 150,80 on a child at 100,50 becomes 50,30.
            float xx = x - child.getX();
            float yy = y - child.getY();
            if(child.hit(xx, yy, true) == null){
                continue;
            }
            // A child that returns false lets the search continue to the children beneath it.
            if(child.touchDown(xx, yy, pointer)){
                last_touch_focus = child;
                return true;
            }
        }
        return false;
    }
    @Override
    public void touchUp(float x, float y, int pointer){
        // Release goes only to the focused child, wherever the pointer ends up. Focus is kept
        // until the next touchDown, so a later touchUp reaches the same child again.
        if(last_touch_focus != null) {
            last_touch_focus.touchUp(x-last_touch_focus.x, y-last_touch_focus.y, pointer);
        }
    }

    @Override
    public void render(SpriteBatch sprite_batch, float x, float y, float parent_alpha) {
        // The count is read once, so children added while drawing appear on the next frame.
        int n = children.size();
        for(int i = 0;i < n;i++) {
            ItemObject child = children.get(i);
            if(child == null){
                continue;
            }
            // This checks the visible field directly, while touchDown calls isVisible().
            if(child.visible){
                child.render(sprite_batch, x + child.getX(), y + child.getY(), parent_alpha);
            }
        }
    }
}
