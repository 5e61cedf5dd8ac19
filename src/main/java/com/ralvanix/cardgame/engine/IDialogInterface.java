/*
 * Operations a managing stage calls on a dialog: its id, the dismiss listener, show, dismiss,
 * per-frame update and key input.
 */
package com.ralvanix.cardgame.engine;

public interface IDialogInterface {
	public int getDialogId ();

	public void setIDialogDismissListener (IDialog.IDialogDismissListener listner);

	public void show ();

	public void dismiss ();

	public void draw ();

	public void act (float delta);

	public boolean keyUp (int keyCode);

	public boolean keyTyped (char character);
}
