/*
 * Binds one moment post into a compact feed row: a header with a type icon and language, the
 * author name, the text, a panel of child data views, a reply-count notice and a background
 * colour. bindModel casts the item to MomentItem2 and runs the binders in a fixed order. The
 * data-item views are built once, from the item types of the first post bound, and are re-bound
 * for every later post. Taps on the row or the avatar go to the PostCompactListener held in the
 * holder's tag, and refreshUi re-binds only the user name.
 */
package com.zenvitor.language.android.controllers;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.ui.controls.LayoutedTextView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.chatitem.ProfileItem;
import com.zenvitor.language.android.controllers.moments.MomentChatItem;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpanMovementMethod;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.moments.items.MomentView;

import java.util.List;

public class PostCompactController extends BaseModelHolder<MomentItem> implements View.OnClickListener, MomentsSectionView, MomentChatItem {
    /**
     * onClick reads these callbacks from the holder tag: onPostClicked for a tap on the row,
     * onUserSelected for a tap on the avatar.
     */
    public interface PostCompactListener extends MomentsItemMarker {
        void onPostClicked(MomentItem2 item);

        void onUserSelected(ProfileBasics profileBasics);
    }

    private ImageView avatarView;
    private TextView userNameText;
    private TextView noticeText;
    private ImageView postTypeIcon;
    private TextView headerText;
    private ThumbnailHolder languageIcon;
    private LayoutedTextView contentText;
    /**
     * The post bound last; it stays null until the first bindModel, and onClick and refreshUi both
     * read it.
     */
    private MomentItem2 post;

    // Data Components.
    private List<Pair<Integer, MomentView>> dataItems;

    /**
     * Looks up the child views of the row inflated by the base class, then wires the listeners.
     * findViewById returns null for an id that is missing from the layout, and the later calls on
     * that field would then fail.
     */
    PostCompactController(ViewGroup holder, int viewType, MomentsSectionFactory adapter) {
        super(holder, viewType, adapter);

        View view = getView();
        this.userNameText = (TextView) view.findViewById(R.id.txtUserName);
        this.noticeText = (TextView) view.findViewById(R.id.txtNotice);
        this.postTypeIcon = (ImageView) view.findViewById(R.id.imgPostType);
        this.headerText = (TextView) view.findViewById(R.id.txtPostHeader);
        // FIT_END keeps the language image aligned to the end of its box.
        this.languageIcon = new ThumbnailHolder((ImageView) view.findViewById(R.id.imgPostLang)).setScaleType(ImageView.ScaleType.FIT_END);
        this.avatarView = (ImageView) view.findViewById(R.id.imgAva);
        this.contentText = (LayoutedTextView) view.findViewById(R.id.txtPost);
        setupListeners();
    }

    protected void setupListeners() {
        avatarView.setOnClickListener(this);
        contentText.setListener(new LayoutedTextView.LayoutListener() {
            @Override
            public void onLayoutChanged(LayoutedTextView view) {
                // The line count is only known after layout, so it is checked in the layout
                // callback. One line is centred, and wrapped text is aligned to the top start.
                int gravity = (contentText.getLineCount() == 1)
                        ? Gravity.CENTER
                        : Gravity.START | Gravity.TOP;
                // Gravity is set only when it differs, so repeated layout callbacks do not
                // re-apply the same value.
                if (contentText.getGravity() != gravity)
                    contentText.setGravity(gravity);
            }
        });
        // Clicks on spans inside the text go through SpanMovementMethod, while the text view
        // itself takes no focus, clicks or long clicks.
        contentText.setMovementMethod(SpanMovementMethod.getInstance());
        contentText.setFocusable(false);
        contentText.setClickable(false);
        contentText.setLongClickable(false);
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void bindModel(MomentItem feedItem) {
        // The previous post, if there is one, goes to unregisterPost before the field is replaced.
        // The cast throws ClassCastException for a MomentItem that is not a MomentItem2.
        unregisterPost(post);
        post = (MomentItem2) feedItem;
        bindPostData(post);
    }

    protected void unregisterPost(MomentItem2 post) {
        if (post == null)
            return;

        ((ProfileItem)post).setListener(this);
    }

    /**
     * The binders run in this order: header, name, content, data items, reply count, background.
     * bindBackground also installs the row click listener.
     */
    protected void bindPostData(MomentItem2 post) {
        ((ProfileItem)post).setAvatarListener(this);

        // Bind data.
        bindHeader(post);
        bindUserName(post);
        bindContent(post);
        bindDataItems(post);
        bindReplyCount(post);
        bindBackground(post);
    }

    private void bindReplyCount(MomentItem2 moment) {
        long replyCount = moment.getCommentCount2();
        // A count of 3 shows "3". Zero hides the notice with GONE, so it takes no space in the
        // row.
        if (replyCount > 0) {
            noticeText.setText(String.valueOf(replyCount));
            noticeText.setVisibility(View.VISIBLE);
        } else {
            noticeText.setVisibility(View.GONE);
        }
    }

    private void bindHeader(MomentItem2 moment) {
        // The old header is cleared first, so an exception inside the try leaves an empty header
        // rather than the previous post's header.
        postTypeIcon.setImageBitmap(null);
        headerText.setText(null);
        languageIcon.setItem((LanguageItem) null);
        // Any exception, such as a null type info, is logged and swallowed, so the rest of the row
        // still binds.
        try {
            FeedCard info = moment.getTypeInfo();
            ImageLoaderHelper.setTintedResourceImage(postTypeIcon, info.getTitleRes(), info.getTitleArg());
            // The text stays empty when the moment has no language item, and the colour tag then
            // wraps nothing.
            String languageText = "";
            LanguageItem languageItem = moment.getLanguageItem();
            if (languageItem != null) {
                languageIcon.setItem(languageItem);
                languageText = languageItem.getSearchText();

            }
            headerText.setText(formatHeader(info.getDetailArg(), info.getDetail(), languageText));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    private CharSequence formatHeader(int detailArg, String detail, String languageText) {
        // The language text is wrapped in a <c12>…</c> colour tag, which applyMarkup later turns
        // into spans.
        languageText = String.format("%s%s%s", "<c12>", languageText, "</c>");
        // Only when detailArg is 1 is detail used as a format string. For example, detail "Post in
        // %s" with language text "X" gives "Post in <c12>X</c>", which is then styled. Any other
        // value returns detail unchanged, with no markup.
        return detailArg == 1 ? applyMarkup(String.format(detail, languageText)) : detail;

    }

    /**
     * Runs SpanFormatter over a SpannableStringBuilder copy and replaces each match of
     * ColorTagParser.COLOR_TAG_PATTERN with what ColorTagParser produces.
     */
    private CharSequence applyMarkup(CharSequence text) {
        return SpanFormatter.format(new SpannableStringBuilder(text), ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
    }

    private void bindDataItems(MomentItem2 moment) {
        // Создаем все представления элементов.
        if (dataItems == null) {
            LinearLayout pnlData = (LinearLayout) getView().findViewById(R.id.pnlData);
            // The owner factory creates the views from the item types of the post bound at this
            // moment.
            dataItems = getOwner().createHeaders(pnlData, moment.getDataItemTypes());
            for (Pair<Integer, MomentView> item : dataItems) {
                pnlData.addView(item.second.getView());
            }
        }

        for (Pair<Integer, MomentView> item : dataItems) {
            // Each kept view is given the child item for its key, so the same views show every
            // later post.
            Marker child_item = moment.getChildItem(item.first);
            item.second.bind(child_item);
        }
    }

    private void bindBackground(MomentItem2 moments) {
        View view = getView();
        // Types 1 and 2 pick fixed colours, and any other value falls back to white.
        switch (moments.getBackgroundType()) {
            case 1: {
                view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_grunlack));
                break;
            }
            case 2: {
                view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_heske));
                break;
            }
            default: {
                view.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_white));
            }
        }
        // A tap on the row reaches onClick, which reports it as onPostClicked.
        view.setOnClickListener(this);
    }

    private void bindUserName(MomentItem2 post) {
        String name = post.getUserName();
        // When the show-user-ids preference is on, the name is followed by a space and the author
        // id.
        if (AppConfig.getInstance().getPreferences().isShowUserIds())
            name += " " + post.getAuthorId();
        userNameText.setText(name);
    }

    private void bindContent(MomentItem2 moment) {
        CharSequence text = moment.getText();
        // Null or empty text hides the view and clears it, so the previous post's text does not
        // remain in the reused view.
        if (TextUtils.isEmpty(text)) {
            contentText.setVisibility(View.GONE);
            contentText.setText("");
        } else {
            contentText.setVisibility(View.VISIBLE);
            // The SPANNABLE buffer type keeps the text's spans available to the movement method.
            contentText.setText(text, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is read from the holder tag on every tap. With no tag set, taps are
        // ignored.
        PostCompactListener listener = (PostCompactListener)getTag();
        if (listener == null)
            return;

        // The row and the avatar share this handler and are told apart by view id.
        if (v.getId() == getView().getId()) {
            listener.onPostClicked(post);
        } else if (v.getId() == avatarView.getId()) {
            listener.onUserSelected(post.getUserProfile());
        }
    }

    @Override
    public void refreshUi() {
        // The field is read into a local once. Only the name line is re-bound, and that is where
        // the show-user-ids preference applies.
        MomentItem2 post = this.post;
        if (post == null)
            return;

        bindUserName(post);
    }
}
