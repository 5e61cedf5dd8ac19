package com.ralvanix.cardgame;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.dialog.DialogHeroInfo;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.scene.LoginScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServers;

/** MainActivity starts the game against the server stand-ins, and the login scene gets to "touch to start". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainActivityTest {
	@Test
	public void loginSceneReachesTouchToStart() throws Exception {
		ActivityController<MainActivity> controller = Play.start();
		try {
			boolean ready = false, role_tapped = false, select_tapped = false;
			for (int i = 0; i < 600 && !ready; i++) {
				Play.pump(100);
				Scene scene = Play.game().getCurrentScene();
				if (!(scene instanceof LoginScene)) continue;
				// loading done (STATE_IDLE) and "touch to start" showing
				Actor touch_to_start = (Actor) Play.field(LoginScene.class, "touch_to_start").get(scene);
				ready = touch_to_start != null && touch_to_start.visible && Play.field(LoginScene.class, "state_texture")
						.getInt(scene) == Play.field(LoginScene.class, "STATE_IDLE").getInt(null);
				if (ready) break;
				// a new player first reads the intro and picks a main hero
				Actor tutorial = (Actor) Play.field(LoginScene.class, "tutorial_group").get(scene);
				Actor roles = (Actor) Play.field(LoginScene.class, "select_main_role_group").get(scene);
				IDialog dialog = Play.game().getDialogStage().getDialogOnTop();
				if (dialog instanceof DialogHeroInfo) {
					if (!select_tapped) {
						Play.pump(1000);
						Play.tap((Actor) Play.field(DialogHeroInfo.class, "button_select").get(dialog));
						select_tapped = true;
					}
				} else if (tutorial != null && tutorial.visible) {
					Play.tap(240, 400);
				} else if (roles != null && roles.visible && roles.getColor().a > 0.99f && !role_tapped) {
					Play.tap(((Actor[]) Play.field(LoginScene.class, "button_role").get(scene))[0]);
					role_tapped = true;
				}
			}
			assertTrue("touch to start is showing", ready);
		} finally {
			controller.pause().stop().destroy();
			StubServers.stop();
		}
	}
}
