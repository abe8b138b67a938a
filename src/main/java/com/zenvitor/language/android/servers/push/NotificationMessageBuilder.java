/*
 * Builds the localized text for moment notifications from string resources. momentTextBuilder
 * works from a Labelled moment's label code. eQTextBuilder and getEQText both work from EQArgs but
 * switch on different fields and codes. eQTextBuilder uses the post action type with the parent
 * type. getEQText uses the moment type with the post type and then styles the user name. Both
 * share getLikeText, getByAction, isExercise and isQuestion for the like and reaction wording.
 */
package com.zenvitor.language.android.servers.push;

import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.BoldItalicSpanHandler;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.moment.contract.Labelled;

import java.util.regex.Pattern;

public class NotificationMessageBuilder {

    ServerHub _appServices;

    public NotificationMessageBuilder(ServerHub serverHub) {
        _appServices = serverHub;
    }

    /**
     * Codes 0, 1, 2, 5, 6 and 10 each pick one resource filled with the label text; any other code
     * returns an empty string.
     */
    static String momentTextBuilder(Labelled moment){
        String msg = "";
        switch (moment.getLabelCode()){
            case 0: msg = String.format(ProgramAccess.getString(R.string.is_now_following_you), moment.getLabelText());
                break;
            case 1: msg = String.format(ProgramAccess.getString(R.string.liked_your_moment), moment.getLabelText());
                break;
            case 2: msg = String.format(ProgramAccess.getString(R.string.commented_on_your_moment), moment.getLabelText());
                break;
            case 5: msg = String.format(ProgramAccess.getString(R.string.user_mention_in_moment), moment.getLabelText());
                break;
            case 6: msg = String.format(ProgramAccess.getString(R.string.user_reply_in_comment), moment.getLabelText());
                break;
            case 10: msg = String.format(ProgramAccess.getString(R.string.user_mention_in_comment), moment.getLabelText());
                break;
        }
        return msg;
    }

    /**
     * Returns null for an unknown action type. Cases 2 and 7 both call getLikeText with the like
     * action type, so their wording depends on that value and not on the case.
     */
    public static String eQTextBuilder(ProfileContext context, EQArgs args){
        String msg;
        String uName = args.getuName();
        String pName = args.getpName();
        int ptp = args.getParentType();
        String langCode = args.getLanguage();
        int type = args.getPostActionType();
        int like = args.getLikeActionType();
        switch (type) {
            case 1: /* follow */
                msg = String.format(ProgramAccess.getString(R.string.is_following_you), uName);
                break;
            case 2: /* like */
                msg = getLikeText(like, ptp, uName, pName, langCode);
                break;
            case 3:
                // Any parent type other than 4 counts as a question here, so parent type 5 picks
                // answer_your_question.
                if (isExercise(ptp)) {
                    msg = String.format(ProgramAccess.getString(R.string.answer_your_exercise), uName, langCode);
                } else {
                    msg = String.format(ProgramAccess.getString(R.string.answer_your_question), uName, langCode);
                }
                break;
            case 9: /* new eq */
                // The test runs the other way from case 3: only parent type 3 is a question, so
                // parent type 5 picks posted_a_new_exercise.
                if (isQuestion(ptp)) {
                    msg = String.format(ProgramAccess.getString(R.string.posted_a_new_question), uName, langCode);
                } else {
                    msg = String.format(ProgramAccess.getString(R.string.posted_a_new_exercise), uName, langCode);
                }
                break;
            case 7:
                msg = getLikeText(like, ptp, uName, pName, langCode);
                break;
            case 10: /* winner or loser */
                // The winner text goes only to the user whose id equals the args user id. Everyone
                // else gets didnt_win_best, filled with the parent name, language and user name.
                if(!context.getUserId().equals(args.getUserId())){
                    msg = String.format(ProgramAccess.getString(R.string.didnt_win_best), args.getpName(), langCode, uName);
                } else {
                    msg = String.format(ProgramAccess.getString(R.string.won_the_best), args.getpName(), langCode);
                }
                break;
            default:
               msg = null;
        }
        return msg;
    }

    /**
     * Like (2) and dislike (6) use a resource with three arguments: user name, parent name and
     * language. Every other action uses two, user name and language, so the resource from
     * getByAction must have matching placeholders.
     */
    private static String getLikeText(int type, int ptp, String uName, String pName, String langCode){
        String msg;
        if (type == 6 || type == 2) { /*like action*/
            msg = String.format(ProgramAccess.getString(getByAction(type, ptp)), uName, pName, langCode);
        } else {
            msg = String.format(ProgramAccess.getString(getByAction(type, ptp)), uName,  langCode);
        }
        return msg;
    }

    /**
     * Returns the text as a CharSequence with the user name styled by BoldItalicSpanHandler. Its
     * codes are shifted from eQTextBuilder's: 0 is follow, 1 and 11 are likes, 2 is answer, 4 is a
     * new post and 12 is the winner. The post action type, not the like action type, picks the
     * like wording here.
     */
    public static CharSequence getEQText(ProfileContext context, EQArgs args){
        String uName = args.getuName();
        int ptp = args.getPostType();
        // The language code becomes the catalog's language name when the lookup finds one;
        // otherwise the raw code is shown.
        LanguageInfo lachier = ServerRegistry.getInstance().getHelper().findLanguage(ServerRegistry.getCache(), args.getLanguage());
        String langCode;
        if (lachier == null)
            langCode = args.getLanguage();
        else
            langCode = lachier.getName();
        int action = args.getPostActionType();
        String msg;
        switch (args.getType()) {
            case 0: /* follow */
                msg = String.format(ProgramAccess.getString(R.string.is_following_you), uName);
                break;
            case 1: /* like */
                msg = getLikeText(action, ptp, uName, args.getpName(), langCode);
                break;
            case 2:
                if (isExercise(ptp)) {
                    msg = String.format(ProgramAccess.getString(R.string.answer_your_exercise), uName, langCode);
                } else {
                    msg = String.format(ProgramAccess.getString(R.string.answer_your_question), uName, langCode);
                }
                break;
            case 4: /* new eq */
                if (isQuestion(ptp)) {
                    msg = String.format(ProgramAccess.getString(R.string.posted_a_new_question), uName, langCode);
                } else {
                    msg = String.format(ProgramAccess.getString(R.string.posted_a_new_exercise), uName, langCode);
                }
                break;
            case 11:
                msg = getLikeText(action, ptp, uName, args.getpName(), langCode);
                break;
            case 12: /* winner or loser */
                if(!context.getUserId().equals(args.getUserId())){
                    msg = String.format(ProgramAccess.getString(R.string.didnt_win_best), args.getpName(), langCode, uName);
                } else {
                    msg = String.format(ProgramAccess.getString(R.string.won_the_best), args.getpName(), langCode);
                }
                break;
            default:
                msg = null;
        }
        // uName is matched as literal text. It
        // needs at least 2 characters. The first and last are dropped for the styled span, so a
        // 5-character name keeps characters 1 to 3.
        return SpanFormatter.applySpans(msg, Pattern.compile(Pattern.quote(uName)), new BoldItalicSpanHandler(uName.substring(1, uName.length() - 1)));
    }
    /**
     * Maps an action and a post type to a string resource. Actions 1, 3, 4 and 5 give the react
     * text, using the exercise form only for post type 4. Actions 2 and 6 give thumbs up or down,
     * using the question form only for post type 3. For example, action 6 with post type 4 gives
     * thumbs_down_your_answer_exercise. Any other action returns 0.
     */
    private static int getByAction(int type, int ptp) {
        int res = 0;
        switch (type) {
            case 1:
                res = isExercise(ptp) ? R.string.react_your_exercise : R.string.react_your_question;
                break;
            case 2: /*like*/
                res = isQuestion(ptp) ? R.string.thumbs_up_your_answer_question : R.string.thumbs_up_your_answer_exercise;
                break;
            case 6: /*dislike*/
                res = isQuestion(ptp) ? R.string.thumbs_down_your_answer_question : R.string.thumbs_down_your_answer_exercise;
                break;
            case 3:
                res = isExercise(ptp) ? R.string.react_your_exercise : R.string.react_your_question;
                break;
            case 4:
                res = isExercise(ptp) ? R.string.react_your_exercise : R.string.react_your_question;
                break;
            case 5:
                res = isExercise(ptp) ? R.string.react_your_exercise : R.string.react_your_question;
                break;
        }
        return res;
    }

    /**
     * Only post type 4 counts as an exercise, and only 3 as a question; other values are neither,
     * so each caller's else branch decides them.
     */
    private static boolean isExercise(int ptp){
        return ptp == 4;
    }
    private static boolean isQuestion(int ptp){
        return ptp == 3;
    }
}
