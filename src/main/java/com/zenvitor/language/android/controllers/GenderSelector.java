/*
 * Builds a two-button male/female picker from an inflated layout and keeps the chosen gender. Each
 * button gets a TouchStyleHolder with a normal style and an active style, plus a
 * PressFeedbackListener. A tap stores that button's gender and calls refreshSelection, which sets
 * each holder's touched state from the stored value. setGender runs the same refresh from code, so
 * the buttons match the stored value whether the user or the caller made the choice. Until a
 * gender is set the value is null, and neither button shows as active.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.PressFeedbackListener;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.TouchStyleHolder;

public class GenderSelector {

    /**
     * Inflated without a parent, so the caller must add it to a container before it can be shown.
     */
    private View root;
    private Context context;
    /**
     * Null until a button is tapped or setGender is called; refreshSelection reads it to decide
     * which holder is active.
     */
    private ChatEnums.Gender gender;
    private View maleButton;
    private View femaleButton;
    private TouchStyleHolder maleOption;
    private TouchStyleHolder femaleOption;

    public View getRoot() {
        return root;
    }

    public GenderSelector(Context context) {
        this.context = context;
        // Inflating with a null root means layout params from the XML root are not applied until
        // the view is added to a parent.
        root = LayoutInflater.from(this.context).inflate(R.layout.layout_editgender, null);
        maleButton = root.findViewById(R.id.btnMale);
        femaleButton = root.findViewById(R.id.btnFemale);
        bindOptions();
    }

    /**
     * Both options are set up the same way and differ only in label, icon and active colors. Each
     * label goes into a child TextView with id txt inside its button.
     */
    private void bindOptions() {
        ((TextView)maleButton.findViewById(R.id.txt)).setText(R.string.male);
        maleOption = new TouchStyleHolder(ProgramAccess.getAppContext(), maleButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = ChatEnums.Gender.MALE;
                refreshSelection();
            }
        });
        maleOption.setNormalWithImages(
                R.color.lrp_gray4,
                R.color.lrp_gray3,
                R.color.lrp_gray5,
                R.color.lrp_gray2,
                BitmapUtils.withAlpha(ProgramAccess.getColorById(R.color.lrp_gray5), 255, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_male_pressed)),
                BitmapUtils.withAlpha(ProgramAccess.getColorById(R.color.lrp_gray2), 255, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_male_pressed))
        );
        maleOption.setActiveStyle(
                R.color.lrp_blue2,
                R.color.lrp_blue3,
                R.color.lrp_white,
                R.color.lrp_white1,
                ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_male_pressed),
                BitmapUtils.withAlpha(ProgramAccess.getColorById(R.color.lrp_white1), 255, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_male_pressed)));
        // Created only for what its constructor does to the button; no reference to it is kept.
        new PressFeedbackListener(maleButton, maleOption);

        ((TextView)femaleButton.findViewById(R.id.txt)).setText(R.string.female);
        femaleOption = new TouchStyleHolder(ProgramAccess.getAppContext(), femaleButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = ChatEnums.Gender.FEMALE;
                refreshSelection();
            }
        });
        femaleOption.setNormalWithImages(
                R.color.lrp_gray4,
                R.color.lrp_gray3,
                R.color.lrp_gray5,
                R.color.lrp_gray2,
                BitmapUtils.withAlpha(ProgramAccess.getColorById(R.color.lrp_gray5), 255, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_female_pressed)),
                BitmapUtils.withAlpha(ProgramAccess.getColorById(R.color.lrp_gray2), 255, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_female_pressed))
        );
        femaleOption.setActiveStyle(
                R.color.lrp_pink1,
                R.color.lrp_pink2,
                R.color.lrp_white,
                R.color.lrp_white1,
                ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_female_pressed),
                BitmapUtils.withAlpha(ProgramAccess.getColorById(R.color.lrp_white1), 255, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_female_pressed)));
        new PressFeedbackListener(femaleButton, femaleOption);
    }

    /**
     * MALE makes only the male option touched and FEMALE only the female one; null leaves both
     * untouched.
     */
    private void refreshSelection() {
        maleOption.setTouched(gender == ChatEnums.Gender.MALE);
        femaleOption.setTouched(gender == ChatEnums.Gender.FEMALE);
    }

    public ChatEnums.Gender getGender() {
        return gender;
    }

    /**
     * Accepts null to clear the selection; in every case the buttons are refreshed at once.
     */
    public void setGender(ChatEnums.Gender gender) {
        this.gender = gender;
        refreshSelection();
    }

}
