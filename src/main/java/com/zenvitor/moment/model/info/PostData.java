/*
 * Wraps a post's JSON object and maps ProgressTracker getters onto its keys, caching each read in
 * a boxed field, while setters update both the field and the JSON. Options live in the nested
 * "opt" object behind one PostOptions, created on first access and shared by getTracker and
 * getOptionsView; reset stores it back under "opt". create starts from an empty JSONObject.
 */
package com.zenvitor.moment.model.info;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.info.Adjustable;
import com.zenvitor.moment.contract.info.ProgressTracker;
import com.zenvitor.moment.contract.info.Selectable;

import org.json.JSONObject;

public class PostData extends JsonWrapper implements ProgressTracker {
  private Integer mtp;
  private Integer subtype;
  private String notes;
  private Integer prfAnsw;
  private Long winId;
  private PostOptions options;
  private String stSpkLng;

    public PostData(JSONObject json) {
        super(json); }

    @Override
    public int getTotal() {
        if (subtype == null)
            subtype = getInt("subtype");
        // The total comes from the "subtype" key, so setSubtype also changes what getProgress
        // falls back to.
        return subtype;
    }

    @Override
    public int getProgress() {
        if (mtp == null)
            mtp = getInt("mtp");
        // falls back to the subtype when no mtp is set
        if (mtp == 0)
            mtp = getTotal();
        // With mtp 0 and subtype 5, this returns 5 and caches it, while "mtp" in the JSON stays 0;
        // after setMtp(0), the next call again substitutes the subtype.
        return mtp;
    }

    public void setMtp(int mtp) {
        this.mtp = mtp;
        putInt("mtp", this.mtp);
    }

    /** The winning answer's id, kept under "winId" (setDuration). */
    public void setWinnerId(long id) {
        setDuration(id);
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
        putInt("subtype", this.subtype);
    }

    @Override
    public long getStartTime() {
        // Defaults to 0 when "winId" is absent; this is the same key that setDuration and
        // setWinnerId write.
        if (winId == null)
            winId = getLongOr("winId", 0L);
        return winId;
    }

    @Override
    public void setDuration(long id) {
        winId = id;
        putLong("winId", winId);
    }

    /**
     * Shares the "notes" key with setNotes.
     */
    @Override
        public String getKind() {
            if (notes == null)
                notes = getString("notes");
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
            putValue("notes", notes);
        }

    @Override
    public int getStep() {
        if (prfAnsw == null)
            prfAnsw = getInt("prfAnsw");
        return prfAnsw;
    }

    public void setPrfAnsw(int level) {
        prfAnsw = level;
        putInt("prfAnsw", this.prfAnsw);
    }

    @Override
        public Selectable getTracker() {
            ensureOptions();
            return options;
        }

        public Adjustable getOptionsView() {
            ensureOptions();
            return options;
        }

        private void ensureOptions() {
            if (options == null) {
                // When "opt" is absent, the options start from a new empty JSONObject, so edits
                // through the returned view reach this post's JSON only once reset stores them.
                JSONObject optJson = parseJsonObject("opt");
                options = optJson != null
                        ? new PostOptions(optJson)
                        : new PostOptions(new JSONObject());
            }
        }

        public void setStSpkLng(String stSpkLng) {
            this.stSpkLng = stSpkLng;
            putValue("stSpkLng", this.stSpkLng);
        }

        /**
         * options stays null until getTracker or getOptionsView has run. Before that, putValue
         * receives null.
         */
        @Override
        public void reset() {
            putValue("opt", options);
        }

        public static PostData create(){
            return new PostData(new JSONObject());
        }
}
