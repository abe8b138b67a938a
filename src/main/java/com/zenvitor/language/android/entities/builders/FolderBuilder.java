/*
 * Builds a folder entity from a BasicEntity: a format above 1 is rejected with
 * UnsupportedOperationException, then kind -11 yields a SemesterEntity and any other kind a
 * CourseEntity.
 */
package com.zenvitor.language.android.entities.builders;

import com.zenvitor.language.android.entities.BasicEntity;
import com.zenvitor.language.android.entities.CourseEntity;
import com.zenvitor.language.android.entities.SemesterEntity;

public class FolderBuilder extends Builder<BasicEntity, CourseEntity>{

    public CourseEntity build(BasicEntity from)
    {
        if(from.getFormat() > 1)
            throw new UnsupportedOperationException(String.format("Folder Builder can't generate folder with more fresh protocol version (%d) then current (%d)", from.getFormat(), 1));

        return from.getKind() == -11 ? new SemesterEntity(from) : new CourseEntity(from);
    }

}
