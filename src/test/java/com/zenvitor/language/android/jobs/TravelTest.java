package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.ActivityTravelGuide;
import com.zenvitor.language.android.travel.ActivityTravelLocation;
import com.zenvitor.language.android.ui.activities.ActivityNavigationChat;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21, travel guide: once the profile is complete, the chats screen's start-up opens the guide; its first step
 * asks where the user travels, and the place picker lists the travel service's countries.
 */
public class TravelTest extends JobTest {

    @Test
    public void completedProfileIsGuidedToTravelPlaces() throws Exception {
        ProfileSession session = signIn();
        ProfileSteps.completeProfile(this);
        waitUntil("the completed profile", () -> session.getProfile().getProfileCompletion() == 1);
        Activity chats = open(ActivityNavigationChat.class, new Intent(app, ActivityNavigationChat.class));
        while (shadowOf(chats).getNextStartedActivityForResult() != null)
            idle();   // what the profile steps left started
        Activity guide = openNext(chats);
        assertEquals(ActivityTravelGuide.class, guide.getClass());
        assertTrue(texts(guide.getWindow().getDecorView()).contains("Place"));
        guide.findViewById(R.id.btnPlace).performClick();
        Activity places = openNext(guide);
        assertEquals(ActivityTravelLocation.class, places.getClass());
        // The travel service's areas: the countries the stand-in serves, named in the user's language.
        String shown = texts(places.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Choose location") && shown.contains("Afghanistan") && shown.contains("Albania"));
    }
}
