package com.zenvitor.language.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.intents.BrowserIntent;
import com.zenvitor.language.android.ui.activities.ActivityBrowser;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the in-app browser, opened for a tutorial the way the settings' "Need help" opens it. */
public class BrowserTest extends JobTest {

    private Intent tutorial(String reference) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserIntent intent = new BrowserIntent(from);
        intent.setOpenExternal(false);
        intent.setShowType(BrowserIntent.ShowType.TUTORIAL);
        intent.setHeaderText(app.getString(R.string.tutorials));
        intent.setShowBackButton(true);
        intent.setReferenceName(reference);
        return intent.getIntent();
    }

    @Test
    public void tutorialPageTheServerNamesIsShownAndBackCloses() throws Exception {
        signIn();
        final ActivityBrowser browser = open(ActivityBrowser.class, tutorial("Getting_help"));
        final WebView page = browser.findViewById(R.id.webView);
        waitUntil("the tutorial page", () -> shadowOf(page).getLastLoadedUrl() != null);

        assertEquals("http://127.0.0.1:" + port + "/links/2/Getting_help?lng=en", shadowOf(page).getLastLoadedUrl());
        assertTrue(texts(browser.getWindow().getDecorView()).contains(app.getString(R.string.tutorials)));
        assertTrue(browser.findViewById(R.id.btnOpenMenu).isEnabled());

        browser.findViewById(R.id.btnBack).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void withoutAnAnswerFromTheServerTheBrowserCloses() throws Exception {
        signIn();
        StandInServer.stop();
        final ActivityBrowser browser = open(ActivityBrowser.class, tutorial("Getting_help"));
        waitUntil("the browser to close", browser::isFinishing);
        assertEquals(null, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
