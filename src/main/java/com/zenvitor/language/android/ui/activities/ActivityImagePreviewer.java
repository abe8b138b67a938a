package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.zenvitor.language.android.adapters.ItemPagerAdapter;
import com.zenvitor.language.android.chatitem.CentralListener;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.help_classes.FileAvatarSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full screen pager over a list of images, opened at the one the user tapped. Only the local files
 * are passed on; an image whose file is not there yet shows as empty.
 */
public class ActivityImagePreviewer extends ActivityAppCompatBase {

    private ViewPager pager;

    /**
     * Opens the previewer at current. When current is not in the list, the first image is shown.
     * Does nothing without an activity or images.
     */
    public static void start(Activity activity, List<? extends FileHolder> images, FileHolder current) {
        if (activity == null || images == null || images.isEmpty())
            return;

        ArrayList<String> paths = new ArrayList<>(images.size());
        int position = 0;
        for (int i = 0; i < images.size(); i++) {
            FileHolder image = images.get(i);
            File file = image == null ? null : image.getFile();
            paths.add(file == null ? "" : file.getAbsolutePath());
            if (image == current)
                position = i;
        }

        Intent intent = new Intent(activity, ActivityImagePreviewer.class);
        intent.putStringArrayListExtra("Files", paths);
        intent.putExtra("Position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);

        List<CentralListener> items = new ArrayList<>();
        ArrayList<String> paths = getIntent().getStringArrayListExtra("Files");
        if (paths != null) {
            for (String path : paths)
                items.add(new FileAvatarSource(path.isEmpty() ? null : new File(path)));
        }
        pager.setAdapter(new ItemPagerAdapter(this, items));

        // After recreation the pager returns to the page the user had moved to.
        if (savedInstanceState == null)
            pager.setCurrentItem(getIntent().getIntExtra("Position", 0), false);
        else
            pager.setCurrentItem(savedInstanceState.getInt("Position", 0), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Position", pager.getCurrentItem());
    }
}
