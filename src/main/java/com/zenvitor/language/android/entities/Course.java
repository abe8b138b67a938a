/*
 * A preset entity for the course content source, reporting COURSE as its layout; copyInstance
 * builds an empty Course and fills it from this one through copyFrom.
 */
package com.zenvitor.language.android.entities;

public class Course extends PlayerEntity {

    protected Course() {
    }
    protected Course(String title) {
        this();
        setName(title);
    }

    public Course(PresetData fromPreset) {
        super(fromPreset);
    }

    @Override
    public ChatEnums.ContentSource getLayout() {
        return ChatEnums.ContentSource.COURSE;
    }

    @Override
    protected Preset2 copyInstance() {
        Course course = new Course();
        course.copyFrom(this);
        return course;
    }
}
