/*
 * Static helper that fills one rectangle with a translucent colour using a ShapeRenderer.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * GDX中各种事件渲染的辅助方法
 **/
public class RenderHelper {
	
	
	public static void renderFilledRect (SpriteBatch sprite_batch,
			float r, float g, float b, float a, float x,
			float y, float width, float height, ShapeRenderer renderer) {
		
		//画一个背景
		GLCommon gl = Gdx.gl;
		// Blending is on only for this fill, so the alpha argument lets what is behind the
		// rectangle show through, and it is switched off again afterwards.
		gl.glEnable (GL20.GL_BLEND);
		gl.glBlendFunc (GL20.GL_SRC_ALPHA,
				GL20.GL_ONE_MINUS_SRC_ALPHA);
		// The renderer copies the batch's current matrices, so the rectangle lands in the same
		// space the batch is drawing in.
		renderer.setProjectionMatrix (sprite_batch.getProjectionMatrix ());
		renderer.setTransformMatrix (sprite_batch.getTransformMatrix ());
		renderer.begin (ShapeRenderer.ShapeType.FilledRectangle);
		renderer.setColor (r, g, b, a);
		renderer.filledRect (x, y, width, height);
		renderer.end ();
		gl.glDisable (GL20.GL_BLEND);
	}
}
