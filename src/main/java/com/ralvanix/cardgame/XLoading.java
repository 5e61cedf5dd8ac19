/*
 * Offers a render method taking a sprite batch and camera, which draws nothing.
 */
package com.ralvanix.cardgame;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class XLoading {
	
	public void render(SpriteBatch sprite_batch, OrthographicCamera camera) {
	}
}
