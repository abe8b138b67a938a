/*
 * Turns a NotificationRequest of chat entries into one Android notification. buildNotification
 * rejects empty requests. hasMultipleChats then picks a summary notification for several distinct
 * chats, or a single-chat notification that opens that chat. Both paths use buildGroupedStyle for
 * inbox lines. Both attach a delete intent that broadcasts to AppNotificationsCallback. Subclasses
 * supply the notification id, the channel type and the Tag value for that delete intent.
 */
package com.zenvitor.language.android.servers.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.smiles.BoldItalicSpanHandler;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.push.ENotificationReason;
import com.zenvitor.language.android.servers.push.IChatNotification;

import java.util.List;

public abstract class BaseChatNotification extends BaseNotification {
	private ServerHub server2;

	BaseChatNotification(Context context, ServerHub server, NotificationChannelType channelType) {
		super(context, server, channelType);
		server2 = server;
	}

	@Override
	public ServerHub getServer() {
		return server2;
	}

	/**
	 * Ticker text is shown only for MESSAGE_NEW requests; any other reason gets an empty ticker.
	 */
	private CharSequence textForReason(NotificationRequest request, CharSequence text)
	{
		return request.getReason() == ENotificationReason.MESSAGE_NEW ? text : "";
	}

	/**
	 * Built from the first entry, which buildNotification guarantees exists. The content intent
	 * opens that entry's chat, and the delete intent carries its id.
	 */
	private Notification buildChatNotification(NotificationRequest request) {
		List<IChatNotification> chats = request.getChatNotifications();
		IChatNotification chat = chats.get(0);
		Bitmap avatar = loadAvatar(request.getUser(), chat.getAvatar());
		CharSequence text = formatChatLine(chat);
		NotificationCompat.Builder builder = createBuilder()
				.setTicker(textForReason(request, text))
				.setNumber(request.getCount())
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentIntent(buildChatContentIntent(request.getUser(), chat.getChatId()))
				.setDeleteIntent(buildDeleteIntent(chat.getId(), request.getUser().getUserId()));

		// Several entries of one chat: the title shows the total count, the expanded view lists
		// the entries and the collapsed text shows the first.
		if (chats.size() > 1) {
			String title = withOrigin(chat, String.format(getString(R.string.count_of_new_messages), request.getCount()));
			NotificationCompat.InboxStyle style = buildGroupedStyle(builder, chats, request.getCount());
			style.setBigContentTitle(title);
			builder.setStyle(style);
			builder.setContentTitle(title);
			builder.setContentText(text);
		}
		else
		{
			// isExpandable is false unless a subclass overrides it, so by default only the plain
			// title and text are set.
			if(isExpandable())
				builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(withOrigin(chat, getString(R.string.hello_pal))));
			 builder.setContentTitle(withOrigin(chat, getString(R.string.hello_pal)));
			builder.setContentText(text);
		}
		if (avatar != null)
			builder.setLargeIcon(avatar);

		applySoundAndVibration(builder,request);
		return builder.build();
	}

	/**
	 * Shows at most five lines. When the count exceeds five, four lines are kept and a summary
	 * text counts the rest. For example, cnt 8 gives 4 lines and "4 more"; cnt 5 gives 5 lines and
	 * no summary.
	 */
	private NotificationCompat.InboxStyle buildGroupedStyle(NotificationCompat.Builder builder, List<IChatNotification> chats, int cnt) {
		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(builder);
		int allowedCount = 5;
		if (allowedCount < cnt) allowedCount = 4;
		if (chats.size() > allowedCount)
			chats = chats.subList(0, allowedCount);

		// Taken from the request count rather than the list size; it is zero or negative whenever
		// cnt is at most five, so no summary is set.
		int more = cnt - allowedCount;
		if (more > 0)
			style.setSummaryText(String.format(getString(R.string.messages_more), more));
		for (IChatNotification chat : chats)
			style.addLine(formatChatLine(chat));
		return style;
	}

	CharSequence formatChatLine(IChatNotification chat) {
		SpannableStringBuilder line = new SpannableStringBuilder(chat.getUserName())
				.append("   ")
				.append(chat.getLast().getMessage());
		line.setSpan(BoldItalicSpanHandler.createBoldItalicStyle(), 0, chat.getUserName().length(), 0); // Set the span scope to the user name length
		return line;
	}

	/**
	 * Summary for several chats: auto-cancel is off, it opens the main chat tab and uses the
	 * multi-message icon.
	 */
	private Notification buildSummaryNotification(NotificationRequest request) {
		List<IChatNotification> chats = request.getChatNotifications();
		int cnt = request.getCount();
		int id = 0;
		// The delete intent uses the largest entry id. If every id is non-positive it stays 0, and
		// the receiver, which needs an id above 0, then cancels nothing.
		for (IChatNotification chat : chats)
			if (chat.getId() > id) id = chat.getId();

		NotificationCompat.Builder builder = createBuilder()
				.setAutoCancel(false)
				.setContentTitle(String.format(getString(R.string.count_of_new_messages), cnt))
				.setLargeIcon(loadLargeIcon())
				.setNumber(cnt)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentIntent(buildMainIntent(request.getUser()))
				.setDeleteIntent(buildDeleteIntent(id, request.getUser().getUserId()));

		builder.setStyle(buildGroupedStyle(builder, chats, request.getCount()));
		applySoundAndVibration(builder,request);
		return builder.build();
	}

	private PendingIntent buildChatContentIntent(ProfileContext account, String id) {
		DeepLinkHandler deepLink = new DeepLinkHandler(account);
		Bundle extras = new Bundle();
		extras.putBoolean("launchFromNotify", true);
		return deepLink.buildChatPendingIntent(getContext(), id, extras);
	}

	private PendingIntent buildMainIntent(ProfileContext account) {
		return new DeepLinkHandler(account).buildTabPendingIntent(getContext(), "tabMainChat");
	}

	/**
	 * With request code 0 and FLAG_CANCEL_CURRENT, each new delete intent replaces the earlier
	 * pending one, because extras don't make PendingIntents distinct.
	 */
	private PendingIntent buildDeleteIntent(int notifyId, String accountId) {
		Context context = getContext();

		Intent serviceIntent = new Intent(context, AppNotificationsCallback.class);
		serviceIntent.setAction("DeleteChatNotification");
		serviceIntent.putExtra("Id", notifyId);
		// The receiver requires Tag above 0; the two subclasses return 1 and 7.
		serviceIntent.putExtra("Tag", getDefaultSoundUri());
		if (!StringUtils.isEmpty(accountId))
			serviceIntent.putExtra("User", accountId);
		return PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Checks the first allowedCount + 1 entries, since i counts from allowedCount down to 0 before
	 * the break. Returns true at the first chat id that differs from the first entry's; with count
	 * 3 it checks up to six entries.
	 */
	private boolean hasMultipleChats(NotificationRequest request) {
		List<IChatNotification> chats = request.getChatNotifications();
		String lastChatId = chats.get(0).getChatId();
		int i = request.getCount();
		int allowedCount = 5;
		if (allowedCount < i) allowedCount = 4;

		i = allowedCount;
		for (IChatNotification chat : chats) {
			if (i < 0)
				break;
			if (!lastChatId.equals(chat.getChatId()))
				return true;
			--i;
		}
		return false;
	}

	/**
	 * With the local stLong setting on, the title gets the origin in brackets, as "[origin]
	 * title".
	 */
	private String withOrigin(IChatNotification chat, String value) {
		if (!AppConfig.getInstance().getLocalSettings().getStLong())
			return value;
		return String.format("[%s] %s", chat.getOrigin(), value);
	}

	/**
	 * Sized to the platform large-icon dimensions; Lollipop and later use the drawable variant
	 * with a background.
	 */
	private Bitmap loadLargeIcon() {
		int w = ProgramAccess.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
		int h = ProgramAccess.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
		int iconId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			iconId = R.drawable.ic_notification_multiple_messages_with_background;
		else
			iconId = R.drawable.ic_notification_multiple_messages;
		return ImageLoaderHelper.loadResourceBitmapSized(iconId, w, h);
	}

	abstract int getDefaultSoundUri();

	boolean isExpandable()
	{
		return false;
	}

	@Override
	Notification buildNotification(NotificationRequest request) throws NotificationResetException
	{
		// An empty list or a zero count would break chats.get(0) in both builders. The exception
		// instead asks the caller to reset this notification id.
		if (request.getChatNotifications().size() == 0 || request.getCount() == 0)
			throw new NotificationResetException(getNotificationId());
		return hasMultipleChats(request) ? buildSummaryNotification(request) : buildChatNotification(request);
	}
}
