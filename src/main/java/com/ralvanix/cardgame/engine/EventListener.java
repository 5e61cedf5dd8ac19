/*
 * Callback with one method for a positive click and one for a negative click.
 */
package com.ralvanix.cardgame.engine;

public interface EventListener {
	public void onPositiveClick();
	public void onNegativeClick();
}
