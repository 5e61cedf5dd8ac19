/*
 * Reads the unique_id of a ButtonActor, SpriteButtonActor or XButtonActor, checked in that order;
 * any other actor, or null, yields -1.
 */
package com.ralvanix.cardgame.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;

public class ButtonUtils
{
	public static int getButtonUniqueId(Actor actor)
	{
		if (actor instanceof ButtonActor)
			return ((ButtonActor)actor).unique_id;
		else if (actor instanceof SpriteButtonActor)
			return ((SpriteButtonActor)actor).unique_id;
		else if (actor instanceof XButtonActor)
			return ((XButtonActor)actor).unique_id;
		return -1;
	}
}
