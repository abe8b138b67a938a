package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.ActivityTravelGuide;
import com.zenvitor.language.android.travel.ActivityTravelLocation;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.ui.activities.ActivityNavigationChat;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21, travel guide: once the profile is complete, the chats screen's start-up opens the guide. Its first step
 * asks where the user travels (the place picker lists the travel service's countries, then a country's provinces, a
 * province's cities and a city's counties), the second the host place
 * and the services offered there; the third is shown once the travel profile went to the travel service, and the
 * profile (on the stand-in too) says it was given.
 */
public class TravelTest extends JobTest {

    @Test
    public void completedProfileIsGuidedThroughTheTravelSteps() throws Exception {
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
        // Germany leads on to its provinces, a province to its cities, a city to its counties.
        pickArea(guide, places, "Germany", "Bavaria", "Munich", "Schwabing");
        assertTrue(texts(guide.getWindow().getDecorView()).contains("Schwabing / Munich / Bavaria / Germany"));
        guide.findViewById(R.id.btnNext).performClick();
        idle();
        // The second step: the host country and the services offered there.
        guide.findViewById(R.id.btnPlace).performClick();
        pickArea(guide, openNext(guide), "France", "Provence-Alpes-Cote d'Azur", "Nice", "Vieux Nice");
        ((CheckBox) guide.findViewById(R.id.chkTravelGuide)).setChecked(true);
        assertTrue(texts(guide.getWindow().getDecorView()).contains("Vieux Nice / Nice / Provence-Alpes-Cote d'Azur / France"));
        guide.findViewById(R.id.btnNext).performClick();
        idle();
        // The third step: the travel profile went to the travel service, and the profile says it was given.
        assertTrue(texts(guide.getWindow().getDecorView()).contains("Continue reading"));
        waitUntil("the travel profile given", () -> (session.getProfileInfo().getServerFlags() & 0x80) != 0);
        // The flag is committed to the server after the profile holds it.
        waitUntil("the travel flag on the server", () ->
                (new JSONObject(ProfileSteps.ownProfile(port, session).getString("privateBase")).optInt("tipsFlags") & 0x80) != 0);
    }

    /**
     * Taps the areas of those names in the picker's lists in turn (a country, then the province, city and county
     * lists it leads to); the last one closes the picker with the choice.
     */
    private static void pickArea(Activity guide, Activity places, String... names) throws Exception {
        for (String name : names) {
            waitUntil(name + " offered", () -> position(visibleList(places.getWindow().getDecorView()), name) >= 0);
            AdapterView<?> list = visibleList(places.getWindow().getDecorView());
            int i = position(list, name);
            list.performItemClick(null, i, list.getAdapter().getItemId(i));
            idle();
        }
        assertTrue(places.isFinishing());
        shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent,
                shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        idle();
    }

    private static int position(AdapterView<?> list, String name) {
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof AreaItem && name.equals(((AreaItem) list.getAdapter().getItem(i)).getSearchText()))
                return i;
        return -1;
    }

    private static AdapterView<?> visibleList(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof AdapterView)
            return (AdapterView<?>) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = visibleList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
