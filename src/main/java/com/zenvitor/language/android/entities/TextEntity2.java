/*
 * An abstract ExtraEntity for the READER role. The no-argument constructor sets that role flag,
 * and the full constructor forwards every argument to ExtraEntity in the same order.
 */
package com.zenvitor.language.android.entities;

public abstract class TextEntity2 extends ExtraEntity {

    protected TextEntity2() {
        super(ChatEnums.ProfileRoles.READER.flag);
    }

    protected TextEntity2(int type, int id, int lvl, int flags, int imageId, int size, String name, String state,
                          String author, String title, String new_name, String description, int version, String textValue,
                          String origin, String data) {

        super(type, id, lvl, flags, imageId, size, name, state, author, title, new_name, description, version, textValue, origin, data);
    }

}
