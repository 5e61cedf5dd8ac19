/*
 * Runs a chat dialog with world, league and private tabs that share one input strip at the bottom.
 * show() clears the world history, registers as the UdpClient callback and reconnects. Replies
 * reach onMessageReceived, move to the render thread through postRunnable, are added to
 * world_chat_data_list and are drawn by showList. The type field picks the tab: initChat sets it,
 * and act, setText, showList and click all branch on it. act also sends a heartbeat every 20
 * seconds and shows a countdown until the next world message is allowed, while private messages
 * come from DMDataCenter, which calls refreshTalkMessage.
 */
package com.ralvanix.cardgame.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralvanix.cardgame.AudioController;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.SoundContants;
import com.ralvanix.cardgame.data.DMDataCenter;
import com.ralvanix.cardgame.data.ItemManager;
import com.ralvanix.cardgame.data.Var;
import com.ralvanix.cardgame.engine.BitmapFontInfo;
import com.ralvanix.cardgame.engine.IDialog;
import com.ralvanix.cardgame.engine.ItemObject;
import com.ralvanix.cardgame.engine.ScrollVGroup;
import com.ralvanix.cardgame.engine.actor.ButtonActor;
import com.ralvanix.cardgame.engine.actor.ImageActor;
import com.ralvanix.cardgame.engine.actor.ItemTextActor;
import com.ralvanix.cardgame.engine.actor.XBitmapFontActor;
import com.ralvanix.cardgame.engine.actor.XButtonActor;
import com.ralvanix.cardgame.engine.actor.XXButtonActor;
import com.ralvanix.cardgame.model.ChatData;
import com.ralvanix.cardgame.model.ChatItem;
import com.ralvanix.cardgame.model.InstantMessage;
import com.ralvanix.cardgame.net.CardCommunication;
import com.ralvanix.cardgame.net.UdpClient;
import com.ralvanix.cardgame.proto.CardProto;
import com.ralvanix.cardgame.res.Textures;
import com.ralvanix.cardgame.utils.BadWords;
import com.ralvanix.cardgame.utils.LocaleManager;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.PoolManager;
import com.ralvanix.cardgame.utils.Utils;

import java.util.ArrayList;

/**
 * The dialog is its own listener for button clicks, UDP replies, text-input results, private-row
 * clicks and new talk messages, and each of these arrives through one of the callback methods
 * below.
 */
public class DialogWorldChat extends IDialog implements ButtonActor.ButtonClickListener, UdpClient.UdpCallBack,
        DoodleHelper.EditTextResultListener, ScrollVGroup.OnItemClickListener, DMDataCenter.NewTalkMessageListener {
    /**
     * Minimum gap between two world messages, in milliseconds; act counts it down on screen and
     * click will not open input until it has passed.
     */
    private static final long HALF_MINUTE = 30000;
    /**
     * The three type constants are also stored as the lists' unique_id, which onItemClick compares
     * to tell which list was clicked.
     */
    public static final int TYPE_CHAT_WORLD = 0;
    public static final int TYPE_CHAT_LEAGUE = 1;
    public static final int TYPE_CHAT_PRIVATE = 2;
    /**
     * Current tab; only initChat assigns it, so it holds one of the three constants declared
     * above.
     */
    private int type = TYPE_CHAT_WORLD;
    /**
     * Static, so the cooldown carries over when the dialog is closed and reopened; its starting
     * zero makes the first gap far larger than HALF_MINUTE, so the first message is never blocked.
     */
    private static long last_send_time_chat_world = 0;
    private ImageActor button_click_to_enter;
    private XButtonActor button_world;
    private XButtonActor button_league;
    private XButtonActor button_private;

    private XXButtonActor button_close;
    private ItemTextActor text_msg_composed_title;
    private ItemTextActor text_msg_composed_actor;
    /**
     * Clickable input strip; it holds the composed-text actor, plus the title row in the private
     * tab.
     */
    private ScrollVGroup text_container;

    private ScrollVGroup list_chat_world;
    private ScrollVGroup list_chat_league;
    private ScrollVGroup list_chat_private;
    private XBitmapFontActor text_not_found;

    /**
     * Snapshot taken from DMDataCenter by the private branch of showList; onItemClick looks up the
     * clicked row's index in it.
     */
    private ArrayList<InstantMessage> talk_message_list;
    /**
     * Private recipient; null until a private row is clicked, and reset when the private tab
     * button is pressed, so a click on the input strip in that tab does nothing while it is null.
     */
    private InstantMessage talk_to_friend;
    /**
     * Seconds left until the next heartbeat; starting at 20 delays the first one until 20 seconds
     * of act time have passed.
     */
    private float time_heart_beat = 20;

    /**
     * Builds every actor from the UI and animation atlases, places them at fixed coordinates,
     * prepares the fonts that showList uses and registers with DMDataCenter. The three chat lists
     * share the same bounds and overlap, so initChat shows exactly one of them through visibility.
     */
    public DialogWorldChat(float width, float height, SpriteBatch sprite_batch) {
        super(width, height, sprite_batch);
        final TextureAtlas atlas = Textures.getInstance().getUITextureAtlas();
        final TextureAtlas ui_animation_atlas = Textures.getInstance().getUIAnimationAtlas();
        ImageActor bg = new ImageActor(ui_animation_atlas.findRegion("bgchat"));
        button_click_to_enter = new ImageActor(ui_animation_atlas.findRegion("bgclicktoenter"));
        button_click_to_enter.setWidth(430);

        ImageActor bgbuttonworld = new ImageActor(ui_animation_atlas.findRegion("bgbutton"));
        ImageActor bgbuttonleague = new ImageActor(ui_animation_atlas.findRegion("bgbutton"));
        ImageActor bgbuttonprivate = new ImageActor(ui_animation_atlas.findRegion("bgbutton"));
        button_world = Textures.getInstance().createXButtonActor(ui_animation_atlas.findRegion("btbg0"), 18,
                "btchatworld");
        button_world.setDownTextureRegion(ui_animation_atlas.findRegion("btbgx0"));
        button_world.setDisableTextureRegion(ui_animation_atlas.findRegion("btbgx0"));
        button_world.setButtonClickListener(this);
        button_league = Textures.getInstance().createXButtonActor(ui_animation_atlas.findRegion("btbg1"), 18,
                "btchatleague");
        button_league.setDownTextureRegion(ui_animation_atlas.findRegion("btbgx1"));
        button_league.setDisableTextureRegion(ui_animation_atlas.findRegion("btbgx1"));
        button_league.setButtonClickListener(this);
        button_private = Textures.getInstance().createXButtonActor(ui_animation_atlas.findRegion("btbg1"), 18,
                "btchatprivate");
        button_private.setDownTextureRegion(ui_animation_atlas.findRegion("btbgx1"));
        button_private.setDisableTextureRegion(ui_animation_atlas.findRegion("btbgx1"));
        button_private.setButtonClickListener(this);

        button_close = new XXButtonActor(atlas.findRegion("btbgss"), atlas.createSprite("btclose"));
        button_close.setTouchColor(Var.touch_rgb, Var.touch_rgb, Var.touch_rgb);
        button_close.setButtonClickListener(this);

        text_msg_composed_title = new ItemTextActor(Textures.getInstance().getBitmapFont(2), "", 306);
        text_msg_composed_title.setPadding(2, 2, 2, 0);
        text_msg_composed_title.setTouchable(Touchable.disabled);
        text_msg_composed_actor = new ItemTextActor(Textures.getInstance().getBitmapFont(1), "", 306);
        text_msg_composed_actor.setPadding(2, 2, 2, 0);
        text_msg_composed_actor.setTouchable(Touchable.disabled);
        text_container = new ScrollVGroup(1);
        text_container.setOnClickListener(this);
        text_container.setDragXEnabled(false);
        // The strip sits at the same origin, (25, 23), as the button_click_to_enter background
        // drawn under it.
        text_container.setBound(25, 23, 335, 64);

        list_chat_world = new ScrollVGroup(2);
        list_chat_world.unique_id = TYPE_CHAT_WORLD;
        list_chat_world.setBound(20, 120, 440, 580);
        list_chat_world.setDragXEnabled(false);
        list_chat_world.setDragYEnable(true);
        list_chat_world.setScrollable(true);
        list_chat_world.setSideBar(atlas.findRegion("scrollbk"), null, 4);
        list_chat_league = new ScrollVGroup(2);
        list_chat_league.unique_id = TYPE_CHAT_LEAGUE;
        list_chat_league.setBound(20, 120, 440, 580);
        list_chat_league.setDragXEnabled(false);
        list_chat_league.setDragYEnable(true);
        list_chat_league.setScrollable(true);
        list_chat_league.setSideBar(atlas.findRegion("scrollbk"), null, 4);
        list_chat_private = new ScrollVGroup(2);
        list_chat_private.unique_id = TYPE_CHAT_PRIVATE;
        list_chat_private.setBound(20, 120, 440, 580);
        list_chat_private.setDragXEnabled(false);
        list_chat_private.setDragYEnable(true);
        list_chat_private.setScrollable(true);
        // Only the private list gets an item listener, because clicking one of its rows picks the
        // reply target.
        list_chat_private.setOnItemClickListener(this);
        list_chat_private.setSideBar(atlas.findRegion("scrollbk"), null, 4);
        text_not_found = new XBitmapFontActor(Textures.getInstance().getBitmapFont(5),
                LocaleManager.getString("NO_MESSAGE_FOUND"), BitmapFont.HAlignment.CENTER);
        text_not_found.setTextWidth(430);
        text_not_found.setPosition(25, 450);

        bg.setPosition(0, 0);
        button_click_to_enter.setPosition(25, 23);
        bgbuttonworld.setPosition(0, 720);
        button_world.setPosition(12, 735);
        bgbuttonleague.setPosition(117, 720);
        button_league.setPosition(129, 735);
        bgbuttonprivate.setPosition(117, 720);
        button_private.setPosition(129, 735);
        button_close.setPosition(410, 730);

        addActor(bg);
        addActor(button_click_to_enter);
        addActor(bgbuttonworld);
        addActor(bgbuttonprivate);
        addActor(button_close);
        addActor(button_world);
        addActor(button_private);
        addActor(list_chat_world);
        addActor(list_chat_league);
        addActor(list_chat_private);
        addActor(text_container);
        addActor(text_not_found);

        // Yellow is used for names and dates and white for message text; the right-aligned pair is
        // used for private messages of type 1.
        font_white = new BitmapFontInfo();
        font_white.font = Textures.getInstance().getBitmapFont(1);
        font_yellow = new BitmapFontInfo();
        font_yellow.font = Textures.getInstance().getBitmapFont(2);
        font_white_right = new BitmapFontInfo();
        font_white_right.font = Textures.getInstance().getBitmapFont(1);
        font_white_right.alignment = BitmapFont.HAlignment.RIGHT;
        font_yellow_right = new BitmapFontInfo();
        font_yellow_right.font = Textures.getInstance().getBitmapFont(2);
        font_yellow_right.alignment = BitmapFont.HAlignment.RIGHT;
        font_red = new BitmapFontInfo();
        font_red.font = Textures.getInstance().getBitmapFont(0);
        font_red.setColor(1.0f, 0, 0);

        // With this registration DMDataCenter can call refreshTalkMessage when private messages
        // change.
        DMDataCenter.getInstance().setTalkMessageListener(this);
        // The tips are read once here; act shows CHAT_TIPS1 whenever the world cooldown has run
        // out.
        CHAT_TIPS1 = LocaleManager.getString("WORLD_CHAT_TIPS1");
        CHAT_TIPS2 = LocaleManager.getString("WORLD_CHAT_TIPS2");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Counts the frame delta down; once it drops below zero it reconnects if the client
        // reports no connection and then sends a heartbeat.
        time_heart_beat -= delta;
        if (time_heart_beat < 0) {
            try {
                if (!UdpClient.getInstance().getConnectStatus()) {
                    UdpClient.getInstance().close();
                    UdpClient.getInstance().connect();
                }
                UdpClient.getInstance().worldChatHeartBeat();
            } catch (Exception e) {
                // Network errors are only printed, so a failed heartbeat cannot break the frame
                // loop, and the reset to 20 below still runs so it is retried 20 seconds later.
                e.printStackTrace();
            }
            time_heart_beat = 20;
        }

        // Example: if the last send was 12,500 ms ago, timex is 12500, which is not above 30000,
        // so the text becomes (30000 - 12500) / 1000 = 17 (integer division drops the .5) followed
        // by "s". This rewrites the composed text on every frame while the world tab is shown.
        long now = System.currentTimeMillis();
        if (type == TYPE_CHAT_WORLD) {
            long timex = now - last_send_time_chat_world;
            if (timex > HALF_MINUTE) {
                text_msg_composed_actor.setText(CHAT_TIPS1);
            } else {
                text_msg_composed_actor.setText(String.valueOf((HALF_MINUTE - timex) / 1000) + "s");
            }
        } else if (type == TYPE_CHAT_LEAGUE) {

        }
    }

    /**
     * Redraws only when the private tab is visible; clear_list false adds just the messages beyond
     * the rows already shown, and the private branch ignores the null argument.
     */
    @Override
    public void refreshTalkMessage() {
        if (type == TYPE_CHAT_PRIVATE) {
            showList(null, false);
        }
    }

    /**
     * Takes the entered text, either from the native input listener or from the desktop path in
     * click, and runs it through BadWords.fixString, with a null result becoming empty. In the
     * world tab it adds the message locally, draws it, sends it over UDP, resets the input strip
     * and starts the cooldown. Other tabs ignore the text.
     */
    @Override
    public void setText(String text) {
        System.out.println("===dialog world chat get text:" + text + " " + type);
        String text_msg_composed = BadWords.fixString(text);
        if (text_msg_composed == null) {
            text_msg_composed = "";
        }
        if (type == TYPE_CHAT_WORLD) {
            ChatData item = new ChatData();
            item.name = ItemManager.getInstance().getUserName();
            item.content = text_msg_composed;
            item.timestamp = System.currentTimeMillis();
            // Adding to the list before showList(false) lets showList draw only the new last
            // entry, since it starts from the current item count.
            world_chat_data_list.add(item);
            showList(world_chat_data_list, false);
            UdpClient.getInstance().worldChatMessage(item.name, item.content);
            // reset
            text_msg_composed_actor.getColor().set(0.5f, 0.5f, 0.5f, 1);
            text_msg_composed_actor.setText(LocaleManager.getString("WORLD_CHAT_TIPS1"));
            text_container.clear();
            text_container.pushItem(text_msg_composed_actor);
            // Using the item's own timestamp starts the cooldown at the moment the message was
            // built.
            last_send_time_chat_world = item.timestamp;
        }
    }

    /**
     * World history; show clears it. Incremental drawing assumes the number of rows in
     * list_chat_world equals the number of entries already drawn.
     */
    private ArrayList<ChatData> world_chat_data_list = new ArrayList<ChatData>();
    private ArrayList<ChatData> league_chat_data_list = new ArrayList<ChatData>();
    private BitmapFontInfo font_white;
    private BitmapFontInfo font_yellow;
    private BitmapFontInfo font_white_right;
    private BitmapFontInfo font_yellow_right;
    private BitmapFontInfo font_red;
    private String CHAT_TIPS1;
    private String CHAT_TIPS2;

    /**
     * Starts in the world tab with an empty history, then takes over the UdpClient callback and
     * reconnects from a closed state.
     */
    @Override
    public void show() {
        super.show();
        world_chat_data_list.clear();
        list_chat_world.clear();
        initChat(TYPE_CHAT_WORLD, world_chat_data_list);
        // The callback is set before connecting so that replies triggered by the new connection
        // reach onMessageReceived.
        UdpClient.getInstance().setCallBack(this);
        UdpClient.getInstance().close();
        new Thread() {
            public void run() {
                // up to three connection attempts; an exception stops retrying
                for (int i = 0; i < 3; i++) {
                    try {
                        if (UdpClient.getInstance().connect()) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }.run();
    }

    /**
     * May be called off the render thread, so all parsing and actor changes are posted to Gdx.app.
     * API 504 carries a whole message list and causes a full rebuild; 505 carries one message that
     * is appended and drawn incrementally. Other ids are ignored, and parse errors are printed and
     * dropped.
     */
    @Override
    public void onMessageReceived(final int api, final byte[] msg) {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    LogUtils.out(">>>>>>>message received!!!!!<<<<<<<<<" + api);

                    if (api == 504) {
                        CardProto.CCWorldMessageList world_chat_list = CardProto.CCWorldMessageList.parseFrom(msg);
                        ArrayList<ChatData> data_list = Utils.buildChatDataList(world_chat_list);
                        world_chat_data_list.addAll(data_list);
                        // initChat also switches the tab to world, even if another tab was open,
                        // and redraws the whole history with clear_list true.
                        initChat(TYPE_CHAT_WORLD, world_chat_data_list);
                    } else if (api == 505) {
                        CardProto.CCWorldMessage item = CardProto.CCWorldMessage.parseFrom(msg);
                        world_chat_data_list.add(new ChatData(item));
                        showList(world_chat_data_list, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sets type and resets the input strip for the chosen tab, disables the chosen tab's button so
     * it cannot be clicked again, and shows only that tab's list. The tab buttons pass null, so
     * the world and league branches of showList do nothing and keep the rows already drawn, while
     * the private branch reloads from DMDataCenter whatever the argument is.
     */
    private void initChat(int type, ArrayList<ChatData> chat_data_list) {
        LogUtils.out("init chat type:");
        this.type = type;
        text_msg_composed_title.setText("");
        text_container.clear();
        if (type == TYPE_CHAT_WORLD) {
            text_msg_composed_title.setVisible(false);
            text_msg_composed_actor.setPosition(-212, -316);
            text_msg_composed_actor.getColor().set(0.5f, 0.5f, 0.5f, 1);
            text_msg_composed_actor.setText(LocaleManager.getString("WORLD_CHAT_TIPS1"));
            text_container.pushItem(text_msg_composed_actor);

            button_world.setTouchable(Touchable.disabled);
            button_league.setTouchable(Touchable.enabled);
            button_private.setTouchable(Touchable.enabled);

            list_chat_world.setVisible(true);
            list_chat_private.setVisible(false);
            list_chat_league.setVisible(false);
            // Hidden here for world and league; in the private tab showList decides whether it is
            // shown.
            text_not_found.setVisible(false);
            showList(chat_data_list, true);
        } else if (type == TYPE_CHAT_LEAGUE) {
            text_msg_composed_title.setVisible(false);
            text_msg_composed_actor.setPosition(-212, -316);
            text_msg_composed_actor.setText(LocaleManager.getString("WORLD_CHAT_TIPS1"));
            text_container.pushItem(text_msg_composed_actor);

            button_world.setTouchable(Touchable.enabled);
            button_league.setTouchable(Touchable.disabled);
            button_private.setTouchable(Touchable.enabled);

            list_chat_world.setVisible(false);
            list_chat_league.setVisible(true);
            list_chat_private.setVisible(false);
            text_not_found.setVisible(false);
            showList(chat_data_list, true);
        } else {
            // The private tab shows the title row above the composed text, which onItemClick later
            // fills with the recipient's name.
            text_msg_composed_title.setVisible(true);
            text_msg_composed_actor.setPosition(-212, -336);
            text_msg_composed_actor.getColor().set(0.5f, 0.5f, 0.5f, 1);
            text_msg_composed_actor.setText(LocaleManager.getString("WORLD_CHAT_TIPS2"));
            text_container.pushItem(text_msg_composed_title);
            text_container.pushItem(text_msg_composed_actor);

            button_world.setTouchable(Touchable.enabled);
            button_league.setTouchable(Touchable.enabled);
            button_private.setTouchable(Touchable.disabled);

            list_chat_world.setVisible(false);
            list_chat_league.setVisible(false);
            list_chat_private.setVisible(true);
            showList(null, true);
        }
    }

    /**
     * Draws entries into the current tab's list. With clear_list true it rebuilds from index 0;
     * otherwise it starts at getItemCount, so with 5 rows shown and 7 entries it draws only
     * indices 5 and 6. Null entries are skipped, and in the world and league tabs an empty or null
     * list leaves the view as it is.
     */
    public void showList(ArrayList<ChatData> chat_data_list, boolean clear_list) {
        if (type == TYPE_CHAT_WORLD) {
            if (chat_data_list == null || chat_data_list.size() == 0) {
            } else {
                int startx = 0;
                if (clear_list) {
                    list_chat_world.clear();
                } else {
                    startx = list_chat_world.getItemCount();
                }
                float xheight = 0;
                String name_prefix2 = LocaleManager.getString("WORLD_CHAT_NAME_PREFIX2");
                for (int i = startx; i < chat_data_list.size(); i++) {
                    ChatData data = chat_data_list.get(i);
                    if (data != null) {
                        // Rows come from PoolManager and are reset with init before use.
                        ChatItem item = PoolManager.getInstance().allocChatItem();
                        item.init();
                        item.setPadding(0, 0, 4, 4);
                        item.setNameAndContent(font_yellow, data.name + "  " + name_prefix2, font_white, data.content,
                                font_yellow, Utils.getDate(data.timestamp));
                        // Adds up the height of the newly drawn rows only, for the scroll offset
                        // below.
                        xheight += item.getHeight();
                        list_chat_world.pushItem(item);
                    }
                }
                // Only when the content is taller than the view, it shifts the view by minus the
                // new rows' height and then targets position 0; when everything fits, the scroll
                // is left alone.
                if (list_chat_world.getMaxScrollHeight() > list_chat_world.getHeight()) {
                    list_chat_world.setRelativeY(-xheight);
                    list_chat_world.setTargetPos(0);
                }
            }
        } else if (type == TYPE_CHAT_LEAGUE) {
            if (chat_data_list == null || chat_data_list.size() == 0) {
            } else {
                int startx = 0;
                if (clear_list) {
                    list_chat_league.clear();
                } else {
                    startx = list_chat_league.getItemCount();
                }

                String name_prefix2 = LocaleManager.getString("WORLD_CHAT_NAME_PREFIX2");
                for (int i = startx; i < chat_data_list.size(); i++) {
                    ChatData data = chat_data_list.get(i);
                    if (data != null) {
                        ChatItem item = PoolManager.getInstance().allocChatItem();
                        item.init();
                        item.setPadding(0, 0, 4, 4);
                        item.setNameAndContent(font_yellow, data.name + "  " + name_prefix2, font_white, data.content,
                                font_yellow, Utils.getDate(data.timestamp));
                        list_chat_league.pushItem(item);
                    }
                }
                // The league list instead sets its target directly to minus its maximum scroll
                // height.
                list_chat_league.setTargetPos(-list_chat_league.getMaxScrollHeight());
            }
        } else {
            // The private branch fetches the list again on every call instead of using the
            // argument.
            talk_message_list = DMDataCenter.getInstance().getTalkMessageList();
            // With no messages the list is emptied and the placeholder text is shown.
            if (talk_message_list == null || talk_message_list.size() == 0) {
                list_chat_private.clear();
                text_not_found.setVisible(true);
            } else {
                int startx = 0;
                if (clear_list) {
                    list_chat_private.clear();
                } else {
                    startx = list_chat_private.getItemCount();
                }
                float xheight = 0;
                final String prefix2 = LocaleManager.getString("WORLD_CHAT_PRIVATE2");
                final String prefix3 = LocaleManager.getString("WORLD_CHAT_PRIVATE3");
                final String prefix4 = LocaleManager.getString("WORLD_CHAT_PRIVATE4");
                int n = talk_message_list.size();
                for (int i = startx; i < n; i++) {
                    InstantMessage msg = talk_message_list.get(i);
                    if (msg != null) {
                        ChatItem item = PoolManager.getInstance().allocChatItem();
                        item.init();
                        item.setPadding(0, 0, 4, 4);
                        // Type 1 messages use right-aligned fonts and place the author between
                        // prefix3 and prefix4; all other types show the author followed by
                        // prefix2.
                        if (msg.type == 1) {
                            item.setNameAndContent(font_yellow_right, prefix3 + " "
                                            + DMDataCenter.getMessageAuther(msg) + " " + prefix4, font_white_right,
                                    msg.content, font_yellow, Utils.getDate(msg.timestamp));
                        } else {
                            item.setNameAndContent(font_yellow, DMDataCenter.getMessageAuther(msg) + " " + prefix2,
                                    font_white, msg.content, font_yellow, Utils.getDate(msg.timestamp));
                        }
                        xheight += item.getHeight();
                        list_chat_private.pushItem(item);
                    }
                }
                // Unlike the world branch, this scroll adjustment runs whatever the content height
                // is.
                list_chat_private.setRelativeY(-xheight);
                list_chat_private.setTargetPos(0);
                // Checked after the loop because the list can still be empty if every entry was
                // null.
                if (list_chat_private.getItemCount() == 0) {
                    text_not_found.setVisible(true);
                } else {
                    text_not_found.setVisible(false);
                }
            }
        }
    }

    /**
     * Only the private list has this listener. It takes the clicked message from the snapshot,
     * stores its author in enemy_name and shows a "To name:" title above an empty body in the
     * input strip.
     */
    @Override
    public void onItemClick(int scroll_stage_unique_id, int index, ItemObject item) {
        if (scroll_stage_unique_id == TYPE_CHAT_PRIVATE) {
            talk_to_friend = talk_message_list.get(index);
            talk_to_friend.enemy_name = DMDataCenter.getMessageAuther(talk_to_friend);
            text_msg_composed_title.setText("To " + talk_to_friend.enemy_name + ":\n");
            text_msg_composed_actor.setText("");
            text_container.clear();
            text_container.pushItem(text_msg_composed_title);
            text_container.pushItem(text_msg_composed_actor);
        }
    }

    /**
     * Plays the button sound for every click, then acts on the clicked actor. In the world tab the
     * input strip opens input only after the cooldown; desktop builds call setText directly, while
     * other platforms register this dialog as the text listener and open native dialog 51. In the
     * private tab a selected recipient is needed: desktop sends a fixed message with a random
     * number, and other platforms open dialog 15 with the author and friend id.
     */
    @Override
    public void click(Actor actor, float x, float y) {
        AudioController.getInstance().playSound(SoundContants.SOUND_BUTTON);
        if (actor == text_container) {
            if (type == TYPE_CHAT_WORLD) {
                long timex = System.currentTimeMillis() - last_send_time_chat_world;
                if (timex >= HALF_MINUTE) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                        setText("fuck");
                    } else {
                        DoodleHelper.getInstance().setExitTextResultListener(this);
                        Gdx.app.popOriginalDialog(51, null, null);
                    }
                }
            } else if (type == TYPE_CHAT_LEAGUE) {

            } else if (type == TYPE_CHAT_PRIVATE) {
                if (talk_to_friend != null) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                        CardCommunication.getInstance().friendMessage(talk_to_friend.friend_id,
                                " hello boy" + MathUtils.random(100));
                    } else {
                        Gdx.app.popOriginalDialog(15,
                                DMDataCenter.getMessageAuther(talk_to_friend), talk_to_friend.friend_id);
                    }
                }
            }
        } else if (actor == button_world) {
            initChat(TYPE_CHAT_WORLD, null);
        } else if (actor == button_league) {
            initChat(TYPE_CHAT_LEAGUE, null);
        } else if (actor == button_private) {
            // Clears the recipient before the list is reloaded, so a selection from the earlier
            // snapshot is not reused.
            talk_to_friend = null;
            initChat(TYPE_CHAT_PRIVATE, null);
        } else if (actor == button_close) {
            // Closing only dismisses the dialog; it does not change the UDP connection or callback
            // that show() set up.
            dismiss();
        }
    }
}
