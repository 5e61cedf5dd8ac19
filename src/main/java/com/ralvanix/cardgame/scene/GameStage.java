/*
 * A scene2d Stage that layers extra child stages under its own actors. act and draw visit the
 * visible children in the order they were added and then the stage itself, so its own actors are
 * drawn on top. Touch-down tries the stage itself first and then the children from last added to
 * first. Key-up tries the children first and falls back to the stage itself. The child that
 * accepts a touch-down also receives the drags and the touch-up that follow.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.actor.ButtonActor;

import java.util.ArrayList;

public abstract class GameStage extends Stage {
	public boolean initialized = false;
	private Scene _scene;
	private Stage _touch_focus_stage;
	private ArrayList<Stage> stage_list = new ArrayList<Stage>();
	/**
	 * addStage and clearStages keep this equal to the list's length, and every loop uses it as its
	 * bound.
	 */
	private int stage_list_size;
	
	protected UICallBack ui_listener;
	
	public void setUICallBackListener(UICallBack listener){
		this.ui_listener = listener;
	}
	
	public abstract void init();
	
	public GameStage(Scene scene, float width, float height, SpriteBatch batch) {
		super(width, height, false, batch, false);
		_scene = scene;
		stage_list.clear();
		stage_list_size = 0;
	}
	
	public void show(int mode, long data_lv, Object data, boolean to_bottom){};
	
	public void setButtonClickListener(ButtonActor.ButtonClickListener listener) {};
	
	@Override
	public void setCamera(OrthographicCamera camera) {
		// Assigning the field directly and passing the camera on to each child makes all layers
		// share one view.
		this.camera = camera;
		for(int idx=0; idx<stage_list_size; idx++){
			stage_list.get(idx).setCamera(camera);
		}
	}

	public Scene getScene(){
		return _scene;
	}
	
	public void addStage(Stage stage){
		stage_list_size++;
		stage_list.add(stage);
	}
	
	public void hideAllStage(){
		for(int idx=0; idx<stage_list_size; idx++){
			Stage stage = stage_list.get(idx);
			stage.visible = false;
		}
	}
	
	public boolean addActor(int index, Actor t_actor){
		// Valid indices run from 0 to size-1. Example: with two children, index 2 or -1 returns
		// false and the actor is not added.
		if(stage_list_size > index){
			if(index < 0)return false;
			Stage stage = stage_list.get(index);
			stage.addActor(t_actor);
			return true;
		}
		return false;
	}
	
	public void clearStages(){
		stage_list_size = 0;
		stage_list.clear();
	}
	
	@Override
	public void act(float delta){
		for(int idx=0; idx<stage_list_size; idx++){
			Stage stage = stage_list.get(idx);
			if(stage.visible){
				stage.act(delta);
			}
		}
		super.act(delta);
	}
	
	@Override
	public void draw(){
		for(int idx=0; idx<stage_list_size; idx++){
			Stage stage = stage_list.get(idx);
			if(stage.visible){
				stage.draw();
			}
		}
		super.draw();
	}

	@Override
	public boolean keyUp (int keyCode){
		Stage stage;
		for(int idx=stage_list_size-1; idx>=0; idx--){
			stage = stage_list.get(idx);
			if(stage == null)continue;
			if(stage.visible){
				if(stage.keyUp(keyCode)){
					return true;
				}
			}
		}
		return super.keyUp(keyCode);
	}

	/**
	 * 按从上到下的顺序分发触摸事件，只交给最上面处理它的stage
	 */
	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button){
		// Resetting the focus first keeps a new touch from being routed to the stage that took the
		// previous one.
		_touch_focus_stage = null;
		if(super.touchDown(screenX, screenY, pointer, button))return true;
		Stage stage;
		for(int idx=stage_list_size-1; idx>=0; idx--){
			stage = stage_list.get(idx);
			if(stage == null)continue;
			if(stage.visible){
				if(stage.touchDown(screenX, screenY, pointer, button)){
					_touch_focus_stage = stage;
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		boolean result;
		// A focused child gets the touch-up and the focus is then cleared, so the next gesture
		// starts fresh.
		if(_touch_focus_stage != null){
			result = _touch_focus_stage.touchUp(screenX, screenY, pointer, button);
			_touch_focus_stage = null;
		} else {
			result = super.touchUp(screenX, screenY, pointer, button);
		}
		return result;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if(_touch_focus_stage != null){
			return _touch_focus_stage.touchDragged(screenX, screenY, pointer);
		}
		return super.touchDragged(screenX, screenY, pointer);
	}

	public interface UICallBack{
		public void notifyUIEvent(int event, int mode, long data_lv, long aux_value, long extra_value, Object data);
	}
}
