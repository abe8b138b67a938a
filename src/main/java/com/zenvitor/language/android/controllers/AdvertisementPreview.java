/*
 * Builds a preview card for one advertisement and keeps its contents in step with an
 * AdvertisementCell. The constructor inflates the layout and wires the close button, and then each
 * bind call sets the pager height, the header and note texts, the link buttons and a new pager
 * adapter. All link buttons share one click listener, which reads the Button2 stored in the view's
 * tag and passes it to handleAction. That method opens a plain link, opens a deep link or shows a
 * toast, depending on the button type. onResume and onPause forward to the pager's auto-advance,
 * and the close button reports to the optional CloseListener.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.chat.message.ButtonGroups;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.CircularPagerAdapter;
import com.zenvitor.language.android.chatitem.AdvertisementCell;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.Size;

import java.util.List;

public class AdvertisementPreview implements View.OnClickListener {
    private final Context context;
    private final View rootView;
    private TextView headerText;
    private TextView noteText;
    private AutoPagerController pagingController;
    private LinearLayout buttonsPanel;
    private View closeButton;
    private CloseListener listener;
    private AdvertisementCell advertisement;

    public AdvertisementPreview(Context context) {
        this.context = context;
        // Inflated with a null parent, so the root's layout parameters from the XML apply only
        // once a caller adds the view to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_preview_advertisement, null);
        findViews();
    }

    public View getView() {
        return rootView;
    }

    private void findViews() {
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        noteText = (TextView) rootView.findViewById(R.id.txtNote);
        pagingController = new AutoPagerController(rootView.findViewById(R.id.pnlPaging));
        buttonsPanel = (LinearLayout) rootView.findViewById(R.id.pnlButtons);
        closeButton = rootView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public void bind(AdvertisementCell advertisement) {
        // A null cell leaves whatever was bound before on screen, untouched.
        if (advertisement == null)
            return;
        this.advertisement = advertisement;
        // The pager height is recomputed on every bind, because the image sizes can differ from
        // one cell to the next.
        updateHeight(advertisement.getLeftRange(), advertisement.getRightRange());
        String text = advertisement.getSubtitle();
        headerText.setText(text);
        // Null or empty text hides the view with GONE, so it takes no space in the card.
        headerText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        text = advertisement.getTitle();
        noteText.setText(text);
        noteText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        // Buttons from an earlier bind are removed first; without this, rebinding the same preview
        // would stack duplicate buttons.
        buttonsPanel.removeAllViews();
        List<ButtonGroups.Button2> buttons = advertisement.getLinks();
        if (buttons.size() > 0) {
            for (ButtonGroups.Button2 btn : buttons) {
                View control = createButton(context, btn);
                control.setOnClickListener(buttonClickListener);
                buttonsPanel.addView(control, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            buttonsPanel.setVisibility(View.VISIBLE);
        } else
            buttonsPanel.setVisibility(View.GONE);

        // A fresh adapter is made on each bind, so the pager shows only the items of the current
        // cell.
        pagingController.setAdapter(new CircularPagerAdapter(context, advertisement.getItems()));
    }

    /**
     * Starts from a 4:3 box whose width is the screen width minus indent_30. The screen-sized
     * image is used when it is non-empty, and the original otherwise. The height is recomputed
     * only when that image is taller than the default box. Example: a 1080 px screen with a 90 px
     * indent gives w=990 and h=742; a 1200x1600 image is wider than w, so ratio=990/1200=0.825 and
     * h=(int)(1600*0.825)=1320.
     */
    private void updateHeight(Size imgScreen, Size imgOrigin) {
        View view = pagingController.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int w = AppInfo.DeviceInfo.getScreenWidth() - ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_30);
        int h = (int) (w * 0.75f);
        Size sz = imgScreen.isEmpty() ? imgOrigin : imgScreen;
        if (!sz.isEmpty() && h < sz.getHeight()) {
            // When the image is wider than the box it is scaled down to fit w. Otherwise the ratio
            // is image width over box width.
            float ratio = w < sz.getWidth() ? (float) w / (float) sz.getWidth() : (float) sz.getWidth() / (float) w;
            h = (int) (sz.getHeight() * ratio);
        }
        params.height = h;
        view.setLayoutParams(params);
    }

    public void setPage(int page) {
        pagingController.selectPage(page);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id, and nothing happens while no CloseListener is set.
        if (closeButton.getId() == v.getId() && listener != null) {
            listener.onClose();
        }
    }

    public void onResume() {
        pagingController.resumeAutoAdvance();
    }

    public void onPause() {
        pagingController.pauseAutoAdvance();
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
            // With no current activity there is nothing to open a link from, so the click is
            // dropped.
            if (activity == null) {
                return;
            }

            Object btnTag = view.getTag();
            // The Button2 was stored as the tag by createButton; views without such a tag are
            // ignored.
            if (btnTag instanceof ButtonGroups.Button2) {
                ButtonGroups.Button2 btn = (ButtonGroups.Button2) btnTag;
                handleAction(activity, btn);
            }
        }
    };

    /**
     * Style 1 gets the important look: a highlighted background with bold white text. Every other
     * style value gets the default purple look. The Button2 is kept in the tag so the shared click
     * listener can recover it.
     */
    public static View createButton(Context context, ButtonGroups.Button2 btn) {
        TextView btnView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_button_advertisement, null);
        btnView.setText(btn.getText());
        btnView.setTag(btn);
        if (btn.getStyle() != 1) {
            btnView.setBackgroundResource(R.drawable.btn_advertisement_default);
            btnView.setTextColor(ProgramAccess.getColor(R.color.lrp_purple1));
        } else {
            btnView.setBackgroundResource(R.drawable.btn_advertisement_important);
            btnView.setTextColor(ProgramAccess.getColor(R.color.lrp_white));
            btnView.setTypeface(btnView.getTypeface(), Typeface.BOLD);
        }
        return btnView;
    }

    /**
     * Type 0 opens getLink, and type 1 opens the deep-link URL only when it is non-empty. Any
     * other type shows a not-supported toast. Any exception from these calls is logged and
     * swallowed, so a bad link cannot bring down the click handler.
     */
    public static void handleAction(Activity activity, ButtonGroups.Button2 btn) {
        try {
            switch (btn.getType()) {
                case 0:
                    AppInfo.ActivityHelper.openLink(activity, btn.getLink());
                    break;
                case 1:
                    String link = btn.getLinkInfo().getUrl();
                    if (!TextUtils.isEmpty(link))
                        AppInfo.ActivityHelper.openDeepLink(activity, link);
                    break;
                default:
                    Toast.makeText(activity, ProgramAccess.getString(R.string.not_supported_link), Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    public interface CloseListener {
        void onClose();
    }
}
