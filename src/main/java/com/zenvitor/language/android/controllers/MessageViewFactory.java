/*
 * Builds the chat cell holder for a ChatCellLayout, giving every cell the same context, hud root,
 * event callback, keyboard listener and the host passed in. Left and right variants of a layout
 * share one cell class, and the layout value itself goes to the constructor, so the cell knows
 * which variant it renders. A layout value with no case leaves the result null, so callers must
 * handle a null holder.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class MessageViewFactory {
    private final Context context;
    private EventListener callback;
    private final KeyboardListener settings;
    private final HudRootView rootView;

    public MessageViewFactory(Context context, HudRootView rootView, EventListener callback, KeyboardListener settings) {
        this.context = context;
        this.callback = callback;
        this.settings = settings;
        this.rootView = rootView;
    }

    /**
     * Creates a new holder on each call with nothing cached, so the caller owns the returned cell.
     */
    public ChatCellBase createViewHolder(ChatCellLayout type, ChatBaseHost host) {
        ChatCellBase holder = null;

        switch (type) {
            // Left/right pairs TEXT, AUDIO, PICTURE, CELL_ASSEMBLY, TRANSLATION, STICKER, CALL,
            // ADVERTISEMENT, VIDEO, WALLET and RED_PACKET each map to one class.
            case TEXT_LEFT:
            case TEXT_RIGHT:
                holder = new TextMessageCell(context, type, rootView, callback, settings, host);
                break;
            case AUDIO_LEFT:
            case AUDIO_RIGHT:
                holder = new AudioMessageCell(context, type, rootView, callback, settings, host);
                break;
            case PICTURE_LEFT:
            case PICTURE_RIGHT:
                holder = new PictureMessageController(context, type, rootView, callback, settings, host);
                break;
            case CELL_ASSEMBLY_LEFT:
            case CELL_ASSEMBLY_RIGHT:
                holder = new PhrasebookMessageCell(context, type, rootView, callback, settings, host);
                break;
            // LINE_DATE and LINE_NEW_MESSAGES share PlainTextController, while MESSAGE_SYSTEM uses
            // the separate PlainTextController2.
            case LINE_DATE:
            case LINE_NEW_MESSAGES:
                holder = new PlainTextController(context, type, rootView, callback, settings, host);
                break;
            case TRANSLATION_LEFT:
            case TRANSLATION_RIGHT:
                holder = new TranslationMessageCell(context, type, rootView, callback, settings, host);
                break;
            // Single layouts with no left/right variant each get their own class: GAME_INFO,
            // GAME_SYSTEM, MESSAGE_SYSTEM, AGGREGATE_REMOVE, LP_INVITE and SYSTEM_STYLE_MESSAGE.
            case GAME_INFO:
                holder = new TextBubbleController(context, type, rootView, callback, settings, host);
                break;
            case GAME_SYSTEM:
                holder = new SimpleTextController(context, type, rootView, callback, settings, host);
                break;
            case MESSAGE_SYSTEM:
                holder = new PlainTextController2(context, type, rootView, callback, settings, host);
                break;
            case STICKER_LEFT:
            case STICKER_RIGHT:
                holder = new StickerMessageController(context, type, rootView, callback, settings, host);
                break;
            case AGGREGATE_REMOVE:
                holder = new ChatInfoCell(context, type, rootView, callback, settings, host);
                break;
            case CALL_RIGHT:
            case CALL_LEFT:
                holder = new CallMessageCell(context, type, rootView, callback, settings, host);
                break;
            case ADVERTISEMENT_RIGHT:
            case ADVERTISEMENT_LEFT:
                holder = new ChatMessageCell2(context, type, rootView, callback, settings, host);
                break;
            case VIDEO_LEFT:
            case VIDEO_RIGHT:
                holder = new VideoMessageCell(context, type, rootView, callback, settings, host);
                break;
            case LP_INVITE: {
                holder = new GameInviteController(context, type, rootView, callback, settings, host);
                break;
            }
            case WALLET_LEFT:
            case WALLET_RIGHT: {
                holder = new WalletMessageCell(context, type, rootView, callback, settings, host);
                break;
            }
            case RED_PACKET_LEFT:
            case RED_PACKET_RIGHT: {
                holder = new RedPacketController(context, type, rootView, callback, settings, host);
                break;
            }
            case SYSTEM_STYLE_MESSAGE: {
                holder = new RichTextController(context, type, rootView, callback, settings, host);
                break;
            }
        }

        return holder;
    }
}
