package com.zenvitor.moment.contract.info;

import com.zenvitor.moment.contract.Keyed;
import com.zenvitor.moment.model.Moment;

import java.util.List;

/**
 * Keyed container whose moments are split across several lists, with addItem adding a single
 * moment.
 */
public interface MomentCollection extends Keyed {
    void addItem(Moment moment);
    List<Moment> getItemsA();
    List<Moment> getItemsB();
    List<Moment> getItemsC();
    List<Moment> getItemsD();
    List<Moment> getItemsE();
    List<Moment> getItemsF();
    List<String> getNamesA();
    List<String> getNamesB();

    // The dashboard sections under the names the feed uses (DashboardData's keys in brackets).
    /** Recent questions ("recent_question"). */
    default List<Moment> getQuestions() { return getItemsA(); }
    /** Questions the student asked ("my_question"). */
    default List<Moment> getStudentQuestions() { return getItemsB(); }
    /** Recent exercises ("recent_exercise"). */
    default List<Moment> getExercises() { return getItemsC(); }
    /** Exercises the student did ("exercise_with_me"). */
    default List<Moment> getStudentExercises() { return getItemsD(); }
    /** Exercises the teacher posted ("my_exercise"). */
    default List<Moment> getTeacherExercises() { return getItemsE(); }
    /** Questions the teacher answered ("ans_question"). */
    default List<Moment> getTeacherQuestions() { return getItemsF(); }
    /** Followed teachers or students ("following_teachstud"). */
    default List<String> getWordUsers() { return getNamesA(); }
    /** Buddies ("my_buddy"). */
    default List<String> getPhraseUsers() { return getNamesB(); }
}
