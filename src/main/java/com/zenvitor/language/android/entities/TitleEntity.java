package com.zenvitor.language.android.entities;

/**
 * Word entity whose reset marks its hint type as TITLE; it reads and writes params like its
 * parent.
 */
public class TitleEntity extends WordEntity {

    public TitleEntity() {}

    public TitleEntity(int id, int parent_id, int object_type, int array_pos, int status, int sort_order,
                       String name, String name2, String title, String modifier, String label, String comments,
                       int flags, String params, String in_params, String extras) {
        super(id, parent_id, object_type, array_pos, status, sort_order, name, name2, title, modifier, label,
                comments, flags, params, in_params, extras);
    }

    @Override
    protected void reset() {
        super.reset();
        // Runs after the parent's reset, so TITLE replaces the WORD type. The type is stored as an
        // ordinal, so reordering HintType changes the stored value.
        setType(ChatEnums.HintType.TITLE.ordinal());
    }
}
