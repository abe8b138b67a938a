/*
 * Queues media entries for deletion and reports them to the server in one batch. addFile turns
 * each MomentInfo into a DeleteEntry holding its subtitle, title, level and rank. sendDeletion
 * puts the queued entries into a JSON array, sends it through an ObsoleteItemsRequest built from
 * the profile, and then clears the queue. The entries list is the only state, so entries added
 * between sends build up until the next sendDeletion.
 */
package com.zenvitor.language.android.help_classes.files;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.response.HeadersJsonResponse;
import com.zenvitor.language.android.rest.response.ObsoleteItemsRequest;
import com.zenvitor.moment.contract.MomentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DeleteFilesTask extends ServiceBase {
    private List<DeleteEntry> entries = new ArrayList<>();

    public DeleteFilesTask(ProfileSession profileSession) {
        super(profileSession);
    }

    private void addEntry(DeleteEntry entry){
        if(entry != null) {
            entries.add(entry);
        }
    }

    public void addFile(MomentInfo info){
        // The fields map across as follows: subtitle becomes name, title becomes container, level
        // becomes type and rank becomes apiType.
        DeleteEntry entry = createEntry(info.getSubtitle(), info.getTitle(), info.getLevel(), info.getRank());
        addEntry(entry);
    }

    private DeleteEntry createEntry(String text, String container, int type, int apiType){
        DeleteEntry df = new DeleteEntry();

        df.setName(text);
        df.setContainer(container);
        df.setType(type);
        df.setApiType(apiType);
        return df;
    }

    private JSONArray toJson(){
        JSONArray jsObject = new JSONArray();
        for(DeleteEntry df: entries)
            jsObject.put(df);
        return jsObject;
    }

    // Sends all queued entries in one request, then empties the queue.
    public void sendDeletion() throws org.json.JSONException {
        // With an empty queue no request is built or sent.
        if(entries.size() > 0){
            ObsoleteItemsRequest request = new ObsoleteItemsRequest(getProfile(), getProfile().getAppContext());
            request.addObsolete(toJson());
            try {
                HeadersJsonResponse result = (HeadersJsonResponse) request.execute();
                if(result != null && result.isSuccessful())
                    AppLogger.logDebugMessage("FILES WAS DELETED");
            }catch (IOException e){
                e.printStackTrace();
            }
            // Runs after a successful response, an unsuccessful one, or a caught IOException, so
            // those entries are dropped and never retried. Any other exception propagates before
            // this line and leaves the queue intact.
            entries.clear();
        }
    }
}
