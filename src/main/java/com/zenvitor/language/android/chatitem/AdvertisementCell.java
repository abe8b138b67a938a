/*
 * Presents an advertisement message in the chat: title, subtitle, images, link buttons and a
 * preview flag all come from the conversation's detail record. Each one is picked for the profile
 * language, falling back to the default entries. Each getter computes its value on first call and
 * caches it in a field, so later changes to the detail record are not seen. getItems walks the
 * chosen images once, wrapping each in a RemoteItem and deriving both size ranges at the same
 * time. loadItems then downloads only the first image through loadCallback, which forwards ready
 * and result events to whatever view is bound at that moment.
 */
package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.chat.message.ButtonGroups;
import com.zenvitor.chat.message.ImageGroups;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementCell extends ChatItemBase2<CentralAction> implements PairSource {
    private String title;
    private String subtitle;
    private Integer count;
    private List<CentralListener> items;
    private List<ButtonGroups.Button2> links;
    private Boolean fullScreenPreview;
    private Size leftRange;
    private Size rightRange;
    /**
     * Bridges download events to the view. getBoundView can return null when no view is bound, and
     * events that arrive then are ignored.
     */
    private final FileItem loadCallback = new FileItem() {
        @Override
        public void onReady() {
            super.onReady();
            CentralAction action = AdvertisementCell.this.getBoundView();
            if (action != null)
                action.showPlaceholder();
        }

        @Override
        public void onResult(DownloadItem fileItem) {
            super.onResult(fileItem);
            CentralAction action = AdvertisementCell.this.getBoundView();
            if (action != null)
                action.onDownloadStateChanged(fileItem);
        }
    };

    public AdvertisementCell(final boolean isOwn, final ProfileSession pSession, final ChatBaseHost chatSession) {
        super(isOwn, pSession, chatSession);
    }

    public String getSubtitle() {
        if (subtitle == null) {
            // The subtitle comes from the headers, not the texts, and an empty localized header
            // falls back to the default header. A null result is not cached and is computed again
            // on the next call.
            LocalizedText lines = getChatSession().getDetail(false).getHeaders();
            subtitle = lines.getText(getProfileLanguage());
            if (TextUtils.isEmpty(subtitle))
                subtitle = lines.getDefaultText();
        }
        return subtitle;
    }

    public String getTitle() {
        if (title == null) {
            // The title reads the texts block with the same language-then-default fallback as
            // getSubtitle.
            LocalizedText lines = getChatSession().getDetail(false).getTexts();
            title = lines.getText(getProfileLanguage());
            if (TextUtils.isEmpty(title))
                title = lines.getDefaultText();
        }
        return title;
    }

    public Boolean isFullScreenPreview() {
        if (fullScreenPreview == null)
            fullScreenPreview = getChatSession().getDetail(false).getAfs() == 1;
        return fullScreenPreview;
    }

    /** The full-screen preview is allowed ("afs" 1, isFullScreenPreview). */
    public boolean isPreviewEnabled() {
        return isFullScreenPreview();
    }

    public int getCount() {
        if (count == null)
            count = getChatSession().getDetail(false).getBsState();
        return count;
    }

    public Size getRightRange() {
        if (rightRange == null)
            getItems();
        return rightRange;
    }

    public Size getLeftRange() {
        if (leftRange == null)
            getItems();
        return leftRange;
    }

    public List<CentralListener> getItems() {
        if (items == null) {
            ConversationItem session = getChatSession();
            int large = 0;
            int small = 0;
            int writeStart = 0;
            int endWrite = 0;

            //take the images for the language or the default images
            ImageGroups imageGroups = session.getDetail(false).getImageInfos();
            List<ImageGroups.ImageInfo> imageInfoList = imageGroups.getImagesFor(getProfileLanguage());
            if (imageInfoList == null)
                imageInfoList = imageGroups.getDefaultImages();

            items = new ArrayList<>();
            for (ImageGroups.ImageInfo info : imageInfoList) {
                RemoteItem item = new RemoteItem(info);
                item.load(null);
                // Landscape images (wider than tall) feed the left range and all others, squares
                // included, feed the right range. Each side keeps the largest width and the height
                // of the last image that reached that width. For example, landscape 800x400 then
                // 800x300 gives width 800 with height 300, and a portrait 300x600 gives right
                // width 300, height 600.
                if (info.getWidth() > info.getHeight()) {
                    large = Math.max(info.getWidth(), large);
                    if (large == info.getWidth())
                        writeStart = info.getHeight();
                } else {
                    small = Math.max(info.getWidth(), small);
                    if (small == info.getWidth())
                        endWrite = info.getHeight();
                }
                items.add(item);
            }
            // A side with no image keeps both values at 0.
            leftRange = new Size(writeStart, large);
            rightRange = new Size(endWrite, small);
        }
        return items;
    }

    public void loadItems() {
        // Only the first image is downloaded with the callback. An empty list reports ready at
        // once, so the view still shows its placeholder.
        List<CentralListener> items = getItems();
        if (items.size() > 0)
            items.get(0).load(loadCallback);
        else
            loadCallback.onReady();
    }

    public List<ButtonGroups.Button2> getLinks() {
        if (links == null) {
            ButtonGroups groups = getChatSession().getDetail(false).getLinkCards();
            List<ButtonGroups.Button2> selectedButtons =  groups.getButtons(getProfileLanguage());
            if (selectedButtons == null)
                selectedButtons = groups.getDefaultButtons();

            links = new ArrayList<>();
            for (ButtonGroups.Button2 button : selectedButtons) {
                // Buttons for an unsupported OS are dropped.
                if (button.isOsSupported())
                    links.add(button);
            }
        }
        return links;
    }

    @Override
    public int getType() {
        return Flags.FLAG_524288;
    }

    @Override
    public ChatCellLayout getCellLayout() {
        // Own messages use the left layout and others use the right one.
        return isOwn()
                ? ChatCellLayout.ADVERTISEMENT_LEFT
                : ChatCellLayout.ADVERTISEMENT_RIGHT;
    }

    @Override
    public List<Pair<String, String>> getPairs() {
        List<Pair<String, String>> list = new ArrayList<>();
        String key = getProfileLanguage();

        //apply headers
        LocalizedText header = getChatSession().getDetail(false).getHeaders();
        String localizedHeader = header.getText(key);
        if (!TextUtils.isEmpty(localizedHeader))
            list.add(new Pair<>(key, localizedHeader));
        String defaultHeader = header.getDefaultText();
        if (!TextUtils.isEmpty(defaultHeader))
            list.add(new Pair<>("", defaultHeader));


        //apply title
        LocalizedText data = getChatSession().getDetail(false).getTexts();
        String text = data.getText(key);
        if (!TextUtils.isEmpty(text))
            list.add(new Pair<>(key, text));
        String defaultText = data.getDefaultText();
        if (!TextUtils.isEmpty(defaultText))
            list.add(new Pair<>("", defaultText));
        return list;
    }

    /**
     * Wraps one image. The URL is resolved once at construction through the profile's data-scope
     * lookup, and load queues the download.
     */
    private class RemoteItem implements CentralListener {
        private final String url;

        RemoteItem(ImageGroups.ImageInfo picture) {
            url = getProfileSession().getDataScopeLookup().getUrl(picture.getUrl());
        }

        @Override
        public void load(FileItem item) {
            // A null callback leaves nothing to report to, so no download is started.
            if (item == null)
                return;
            // An unresolved URL signals ready with nothing to fetch.
            if (TextUtils.isEmpty(url)) {
                item.onReady();
                return;
            }

            try {
                // The file-cache entry for the URL is wrapped and queued on the media cache's file
                // queue with the callback as listener. If this throws, the error is only logged
                // and the callback gets no event.
                getProfileSession().getMediaCache().getFileQueue().request(new FlaggedDownloadItem(getProfileSession().getFileCache().fileEntry(url)), item);

            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
    }
}
