/*
 * A concrete FileBackedEntity for the READER role. The no-argument constructor sets that role
 * flag, and the other constructor passes every field to FileBackedEntity unchanged.
 */
package com.zenvitor.language.android.entities;

public class ReaderEntity2 extends FileBackedEntity implements EntityMarker {

    protected ReaderEntity2() {
        super(ChatEnums.ProfileRoles.READER.flag);
    }

    public ReaderEntity2(int type, int id, int lvl, int flags, int order, int size, String name, String state,
                         String author, String title, String new_name, int imageId, int version,
                         String textValue) {

        super(type, id, lvl, flags, order, size, name, state, author, title, new_name, imageId, version, textValue);

    }

}
