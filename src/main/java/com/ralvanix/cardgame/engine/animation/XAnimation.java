/*
 * Builds an XAnimation from a parsed XML Document by turning each action element into an XAction
 * keyed by its name attribute. Every frame image is loaded synchronously through the shared
 * AssetManager that Textures holds. XAnimationActor then fetches an action by name through
 * getAction and asks it for the frame at an elapsed time. The loaded textures stay in the
 * AssetManager.
 */
package com.ralvanix.cardgame.engine.animation;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LogUtils;

/**
 * A frame animation described by an XML file, with its frame images beside it:
 *
 * <pre>
 * &lt;animation&gt;
 *   &lt;action name="action" frame_duration="0.1"&gt;
 *     &lt;frame image="fire_0.png"/&gt;
 *     &lt;frame image="fire_1.png"/&gt;
 *   &lt;/action&gt;
 * &lt;/animation&gt;
 * </pre>
 *
 * Each action child of the root element is one named action; its frames play once, in order,
 * frame_duration seconds each (0.1 when absent). A frame's image path is relative to the XML's
 * folder and is loaded through the AssetManager as a Texture.
 */
public class XAnimation {

	private static final float DEFAULT_FRAME_DURATION = 0.1f;

	/**
	 * One named action: its frames and how long each shows.
	 */
	static class XAction {
		TextureRegion[] frames;
		float frame_duration;

		float getDuration() {
			return frames.length * frame_duration;
		}

		/**
		 * The frame shown at state_time; the last one once the action has ended.
		 */
		TextureRegion getFrame(float state_time) {
			if (frames.length == 0) {
				return null;
			}
			// Example: with frame_duration 0.1, a state_time of 0.25 gives index 2. A duration of
			// 0 or less always shows the first frame, and times past the end clamp to the last
			// frame.
			int index = frame_duration > 0 ? (int) (state_time / frame_duration) : 0;
			return frames[Math.min(index, frames.length - 1)];
		}
	}

	private HashMap<String, XAction> action_map = new HashMap<String, XAction>();

	XAction getAction(String action_name) {
		return action_map.get(action_name);
	}

	/**
	 * base_dir ends with '/' or is empty. Frames whose image cannot be loaded are left out.
	 */
	public static XAnimation getCharData(Document doc, String base_dir) {
		XAnimation result = new XAnimation();
		AssetManager manager = Textures.getInstance().getAssetManager();
		// getElementsByTagName collects action elements at any depth, in document order. A later
		// action with the same name replaces the earlier one in the map.
		NodeList action_list = doc.getDocumentElement().getElementsByTagName("action");
		for (int i = 0; i < action_list.getLength(); i++) {
			Element action_element = (Element) action_list.item(i);
			XAction action = new XAction();
			String duration = action_element.getAttribute("frame_duration");
			// A value that is not a number throws NumberFormatException here, outside the
			// per-frame try, so the whole load fails rather than one frame.
			action.frame_duration = duration.length() > 0 ? Float.parseFloat(duration) : DEFAULT_FRAME_DURATION;

			NodeList frame_list = action_element.getElementsByTagName("frame");
			TextureRegion[] frames = new TextureRegion[frame_list.getLength()];
			int count = 0;
			for (int j = 0; j < frame_list.getLength(); j++) {
				String image_path = base_dir + ((Element) frame_list.item(j)).getAttribute("image");
				try {
					if (!manager.isLoaded(image_path, Texture.class)) {
						manager.load(image_path, Texture.class);
						// update() returns true only once every queued asset has finished, so this
						// spins until the texture is ready and the get below can succeed.
						while (!manager.update())
							;
					}
					Texture texture = manager.get(image_path);
					frames[count++] = new TextureRegion(texture);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Frames that failed leave empty slots at the end of the array, so the loaded ones are
			// copied, in their order, into an array of exactly count entries.
			action.frames = new TextureRegion[count];
			System.arraycopy(frames, 0, action.frames, 0, count);
			result.action_map.put(action_element.getAttribute("name"), action);
			LogUtils.out("=== xanimation " + base_dir + " action " + action_element.getAttribute("name") + ": " + count + " frames");
		}
		return result;
	}
}
