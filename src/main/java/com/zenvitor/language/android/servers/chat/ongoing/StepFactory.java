/*
 * Builds the StatusMessage steps of a chat game session through static factory methods. Each
 * method creates a message with Kind.DEFAULT and a fixed GameInfoStepType, then sets only the
 * fields that step type uses. Most methods go through createStep, and the question and answer
 * variants share createStepWithDetails, which differ only in step type and in whether a choices
 * list is passed. No state is kept between calls.
 */
package com.zenvitor.language.android.servers.chat.ongoing;

import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.message.CounterMap;
import com.zenvitor.chat.util.MessageList;
import com.zenvitor.chat.util.ModelMap;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.EntityMap;
import com.zenvitor.language.android.help_classes.messages.StatusMessage;

import java.util.List;
import java.util.Map;

public class StepFactory {
    /**
     * The shared constructor call: rel_id, rel_count and tags are passed to the StatusMessage
     * constructor as given.
     */
    public static StatusMessage createStep(String id, int count, ChatEnums.GameInfoStepType stepType, int rel_id, int rel_count, Map<String, Integer> tags) {
        return new StatusMessage(id, count, Kind.DEFAULT, stepType, rel_id, rel_count, tags);
    }

    public static StatusMessage createScoreStep(String id, int count, int rel_id, int rel_count, Map<String, Integer> tags) {
        return createStep(id, count, ChatEnums.GameInfoStepType.SCORE_STATUS, rel_id, rel_count, tags);
    }

    public static StatusMessage createFinishStep(String id, int count, int stepCount, ChatEnums.GameFinishReason finishInfo, int rel_id, int rel_count, Map<String, Integer> tags) {
        // Builds the message directly instead of through createStep, with the same arguments, then
        // stores finishReason in finishInfo and stepCount in sessionStep.
        StatusMessage step = new StatusMessage(id, count, Kind.DEFAULT, ChatEnums.GameInfoStepType.FINISH_STEP_STATUS, rel_id, rel_count, tags);
        step.finishInfo = finishInfo;
        step.sessionStep = stepCount;
        return step;
    }

    public static StatusMessage createStartStep(String id, int count, int numberStep, Product stepSubjectIds, int questionCounts, String languageTitle, int rel_id, int rel_count, Map<String, Integer> tags) {
        StatusMessage step = createStep(id, count, ChatEnums.GameInfoStepType.START_STATUS, rel_id, rel_count, tags);
        // A start step always begins at stepIndex 0. numberStep goes to sessionIndex, the question
        // count to pageId and the language title to text.
        step.stepIndex = 0;
        step.sessionIndex = numberStep;
        step.statusSource = stepSubjectIds;
        step.pageId = questionCounts;
        step.text = languageTitle;
        return step;
    }

    public static StatusMessage createStartMessageStep(String id, int count, CounterMap internalPoolDocsCount, ModelMap sessionDocModels, ModelMap sessionTopicModels, int sessionStep, int rel_id, int rel_count, Map<String, Integer> tags) {
        StatusMessage step = createStep(id, count, ChatEnums.GameInfoStepType.START_MESSAGE, rel_id, rel_count, tags);
        step.messageSource = sessionDocModels;
        step.nextSource = sessionTopicModels;
        step.sessionStep = sessionStep;
        step.chatSource = internalPoolDocsCount;
        return step;
    }

    /**
     * There are two relation ids here: rel_id ends up in the step's answerStep field, while
     * rel_id1 is passed to the constructor as the message's own rel_id.
     */
    public static StatusMessage createQuestionStep(String id, int count, int rel_id, int questionCounts, int sessionStep, EntityMap stepSubjectIds, MessageList questionVariations, List<Integer> questionIds, int itemIds, int rel_id1, int rel_count, Map<String, Integer> tags) {
        return createStepWithDetails(id, ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS, count, rel_id, questionCounts, sessionStep, stepSubjectIds, questionVariations, questionIds, itemIds, rel_id1, rel_count, tags);
    }

    public static StatusMessage createAnswerStep(String id, int count, int rel_id, int questionCounts, int sessionStep, EntityMap stepSubjectIds, MessageList questionVariations, int itemIds, int rel_id1, int rel_count, Map<String, Integer> tags) {
        // Answer steps carry no choices, so null is passed for questionIds and the step's choices
        // field stays null.
        return createStepWithDetails(id, ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS, count, rel_id, questionCounts, sessionStep, stepSubjectIds, questionVariations, null, itemIds, rel_id1, rel_count, tags);
    }

    /**
     * Fields set for both question and answer steps: answerId goes to answerStep, questionCounts
     * to pageId, sessionStep to gap, questionVariations to answerContent, stepSubjectIds to
     * answerSource and itemIds to flag.
     */
    private static StatusMessage createStepWithDetails(String id, ChatEnums.GameInfoStepType stepStatusType, int count, int answerId, int questionCounts, int sessionStep, EntityMap stepSubjectIds, MessageList questionVariations, List<Integer> questionIds, int itemIds, int rel_id1, int rel_count, Map<String, Integer> tags) {
        StatusMessage step = createStep(id, count, stepStatusType, rel_id1, rel_count, tags);
        step.answerStep = answerId;
        step.pageId = questionCounts;
        step.choices = questionIds;
        step.gap = sessionStep;
        step.answerContent = questionVariations;
        step.answerSource = stepSubjectIds;
        step.flag = itemIds;
        return step;
    }
}
