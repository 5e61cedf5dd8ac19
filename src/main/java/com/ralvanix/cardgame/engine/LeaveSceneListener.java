/*
 * Services a scene asks of its host: switching scenes, a loading render, a shared shape renderer,
 * turning touch off, showing, dismissing and looking up dialogs by object or id, checking for an
 * open dialog, and the screen size.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public interface LeaveSceneListener {
	public void setScene (Scene scene);

	public ShapeRenderer getShapeRenderer ();
	
	public void disableTouch (Touchable touchable);

	public boolean hasDialogPoping ();
	
	public void renderLoading ();
	
	public void gotoScene (int scene_id, Object from_obj, int start_infomation,
			long stream_offset, Object refer_object);
	
	public void popDialog (IDialog dialog, boolean immediately);
	
	public void popDialog (int dialog_id, boolean immediately);
	
	public void dismissDialog (int dialog_id);
	
	public void dismissDialogImmediately (int dialog_id);
	
	public IDialog getDialog (int dialog_id);
	
	public float getWidth ();
	
	public float getHeight ();
}
