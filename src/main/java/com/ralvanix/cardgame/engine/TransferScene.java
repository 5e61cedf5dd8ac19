/*
 * Transitional scene shown between two scenes. On its first frame it disposes the previous scene
 * and starts loading the next one's resources, and each later frame pumps the asset manager. When
 * loading completes, it hands the listener to the next scene, initializes that scene once, shows
 * it with the stored arguments and tells the listener to switch. initWithScene resets the frame
 * counter and must run before each reuse.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ralvanix.cardgame.res.Textures;

public class TransferScene extends Scene {
	
	private Scene pre_scene;
	private Scene next_scene;
	private Object extra_data;
	private int extra;
	private Object data;
	private long bubble;
	private int frame_count = 0;
	private boolean load_complete=false;
	private boolean first_blood=true;
	
	public void initWithScene(final Scene pre_scene, final Scene next_scene, final Object extra_data, final int extra, final long bubble, final Object data){
		this.pre_scene = pre_scene;
		this.next_scene = next_scene;
		this.extra_data = extra_data;
		this.extra = extra;
		this.bubble = bubble;
		this.data = data;
		this.frame_count = 0;
		first_blood = true;
	}

	@Override
	public void render(final SpriteBatch sprite_batch) {
		frame_count++;
		if(frame_count==1 && pre_scene !=null){
			this.pre_scene.dispose(next_scene);
		}
		
		if(frame_count==1 && next_scene != null){
			next_scene.loadResource();
		}
		
		// Only the next scene decides whether a loading screen is drawn while it loads.
		final boolean show_pre_loading = next_scene != null && next_scene.showPreLoading();
		
		load_complete = false;
		if(!show_pre_loading){
			load_complete = Textures.getInstance().getAssetManager().update();
		}else{
			// With a loading screen, asset updates wait until frame 4 and the first completion is
			// ignored, so the loading screen shows at least through frame 4 and the switch happens
			// on frame 5 at the earliest.
			if(frame_count>3){
				load_complete = Textures.getInstance().getAssetManager().update();
				if(load_complete && first_blood){
					first_blood = false;
					load_complete = false;
				}
			}
		}
		
		// Without a leave listener nothing is drawn or switched, even when loading finishes.
		if(leave_scene_listener != null){
			if(!load_complete){
				if(show_pre_loading){
					leave_scene_listener.renderLoading();
				}
			}else{
				next_scene.setLeaveSceneListener(leave_scene_listener);
				if(!next_scene.initialized){
					next_scene.init();
					next_scene.initialized = true;
				}
				next_scene.show(extra_data, extra, bubble, data);
				leave_scene_listener.setScene(next_scene);
			}
		}
	}

	@Override
	public void init() {
		//do nothing
	}

	@Override
	public void loadResource() {
		//do nothing
	}

}
