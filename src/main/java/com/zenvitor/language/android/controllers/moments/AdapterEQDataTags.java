/*
 * Supplies a list of tag strings as rows, each showing one tag in a single label. Tags arrive
 * through setTags, or through updateViews from reordered rows, and both paths notify observers.
 * getView reuses a recycled row by reading back the TagViewHolder stored in its view tag.
 */
package com.zenvitor.language.android.controllers.moments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AdapterOrdering;

import java.util.ArrayList;
import java.util.List;

public class AdapterEQDataTags extends AdapterOrdering {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 before setTags; each update swaps in a new list rather than
     * changing this one.
     */
    private List<String> tags = new ArrayList<String>();
    private final boolean compact;

    @Override
    public Object getItem(int position) {
        return getTagAt(position);
    }

    /**
     * Private, so code outside this class builds the adapter through the one-argument constructor,
     * which passes false for compact.
     */
    private AdapterEQDataTags(Context context, boolean compact) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.compact = compact;
    }

    AdapterEQDataTags(Context context) {
        this(context, false);
    }

    public void setTags(List<String> itemList) {
        // Copying means later edits to the caller's list do not change the rows until setTags runs
        // again.
        this.tags = new ArrayList<String>(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    /**
     * Gives null for any position at or past the end, for example position 3 when there are 3
     * tags.
     */
    public String getTagAt(int position) {
        if (tags.size() > position)
            return tags.get(position);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String eqData = getTagAt(position);
        View view;
        TagViewHolder holder;
        if (convertView == null) {
            holder = new TagViewHolder();
            view = holder.createView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TagViewHolder) convertView.getTag();
        }
        holder.bind(eqData);
        return view;
    }

    /**
     * Every view must carry a TagViewHolder tag, as getView sets it, or the cast fails; the
     * collected order then goes through setTags and its notification.
     */
    @Override
    public void updateViews(List<View> views) {
        List<String> itemList = new ArrayList<String>();
        for (View o : views)
            itemList.add(((TagViewHolder) o.getTag()).tag);
        setTags(itemList);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class TagViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View view;
        private TextView label;
        private String tag;

        public View createView() {
            // The row layout is inflated and the label looked up only on the first call; later
            // calls return the same view.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_moment_category, null);
                findViews();
            }
            return view;
        }

        public void bind(String tag) {
            this.tag = tag;
            label.setText(this.tag);
        }

        private void findViews() {
            label = (TextView) view.findViewById(R.id.txtValue);
        }


        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
