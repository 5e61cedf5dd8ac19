/*
 * Builds and runs the mailbox page of the main scene. init() creates the backdrop, an empty-state
 * label, a scrolling list and left/right page arrows. show() then either asks the server for a
 * fresh message list or reuses the list cached in DMDataCenter. Server replies reach
 * socketCallBack, which parses the protobuf by api number and passes the list to
 * socketInitMailList; that sorts it and draws one page of up to 20 rows through showPageList.
 * Tapping a row opens a detail dialog, and msgStuff sends a read request whose reply may grant a
 * reward, remove the message and redraw the list. msg_reading and msg_reading_type carry the
 * message from msgStuff to that reply, so msgStuff must come before the matching callback.
 */
package com.ralvanix.cardgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.CardGame;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.GamePreferences;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.dialog.DialogLoading;
import com.ralvanix.cardgame.dialog.DialogMessageDetail;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.Scene;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.BitmapFontActor;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ShapeRenderActor;
import com.ralvanix.cardgame.engine.actor.SpriteActor;
import com.ralvanix.cardgame.engine.actor.SpriteButtonActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.model.ShopItem;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.Communication;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * MainScene/Message
 * 
 */
public class MainMessageStage extends GameStage implements ButtonActor.ButtonClickListener, ScrollVGroup.OnItemClickListener,
        Communication.SocketCallBack, ScrollVGroup.PageChangeListener {

    /*
     * Background
     */
    private static final int MAX_SPRITE_COUNT = 9;
    /**
     * Row background region shared by every list entry; it is loaded in init.
     */
    private TextureRegion background;

    private Group root_group;

    /*
     * text fonts
     */
    private BitmapFontInfo text_fonts[] = new BitmapFontInfo[2];
    /**
     * X offsets for the two text lines of each row, indexed the same way as text_fonts.
     */
    private float text_font_offset_x[] = new float[] { 80, 80 };
    /**
     * Y offsets for the two text lines: the first line (author or enemy name) sits at 67 and the
     * second (content) at 32 within the row.
     */
    private float text_font_offset_y[] = new float[] { 67, 32 };

    /*
     * mail list
     */
    private ArrayList<InstantMessage> mail_list;

    private XBitmapFontActor text_not_found;
    private ShapeRenderActor text_not_found_bg;

    private Sprite mail_icon[] = new Sprite[MAX_SPRITE_COUNT];
    /**
     * Must hold exactly MAX_SPRITE_COUNT names, or the loop in init reads past the end of the
     * array. Each row picks its icon as msg.type % MAX_SPRITE_COUNT, so a type of 9 wraps back to
     * index 0.
     */
    private static final String mail_icon_names[] = new String[] { "tmail", "tmail", "tmail", "tcoin", "tdia", "tmail", "tstr", "tfri", "ppvp" };

    private ScrollVGroup item_group;

    /*
     * PAGE CONTROL
     */
    private Group hero_scroll_group;
    /**
     * Zero-based page index. nextPage may push it out of range for a moment; showPageList wraps it
     * and writes the corrected value back.
     */
    private int page_index = 0;
    private SpriteButtonActor hero_scroll_left;
    private SpriteButtonActor hero_scroll_right;
    private ImageActor hero_scroll_pagebg;
    private BitmapFontActor hero_scroll_page;

    private MessageComparator message_comparator = new MessageComparator();

    // new image
    private Sprite item_new;
    private float item_new_offset_x = 6;
    private float item_new_offset_y = 3;

    /**
     * The message whose read or claim request is in flight. The api 16 and api 36 replies read it,
     * so it must be set before those replies arrive.
     */
    private InstantMessage msg_reading = null;
    /**
     * The type argument sent with the read request. socketDoWithReadingMsg only acts on values 20
     * to 23.
     */
    private int msg_reading_type;

    /**
     * Only stores the stage setup; every actor is created in init, so init has to run before show
     * or any callback.
     */
    public MainMessageStage(Scene scene, float width, float height, SpriteBatch batch) {
        super(scene, width, height, batch);
    }

    @Override
    public void init() {
        TextureAtlas xatlas = Textures.getInstance().getUITextureAtlas2();
        TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
        root_group = new Group();
        addActor(root_group);
        // bg
        ImageActor bg = new ImageActor(xatlas.findRegion("bgmain"));
        bg.setPosition(0,112);
        root_group.addActor(bg);

        // title bg
        ImageActor ttbg = new ImageActor(xatlas.findRegion("ttbg"));
        ttbg.setPosition(0, 552);
        root_group.addActor(ttbg);
        
        // title
        Actor title = Textures.getInstance().createActor(32, "ttmsg");
        // The title is placed by its actor type: a SpriteActor is anchored at the title-bar
        // corner, and any other actor at a point 240 right and 80 higher.
        if (title instanceof SpriteActor) {
            title.setPosition(0, 552);
        } else {
            title.setPosition(240, 632);
        }
        root_group.addActor(title);
        
        // text not found bg
        text_not_found_bg = new ShapeRenderActor(444, 410);
        // A half-transparent black panel behind the no-message text; it uses the shape renderer
        // owned by the scene listener.
        text_not_found_bg.setColor(0, 0, 0, 0.5f);
        text_not_found_bg.setPosition(18, 130);
        text_not_found_bg.setShapeRenderer(getScene().getLeaveSceneListener().getShapeRenderer());
        root_group.addActor(text_not_found_bg);
        
        // text not found
        text_not_found = new XBitmapFontActor(Textures.getInstance().getBitmapFont(5), LocaleManager.getString("NO_MESSAGE_FOUND"),
                BitmapFont.HAlignment.CENTER);
        text_not_found.setTextWidth(430);
        text_not_found.setPosition(25, 380);
        root_group.addActor(text_not_found);

        // message list
        item_group = new ScrollVGroup(3);
        // The list box covers the same area as the empty-state panel. Horizontal dragging stays
        // off until showPageList finds more than one page.
        item_group.setBound(18, 137, 444, 402);
        item_group.setDragXEnabled(false);
        item_group.setOnItemClickListener(this);
        item_group.setPageChangeListener(this);
        item_group.setSideBar(atlas.findRegion("scrollbk"), null, 4);
        root_group.addActor(item_group);

        // page
        hero_scroll_group = new Group();
        root_group.addActor(hero_scroll_group);
        hero_scroll_left = new SpriteButtonActor(atlas.createSprite("parrow"));
        hero_scroll_left.setButtonClickListener(this);
        hero_scroll_left.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        hero_scroll_left.setWidthAndHeight(50, 60);
        hero_scroll_left.setPosition(6, 320);
        Sprite xx = atlas.createSprite("parrow");
        // The right arrow reuses the left arrow sprite, mirrored horizontally with an x scale of
        // -1.
        xx.setScale(-1, 1);
        hero_scroll_right = new SpriteButtonActor(xx);
        hero_scroll_right.setButtonClickListener(this);
        hero_scroll_right.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        hero_scroll_right.setWidthAndHeight(50, 60);
        hero_scroll_right.setPosition(460, 320);
        hero_scroll_pagebg = new ImageActor(atlas.findRegion("pbb"));
        hero_scroll_pagebg.setPosition(18, 135);
        hero_scroll_page = new BitmapFontActor(Textures.getInstance().getBitmapFont(3), "", BitmapFont.HAlignment.CENTER);
        // Centred text origin at x = 70.
        hero_scroll_page.setPosition(240 - 170, 156);
        hero_scroll_group.addActor(hero_scroll_left);
        hero_scroll_group.addActor(hero_scroll_right);
        hero_scroll_group.addActor(hero_scroll_pagebg);
        hero_scroll_group.addActor(hero_scroll_page);

        // icons
        for (int i = 0; i < MAX_SPRITE_COUNT; i++) {
            mail_icon[i] = atlas.createSprite(mail_icon_names[i]);
        }

        background = atlas.findRegion("bkicon");

        // new item image
        item_new = atlas.createSprite("itemnew");

        // texts
        for (int i = 0; i < 2; i++) {
            text_fonts[i] = new BitmapFontInfo();
        }
        BitmapFont font_a = Textures.getInstance().getBitmapFont(3);
        BitmapFont font_b = Textures.getInstance().getBitmapFont(2);
        // The first row line uses font 3 and the second line uses font 2.
        text_fonts[0].font = font_a;
        text_fonts[1].font = font_b;
    }

    @Override
    public void nextPage(int flag) {
        // flag is -1 or +1 from the arrow buttons, so the index can become -1 or one past the last
        // page; showPageList wraps both cases.
        page_index += flag;
        showPageList(page_index);
    }
    
    @Override
    public void socketCallBack(Communication.RequestMessage request, Communication.ResponseMessage response) {
        try {
            // Closes dialog 19, which msgStuff opened. It has its own try so a failure here does
            // not stop the reply from being handled.
            DoodleHelper.getInstance().dismissDialog(19);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // For api -2 the code shows a toast and returns without parsing any content.
            if (request.api == -2) {
                Gdx.app.popToast(10004, null);
                return;
            }

            // Reply to the read request from msgStuff. A status of 0 is passed to the shared error
            // handler; any other value applies the read through socketDoWithReadingMsg.
            if (request.api == 16) {
                CardProto.CCConfirmSysMessageResponse _res = CardProto.CCConfirmSysMessageResponse.parseFrom(response.content);
                CardProto.CCStatus status = _res.getStatus();
                if (status.getStatus() == 0) {
                    DoodleHelper.getInstance().handleSocketError(request.api, status.getErrorReason());
                } else {
                    socketDoWithReadingMsg();
                }
            }
            // PVP
            else if (request.api == 36) {
                CardProto.CCArenaResponse _res = CardProto.CCArenaResponse.parseFrom(response.content);
                CardProto.CCStatus status = _res.getStatus();
                if (status.getStatus() == 0) {
                    DoodleHelper.getInstance().handleSocketError(request.api, status.getErrorReason());
                } else {
                    PVPGameScene pvp = (PVPGameScene) ((CardGame) getScene().getLeaveSceneListener()).getScene(Var.SCENE_PVP);
                    pvp.setTeam(-1L, null);
                    // Passes the timestamp of msg_reading, so a null msg_reading ends in an
                    // exception that the outer catch prints.
                    pvp.setPVPTypeAndCost(null, null, 4, 0, msg_reading.timestamp);
                    pvp.setCCArenaResponse(_res);
                    getScene().setLeaveForScene(Var.SCENE_PVP, null, -1, -1L, null);
                }
            }
            // Player Message List
            else if (request.api == 12) {
                CardProto.CCGetMessageListResponse _res = CardProto.CCGetMessageListResponse.parseFrom(response.content);
                // error
                CardProto.CCStatus status = _res.getStatus();
                if (status.getStatus() == 0) {
                    LogUtils.out(" get player message request error: " + status.getErrorReason());
                }
                // 收到消息
                else {
                    LogUtils.out("!!!player message list got!!!");
                    DMDataCenter.getInstance().setMailList(Utils.buildMessageList(_res.getMessageListList()));
                }
                // The fetch time is stored even when the status is an error, so show() will not
                // ask again for five minutes; in that case the list is drawn from the previous
                // cached data.
                DoodleHelper.getInstance().setLastMessageListFetchTime(System.currentTimeMillis());
                socketInitMailList(DMDataCenter.getInstance().getMailList());
            }
        } catch (Exception e) {
            // Any parse or cast failure is printed and swallowed, which leaves the screen as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * Keeps a reference to the given list, sorts it in place (unread first, then newest) and
     * always resets the view to the first page.
     */
    private void socketInitMailList(ArrayList<InstantMessage> mail_list) {
        this.mail_list = mail_list;
        if (mail_list != null) {
            Collections.sort(mail_list, message_comparator);
        }
        showPageList(0);
    }

    /**
     * The parameter hides the field of the same name; the field is updated further down once the
     * value has been wrapped.
     */
    private void showPageList(int page_index) {
        // calc: 20 messages per page
        int size = 0;
        int max_page_index = 1;
        if (mail_list != null) {
            size = mail_list.size();
            // Ceiling division: 45 messages give (45 + 19) / 20 = 3 pages, and an empty list gives
            // 0 pages.
            max_page_index = (size + 20 - 1) / 20;
        }
        // Wraps around: -1 becomes the last page and an index past the end becomes 0. With 0
        // pages, index 0 stays 0.
        if (page_index < 0) {
            page_index = max_page_index - 1;
        }
        if (page_index >= max_page_index) {
            page_index = 0;
        }
        hero_scroll_group.setVisible(true);
        // This covers a null list (1 page), an empty list (0 pages) and a single page; in each
        // case both arrows are hidden and horizontal drag is off.
        if (max_page_index <= 1) {
            item_group.setDragXEnabled(false);
            hero_scroll_right.visible = false;
            hero_scroll_left.visible = false;
        } else {
            item_group.setDragXEnabled(true);
            if (page_index == 0) {
                hero_scroll_right.visible = true;
                hero_scroll_left.visible = false;
            } else if (page_index == max_page_index - 1) {
                hero_scroll_right.visible = false;
                hero_scroll_left.visible = true;
            } else {
                hero_scroll_right.visible = true;
                hero_scroll_left.visible = true;
            }
        }

        item_group.setDragYEnable(true);

        // init data
        this.page_index = page_index;
        // For example, the second of three pages gives PAGE_PRE followed by "2/3". For an empty
        // list the text would read "1/0", but it is hidden below.
        hero_scroll_page.setText(LocaleManager.getString("PAGE_PRE") + (page_index + 1) + "/" + max_page_index);

        // item
        item_group.clear();
        item_group.init();
        if (mail_list == null || size == 0) {
            hero_scroll_page.setVisible(false);
            hero_scroll_pagebg.setVisible(false);
            text_not_found.setVisible(true);
            text_not_found_bg.setVisible(true);
        } else {
            text_not_found_bg.setVisible(false);
            text_not_found.setVisible(false);
            hero_scroll_page.setVisible(true);
            hero_scroll_pagebg.setVisible(true);
            String message_pvpx = LocaleManager.getString("MESSAGE_PVPX");
            // i walks mail_list from the first index of the page, while j counts only the rows
            // actually added. A null entry is skipped and does not use one of the 20 slots.
            for (int i = page_index * 20, j = 0; j < 20 && i < size; i++) {
                InstantMessage msg = mail_list.get(i);
                if (msg != null) {
                    j++;
                    LogUtils.out("userid:" + msg.user_id +"\nfriendid:" + msg.friend_id + "\ntype:" + msg.type + "\ncontent:" + msg.content + " |count:" + msg.count + " |timeStamp:" + msg.timestamp);
                    ShopItem item = new ShopItem();
                    // Stores the row's position in the sorted mail_list; onItemClick passes this
                    // value to getSysMessage.
                    item.item_id = i;
                    item.setBackground(background);
                    item.setIconSprite(mail_icon[msg.type % MAX_SPRITE_COUNT], 9, 8);
                    item.setPadding(4, 0, 0, 0);
                    item.setWidthAndHeight(444, 80);
                    item.setBitmapFont(text_fonts, text_font_offset_x, text_font_offset_y);
                    if (msg.readed) {
                        item.setSpriteNew(null, 0, 0);
                    } else {
                        item.setSpriteNew(item_new, item_new_offset_x, item_new_offset_y);
                    }
                    // Type 8 rows show the enemy name with a localized PVP line instead of
                    // content.
                    if (msg.type == 8) {
                        item.setTexts(new String[] { msg.enemy_name, message_pvpx });
                    } else if(msg.content != null) {
                        // Content shorter than 20 characters is shown whole. Longer content is cut
                        // to its first 15 characters plus "...", so a 30-character message shows
                        // 15 characters and then "...". A message with null content shows only
                        // friend_id.
                        if (msg.content.length() < 20) {
                            item.setTexts(new String[] { DMDataCenter.getMessageAuther(msg), msg.content });
                        } else {
                            item.setTexts(new String[] { DMDataCenter.getMessageAuther(msg), msg.content.subSequence(0, 15) + "..." });
                        }
                    }else {
                        item.setTexts(new String[] {msg.friend_id});
                    }
                    item_group.pushItem(item);
                }
            }
        }
    }
    
    public void socketDoWithReadingMsg() {
        // Does nothing unless a message is being read and the cached list exists.
        if(msg_reading != null){
            ArrayList<InstantMessage> mail_list = DMDataCenter.getInstance().getMailList();
            if (mail_list != null) {
                msg_reading.readed = true;
                // Request types 21 to 23 only drop the message and redraw. Type 20 also grants
                // msg_reading.count as a reward chosen by the message type: types 3, 4 and 5 go to
                // the first, second and third slot of ItemManager.add, and type 6 goes to
                // strength.
                if(msg_reading_type == 23
                    || msg_reading_type == 22
                    || msg_reading_type == 21){
                    if(mail_list != null){
                        mail_list.remove(msg_reading);
                    }
                    socketInitMailList(mail_list);
                }
                // add coin gem strength
                else if (msg_reading_type == 20){
                    long count = msg_reading.count;
                    LogUtils.out("add reward to plyaer: " + msg_reading.type + " : "+count);
                    switch (msg_reading.type) {
                    case 3: // 金币
                        ItemManager.getInstance().add(count, 0, 0);
                        break;
                    case 4: // 钻石
                        ItemManager.getInstance().add(0, count, 0);
                        break;
                    case 5:
                        ItemManager.getInstance().add(0, 0, count);
                        break;
                    case 6: // 体力
                        // The count is narrowed to int here.
                        ItemManager.getInstance().addStrength((int) msg_reading.count);
                        break;
                    }
                    // Records the message as read in preferences, keyed by its timestamp, and
                    // updates the data center's read state before the message is removed.
                    GamePreferences.setMessageReaded(msg_reading.timestamp);
                    msg_reading.readed = true;
                    DMDataCenter.getInstance().readMessage();
                    if (mail_list != null){
                        mail_list.remove(msg_reading);
                    }
                    socketInitMailList(mail_list);
                }
            }
        }
        
    }
    
    /**
     * Sets the current message without sending anything; msg_reading_type keeps its previous
     * value.
     */
    public void focusMessage(InstantMessage msg){
        msg_reading = msg;
    }
    
    /**
     * A null message clears msg_reading and sends nothing. Otherwise the loading dialog 19 stays
     * up until socketCallBack closes it.
     */
    public void msgStuff(InstantMessage msg, int type){
        msg_reading = msg;
        if(msg_reading != null){
            msg_reading_type = type;
            DoodleHelper.getInstance().showDialog(19, true, false);
            CardCommunication.getInstance().playerMsgRead(msg_reading.timestamp, type, this);
        }
    }
    
    /**
     * Unread messages sort before read ones. Within the same read state a larger timestamp comes
     * first: a = 5 and b = 9 returns 1, so b is placed first, while a = 9 and b = 5 keeps the
     * default -1.
     */
    private static class MessageComparator implements Comparator<InstantMessage> {

        @Override
        public int compare(InstantMessage a, InstantMessage b) {
            // unread first, then newest first
            int i = -1;
            if (!a.readed && b.readed) {
                i = -1;
            } else if (a.readed && !b.readed) {
                i = 1;
            } else if (a.timestamp == b.timestamp) {
                i = 0;
            } else if (a.timestamp <= b.timestamp) {
                i = 1;
            }
            return i;
        }
    }

    @Override
    public void onItemClick(int scroll_stage_unique_id, int index, ItemObject item) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        // Finds the message from the row's item_id; the new badge is cleared on the row whether or
        // not the message is found.
        InstantMessage msg = DMDataCenter.getInstance().getSysMessage(((ShopItem) item).item_id);
        ((ShopItem) item).setSpriteNew(null, item_new_offset_x, item_new_offset_y);
        if (msg != null) {
            // Types 1, 2 and 8 are marked read locally as soon as they are tapped. Other types are
            // marked read only when a later read request reaches socketDoWithReadingMsg.
            if(msg.type == 2 || msg.type == 1
                || msg.type == 8){
                GamePreferences.setMessageReaded(msg.timestamp);
                msg.readed = true;
                DMDataCenter.getInstance().readMessage();
            }
            
            // 跳出消息显示框
            DialogMessageDetail dialog = (DialogMessageDetail) getScene().getLeaveSceneListener().getDialog(11);
            // The dialog receives this stage together with the message.
            dialog.initWithMessage(this, msg);
            getScene().getLeaveSceneListener().popDialog(dialog, false);
        }

    }

    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == hero_scroll_left) {
            nextPage(-1);
        } else if (actor == hero_scroll_right) {
            nextPage(1);
        }
    }

    @Override
    public void show(int extra, long bubble, Object data, boolean show_action) {
        AudioController.getInstance().playSound(SoundContants.SOUND_MENU_ANIMATION);
        LogUtils.out("m,sg show :"+extra + "  "+bubble);
        // The arrows and the empty label stay hidden until showPageList decides what to show.
        hero_scroll_left.setVisible(false);
        hero_scroll_right.setVisible(false);
        text_not_found.setVisible(false);

        // A negative bubble means no particular message was requested. If the last fetch was more
        // than 300000 ms (five minutes) ago, the list is cleared and requested again, and the
        // reply goes to socketCallBack api 12.
        if (bubble < 0 && System.currentTimeMillis() - DoodleHelper.getInstance().getLastMessageListFetchTime() > 1000 * 60 * 5) {
            DialogLoading dialog_loading = (DialogLoading) getScene().getLeaveSceneListener().getDialog(18);
            dialog_loading.setDismissWhenFinished(false);
            getScene().getLeaveSceneListener().popDialog(dialog_loading, true);
            item_group.clear();
            item_group.init();
            CardCommunication.getInstance().playerMsgRequest(this);
        } else {
            if (bubble < 0) {
                socketInitMailList(DMDataCenter.getInstance().getMailList());
                Utils.addActorSlideInAction(root_group, true);
            } else {
                // A non-negative bubble opens that message's detail dialog directly; if the
                // message is not found, the normal list slides in instead.
                InstantMessage msg = DMDataCenter.getInstance().getSysMessage(bubble);
                if (msg != null) {
                    DialogMessageDetail dialog = (DialogMessageDetail) getScene().getLeaveSceneListener().getDialog(11);
                    dialog.initWithMessage(this, msg);
                    getScene().getLeaveSceneListener().popDialog(dialog, false);
                } else {
                    socketInitMailList(DMDataCenter.getInstance().getMailList());
                    Utils.addActorSlideInAction(root_group, true);
                }
            }
        }
        
        // 显示教程
        if(!GamePreferences.isTutorialShowed(220)){
            DoodleHelper.getInstance().showTutorialInMainScene(220);
        }
    }


}
