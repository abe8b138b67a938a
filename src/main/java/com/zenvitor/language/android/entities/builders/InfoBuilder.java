/*
 * Turns a ContentTypedEntity into the ReaderEntity subclass that matches its content type:
 * VERSION, CONTENT_VERSION, LICENSE and CHILD_PROFILE each get their own class, and any other type
 * gets a plain ReaderEntity.
 */
package com.zenvitor.language.android.entities.builders;

import com.zenvitor.language.android.entities.ChildProfile;
import com.zenvitor.language.android.entities.ContentInfo;
import com.zenvitor.language.android.entities.ContentTypedEntity;
import com.zenvitor.language.android.entities.LicenseEntity;
import com.zenvitor.language.android.entities.ReaderEntity;
import com.zenvitor.language.android.entities.VersionEntity;

public class InfoBuilder extends Builder<ContentTypedEntity, ReaderEntity> {

    public ReaderEntity build(ContentTypedEntity from)
    {
        // A null source gives a null result rather than an exception, so callers must check for
        // it.
        if (from == null)
            return null;

        ReaderEntity entity = null;
        switch (from.getContentType())
        {
            case VERSION:
                entity = new VersionEntity(from);
                break;

            case CONTENT_VERSION:
                entity = new ContentInfo(from);
                break;

            case LICENSE:
                entity = new LicenseEntity(from);
                break;

            case CHILD_PROFILE:
                entity = new ChildProfile(from);
                break;

            default:
                entity = new ReaderEntity(from);
                break;
        }
        return entity;
    }

}
