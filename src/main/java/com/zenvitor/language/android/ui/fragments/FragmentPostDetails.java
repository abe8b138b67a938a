/*
 * Shows one post with its comment thread, and lets the user add comments or pick a contest winner.
 * When the profile is ready and no post is held, loadPost fetches it by the "Id" argument into
 * postCallback. postCallback binds the post, asks for the first comment page through
 * commentsCallback and onCommentsLoaded, then sets the input mode and contest panels. After that
 * first page, loadMoreComments keeps asking for older comments while the fragment stays attached
 * and resumed. The loadingState flag keeps a second request from starting while one is running,
 * and shownCommentKeys gathers the keys of comments already bound.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.controls.KeyboardWatcher;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MomentsSortedAdapter;
import com.zenvitor.language.android.chatitem.ExpiryChecker;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.chatitem.MomentSubItem;
import com.zenvitor.language.android.controllers.MomentFeedAdapter;
import com.zenvitor.language.android.controllers.MomentPostHolder;
import com.zenvitor.language.android.controllers.BaseModelHolder;
import com.zenvitor.language.android.controllers.PostItemController;
import com.zenvitor.language.android.controllers.ChatInputBar;
import com.zenvitor.language.android.controllers.MoreCommentsController;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Pausable;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleFlag;
import com.zenvitor.language.android.help_classes.messages.DefaultFileAttachment;
import com.zenvitor.language.android.help_classes.messages.MomentMessage;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.servers.central.media.MediaRequest;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.Identity;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentContent;
import com.zenvitor.moment.model.MomentSection;
import com.zenvitor.moment.model.info.PostData;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as the back-button click listener, answers load-more requests from MoreCommentsController
 * and gets comment selections from PostItemController.
 */
public class FragmentPostDetails extends FragmentAbstractFeed implements View.OnClickListener, MoreCommentsController.LoadMoreCallback, PostItemController.PostSelectionListener {
    private View backButton;
    private AttractionsRecyclerView list;
    private MomentsSortedAdapter feedAdapter;
    private ChatInputBar suggestionsController;
    private KeyboardWatcher commentInput;
    private MoreCommentsController commentsStateController;
    private MomentPostHolder postView;
    private MomentFeedAdapter commentAdapter;
    private View contestOverPanel;
    private View winnerCommentPanel;
    private PostItemController winnerCommentController;
    private Pausable loadingState;
    /**
     * Keys of bound comments, the winner's key included, passed to MomentFactory.createChildItems
     * on every page; when there is no winner a null key is added, which HashSet accepts.
     */
    private Set<String> shownCommentKeys;
    /**
     * Null until postCallback receives a moment, so the methods that use it copy it into a local
     * first.
     */
    private MomentItem2 post;
    /**
     * Built on the first loadMoreComments call and reused by every later request in the
     * older-comment chain.
     */
    private ResultCallback2<MomentSection> olderCommentsCallback;
    /**
     * A null or empty result reopens details through startPostDetails(null). A non-null moment is
     * wrapped, shown and bound, and its first comment page is requested before the reaction, input
     * mode and contest state are handled.
     */
    private ResultCallback2<Moment> postCallback = new ResultCallback2<Moment>() {
        @Override
        public void onResults(List<Moment> moments, boolean bFinished) {
            if (moments == null || moments.isEmpty()) {
                startPostDetails(null);
                return;
            }
            Moment moment = moments.get(0);
            if (moment != null) {
                MomentItem2 post = MomentItem2.create(getProfileSession(), moment, getType());
                FragmentPostDetails.this.post = post;
                postView.setVisibilityState(View.VISIBLE);
                FragmentPostDetails.this.postView.bindModel(post);
                confirmDeletePost(post);
                // Failures of sendReaction are only logged, so the input mode and contest panels
                // are still set.
                try {
                    FragmentPostDetails.this.post.sendReaction();
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
                reportPost(FragmentPostDetails.this.post);
                updateContestVisibility(FragmentPostDetails.this.post);
            } else {
                Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getString(R.string.sorry_we_cant_load_this_post_right_now), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(TaskMomentException e) {
            super.onError(e);
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getString(R.string.sorry_we_cant_load_this_post_right_now), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reads the string "Id" argument that loadPost sends to ChatManager.requestPage as the post
     * key.
     */
    public String getReportSender() {
        return getArguments().getString("Id");
    }

    @Override
    public FragmentCallbacks getCallbacks() {
        return getHost4();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_details_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shownCommentKeys = new HashSet<>();
        // A new flag for each view, so a fresh view starts with no request marked as running.
        loadingState = new ToggleFlag();
    }

    /**
     * These three wrap the Pausable as a busy flag; confirmDeletePost, onProfileReady and
     * onCommentsLoaded check it before they start a comment request.
     */
    public void showLoadingState() {
        loadingState.initialize();
    }

    public boolean isLoadingState() {
        return loadingState.isRunning();
    }

    public void hideLoadingState() {
        loadingState.stop();
    }

    /**
     * With no post yet, the post is fetched. With a post and no running request, an empty list
     * asks for the first page, and a filled list goes on with older comments.
     */
    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        MomentItem2 post = this.post;
        if (post == null)
            loadPost();
        else {
            if (!isLoadingState()) {
                if (feedAdapter.getItemCount() == 0)
                    confirmDeletePost(post);
                else {
                    if (!isLoadingState())
                        loadMoreComments();
                }
            }
        }
    }

    /**
     * Builds the post, winner and comment views, all sharing one comment adapter. The input bar
     * gets its send listener only when the user's role allows sending.
     */
    @Override
    protected void initView(View v) {
        backButton = v.findViewById(R.id.btnBack);
        TextView txtHeader = (TextView) v.findViewById(R.id.txtHeader);
        postView = new MomentPostHolder(getContext(), v.findViewById(R.id.pnlPost), getCommentAdapter());
        winnerCommentController = new PostItemController(getContext(), v.findViewById(R.id.winnerComment), getCommentAdapter());
        winnerCommentPanel = v.findViewById(R.id.pnlWinnerComment);
        contestOverPanel = v.findViewById(R.id.pnlContestOver);
        list = (AttractionsRecyclerView) v.findViewById(R.id.list);
        commentsStateController = new MoreCommentsController(v.findViewById(R.id.commentsState), this);
        // Stays PROGRESS until onCommentsLoaded or a contest update sets another state.
        commentsStateController.setState(MoreCommentsController.LoadState.PROGRESS);

        View viewCommentInput = v.findViewById(R.id.viewInputComment);
        commentInput = new KeyboardWatcher(viewCommentInput.findViewById(R.id.editText));

        suggestionsController = new ChatInputBar(
                getProfileSession(),
                viewCommentInput,
                v.findViewById(R.id.pnlSuggestions),
                getContext(),
                (HudRootView) v.getRootView().findViewById(R.id.pnlHudRoot),
                commentInput);
        // isSendingEnabled is false when the role is UserRole.NONE, and then the input panel is
        // hidden and no listener is set.
        if (!isSendingEnabled()) {
            suggestionsController.setPanelVisibility(View.GONE);
        } else
            suggestionsController.setListener(new ChatInputBar.ChatInputListener() {
                @Override
                public void onVoiceSent(DefaultFileAttachment attachment, MomentMessage identity) {
                    // The ChatRestrictions check runs again on every send, so a restriction that
                    // comes in later still blocks the comment.
                    if (canUseCommentTools()) {
                        Audio audio = new Audio();
                        audio.setDuration(attachment.getDuration());
                        String strPath = attachment.getFile().getAbsolutePath();
                        audio.setUrl(strPath);

                        // The local file path is used both as the Audio URL and as the upload
                        // source, with file type code 2, and the upload is queued before the
                        // comment request goes out.
                        PendingFile pf = new PendingFile();
                        pf.setSource(new MediaRequest()
                                .setFullUrl(strPath)
                                .setDuration(Integer.valueOf(attachment.getDuration()))
                                .setName(attachment.getFile().getName())
                                .setFileType(Integer.valueOf(2)));

                        getProfileSession().getUploadQueue().queueTask(pf);
                        sendComment(audio, identity);
                    }
                }

                @Override
                public void onTextSent(MomentMessage message) {
                    if (canUseCommentTools()) {
                        sendComment(null, message);
                    }
                }
            });

        // The header reads "more on this exercise" for Exercise content and "more on this
        // question" for any other type.
        txtHeader.setText(ProgramAccess.getString(getType() == ContentType.Exercise ? R.string.more_on_this_exercise : R.string.more_on_this_question));
        backButton.setOnClickListener(this);

        feedAdapter = new MomentsSortedAdapter(getCommentAdapter());
        LinearLayoutManager llm = new LinearLayoutManager(list.getContext(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(list.getContext(),
                llm.getOrientation());
        dividerItemDecoration.setDrawable(ProgramAccess.getDrawable(R.drawable.divider_momentcomments));
        list.addItemDecoration(dividerItemDecoration);
        list.setAdapter(feedAdapter);
        list.setItemViewCacheSize(4);
    }

    @Override
    public void onPause() {
        super.onPause();
        commentInput.onHide();
    }

    /**
     * Created once on first call; initView calls this three times, so the post view, winner view
     * and comment list share one MomentFeedAdapter.
     */
    private MomentFeedAdapter getCommentAdapter() {
        if (commentAdapter == null)
            commentAdapter = new MomentFeedAdapter(getProfileSession(), this);
        return commentAdapter;
    }

    /**
     * The callback's bFinished flag arrives here as bHasMore. true gives MORE. Otherwise, an empty
     * section with an empty list gives NONE for a finished contest and EMPTY for any other post,
     * and every other case gives NONE. For example, no comments, count 0 and an open post give
     * EMPTY.
     */
    private void onCommentsLoaded(List<MomentSection> sections, boolean bHasMore) {
        try {
            MomentItem2 post = this.post;
            MomentSection section = sections.isEmpty() ? null : sections.get(0);
            MoreCommentsController.LoadState state = MoreCommentsController.LoadState.NONE;
            if (bHasMore)
                state = MoreCommentsController.LoadState.MORE;
            else if ((section == null || section.isEmpty()) && feedAdapter.getItemCount() == 0)
                state = post.getMomentInfo().isFinished() ? MoreCommentsController.LoadState.NONE : MoreCommentsController.LoadState.EMPTY;
            commentsStateController.setState(state);

            // The winner is bound first and its key added, so the child-item factory gets a set
            // that already holds the winner's key.
            if (post != null && section != null) {
                String winKey = bindWinnerComment(post, section.getMoment());
                shownCommentKeys.add(winKey);
                List<MomentItem> items = MomentFactory.createChildItems(getProfileSession(), section.getMoments(), post, shownCommentKeys);
                if (!items.isEmpty()) {
                    // setItems returns the position to focus; a negative value means no scroll.
                    int nFocusPosition = feedAdapter.setItems(items);
                    if (nFocusPosition >= 0)
                        list.scrollToPosition(nFocusPosition);
                }
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        } finally {
            hideLoadingState();
            if (!isLoadingState())
                loadMoreComments();
        }
    }

    /**
     * Returns the winner's label, or null when the moment is missing or deleted. This method only
     * shows the winner panel and never hides it.
     */
    private String bindWinnerComment(MomentItem2 post, Moment moment) {
        String winKey = null;
        if (moment != null && !moment.isDeleted()) {
            winKey = moment.getLabel();
            winnerCommentPanel.setVisibility(View.VISIBLE);
            winnerCommentController.bindModel(MomentFactory.createChildItem(getProfileSession(), moment, post));
        }
        return winKey;
    }

    private ResultCallback2<MomentSection> commentsCallback = new ResultCallback2<MomentSection>() {
        @Override
        public void onResults(List<MomentSection> moments, boolean bFinished) {
            onCommentsLoaded(moments, bFinished);
        }

        // An error is treated as an empty page with no more results, so the state is set and the
        // chain still starts.
        @Override
        public void onError(TaskMomentException e) {
            super.onError(e);
            onCommentsLoaded(new ArrayList<MomentSection>(), false);
        }
    };

    /**
     * Marks the fragment busy, then requests comments older than the stable id of the item
     * findLastByPosition(11) returns, or with a null cursor when it returns none.
     */
    private void loadMoreComments() {
        showLoadingState();
        if (olderCommentsCallback == null) {
            olderCommentsCallback = new ResultCallback2<MomentSection>() {
                @Override
                public void onResults(List<MomentSection> moments, boolean bFinished) {
                    // Each result or error starts the next request, so the chain repeats until the
                    // fragment is detached or not resumed; then it clears the busy flag and stops.
                    if (isDetached() || !isResumed()) {
                        hideLoadingState();
                        return;
                    }
                    appendComments(moments, false);
                    loadMoreComments();
                }

                @Override
                public void onError(TaskMomentException e) {
                    super.onError(e);
                    if (isDetached() || !isResumed()) {
                        hideLoadingState();
                        return;
                    }
                    loadMoreComments();
                }
            };
        }

        MomentItem2 post = this.post;
        MomentItem commentMd = (MomentItem) feedAdapter.findLastByPosition(11);
        String olderThan = commentMd != null ? String.valueOf(commentMd.getStableId()) : null;
        ChatManager.scheduleMessages(getProfileSession(), post, olderThan, olderCommentsCallback);
    }

    /**
     * Binds a page the way onCommentsLoaded does but leaves the load state alone; bScroll true,
     * used for newly sent comments, smooth-scrolls to the focus position.
     */
    private void appendComments(List<MomentSection> sections, boolean bScroll) {
        MomentSection section = sections.isEmpty() ? null : sections.get(0);
        MomentItem2 post = this.post;
        if (post != null && section != null) {
            String winKey = bindWinnerComment(post, section.getMoment());
            shownCommentKeys.add(winKey);
            List<MomentItem> items = MomentFactory.createChildItems(getProfileSession(), section.getMoments(), post, shownCommentKeys);
            if (!items.isEmpty()) {
                int nFocusPosition = feedAdapter.setItems(items);
                if (bScroll && nFocusPosition >= 0) {
                    list.smoothScrollToPosition(nFocusPosition);
                }
            }
        }
    }

    /**
     * Shows progress, then fetches the post by the "Id" argument into postCallback.
     */
    public void loadPost() {
        commentsStateController.setState(MoreCommentsController.LoadState.PROGRESS);
        ChatManager.requestPage(getProfileSession(), getReportSender(), postCallback);
    }

    private boolean canUseCommentTools() {
        return ChatRestrictions.canCreatePost(getContext(), getProfileSession());
    }

    /**
     * Returns when there is neither audio nor text. Otherwise it sends the user's role value and
     * the post's server id, clears the load-state indicator first, and sends only when the role is
     * not NONE.
     */
    private void sendComment(final Audio audio, final Identity text) {
        if (audio == null && text == null)
            return;
        MomentItem2 post = this.post;
        final UserRole role = getRole();
        if (isSendingEnabled()) {
            commentsStateController.setState(MoreCommentsController.LoadState.NONE);
            ChatManager.requestQuery(getProfileSession(), audio, text, role.getValue(), post.getServerId(), newCommentsCallback);
        }
    }

    /**
     * New comments are appended with a smooth scroll, and errors go only to the superclass
     * handler.
     */
    private ResultCallback2<MomentSection> newCommentsCallback = new ResultCallback2<MomentSection>() {
        @Override
        public void onResults(List<MomentSection> moments, boolean bFinished) {
            appendComments(moments, true);
        }

        @Override
        public void onError(TaskMomentException e) {
            super.onError(e);
        }
    };

    /**
     * Rebinds only the post view's payload marker rather than the whole model, and updates the
     * contest panels even when no post is held.
     */
    @Override
    protected void refreshVisibleItems() {
        super.refreshVisibleItems();
        MomentItem2 post = this.post;
        if (post != null)
            postView.bindPayloads(CollectionUtils.singletonList(BaseModelHolder.payloadMarker));
        updateContestVisibility(post);
    }

    public PostDetailsHost getHost4() {
        return (PostDetailsHost) super.getCallbacks();
    }

    /**
     * The back button hands this fragment, the current sortMode and no arguments to the host;
     * nothing happens when there is no host.
     */
    @Override
    public void onClick(View v) {
        PostDetailsHost host = getHost4();
        if (host == null)
            return;

        if (v.getId() == backButton.getId())
            host.startForResult(this, this.sortMode, null);

    }

    /**
     * Returns false while a request is running, otherwise starts one and returns true.
     */
    @Override
    public boolean canLoadMore() {
        return confirmDeletePost(post);
    }

    /**
     * When not busy, marks the fragment busy and requests messages using the key of the item at
     * findByPosition(11) as the filter, or an empty string when there is none, with results going
     * to commentsCallback.
     */
    private boolean confirmDeletePost(MomentItem2 post) {
        if (isLoadingState())
            return false;
        else
            showLoadingState();
        MomentSubItem lastItem = (MomentSubItem) feedAdapter.findByPosition(11);
        String recentFilter = lastItem == null ? "" : lastItem.getKey();
        ChatManager.requestMessages(getProfileSession(), post, recentFilter, commentsCallback);
        return true;
    }

    /**
     * Maps the post's input type to an input mode: 2 gives TEXT, 3 gives AUDIO and any other value
     * gives DEFAULT. The panel is then shown if the role allows sending.
     */
    private void reportPost(MomentItem2 post) {
        ChatInputBar.InputMode inputMode;
        switch (post.getRecord().getLocation().getLngInfo().getInputType()) {
            case 2:
                inputMode = ChatInputBar.InputMode.TEXT;
                break;
            case 3:
                inputMode = ChatInputBar.InputMode.AUDIO;
                break;
            default:
                inputMode = ChatInputBar.InputMode.DEFAULT;
                break;
        }
        suggestionsController.setInputMode(inputMode);
        if (isSendingEnabled())
            suggestionsController.setPanelVisibility(View.VISIBLE);
    }

    /**
     * A null or non-contest post hides the contest-over panel. A finished contest hides input,
     * shows that panel and clears the load state. An open contest shows input when allowed and
     * hides the panel.
     */
    private void updateContestVisibility(MomentItem2 post) {
        if (post == null || !post.getMomentInfo().isContest()) {
            contestOverPanel.setVisibility(View.GONE);
        } else {
            if (post.getMomentInfo().isFinished()) {
                suggestionsController.setPanelVisibility(View.GONE);
                contestOverPanel.setVisibility(View.VISIBLE);
                commentsStateController.setState(MoreCommentsController.LoadState.NONE);
            } else {
                if (isSendingEnabled())
                    suggestionsController.setPanelVisibility(View.VISIBLE);
                contestOverPanel.setVisibility(View.GONE);
            }
        }
    }

    private boolean isSendingEnabled() {
        return getRole() != UserRole.NONE;
    }

    /**
     * Only a published, non-pending comment on the user's own Exercise contest that has no winner
     * yet can be chosen, and before the contest finishes only a toast appears. The choice is
     * applied locally first and undone if saving fails.
     */
    @Override
    public void onPostSelected(MomentSubItem sub) {
        if (sub == null || sub.isPending() || !sub.isPublished())
            return;

        MomentItem2 post = this.post;
        if (post == null || post.getContentType() != ContentType.Exercise || !post.isMine())
            return;

        final ExpiryChecker post_expiry = post.getMomentInfo();
        if (!post_expiry.isContest() || post_expiry.hasWinner())
            return;

        if (!post_expiry.isFinished()) {
            Toast.makeText(ProgramAccess.getAppContext(), R.string.cannot_choose_winner, Toast.LENGTH_LONG).show();
            return;
        }

        // Mark the selected comment as the winner and save the updated post
        post_expiry.setExpiryMillis(sub.getCommentId());

        // The comment id is also written into the PostData duration, and the record is put back
        // together so that its serialized form carries the choice.
        MomentRecord record = post.getRecord();
        MomentContent recordInfo = record.getLocation();
        PostData postData = (PostData) recordInfo.getLngInfo();
        postData.setDuration(sub.getCommentId());
        recordInfo.setLngInfo(postData);
        record.setExtraInfo(recordInfo);

        bindWinnerComment(post, new Moment(sub.getRecord().toJObject()));

        Moment winnerMoment = null;
        try {
            // The record is copied through a JSON string into a Moment; if parsing fails it is
            // logged, no request is sent and the local marking stays.
            winnerMoment = new Moment(new JSONObject(record.toJObject().toString()));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        if (winnerMoment != null) {
            getProfileSession().getMomentChatConnection().getSchedule().fetchPost(winnerMoment,
 new ResultCallback2<Moment>() {
                // On failure every local change is undone: the expiry and duration go back to 0,
                // the post is rebound and the winner panel hidden, and a dialog appears if the
                // fragment still has an activity.
                @Override
                public void onError(TaskMomentException e) {
                    super.onError(e);
                    post_expiry.setExpiryMillis(0L);
                    postData.setDuration(0);
                    recordInfo.setLngInfo(postData);
                    record.setExtraInfo(recordInfo);
                    postView.bindModel(post);
                    winnerCommentPanel.setVisibility(View.GONE);
                    FragmentActivity host = FragmentPostDetails.this.getActivity();
                    if (host != null) {
                        DialogHelper.showViewDialog(host,
                                null,
                                ProgramAccess.getString(R.string.sorry_we_cant_mark_this_comment_as_best_right_now),
                                ProgramAccess.getString(R.string.ok),
                                null,
                                null,
                                null);
                    }
                }
            });
        }
    }

    /**
     * A removed item is dropped from the list; any other item reopens the details screen for it.
     */
    @Override
    protected void onPostDeleted(MomentItem2 item) {
        super.onPostDeleted(item);
        if (item.isRemoved()) {
            feedAdapter.removeItem(item);
        } else {
            startPostDetails(item);
        }
    }

    /**
     * Puts the item id in as a long "Id" when there is an item and leaves the Bundle empty
     * otherwise, then hands it to the host with currentPage.
     */
    private void startPostDetails(MomentItem2 item) {
        Bundle arg = new Bundle();
        if (item != null)
            arg.putLong("Id", item.getId());
        ((PostDetailsHost) getCallbacks())
                .startForResult(this, this.currentPage, arg);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return list;
    }

    /**
     * Selecting the whole post does nothing on this screen.
     */
    @Override
    public void onPostSelected(MomentItem2 item) {
    }

    /**
     * Host contract used by the back button and by startPostDetails to open another screen for a
     * result.
     */
    public interface PostDetailsHost extends FeedHost {
        void startForResult(Fragment fragment, int nFeedPage, Bundle arg);
    }
}
