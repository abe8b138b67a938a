package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.controls.LayoutedTextView;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatMessageItem;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentAudioControl;
import com.zenvitor.language.android.controllers.moments.MomentsFeedAdapter;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.servers.chat.ChatProfileProvider;

/**
 * Feed row for a ChatMessageItem. It shows the avatar, user name, type icon and header, post text,
 * a compact media panel and the unread count. Taps on the row or the avatar go to ItemListener.
 */
public class PostListItem extends BaseItemView implements View.OnClickListener,  View.OnLongClickListener, MomentAudioControl {

    public interface ItemListener {
        public void onItemClick(ChatMessageItem item);
        public void onItemAction(ChatMessageItem item);
    }

    private LayoutedTextView postText;
    private ImageView avatar;

    private TextView userName;
    private LinearLayout dataPanel;
    private TextView noticeText;
    private ImageView postTypeIcon;
    private TextView postHeader;
    private ThumbnailHolder postLang;

    private ChatProfileProvider chatManager;
    private MomentsFeedAdapter dataAdapter;
    private ItemListener listener;
    private ContentType langFilter;

    public PostListItem(Context context, ChatProfileProvider chatManager, ItemListener listener)
    {
        super(context, R.layout.layout_eqitemdash);
        this.chatManager = chatManager;
        this.listener = listener;
    }

    public PostListItem withFilter(ContentType langFilter)
    {
        this.langFilter = langFilter;
        return this;
    }

    @Override
    public ItemView newInstance() {
        // Copies the filter as well as the constructor arguments, so every row made from this
        // template resolves cards against the same ContentType.
        return new PostListItem(context, chatManager, listener).withFilter(langFilter);
    }

    @Override
    protected void onViewCreated() {
        final View view = getView();
        userName = (TextView)view.findViewById(R.id.txtUserName);
        noticeText = (TextView)view.findViewById(R.id.txtNotice);
        postTypeIcon = (ImageView) view.findViewById(R.id.imgPostType);
        postHeader = (TextView) view.findViewById(R.id.txtPostHeader);
        postLang = new ThumbnailHolder(
                (ImageView) view.findViewById(R.id.imgPostLang)
        ).setScaleType(ImageView.ScaleType.FIT_END);
        dataPanel = (LinearLayout)view.findViewById(R.id.pnlData);
        avatar = (ImageView)view.findViewById(R.id.imgAva);
        postText = (LayoutedTextView)view.findViewById(R.id.txtPost);
        dataAdapter = new MomentsFeedAdapter(context).setCompactMode(true);
    }

    @Override
    protected void onViewReady() {
        avatar.setOnClickListener(this);
        postText.setListener(new LayoutedTextView.LayoutListener() {
            @Override
            public void onLayoutChanged(LayoutedTextView view) {
                // One line of text is centred in the box; two or more lines start at top-left.
                // Gravity is applied only when it differs from the current one.
                int nGravity = postText.getLineCount() == 1 ? Gravity.CENTER : Gravity.TOP | Gravity.LEFT;
                if (postText.getGravity() != nGravity)
                    postText.setGravity(nGravity);
            }
        });
        // setMovementMethod makes the TextView focusable and clickable, so the three setters below
        // must come after it. Otherwise the text would take taps meant for the row.
        postText.setMovementMethod(SpanMovementMethod.getInstance());
        postText.setFocusable(false);
        postText.setClickable(false);
        postText.setLongClickable(false);
    }

    @Override
    protected void onBindItem(Positioned m) {
        bindItem((ChatMessageItem) m);
    }

    /**
     * On unbind, the base class unbinds first. Then a non-null item is told the profile was
     * updated, with this view passed along.
     */
    @Override
    protected void onUnbindItem(Positioned m) {
        attachItem((ChatMessageItem) m);
    }

    public void onRefresh()
    {

    }

    @Override
    public ImageView getAvatarView() {
        return avatar;
    }

    protected void attachItem(ChatMessageItem m) {
        super.onUnbindItem(m);
        if (m != null)
            ((ProfileItem) m).setListener(this);
    }

    /**
     * The base bind must run first, because every binder below reads the bound `item`.
     */
    protected void bindItem(ChatMessageItem m) {
        super.onBindItem(m);
        ((ProfileItem) m).setAvatarListener(this);
        // Clears icon, header and language before the lookup. A failed lookup then leaves the row
        // empty instead of showing a previous item's data.
        bindPostImage();
        onRefresh();
        bindUserName();
        bindPostText();
        bindDataItems();
        showNoticeCount();
        bindBackground();
    }

    private void showNoticeCount() {
        long nCount = ((ChatMessageItem) item).getUnreadCount();
        if (nCount > 0) {
            noticeText.setText(String.valueOf(nCount));
            noticeText.setVisibility(View.VISIBLE);
        } else
            noticeText.setVisibility(View.GONE);
    }

    private void bindPostImage() {
        postTypeIcon.setImageBitmap(null);
        postHeader.setText(null);
        postLang.setItem((LanguageItem)null);
        try {
            // A missing card or any other failure throws here. It is logged and the cleared state
            // stays.
            FeedCard card = FeedCards.getCards(langFilter, ((ChatMessageItem) item).getSendState()).get(((ChatMessageItem) item).getMessageType());
            // The card's title argument is the tint for the icon, at alpha 255.
            postTypeIcon.setImageBitmap(BitmapUtils.withAlpha(card.getTitleArg(), 255, ImageLoaderHelper.loadResourceBitmap(card.getTitleRes())));
            // Stays empty when the item has no language, so the header's coloured part is then
            // empty.
            String sLanguage = "";
            LanguageItem li = ((ChatMessageItem) item).getLanguageItem();
            if (li != null) {
                postLang.setItem(li);
                sLanguage = li.getSearchText();
            }
            postHeader.setText(formatHeader(card.getDetailArg(), card.getDetail(), sLanguage));
        }catch(Exception e)
        {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Only a format with exactly one argument gets the data, wrapped in a c12 colour tag and
     * turned into spans. Any other count returns sFormat unformatted. For example, "Post in %s"
     * with "Spanish" becomes "Post in <c12>Spanish</c>" before styling.
     */
    private CharSequence formatHeader(int nArgCount, String sFormat, String sData) {
        String sColors = String.format("%s%s%s", "<c12>", sData, "</c>");
        if (nArgCount == 1)
            return applyStyles(String.format(sFormat, sColors));
        return sFormat;
    }

    private CharSequence applyStyles(CharSequence sData) {
        return SpanFormatter.format(new SpannableStringBuilder(sData), ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
    }

    private void bindDataItems() {
        // The row view is reused, so the panel is emptied and its child views rebuilt on every
        // bind.
        dataPanel.removeAllViews();
        dataAdapter.setContent(
                new MomentsFeedAdapter.MomentsData(((ChatMessageItem) item).getPosition())
                .setContent(((ChatMessageItem) item).getImagePresenter(),
                            ((ChatMessageItem) item).getVideoList(),
                            ((ChatMessageItem) item).getAudioList(),
                            ((ChatMessageItem) item).getMessageList()));
        if (dataAdapter.isEmpty()) {
            dataPanel.setVisibility(View.GONE);
        }else {
            // Holders are created and bound by hand, outside any RecyclerView, so nothing is
            // recycled between binds.
            for (int i = 0; i < dataAdapter.getItemCount(); ++i) {
                int type = dataAdapter.getItemViewType(i);
                RecyclerView.ViewHolder vh = dataAdapter.onCreateViewHolder(dataPanel, type);
                dataAdapter.onBindViewHolder(vh, i);
                View view = vh.itemView;
                // items of view types 1 and 5 fill the panel, the others wrap their content
                if ((type == 1)
                        || (type == 5))
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                else
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dataPanel.addView(view);
            }
            dataPanel.setVisibility(View.VISIBLE);
        }
    }

    private void bindBackground() {
        View view = getView();
        // Type 1 and type 2 pick their own colours; every other value gives white.
        switch (((ChatMessageItem)getItem()).getBackgroundType()) {
            case 1:
                view.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_grunlack));
                break;
            case 2:
                view.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_heske));
                break;
            default:
                view.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_white));
                break;
        }
        view.setOnClickListener(this);
    }

    private void bindUserName() {
        if (item == null)
            return;
        String sDisplayName = ((ChatMessageItem) item).getDisplayName();
        // When the local setting is on, the message id is appended after a space.
        if (AppConfig.getInstance().getLocalSettings().isShowIds())
            sDisplayName += " " + ((ChatMessageItem)item).getMessageId();
        userName.setText(sDisplayName);
    }

    private void bindPostText() {
        if (item == null)
            return;
        CharSequence text = ((ChatMessageItem) item).getFormattedText();
        // Empty or null text hides the view and clears it, so no earlier text remains.
        if (TextUtils.isEmpty(text)) {
            postText.setVisibility(View.GONE);
            postText.setText("");
        } else {
            postText.setVisibility(View.VISIBLE);
            // SPANNABLE keeps the text's spans for the movement method.
            postText.setText(text, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Row and data panel both mean "action"; the avatar means "open". With no listener the tap
        // is dropped.
        if ((view.getId() == getView().getId())
                || (view.getId() == dataPanel.getId())) {
            if (listener != null)
                listener.onItemAction((ChatMessageItem) item);
        } else if (view.getId() == avatar.getId()) {
            if (listener != null)
                listener.onItemClick((ChatMessageItem) item);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so the long press is never consumed.
        return false;
    }

    @Override
    public void refreshUi() {
        bindUserName();
    }

    @Override
    public void startPlayback() {

    }

    @Override
    public void stopPlayback() {

    }
}
