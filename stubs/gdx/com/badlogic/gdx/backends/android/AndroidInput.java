// Stands in for the customised libGDX fork's Android backend (about 0.9.8) the game was written against.
package com.badlogic.gdx.backends.android;

import android.view.MotionEvent;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

/** Pointer state from the view's touches; touches and keys go straight to the input processor (on the main thread). */
public class AndroidInput implements Input {
	private static final int MAX_POINTERS = 20;

	private final int[] touch_x = new int[MAX_POINTERS];
	private final int[] touch_y = new int[MAX_POINTERS];
	private final boolean[] touched = new boolean[MAX_POINTERS];
	private InputProcessor processor;
	private boolean catch_back_key = false;

	/**
	 * Each touch reaches the processor at once, on the thread that delivers the MotionEvent.
	 * libGDX instead queues touch events and hands them to the processor on the render thread.
	 */
	void onTouch(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++)
				touch(event, i, action);
		} else {
			touch(event, event.getActionIndex(), action);
		}
	}

	private void touch(MotionEvent event, int index, int action) {
		int pointer = event.getPointerId(index);
		if (pointer < 0 || pointer >= MAX_POINTERS) return;
		int x = (int) event.getX(index);
		int y = (int) event.getY(index);
		touch_x[pointer] = x;
		touch_y[pointer] = y;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			touched[pointer] = true;
			if (processor != null) processor.touchDown(x, y, pointer, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (processor != null && touched[pointer]) processor.touchDragged(x, y, pointer);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			touched[pointer] = false;
			if (processor != null) processor.touchUp(x, y, pointer, 0);
			break;
		default:
			break;
		}
	}

	void keyDown(int keycode) {
		if (processor != null) processor.keyDown(keycode);
	}

	void keyUp(int keycode) {
		if (processor != null) processor.keyUp(keycode);
	}

	boolean isCatchBackKey() {
		return catch_back_key;
	}

	@Override
	public int getX() {
		return touch_x[0];
	}

	@Override
	public int getX(int pointer) {
		return touch_x[pointer];
	}

	@Override
	public int getY() {
		return touch_y[0];
	}

	@Override
	public int getY(int pointer) {
		return touch_y[pointer];
	}

	@Override
	public boolean isTouched() {
		for (int i = 0; i < MAX_POINTERS; i++)
			if (touched[i]) return true;
		return false;
	}

	@Override
	public void setInputProcessor(InputProcessor processor) {
		this.processor = processor;
	}

	@Override
	public InputProcessor getInputProcessor() {
		return processor;
	}

	@Override
	public void setCatchBackKey(boolean catch_back) {
		catch_back_key = catch_back;
	}

	/**
	 * Does nothing here, where libGDX shows or hides the soft keyboard.
	 */
	@Override
	public void setOnscreenKeyboardVisible(boolean visible) {
	}
}
