/*
 * Extends CourseEntity with a semester profile, read from the Sem parameter into Key.Semester and
 * written back by buildParams. reset marks new instances with the COURSE scope, and toString
 * prefers a non-empty semester label over the title.
 */
package com.zenvitor.language.android.entities;

import android.text.TextUtils;

import com.zenvitor.android.common.data.EnumCache;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;

import java.util.Map;

public class SemesterEntity extends CourseEntity {

    protected SemesterEntity() {
        super();
    }

    public SemesterEntity(BasicEntity ent) {
        super(ent);
    }

    private String semesterLabel;

    @Override
    protected Map<String, String> buildParams(int depth, FullMode mode) {
        Map<String, String> params = super.buildParams(depth, mode);
        params.put("Sem", getSemester().serialize(depth+1, mode));
        return params;
    }

    @Override
    protected void reset() {
        super.reset();
        setKind(ChatEnums.PresetScope.COURSE.flag);
    }

    @Override
    protected void loadExtras(Map<String, String> params, EnumCache<Key>.Storage putter) {
        super.loadExtras(params, putter);
        // applyParams calls loadExtras only for revision 1, so this check holds whenever it runs.
        // Without a Sem entry, a profile built from null and an empty string is stored instead, so
        // getSemester has a value after loading.
        if (getFormat() == 1) {
            if(params.containsKey("Sem")) {
                CourseProfile sem = CourseProfile.create(this, params.get("Sem"));
                sem.setOwner(this);
                putter.put(Key.Semester, sem);
            } else {
                putter.put(Key.Semester, CourseProfile.create(null, ""));
            }
        }
    }

    public String getSemesterLabel() {
        return semesterLabel;
    }

    public CourseProfile getSemester() {
        return (CourseProfile) getValue(Key.Semester);
    }

    @Override
    public String toString() {
       return !TextUtils.isEmpty(getSemesterLabel()) ? getSemesterLabel() : super.toString();
    }
}
