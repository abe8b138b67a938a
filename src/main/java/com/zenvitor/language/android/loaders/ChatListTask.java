/*
 * Loads the labeled items of one type through the item DAO on a background thread, then hands the
 * list to the listener on the UI thread once the task finishes.
 */
package com.zenvitor.language.android.loaders;

import android.os.AsyncTask;

import com.zenvitor.android.common.data.LabeledItem;
import com.zenvitor.android.common.text.ItemsListener;
import com.zenvitor.language.android.data_access_layer.tables.ItemDao;

import java.util.List;

public class ChatListTask extends AsyncTask<Void, Void, List<LabeledItem>> {
    private ItemsListener listener;
    private ItemDao dao;
    private int type;

    public ChatListTask(ItemsListener listener, ItemDao dao, int type) {
        this.listener = listener;
        this.dao = dao;
        this.type = type;
    }


    @Override
    protected List<LabeledItem> doInBackground(Void... params) {
        return loadData(params);
    }

    @Override
    protected void onPostExecute(List<LabeledItem> result) {
        deliverList(result);
    }

    /**
     * Runs on the background thread and ignores its params; a subclass can override it to change
     * the query while deliverList still reports the result.
     */
    protected List<LabeledItem> loadData(Void... params) {
        return dao.loadByType(type);
    }

    protected final void deliverList(List<LabeledItem> items) {
        super.onPostExecute(items);
        listener.onItems(items);

    }
}
