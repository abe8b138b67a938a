/*
 * Drives a single system card in a chat list whose text suggests the players' next move, based on
 * bit flags from the host's getChatType(). update() compares the flags with the last value seen.
 * When they change, it either sets a state directly or schedules a re-check on the main thread.
 * applyState maps each state to card text and refreshes the adapter. setGame must be called before
 * update, and setAdapter gives the adapter its one-card list.
 */
package com.zenvitor.language.android.servers.chat.ongoing;

import android.os.Handler;
import android.os.Looper;

import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter2;
import com.zenvitor.language.android.chatitem.DefaultChatItem;
import com.zenvitor.language.android.chatitem.SystemChatItem;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.List;

public class SuggestionController {
    private enum SuggestionState {
        NONE,
        START,
        WAIT_ANSWER,
        PAL_WAIT_ANSWER
    }

    private ProfileSession profile;
    private SystemChatItem suggestionCard;
    private ChatAdapter2 adapter;
    private ChatHost host;
    private SuggestionState state = SuggestionState.NONE;
    private int lastStatus = 0;
    private Handler showHandler = new Handler(Looper.getMainLooper());
    private Handler waitHandler = new Handler(Looper.getMainLooper());
    /**
     * Each runnable removes its own pending posts before acting, so a post made during the check
     * starts a fresh delay.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showHandler.removeCallbacks(showRunnable);
            onShowDelayed();
        }
    };
    private Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            waitHandler.removeCallbacks(waitRunnable);
            updateWaitState();
        }
    };

    public SuggestionController(ProfileSession session) {
        profile = session;
    }

    public void setGame(ChatHost host) {
        this.host = host;
    }

    private SystemChatItem getCard() {
        if (suggestionCard == null) {
            // Created once. It starts marked outgoing, which is the same flag the NONE state sets.
            suggestionCard = new SystemChatItem(profile, -30);
            suggestionCard.setOutgoing(true);
        }
        return suggestionCard;
    }

    private List<DefaultChatItem> getCards() {
        List<DefaultChatItem> cards = new ArrayList<DefaultChatItem>();
        cards.add(getCard());
        return cards;
    }

    public void setAdapter(ChatAdapter2 adapter) {
        this.adapter = adapter;
        this.adapter.setSourceMessages(getCards());
    }

    public void update() {
        int status = host.getChatType();
        // Acts only when the value changes, so repeated calls with the same flags keep any pending
        // timer. Both timers are cancelled first, so a delayed check from the old value cannot
        // fire.
        if (lastStatus != status) {
            showHandler.removeCallbacks(showRunnable);
            waitHandler.removeCallbacks(waitRunnable);
            lastStatus = status;
            // For exactly 1, once the player has read, START is shown 5 seconds later;
            // onShowDelayed checks both conditions again at that point.
            if (lastStatus == 1) {
                if (host.isRead()) {
                    showHandler.postDelayed(showRunnable, 5000);
                } else {
                    setState(SuggestionState.NONE);
                }
            } else if ((lastStatus & 2) == 2) {
                updateWaitState();
            } else {
                setState(SuggestionState.NONE);
            }
        }
    }

    private void onShowDelayed() {
        if (lastStatus != 1 || !host.isRead())
            return;

        setState(SuggestionState.START);
    }

    private void updateWaitState() {
        waitHandler.removeCallbacks(waitRunnable);
        // A wait state needs both bit 2 and bit 4; otherwise the card goes to NONE.
        if ((lastStatus & 2) == 2) {
            if ((lastStatus & 4) == 4) {
                if ((lastStatus & 8) != 8) {
                    ConversationItem lastEntry = host.getSender();
                    // When the sender's last entry is not an answer step, or there is none,
                    // WAIT_ANSWER is set after a delay of at most 5 seconds based on the last
                    // message. With no last message, nothing is scheduled.
                    if (lastEntry == null || lastEntry.getRank() != ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS.getValue()) {
                        ConversationItem lastMessage = host.getLastMessage();
                        if (lastMessage != null) {
                            long wait = DateUtils2.getDelayMillis(lastMessage.getDate(), 5000);
                            if (wait > 5000)
                                wait = 5000;

                            if (wait > 0) {
                                waitHandler.postDelayed(waitRunnable, wait);
                            } else {
                                setState(SuggestionState.WAIT_ANSWER);
                            }
                        }
                    } else {
                        // After an answer step, WAIT_ANSWER holds for at most 5 minutes based on
                        // that step's date; the re-check then turns it into PAL_WAIT_ANSWER.
                        long wait = DateUtils2.getDelayMillis(lastEntry.getDate(), 5 * 60 * 1000);
                        if (wait > 5 * 60 * 1000)
                            wait = 5 * 60 * 1000;
                        if (wait > 0) {
                            setState(SuggestionState.WAIT_ANSWER);
                            waitHandler.postDelayed(waitRunnable, wait);
                        } else {
                            setState(SuggestionState.PAL_WAIT_ANSWER);
                        }
                    }
                } else {
                    // With bit 8 set, only the 5-second delay based on the last message applies.
                    ConversationItem lastEntry = host.getLastMessage();
                    if (lastEntry != null) {
                        long wait = DateUtils2.getDelayMillis(lastEntry.getDate(), 5000);
                        if (wait > 5000)
                            wait = 5000;
                        if (wait > 0) {
                            waitHandler.postDelayed(waitRunnable, wait);
                        } else {
                            setState(SuggestionState.WAIT_ANSWER);
                        }
                    }
                }
            } else {
                setState(SuggestionState.NONE);
            }
            // While a delay is pending, the state is not yet a wait state, so the card shows NONE
            // until the re-check runs.
            if (state != SuggestionState.PAL_WAIT_ANSWER && state != SuggestionState.WAIT_ANSWER)
                setState(SuggestionState.NONE);
        }
    }

    private void setState(SuggestionState state) {
        // Setting the same state again leaves the card and the adapter untouched.
        if (this.state != state) {
            this.state = state;
            applyState();
        }
    }

    private void applyState() {
        switch (state) {
            case START:
                getCard().setText(ProgramAccess.getStringById(R.string.game_suggestion_start));
                getCard().setOutgoing(false);
                break;
            case WAIT_ANSWER:
                getCard().setText(ProgramAccess.getStringById(R.string.game_suggestion_wait_answer));
                getCard().setOutgoing(false);
                break;
            case PAL_WAIT_ANSWER:
                getCard().setText(ProgramAccess.getStringById(R.string.game_suggestion_pal_wait_answer));
                getCard().setOutgoing(false);
                break;
            case NONE:
                getCard().setOutgoing(true);
            default:
                break;
        }

        // The card's text and flag are updated even when no adapter is set; the refresh happens
        // only once an adapter exists.
        if (adapter != null)
            adapter.refreshList(true);
    }
}
