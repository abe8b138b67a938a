/*
 * Derives a call bubble's state from the session's messages and renders its status line.
 * computeCallState() scans the session once, picks the outcome message and sets callState,
 * hasCall, callDuration and lastCall; every getter runs it first, and updateStatusText() builds
 * the styled text from those results. Both results stay cached until clearCachedCallState(), which
 * copyFrom() calls, and which absorb() calls when it swaps sessions. tryMerge() folds items with
 * the same nonzero state and direction into one item, whose linkedCalls drive the counts in the
 * text, the row count and the positions passed by sendRecorded().
 */
package com.zenvitor.language.android.chatitem;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.EmojiSpanFactory;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.EmojiSet;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.chat.calls.CallTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat item for a call result. Its state is derived lazily from the session's messages and cached
 * until clearCachedCallState(). Items with the same outcome can be merged into one group that counts
 * several calls.
 */
public class CallChatItem extends ChatItemBase2<ChatBase>{

	/**
	 * Orders messages by ascending getDate(), so after sorting, index 0 holds the earliest
	 * message.
	 */
	private static final Comparator sortComparator = new Comparator() {
        @Override   public int compare(Object o1, Object o2) {
        	return compareCalls((ChatMessageItem)o1, (ChatMessageItem)o2);
        }
        
        public int compareCalls(ChatMessageItem s1, ChatMessageItem s2) {
        	return s1.getDate().compareTo(s2.getDate());
        }
    };
    
	private int callDuration;
	/**
	 * Stays 0 unless an outcome message sets it; the switch in computeCallState() only assigns
	 * values 1 to 6, and isMissedCall() treats 1 and 2 as missed.
	 */
	private int callState;
	private boolean hasCall;
	private boolean stateComputed;
    private ChatMessageItem lastCall;
    private CharSequence statusText;
    private boolean statusBuilt;
    /**
     * Items absorbed by merging; null until the first merge, and the group size is this list's
     * size plus one for this item.
     */
    private List<CallChatItem> linkedCalls;
    public CallChatItem(boolean canReply, ProfileSession session, ChatBaseHost host) {
        super(canReply, session, host);
    }

    @Override
    public int getType() {
        return Flags.TYPE_CALL;
    }

    @Override
    public ChatEnums.ChatCellLayout getCellLayout() {
        return isIncoming() ? ChatEnums.ChatCellLayout.CALL_LEFT : ChatEnums.ChatCellLayout.CALL_RIGHT;
    }
    
    public int getSessionData() {
    	computeCallState();
        return callState; 
    }
    
    public CharSequence getStatusText() {
    	updateStatusText(false);
    	return statusText;
    }
    
    public CharSequence getHighlightedStatusText() {
    	updateStatusText(true);
    	return statusText;
    }
    
    public boolean hasCall() {
    	computeCallState();
        return hasCall; 
    }
    
    public int getCallDuration() {
    	computeCallState();
        return callDuration; 
    }
    
    private ChatMessageItem getLastCall() {
    	computeCallState();
        return lastCall; 
    }
    
    public boolean isMissedCall() {
    	computeCallState();
    	return callState == 1 || callState == 2; 
    }
    
    
    /**
     * Messages of type 128 are grouped by their detail type; the first entry of
     * CallTypes.RESULT_TYPES with a non-empty list and non-null details decides lastCall and
     * callState, and the loop stops there. A result type other than 2 or 3 still sets lastCall but
     * leaves the state at 0.
     */
    private void computeCallState() {
    	if (!stateComputed) {
    		callState = 0;
    		hasCall = false;
    		Map<Integer, List<ChatMessageItem>> mapByType = new HashMap<Integer, List<ChatMessageItem>>();
			ConversationItem session = getSession3();
    		for (ChatMessageItem msgItem : session.getMessagesOfType(128)) {
				int type = msgItem.getDetails(false).getType();
				List<ChatMessageItem> msgListByType = mapByType.get(type);
				if (msgListByType == null) {
					msgListByType = new ArrayList<ChatMessageItem>();
					mapByType.put(type, msgListByType);
				}
				msgListByType.add(msgItem);
				//Check if conversation has call
				if (!hasCall && CallTypes.CALL_TYPES.contains(type))
					hasCall = true;
			}
    		
    		if (hasCall) {
    			// The duration comes from the session's detail, not from the outcome message;
    			// updateStatusText() uses it only to choose the icon tag.
    			callDuration = (int) session.getDetail(false).getCallParams().getDuration();
	    		for (Integer type : CallTypes.RESULT_TYPES) {
	    			List<ChatMessageItem> list = mapByType.get(type);
	    			if (list != null && list.size() != 0) {
	    				// Sorting reorders the list held in mapByType in place; only index 0, the
	    				// earliest by date, is read.
	    				Collections.sort(list, sortComparator);
	    				ChatMessageItem msgItem = list.get(0);
	    				PhraseBookItem details = msgItem.getDetails(false);
	    				// A null detail moves on to the next result type rather than ending the
	    				// scan.
	    				if (details == null)
	    					continue;
	    				
	    				lastCall = msgItem;
	    				switch (type) {
	    					// Trace for type 2: reason 1 gives 5 on a live session and 1 on a
	    					// deleted one; reason 2 gives 2; any other reason gives 1 (deleted and
	    					// locked), 4 (live and locked) or 3 (unlocked either way).
	    					case 2: {
	    						int reason = details.getReason();
	        					if (reason == 1) {
	    							if (!session.isDeleted())
	    								callState = 5;
	    							else
	    								callState = 1;
	        					} else if (reason == 2) {
	        						callState = 2;
	        					} else {
	        						if (session.isDeleted()) {
	        							if (lastCall.isLocked())
	        								callState = 1;
	        							else
	        								callState = 3;
	        						} else {
	        							if (lastCall.isLocked())
	        								callState = 4;
	        							else
	        								callState = 3;
	        						}
	        					}
	        				}break;
	        				case 3: {
	        					// For type 3 a locked message gives 6 and an unlocked one gives 1.
	        					if (lastCall.isLocked()) {
	        						callState = 6;
	        					} else {
	        						callState = 1;
	        					}
	        				}break;
	        				default:
	        					break;
	    				}
	    				break;
	    			}
	    		}
    		}
    		
    		// Set even when no call was found, so an empty session is not rescanned until
    		// clearCachedCallState().
    		stateComputed = true;
    	}
    }
    
    private void updateStatusText(boolean highlight) {
    	// The text is built once and cached, so the highlight flag only affects the first build
    	// after a reset; later calls return that text whatever they pass. While hasCall() is false
    	// nothing is built, statusText stays null and statusBuilt stays false.
    	if (!statusBuilt && hasCall()) {
    		// A call duration of exactly 2 selects the first icon tag; any other value selects the
    		// second.
    		String iconCall = getCallDuration() == 2 ? "<i#012>" : "<i#010>";
    		switch (getSessionData()) {
				case 0: {
					// Case 0 shows the duration from the outcome message's own call params, not
					// callDuration; with no outcome message the text stays null and no styling is
					// applied.
					if (getLastCall() != null)
					statusText = String.format(ProgramAccess.getStringById(R.string.duration_mask), 
							DateUtils2.formatDuration(getLastCall().getDetails(false).getCallParams().getDuration(), true));
				}break;
				case 1: {
					// Grouped texts receive getCallGroupSize(); e.g. an item that absorbed two
					// others formats the missed_calls mask with "3".
					if (hasLinkedCalls())
						statusText = String.format(ProgramAccess.getStringById(R.string.missed_calls), String.valueOf(getCallGroupSize()));
					else
						statusText = ProgramAccess.getStringById(R.string.missed_call);
				}break;
				case 2: {
					statusText = ProgramAccess.getStringById(R.string.calls_is_not_supported);
				}break;
				case 3: {
					if (!hasLinkedCalls())
						statusText = ProgramAccess.getStringById(R.string.call_canceled);
					else
						statusText = String.format(ProgramAccess.getStringById(R.string.calls_canceled), 
								String.valueOf(getCallGroupSize()));
				}break;
				case 4: {
					if (!hasLinkedCalls())
						statusText = ProgramAccess.getStringById(R.string.call_rejected);
					else
						statusText = String.format(ProgramAccess.getStringById(R.string.calls_rejected), 
								String.valueOf(getCallGroupSize()));
				}break;
				case 5: {
					if (!hasLinkedCalls())
						statusText = ProgramAccess.getStringById(R.string.no_answer);
					else
						statusText = String.format(ProgramAccess.getStringById(R.string.no_answer_mask), 
								String.valueOf(getCallGroupSize()));
				}break;
				case 6: {
					if (!hasLinkedCalls())
						statusText = ProgramAccess.getStringById(R.string.this_user_is_on_another_call);
					else
						statusText = String.format(ProgramAccess.getStringById(R.string.this_user_is_on_another_call_mask), 
								String.valueOf(getCallGroupSize()));
				}break;
    		}
    		if (!TextUtils.isEmpty(statusText)) {
    			// Only states 1 and 2 are wrapped in the color tag, and only when highlighting was
    			// requested.
    			if (this.isMissedCall() && highlight)
    				statusText = String.format("%s%s%s", "<c1>", statusText, "</c>");
    			
    			// The icon tag is prefixed after the color wrapping, so it stays outside the
    			// colored range and is followed by two spaces and the text.
    			statusText = String.format("%s  %s", iconCall, statusText);
	    		statusText = buildStyledText(statusText);
    		}
    		
    		statusBuilt = true;
    	}
    }
    
    private CharSequence buildStyledText(CharSequence msg) {
    	ColorTagParser colorParser = new ColorTagParser();
    	EmojiSpanFactory emojiParser = new EmojiSpanFactory(
    			ProgramAccess.getResources().getDimensionPixelSize(R.dimen.text_14),
    			EmojiSet.instance);
		SpannableStringBuilder sb = new SpannableStringBuilder(msg);
		// Color tags are converted to spans before emoji tags; emoji are sized by the text_14
		// dimension.
		sb = SpanFormatter.replaceTags(sb, ColorTagParser.COLOR_TAG_PATTERN, colorParser);
		SpanFormatter.replaceTags(sb, EmojiSpanFactory.EMOJI_TAG_PATTERN, emojiParser);
		return sb;
    }
    
    @Override
    public void copyFrom(ChatMessage item) {
    	super.copyFrom(item);
    	// The copied message may point at another session, so the cached state and text are
    	// dropped and rebuilt on next access.
    	clearCachedCallState();
	}
    
    /**
     * callState, hasCall and callDuration keep their old values here, but the next getter call
     * overwrites them, since each getter runs computeCallState() first.
     */
    public void clearCachedCallState() {
    	this.stateComputed = false;
    	this.statusBuilt = false;
    	this.lastCall = null;
    	this.statusText = null;
    }
    
    /**
     * Items merge only when they share a direction, both contain a call and both have the same
     * nonzero state; e.g. two incoming items in state 1 merge, while state-0 items showing a
     * duration never do.
     */
    public boolean tryMerge(CallChatItem other) {
    	if (this.isIncoming() == other.isIncoming() && this.hasCall() && other.hasCall() 
    			&& this.getSessionData() != 0 && other.getSessionData() != 0
    			&& this.getSessionData() == other.getSessionData())
    	{
    		absorb(other);
    		return true;
    	}
    	return false;
    }
    
    private void absorb(CallChatItem other) {
    	if (linkedCalls == null)
    		linkedCalls = new ArrayList<CallChatItem>();
    	
    	// When this item's session is earlier than the other's, the two items swap sessions, so
    	// this item shows the latest call. It is then reset so its state is recomputed from the
    	// new session.
    	if (getSession3().isEarlierThanItem(other.getSession3())) {
    		// swap sessions with the other item
	    	ConversationItem thisSession = getSession3();
	    	setChatSession(other.getSession3());
	    	other.setChatSession(thisSession);
	    	clearCachedCallState();
    	}
    	
    	//grab links
    	List<CallChatItem> otherLinks = other.linkedCalls;
    	// The other item's links are added before the other item itself; e.g. this item with one
    	// link absorbing another with two ends with four links and a group size of five.
    	if (otherLinks != null && otherLinks.size() > 0)
    		linkedCalls.addAll(otherLinks);
    	
    	linkedCalls.add(other);
    }
    
    private boolean hasLinkedCalls() {
    	return linkedCalls!=null && linkedCalls.size() > 0;
    }
    
    private int getCallGroupSize() {
    	return linkedCalls != null ? linkedCalls.size()+1 : 1;
    }
    
    @Override
    public void sendRecorded(int listPos) {
    	super.sendRecorded(listPos);
		// Linked items receive positions 1, 2, 3 in group order, independent of listPos.
		if (hasLinkedCalls()) {
			int pos = 1;
			for (CallChatItem linkItem : linkedCalls) {
				linkItem.sendRecorded(pos);
				pos++;
			}
		}
    }
    
    public int getCallRows() {
    	// States 3, 5 and 6 take one row per grouped call, e.g. three merged canceled calls give
    	// 3; every other state takes none.
    	if (getSessionData() == 3 || getSessionData() == 5 || getSessionData() == 6) {
	    	if (hasLinkedCalls()) {
	    		return getCallGroupSize();
	    	} else {
	    		return 1;
	    	}
    	} else 
    		return 0;
    }
}
