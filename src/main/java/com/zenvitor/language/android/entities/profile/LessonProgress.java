/*
 * Holds three int positions, lesson, question and exercise, in a wrapped JSON object. Each getter
 * reads its key on the first call and caches it. Each setter writes both the cache and the JSON,
 * so the two stay in step. createDefault builds a fresh object with all three at 1.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class LessonProgress extends JsonWrapper {
    private Integer lesson;
    private Integer question;
    private Integer exercise;

    public LessonProgress(JSONObject obj) {
        super(obj);
    }

    public int getLesson() {
        // A null cache means not yet read; once cached, a change made to the JSON other than
        // through the setters is not seen.
        if(lesson == null) {
            lesson = getInt("lesson");
        }
        return lesson;
    }

    public void setLesson(int value) {
        lesson = value;
        putInt("lesson", value);
    }

    public int getQuestion() {
        if(question == null) {
            question = getInt("question");
        }
        return question;
    }

    public void setQuestion(int value) {
        question = value;
        putInt("question", value);
    }

    public int getExercise() {
        if(exercise == null) {
            exercise = getInt("exercise");
        }
        return exercise;
    }

    public void setExercise(int value) {
        exercise = value;
        putInt("exercise", value);
    }

    // The push settings under the names PushReceiver reads them by (1 = notify).
    public int getQuestionsNotifications() {
        return getQuestion();
    }

    public int getExercisesNotifications() {
        return getExercise();
    }

    /**
     * Starts from an empty JSON object, so all three keys exist afterwards, each holding 1.
     */
    public static LessonProgress createDefault() {
        LessonProgress obj = new LessonProgress(new JSONObject());
        obj.setLesson(1);
        obj.setExercise(1);
        obj.setQuestion(1);
        return obj;
    }
}
