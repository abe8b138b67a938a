/*
 * Text question editor that inflates its own layout and, after the parent has bound the views,
 * reshapes the text panel to suit the current sub type card.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.FeedCard;

public class FragmentCreateQuestionText extends FragmentCreateText {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_createquestiontext, container, false);
    }

    @Override
    void bindViews(View view){
        super.bindViews(view);
        TextView txthint = (TextView)view.findViewById(R.id.htxt1);
        View textPanel = view.findViewById(R.id.pnlTxt);
        // Needs the session, which the parent sets in onViewCreated before it calls bindViews.
        FeedCard subType = getSubType();
        ViewGroup.LayoutParams textPanelParams = textPanel.getLayoutParams();
        // Card id 5 gets the short form: the hint line is shown, the panel is 42dp, the input
        // shows an example hint and the counter is hidden. Every other card gets a 78dp panel, the
        // generic hint and the counter.
        if(subType.getId() == 5){
            txthint.setVisibility(View.VISIBLE);
            textPanelParams.height = AppInfo.ShareHelper.dpToPx(42);
            textInput.setHint(ProgramAccess.getString(R.string.eg_toilet_vs_restroom));
            counterText.setVisibility(View.GONE);
        } else {
            txthint.setVisibility(View.GONE);
            textPanelParams.height = AppInfo.ShareHelper.dpToPx(78);
            textInput.setHint(ProgramAccess.getString(R.string.write_text_here));
            counterText.setVisibility(View.VISIBLE);
        }

        // The changed height only takes effect once the params are set back and a layout pass is
        // requested.
        textPanel.setLayoutParams(textPanelParams);
        textPanel.requestLayout();
    }

    @Override
    AdvancedOptionsBase createTypeView(View view, ProfileSession profile10) {
        return new SfsSettingsView(view, profile10);
    }
}
