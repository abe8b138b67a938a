package com.zenvitor.language.android.analytics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvitor.language.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter showing analytics entries as two-line rows. Callers choose each entry's position
 * through addEntry.
 */
public class AdapterAutoTests extends BaseAdapter {
    private final Context context;
    private List<AnalyticsInfo> entries;

    public AdapterAutoTests(Context context) {
        this.context = context;
        entries = new ArrayList<>();
    }

    /**
     * position must be from 0 to getCount() inclusive, or List.add throws. Every change refreshes
     * the attached list.
     */
    public void addEntry(int position, AnalyticsInfo entry) {
        entries.add(position, entry);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    public void clear() {
        entries.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public AnalyticsInfo getEntry(int position) {
        return entries.size() > position ? entries.get(position) : null;
    }

    /**
     * Returns the live backing list, so changes made through it skip notifyDataSetChanged.
     */
    public List<AnalyticsInfo> getEntries() {
        return entries;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * A recycled view carries its ViewHolder in the tag, which the holder sets when it first
     * inflates its root.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AnalyticsInfo entry = getEntry(i);

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Odd rows get the tinted background and even rows get white, so rows alternate starting
        // with white at position 0.
        if (i % 2 != 0) {
            holder.getRootView().setBackgroundResource(R.color.lrp_gray7_transparency);
        } else {
            holder.getRootView().setBackgroundResource(R.color.lrp_white);
        }

        holder.bind(entry);
        return holder.getRootView();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public class ViewHolder {
        private View view;
        private AnalyticsInfo entry;
        private TextView title;
        private TextView subtitle;

        public ViewHolder() {
        }

        /**
         * Inflates on first call only. The tag link lets getView recover this holder from a
         * recycled view.
         */
        public View getRootView() {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_autotest_entry, null);
                view.setTag(this);
                bindViews();
            }
            return view;
        }

        private void bindViews() {
            title = (TextView)view.findViewById(R.id.txt1);
            subtitle = (TextView)view.findViewById(R.id.txt2);
        }

        public void bind(AnalyticsInfo entry) {
            this.entry = entry;
            title.setText(this.entry.getDeviceId());
            subtitle.setText(this.entry.getUserId());
        }
    }
}
