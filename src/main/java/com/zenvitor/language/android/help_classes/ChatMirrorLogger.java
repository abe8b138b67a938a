/*
 * Turns chat actions into analytics events, in one of two modes fixed when the logger is built
 * from the chat key. performAction is the entry point. In mirror mode it passes the item's
 * attachment name to onMirrorEvent, which routes open, play, switch and send to the private
 * helpers that log "Action Mirror" events. Otherwise only sends are classified by their message
 * flags and logged under "Action Chat". The send helper also reads and writes a flag in the user
 * settings held by AppConfig.
 */
package com.zenvitor.language.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.HashMap;
import java.util.Map;

public class ChatMirrorLogger implements ChatActionHandler {


    private final String chatKey;

    /**
     * Set only in the constructor from the chat key, so the mode stays the same for the logger's
     * whole lifetime.
     */
    private boolean mirrorEnabled;

    private final boolean loggingEnabled;


    public ChatMirrorLogger(String chatKey) {
        this.chatKey = chatKey;
        this.mirrorEnabled = CodeSets.is2112Or10(this.chatKey);
        this.loggingEnabled = CodeSets.isKnownCode(this.chatKey);
    }

    @Override
    public void performAction(ConversationItem item, ActionType action) {
        if (mirrorEnabled) {
            onMirrorEvent(item.getAttachmentName(), action);
        }
        else {
            // Stays null for every action other than SEND, and for a send whose flags match none
            // of the masks, so those cases log nothing.
            String key = null;
            if (action == ActionType.SEND) {
                // A test matches only when all bits of its mask are set, since it checks (flags &
                // mask) == mask. The first matching branch wins, so the order of these checks
                // decides the label whenever several masks match.
                if ((item.getFlags() & Flags.FLAGS_16_1_2_4096) == Flags.FLAGS_16_1_2_4096) {
                    key = "Auto Translated Audio";
                }
                else if ((item.getFlags() & Flags.FLAGS_16_1_4096) == Flags.FLAGS_16_1_4096) {
                    key = "Auto Translated Text";
                }
                else if ((item.getFlags() & Flags.FLAGS_16_1_2) == Flags.FLAGS_16_1_2) {
                    key = "Phrase";
                }
                else if ((item.getFlags() & Flags.FLAGS_16_1) == Flags.FLAGS_16_1) {
                    key = "Phrase as Text";
                }
                else if ((item.getFlags() & Flags.FLAG_2) == Flags.FLAG_2) {
                    // FLAG_2 with FLAG_1 also set gives "Audio with Text", and FLAG_2 alone gives
                    // "Audio". For example, flags FLAG_2|FLAG_1 with no earlier mask fully present
                    // lands here as "Audio with Text".
                    if ((item.getFlags() & Flags.FLAG_1) == Flags.FLAG_1)
                        key = "Audio with Text";
                    else
                        key = "Audio";
                }
                else if ((item.getFlags() & Flags.FLAG_1) == Flags.FLAG_1) {
                    key = "Text";
                }
                else if ((item.getFlags() & Flags.FLAG_4) == Flags.FLAG_4) {
                    key = "Image";
                }
                else if ((item.getFlags() & Flags.FLAG_131072) == Flags.FLAG_131072) {
                    key = "Sticker";
                }
                else if ((item.getFlags() & Flags.FLAG_1048576) == Flags.FLAG_1048576 ) {
                    key = "Video";
                }
                else if ((item.getFlags() & Flags.FLAG_2097152) == Flags.FLAG_2097152 ) {
                    key = "Geo";
                }
            }
            // TextUtils.isEmpty also covers the null key; the label becomes the value of the "Send
            // Message" parameter.
            if (!TextUtils.isEmpty(key)) {
                Map<String, String> params = new HashMap<>();
                params.put("Send Message", key);
                Analytics.logEventWithParams("Action Chat", params);
            }

        }
    }

    public void onMirrorEvent(String eventValue, ActionType actionType) {
        if (mirrorEnabled) {
            switch (actionType) {
                case OPEN:
                    // Open, play and switch are logged only for a non-empty value that starts with
                    // "log"; other values are dropped without any event.
                    if (!StringUtils.isEmpty(eventValue) && eventValue.startsWith("log"))
                        logOpen(eventValue);
                    break;
                case PLAY:
                    if (!StringUtils.isEmpty(eventValue) && eventValue.startsWith("log"))
                        logPlay(eventValue);
                    break;
                case SWITCH:
                    if (!StringUtils.isEmpty(eventValue) && eventValue.startsWith("log"))
                        logSwitch(eventValue);
                    break;
                case SEND:
                    // Send ignores the value, including its prefix; any action type without a case
                    // here logs nothing.
                    logSend(eventValue);
                    break;
            }
        }
    }

    private void logOpen(String eventValue) {
        Map<String, String> params = new HashMap<>();
        params.put("Msg Open", eventValue);
        Analytics.logEventWithParams("Action Mirror", params);
    }

    private void logPlay(String eventValue) {
        Map<String, String> params = new HashMap<>();
        params.put("Msg Play", eventValue);
        Analytics.logEventWithParams("Action Mirror", params);
    }



    private void logSwitch(String eventValue) {
        Map<String, String> params = new HashMap<>();
        params.put("Msg Switch", eventValue);
        Analytics.logEventWithParams("Action Mirror", params);
    }

    private void logSend(String eventValue) {
        // The once-flag lives in user settings, so "Send Message Once" fires on the first mirrored
        // send recorded there, not once per logger, and the flag is set before the event is
        // logged. The plain "Send Message" event follows on every call.
        if (!AppConfig.getInstance().getUserSettings().isSendOnceLogged()) {
            AppConfig.getInstance().getUserSettings().setSendOnceLogged(true);
            Map<String, String> params = new HashMap<>();
            params.put("Action", "Send Message Once");
            Analytics.logEventWithParams("Action Mirror", params);
        }
        Map<String, String> params = new HashMap<>();
        params.put("Action", "Send Message");
        Analytics.logEventWithParams("Action Mirror", params);
    }


}
