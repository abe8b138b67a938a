/*
 * Chat row for a payment or red packet. It reads the payment order from the conversation item once
 * and caches it. createViewModel copies the order's fields, the session profile's name and avatar,
 * and a derived status and count into a TransferModel for the cell. When the conversation holds a
 * message of type 4096, the first such message supplies the status and count instead of the order.
 * An exception in either lookup gives -1.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.message.Payment;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;
import com.zenvitor.language.android.servers.chat.counters.Counter;
import com.zenvitor.language.android.servers.chat.counters.UnreadCounter;

import java.util.List;

public class WalletMessage extends ChatItemBase2<TextSetter> {
	private String avatarUrl;
	private Payment walletInfo;

	WalletMessage(boolean isOwn, ProfileSession profile, ChatBaseHost host) {
		super(isOwn, profile, host);
	}
	
	@Override
	public int getType() {
		return Flags.WALLET;
	};

	@Override
	public ChatCellLayout getCellLayout() {
		// A session weight of 1 selects the red packet layouts; in both cases own messages take
		// the LEFT variant.
		if (isRedPacket())
			return isOwn() ? ChatCellLayout.RED_PACKET_LEFT : ChatCellLayout.RED_PACKET_RIGHT;
		else
			return isOwn() ? ChatCellLayout.WALLET_LEFT : ChatCellLayout.WALLET_RIGHT;
	}
	
	private boolean isRedPacket() {
		return getChatSession().getWeight() == 1;
	}
	
	public String getPaymentTitle() {
		return getWallet().getHeading();
	}
	
	public String getSubtitle() {
		return getWallet().getSubheading();
	}

	public String getAvatarUrl() {
		if (avatarUrl == null) {
			avatarUrl = getWallet().getPicture();
		}
		return avatarUrl;
	}
	
	private int getOwnerFlag() {
		// Gives 1 when the session label equals the current user's id, otherwise 0.
		return getChatSession().getLabel().equals(getProfileSession().getUserId()) ? 1 : 0;
	}

	public TransferModel createViewModel() {
		int nOwnerFlag = getOwnerFlag();
		ProfileDetails profile = getSession().getProfile();
		TransferModel transferModel = new TransferModel();
		transferModel.setPaymentStatus(getPriority());
		transferModel.setOwnerFlag(nOwnerFlag);
		transferModel.setUserName(profile.getDisplayName());
		transferModel.setSenderAvatar(resolveAvatar(profile.getAvatar()));
		transferModel.setCount(getCount());
		transferModel.setPaymentTitle(getPaymentTitle());
		transferModel.setSubtitle(getSubtitle());
		transferModel.setOrderId(getWallet().getTransferId());
		transferModel.setAvatarUrl(getAvatarUrl());
		transferModel.setAmount(getWallet().getAmount());
		transferModel.setCurrency(getWallet().getPayCurrency());
		transferModel.setPayType(getWallet().getPayType());
		return transferModel;
	}
	
	private String resolveAvatar(String avatar) {
		return getProfileSession().getDataScopeLookup().getUrl(
			StringUtils.isEmpty(avatar) ? "/staticcontent/default_user.jpg" : avatar
		);
	}

	public Payment getWallet() {
		// Read from the session once; later changes to the session's details are not picked up.
		if (walletInfo == null)
			walletInfo = getChatSession().getDefaultDetails().getOrder();
		return walletInfo;
	}
	
	private Counter findFirstMessage() {
		List<ChatMessageItem> lst = getChatSession().getMessagesOfType(4096);
		// Only the first message in the list is used; for example, with two messages of type 4096,
		// the earlier one's counter decides.
		return lst.size() == 0 ? null : new UnreadCounter(lst.get(0));
	}

	private int getPriority() {
		try {
			Counter counter = findFirstMessage();
			// For example, with no type 4096 message and an order state code of 2, this returns 2.
			// Any exception is logged and gives -1.
			return counter != null ? counter.getState() : getWallet().getStateCode();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return -1;
	}
	
	public int getCount() {
		try {
			// The quantity is read before the counter lookup, so it is read even when the
			// counter's total is returned. A failure in either step gives -1.
			int count = getWallet().getQuantity();
			Counter counter = findFirstMessage();
			return counter != null ? counter.getTotal() : count;
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return -1;
	}
}
