// Stands in for the customised libGDX fork's Android backend (about 0.9.8) the game was written against.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.WindowImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An Activity that hosts an ApplicationListener. initialize() points Gdx.* here and shows the game view; while the
 * activity is resumed, frames run on the main looper: postRunnable work first, then create (on the first frame) or
 * render, with the time since the last frame as delta. The view's touches and the BACK key go to the input processor.
 * No GL: the engine draws into its in-memory window image (WindowImage), which has the view's size.
 */
public abstract class AndroidApplication extends Activity implements Application {
	private static final long FRAME_MILLIS = 16;

	protected ApplicationListener listener;
	protected AndroidGraphics graphics;
	protected AndroidInput input;
	protected AndroidFiles files;
	private Handler handler;
	private final ArrayList<Runnable> runnables = new ArrayList<Runnable>();
	private final ArrayList<Runnable> executed_runnables = new ArrayList<Runnable>();
	private final HashMap<String, Preferences> preferences = new HashMap<String, Preferences>();
	private boolean created = false;
	private boolean running = false;
	private int width, height;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			renderFrame();
		}
	};

	/** use_gl2 is ignored (there is no GL). */
	public void initialize(ApplicationListener listener, boolean use_gl2) {
		this.listener = listener;
		handler = new Handler(Looper.getMainLooper());
		input = new AndroidInput();
		graphics = new AndroidGraphics(this, input);
		files = new AndroidFiles(getAssets(), getFilesDir(), Environment.getExternalStorageDirectory());
		Gdx.app = this;
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.files = files;
		Gdx.audio = new Audio();
		Gdx.gl = WindowImage.getInstance();
		Gdx.gl20 = Gdx.gl;
		setContentView(graphics.getView());
	}

	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener == null) return;
		if (created) listener.resume();
		running = true;
		graphics.startFrames(SystemClock.uptimeMillis());
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		if (running) {
			running = false;
			handler.removeCallbacks(frame);
			if (created) listener.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (created) {
			created = false;
			listener.dispose();
		}
		super.onDestroy();
	}

	private void renderFrame() {
		if (!running) return;
		// Frames run from a main-looper Handler 16 ms after the previous one ends, not on a GL
		// render thread as in libGDX, so create, render and the activity callbacks share one
		// thread.
		graphics.nextFrame(SystemClock.uptimeMillis());
		if (!created) {
			created = true;
			listener.create();
		}
		if (width != graphics.getWidth() || height != graphics.getHeight()) {
			width = graphics.getWidth();
			height = graphics.getHeight();
			listener.resize(width, height);
		}
		synchronized (runnables) {
			executed_runnables.clear();
			executed_runnables.addAll(runnables);
			runnables.clear();
		}
		for (int i = 0; i < executed_runnables.size(); i++)
			executed_runnables.get(i).run();
		listener.render();
		if (running) handler.postDelayed(frame, FRAME_MILLIS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && created && input.isCatchBackKey()) {
			input.keyDown(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && created && input.isCatchBackKey()) {
			input.keyUp(keyCode);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public void log(String tag, String message) {
		// Prints to standard output, where libGDX writes to the Android log.
		System.out.println(tag + ": " + message);
	}

	@Override
	public void postRunnable(Runnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	@Override
	public Preferences getPreferences(String name) {
		Preferences prefs = preferences.get(name);
		if (prefs == null) {
			prefs = new AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE));
			preferences.put(name, prefs);
		}
		return prefs;
	}

	@Override
	public void exit() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
}
