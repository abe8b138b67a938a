/*
 * Narrows a user-profile list to the items whose id text is in a given set. It passes a matcher to
 * notifyMatching in BaseListAdapter under the shared FILTER_LOCK, and each matching item is reset
 * as it is reported.
 */
package com.zenvitor.language.android.adapters;

import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.ViewTypeFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FilterableAdapter<TView extends ItemView<UserProfileItem>, TFactory extends ViewTypeFactory<TView, UserProfileItem>>
        extends BaseListAdapter<TView, TFactory, UserProfileItem> {

    /**
     * A single monitor shared by all instances and passed to every notifyMatching call.
     */
    public static final Object FILTER_LOCK = new Object();

    @Override
    protected TView createView(ViewGroup parent) {
        return null;
    }

    public FilterableAdapter(TFactory viewFactory) {
        super(viewFactory, 100);
    }


    public void filterBy(Collection<String> ids) {
        // A null or empty id set does nothing, rather than matching no item.
        if (ids != null && !ids.isEmpty()) {
            notifyMatching(new StringSetFilter(ids), FILTER_LOCK);
        }
    }

    private static class StringSetFilter extends BaseListAdapter.Matcher2<UserProfileItem> {

        private Set<String> values;

        StringSetFilter(Collection<String> values) {
            // Put into a HashSet so each matches call is a constant-time lookup.
            this.values = new HashSet<>(values);
        }

        @Override
        boolean matches(UserProfileItem item) {
            // reset() runs only on matching items, as a side effect of the check.
            if (values.contains(item.getIdText())) {
                item.reset();
                return true;
            }
            return false;
        }
    }
}
