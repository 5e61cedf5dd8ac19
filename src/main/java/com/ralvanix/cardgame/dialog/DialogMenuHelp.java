/*
 * Shows a scrollable help page built from three parallel static tables that describe each row of
 * content in order. For every index the constructor reads type to choose a text or an image row.
 * It reads size to pick the font and padding of a text row, and ids to pick either a localized
 * help string or an atlas region named "cl" plus the id. Rows are pushed into a vertical scroll
 * group under the title, and the close button dismisses the dialog.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemImageActor;
import com.ralvanix.cardgame.engine.actor.ItemTextActor;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;

/**
 * Dialog help!
 */
public class DialogMenuHelp extends IDialog implements ButtonActor.ButtonClickListener{

	private ButtonActor button_close;
	private ScrollVGroup msg_container;

    /**
     * 0 makes a text row and 1 an image row; the loop reads type, size and ids at the same index,
     * so all three arrays must keep equal lengths.
     */
    public final static int[] type = {0,0,1,0,1,0,1,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * 18 selects the smaller body font and any other value the heading font; image rows hold -1,
     * which is never read.
     */
    public final static int[] size = {24,18,-1,18,-1,18,-1,18,-1,18,24,18,18,18,18,18,24,18,18,24,18,24,18,24,18,24,18,24,18,24,18};
    /**
     * Text rows and image rows are numbered separately: index 3 gives help string 2, while index 2
     * gives image region "cl0".
     */
    public final static int[] ids  = {0,1,0,2,1,3,2,4,3,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26};

    public DialogMenuHelp(float width, float height, SpriteBatch batch) {
        super(width, height, batch);

        TextureAtlas dialog =  Textures.getInstance().getDialogAtlas();
        TextureAtlas atlas  =  Textures.getInstance().getUITextureAtlas();

        //background
        ImageActor bk = new ImageActor(dialog.findRegion("rewardbg"));
        bk.setPosition(13.5f, 244.5f);
        addActor(bk);

        //font
        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);

        //title
        final BitmapFontActor title_dialog = new BitmapFontActor(font_a,  LocaleManager.getString("DIALOG_HELP_TITLE"), BitmapFont.HAlignment.CENTER);
        title_dialog.setPosition(240, 575);
        addActor(title_dialog);

        button_close = new ButtonActor(atlas.findRegion("btclose2"));
        button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_close.setButtonClickListener(this);
        button_close.setPosition(422, 542);
        addActor(button_close);

        msg_container = new ScrollVGroup(1);
        msg_container.setDragXEnabled(false);
        // The 380 text width used for each row below fits inside this 390-wide area.
        msg_container.setBound(45, 268, 390, 252);
        msg_container.setSideBar(atlas.findRegion("scrollbar"), atlas.findRegion("scrollb"), 2);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(1);

        for (int i=0; i<type.length; i++) {
            if (type[i] == 0) {
                ItemTextActor item;
                if (size[i] == 18) {
                    item = new ItemTextActor(font_b, LocaleManager.getHelpString(ids[i]), 380);
                    item.setPadding(5, 0, 3, 15);
                } else {
                    item = new ItemTextActor(font_a, LocaleManager.getHelpString(ids[i]), 380);
                    // The very first heading uses 10 where later headings use 30 for the third
                    // padding argument.
                    if (i == 0) {
                        item.setPadding(5, 0, 10, 5);
                    } else {
                        item.setPadding(5, 0, 30, 5);
                    }
                }
                msg_container.pushItem(item);
            } else {
                // Region name is built from the id, for example ids value 3 at index 8 looks up
                // "cl3".
                ItemImageActor item = new ItemImageActor(Textures.getInstance().getUITextureAtlas().findRegion("cl" + ids[i]));
                item.setPadding(0, 0, 3, 4);
                msg_container.pushItem(item);
            }
        }

        addActor(msg_container);
    }

    //overrides
    @Override
	public void click(Actor actor, float x, float y) {
        // Sound plays for every click; only the close button dismisses.
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);

        if (actor == button_close) {
			dismiss();
		}

	}

}
