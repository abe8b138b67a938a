package com.zenvitor.language.android.analytics;

import android.os.Handler;

import com.zenvitor.language.android.chatitem.MessageStateHolder;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.UserSearchFilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Fixed set of user-search filters, each labelled with a source string that describes its
 * criteria.
 */
public class FilterTestCases {
    private int attempts;
    private TimeoutListener listener;
    /**
     * 1 * 60 * 1000 = 60000 ms.
     */
    private final int timeoutMillis = 1 * 60 * 1000; // 1 minute
    private Handler handler = new Handler();
    private final MessageStateHolder request = new MessageStateHolder(0, ChatEnums.HomeTab.FindPal);
    /**
     * Reports only after two or more attempts. attempts is then set to -1, so running again
     * without new attempts reports nothing.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (attempts >= 2) {
                attempts = -1;
                if (listener != null) {
                    listener.onTimeout("timeout");
                }
            }
        }
    };
    private final UserSearchFilter emptyFilter;
    private final List<UserSearchFilter> testCases;
    private final Queue<UserSearchFilter> pending;

    public FilterTestCases() {
        // The empty filter sets no criteria, only the label "empty".
        emptyFilter = new UserSearchFilter();
        emptyFilter.setSource("empty");
        testCases = buildTestCases();
        pending = new LinkedList<>();
    }

    /**
     * Six single-criterion filters, then one combining all six, for seven in total. Each label
     * mirrors the values set, so results can be told apart.
     */
    private static List<UserSearchFilter> buildTestCases() {
        List<UserSearchFilter> testCases = new ArrayList<>();
        UserSearchFilter filter;

        filter = new UserSearchFilter();
        filter.setText("mi");
        filter.setSource("text = mi");
        testCases.add(filter);

        filter = new UserSearchFilter();
        filter.setGender(ChatEnums.Gender.MALE);
        filter.setSource("gender = male");
        testCases.add(filter);

        filter = new UserSearchFilter();
        filter.setFluentLanguages(new String[] { "en" });
        filter.setSource("native_lang = en");
        testCases.add(filter);

        filter = new UserSearchFilter();
        filter.setNationalities(new String[] { "USA" });
        filter.setSource("nationality = USA");
        testCases.add(filter);

        filter = new UserSearchFilter();
        filter.setCurrentLocations(new String[] { "USA" });
        filter.setSource("location = USA");
        testCases.add(filter);

        // The label text is not derived from the values, so it has to be kept in step with them by
        // hand.
        filter = new UserSearchFilter();
        filter.setAgeFrom(20);
        filter.setAgeTo(50);
        filter.setSource("age from 20 to 50");
        testCases.add(filter);

        filter = new UserSearchFilter();
        filter.setText("mi");
        filter.setGender(ChatEnums.Gender.MALE);
        filter.setFluentLanguages(new String[] { "en" });
        filter.setNationalities(new String[] { "USA" });
        filter.setCurrentLocations(new String[] { "USA" });
        filter.setAgeFrom(20);
        filter.setAgeTo(50);
        filter.setSource("text = mi; gender = male; native_lang = en; nationality = USA; location = USA; age from 20 to 50");
        testCases.add(filter);

        return testCases;
    }

    public interface TimeoutListener {
        public void onTimeout(String source);
    }
}
