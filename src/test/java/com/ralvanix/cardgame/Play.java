/*
 * Runs a script against MainActivity: play splits the -Dscript text into steps, hands each one to
 * tap, drag, back, type, pump or restart, and saves the screen after every step. pump is the only
 * place frames run; after each frame, report prints what changed since the frame before. Every
 * helper acts on the static activity that start or restart last stored, so one of them must run
 * before the others. Other test classes reuse these static helpers as well.
 */
package com.ralvanix.cardgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.WindowImage;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServers;

/**
 * Plays the game from a script: starts the server stand-ins on localhost and MainActivity under
 * Robolectric, then follows the script given by -Dscript (a file, or the steps themselves split by
 * ';'). Steps, screen pixels with y going down:
 *   tap X Y | drag X1 Y1 X2 Y2 | back | type TEXT (into the open native dialog, then its yes
 *   button) | wait MS (game time; frames run every 16 ms, in step with the clock) | restart (the
 *   app closed and opened again, the same servers)
 * It prints scene and dialog changes, toasts, native dialogs and started intents as "[play]" lines
 * (the game and the servers print their own requests), and saves the screen after each step as
 * NN.png in target/play (or -Dplay.out). Not a *Test, so only -Dtest=Play runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Play {
	/**
	 * One frame's length, both in looper time and in wall-clock time.
	 */
	private static final long FRAME_MILLIS = 16;

	/**
	 * Shared by every helper; the last_* names and toast_count hold what report printed last, so
	 * it prints only changes.
	 */
	private static MainActivity activity;
	private static String last_scene, last_dialog, last_native_dialog;
	private static int toast_count;

	@Test
	public void play() throws Exception {
		// With no script given, the app just runs for 5 s.
		String script = System.getProperty("script", "wait 5000");
		// A path to an existing file means its contents; anything else is taken as the steps
		// themselves.
		if (new File(script).isFile()) script = new String(Files.readAllBytes(new File(script).toPath()), "UTF-8");
		File out = new File(System.getProperty("play.out", "target/play"));
		out.mkdirs();
		// another device, e.g. -Dqualifiers=+ko for a Korean one
		if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		ActivityController<MainActivity> controller = start();
		int step = 0;
		// 00.png is the screen before any step.
		save(new File(out, String.format("%02d.png", step)));
		// ';' and newlines both end a step, so a file may use either.
		for (String line : script.split("[;\n]")) {
			line = line.trim();
			// Blank lines and '#' lines are not counted, so NN.png matches the step number
			// printed.
			if (line.length() == 0 || line.startsWith("#")) continue;
			step++;
			System.out.println("[play] step " + step + ": " + line);
			// The split stops after the command, so type keeps its text with inner spaces; args
			// re-splits that rest for the numeric steps.
			String[] words = line.split("\\s+", 2);
			String[] args = words.length > 1 ? words[1].split("\\s+") : new String[0];
			if (words[0].equals("tap")) {
				tap(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
			} else if (words[0].equals("drag")) {
				drag(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
			} else if (words[0].equals("back")) {
				back();
			} else if (words[0].equals("type")) {
				// type with no text enters an empty string.
				type(words.length > 1 ? words[1] : "");
			} else if (words[0].equals("wait")) {
				pump(Long.parseLong(args[0]));
			} else if (words[0].equals("restart")) {
				controller = restart(controller);
			} else {
				// An unknown step still counts as a step and still gets its screen saved.
				System.out.println("[play] unknown step: " + line);
			}
			save(new File(out, String.format("%02d.png", step)));
			// When the app finishes itself, the script ends early.
			if (activity.isFinishing()) {
				System.out.println("[play] exit");
				break;
			}
		}
		controller.pause().stop().destroy();
		StubServers.stop();
	}

	/**
	 * Starts the server stand-ins (or, with -Dplay.join=true, joins those already running on their
	 * given ports, so that two runs are two players of one server), points the game at them and
	 * launches MainActivity.
	 */
	static ActivityController<MainActivity> start() throws Exception {
		// StubServers' fixed ports; they are used as they are when joining servers that already
		// run.
		int tcp_port = StubServers.TCP_PORT, http_port = StubServers.HTTP_PORT;
		// Boolean.getBoolean is true only when the system property play.join is "true".
		if (!Boolean.getBoolean("play.join")) {
			// free ports for the game and download servers, kept for later runs in this JVM (TcpClient
			// reads its port once); the chat port is fixed in UdpClient, so a run that joins starts no
			// chat server of its own
			StubServers.start(Integer.getInteger("cardgame.server_port", 0), StubServers.UDP_PORT,
					Integer.getInteger("play.http_port", 0), new File(StubServers.ASSETS_DIR));
			// The ports the servers actually bound.
			tcp_port = StubServers.getTcpPort();
			http_port = StubServers.getHttpPort();
		}
		// Written back, so a later start in this JVM passes the same ports to StubServers.start
		// again.
		System.setProperty("play.http_port", String.valueOf(http_port));
		System.setProperty("cardgame.server_host", "127.0.0.1");
		System.setProperty("cardgame.server_port", String.valueOf(tcp_port));
		System.setProperty("cardgame.cdn_url1", "http://127.0.0.1:" + http_port + "/cardgame/");
		System.setProperty("cardgame.cdn_url2", "http://127.0.0.1:" + http_port + "/cardgame/");
		// Cleared, so the first report prints the scene, the dialog and the native dialog.
		last_scene = last_dialog = last_native_dialog = null;
		toast_count = 0;
		GamePreferences.dispose(); // a fresh install: no preferences kept from an earlier test in this JVM
		com.ralvanix.cardgame.data.RewardManager.destory(); // nor tasks done
		// setup() takes the activity through create, start and resume, so the game is running when
		// this returns.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return controller;
	}

	/** Closes the app and opens it again: a new MainActivity against the same servers. */
	static ActivityController<MainActivity> restart(ActivityController<MainActivity> controller) {
		// Only the activity is replaced; the servers and the stored preferences stay, as after a
		// real relaunch.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return controller;
	}

	/** Runs frames for millis of game time, keeping pace with the clock so replies can arrive. */
	static void pump(long millis) throws Exception {
		// t goes up in steps of 16: pump(100) runs frames at 0, 16, … 96, seven frames or 112 ms;
		// pump(16) runs one, and pump(0) runs none.
		for (long t = 0; t < millis; t += FRAME_MILLIS) {
			long start = System.currentTimeMillis();
			// Moves Robolectric's main looper clock ahead one frame and runs whatever falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
			report();
			// Sleeps out what is left of 16 real ms, so server threads get real time to answer.
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
			if (rest > 0) Thread.sleep(rest);
			// No more frames once the app is finishing.
			if (activity.isFinishing()) return;
		}
	}

	static CardGame game() {
		// The activity's libGDX application listener is the game itself.
		return (CardGame) activity.getApplicationListener();
	}

	private static void report() {
		CardGame game = game();
		Scene scene = game.getCurrentScene();
		String name = scene == null ? null : scene.getClass().getSimpleName();
		if (name != null && !name.equals(last_scene)) System.out.println("[play] scene: " + name);
		last_scene = name;
		// A game with no dialog stage yet counts as having no dialog.
		IDialog dialog = game.getDialogStage() == null ? null : game.getDialogStage().getDialogOnTop();
		// The dialog id is part of the name, so a new dialog of the same class is reported too.
		name = dialog == null ? "none" : dialog.getClass().getSimpleName() + " " + dialog.getDialogId();
		if (!name.equals(last_dialog)) System.out.println("[play] dialog: " + name);
		last_dialog = name;
		Dialog native_dialog = ShadowDialog.getLatestDialog();
		// A native dialog that is no longer showing counts as none.
		name = native_dialog == null || !native_dialog.isShowing() ? "none" : native_dialog.getClass().getSimpleName();
		if (!name.equals(last_native_dialog)) System.out.println("[play] native dialog: " + name);
		last_native_dialog = name;
		// Only the latest toast's text is printed, so several toasts within one frame print one
		// line.
		if (ShadowToast.shownToastCount() > toast_count) {
			toast_count = ShadowToast.shownToastCount();
			System.out.println("[play] toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent intent;
		// Drains the started intents, so each is printed once.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			System.out.println("[play] intent: " + intent.getAction() + " " + intent.getData());
	}

	static void tap(int x, int y) throws Exception {
		// One down time ties both events into a single gesture, and the frame between them lets
		// the game see the press before the release.
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		pump(FRAME_MILLIS);
		touch(down, MotionEvent.ACTION_UP, x, y);
		pump(FRAME_MILLIS);
	}

	static void drag(int x1, int y1, int x2, int y2) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		// Ten moves, each a tenth further, with integer division: from x 100 to x 300 they reach
		// 120, 140, … 300.
		for (int i = 1; i <= 10; i++) {
			pump(FRAME_MILLIS);
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		pump(FRAME_MILLIS);
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		pump(FRAME_MILLIS);
	}

	private static void touch(long down, int action, int x, int y) {
		// Raw screen pixels, y down, meta state 0, sent through the window's decor view as a real
		// touch would arrive.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the middle of an actor of the game's scene or dialog stages (480x800, y up). */
	static void tap(Actor actor) throws Exception {
		// Starts from the actor's center in its own coordinates and adds each ancestor's x and y
		// to reach stage coordinates.
		float x = actor.getWidth() / 2, y = actor.getHeight() / 2;
		for (Actor a = actor; a != null; a = a.getParent()) {
			x += a.getX();
			y += a.getY();
		}
		// Dialog stages are shifted by their center offsets, which are read from IDialog's private
		// fields.
		if (actor.getStage() instanceof IDialog) {
			x += (Float) field(IDialog.class, "center_x_offset").get(actor.getStage());
			y += (Float) field(IDialog.class, "center_y_offset").get(actor.getStage());
		}
		int width = Gdx.graphics.getWidth(), height = Gdx.graphics.getHeight();
		// Scales from the game's size to the screen's and flips y: if both are 480x800, stage y
		// 100 becomes screen y 700.
		tap((int) (x * width / CardGame.WIDTH), (int) (height - y * height / CardGame.HEIGHT));
	}

	static Field field(Class<?> type, String name) throws Exception {
		// Made accessible, so tests can read private fields of the game's classes.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static void back() throws Exception {
		Dialog native_dialog = ShadowDialog.getLatestDialog();
		// Back goes to a native dialog while one is showing, otherwise to the activity.
		boolean to_dialog = native_dialog != null && native_dialog.isShowing();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		if (to_dialog) native_dialog.dispatchKeyEvent(down);
		else activity.dispatchKeyEvent(down);
		pump(FRAME_MILLIS);
		if (to_dialog) native_dialog.dispatchKeyEvent(up);
		else activity.dispatchKeyEvent(up);
		pump(FRAME_MILLIS);
	}

	/** Types into the open native dialog's text field and presses its yes button. */
	static void type(String text) throws Exception {
		Dialog native_dialog = ShadowDialog.getLatestDialog();
		if (native_dialog == null || !native_dialog.isShowing()) {
			System.out.println("[play] no native dialog to type into");
			return;
		}
		View root = native_dialog.getWindow().getDecorView();
		((EditText) find(root, EditText.class, null)).setText(text);
		// The first view whose id entry name ends with "_yes".
		find(root, View.class, "_yes").performClick();
		pump(FRAME_MILLIS);
	}

	/** The first view of the type whose id name ends with id_suffix (any id when null). */
	private static View find(View view, Class<?> type, String id_suffix) {
		// Depth-first: the view itself is checked before its children, and the children in index
		// order.
		if (type.isInstance(view) && (id_suffix == null || idName(view).endsWith(id_suffix))) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type, id_suffix);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String idName(View view) {
		try {
			// getResourceEntryName throws for a view without a resource id, and the empty name
			// then matches only a null or empty suffix.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return "";
		}
	}

	private static void save(File file) throws Exception {
		WindowImage.getInstance().save(file);
		System.out.println("[play] screen: " + file.getPath());
	}
}
