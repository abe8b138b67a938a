/*
 * Shows the details screen for one item in a single fragment, driven by an EqItemSession that is
 * stored as JSON under the "state" key. Callers fill an Intent with buildIntent. onSessionReady
 * restores the session from the saved bundle or from that extra, sets the layout, registers a
 * finish callback and shows the page the session names. The same session is written back in
 * onSaveInstanceState and handed to fragments as the ItemStore, while getItem returns registered
 * callbacks by integer key.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ChatTranslationSource;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ItemHost;
import com.zenvitor.language.android.help_classes.ItemStore;
import com.zenvitor.language.android.help_classes.SparseRegistry;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.json.EqItemSession;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.FragmentEQItemDetails;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.model.ObjectRef;

public class ActivityEQItemDetails extends HPActivityBase implements ItemHost {
    //region Classes
    public enum DetailsPage {
        Details(0);

        private final int value;
        public int getValue(){
            return value;
        }

        private DetailsPage(int value){
            this.value = value;
        }

        /**
         * Searches the constants by their int value, so fromInt(0) returns Details and any other
         * value throws IllegalArgumentException. Because i is an Integer compared with ==, it is
         * unboxed, and a null argument throws NullPointerException.
         */
        public static DetailsPage fromInt(Integer i){
            DetailsPage page = null;
            for(DetailsPage p : DetailsPage.values())
            {
                if(p.getValue() == i)
                {
                    page = p;
                    break;
                }
            }
            if(page == null){
                throw new IllegalArgumentException("EFragment - fromInt");
            }
            return page;
        }
    }

    /**
     * Calls finish() on this activity, so whoever looks it up through getItem can close the screen
     * without holding the activity itself.
     */
    private class FinishListener implements FragmentEQItemDetails.EqItemListener {
        @Override
        public void onFinish() {
            finish();
        }
    }
    //endregion

    private ChatTranslationSource presenter;
    private EqItemSession state;
    private SparseRegistry fragmentRegistry = new SparseRegistry();

    //region Activity Life Cycle
    @Override
    protected void onSessionReady(final Bundle savedInstanceState, final ProfileSession profile) {
        // This must run before anything reads state, because getCurrentFragment, showFragment and
        // getItemStore all dereference it.
        restoreState(savedInstanceState);

        if (isFinishing())
            return;

        // The layout has to be set before showFragment, since the transaction puts the fragment
        // into R.id.content_frame from this layout.
        setContentView(R.layout.activity_eqitem_details);
        fragmentRegistry.put(FragmentEQItemDetails.EqItemListener.class.hashCode(), new FinishListener());
        showFragment(state.getFormat());
    }

    /**
     * A saved bundle takes priority over the launch intent, so after recreation the session saved
     * in onSaveInstanceState is used instead of the one buildIntent wrote. Launch extras that are
     * null would make getExtras().getString throw NullPointerException.
     */
    private void restoreState(final Bundle savedState) {
        if (savedState != null)
            state = EqItemSession.fromJson(savedState.getString("state"));
        else
            state = EqItemSession.fromJson(getIntent().getExtras().getString("state"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (state != null)
            outState.putString("state", EqItemSession.toJson(state));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        Fragment f = getCurrentFragment();
        // A fragment that implements KeyHandler gets the key first, and the default activity
        // handling runs only when it returns false.
        if (f instanceof  KeyHandler)
            consumed =((KeyHandler) f).onKey(keyCode, event);
        return consumed || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);

        if (isFinishing())
            return;

        if (presenter != null)
            presenter.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.restart();
    }
    //endregion

    //region Methods
    private Fragment getCurrentFragment(){
        return getSupportFragmentManager().findFragmentByTag(state.getFormat().toString());
    }

    /**
     * Reuses a fragment already registered under the page's name, or creates one, and gives it the
     * session before attaching it. The commit is asynchronous, so the fragment can be found by tag
     * only after the transaction executes. The page is recorded in the session right away so the
     * next instance state saves it.
     */
    private void showFragment(DetailsPage page){
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(page.toString());

        if (f == null)
            f = createFragment(page);

        if (f instanceof HPFragment)
            ((HPFragment) f).setSession(getSession());

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, f, page.toString());
        ft.attach(f);
        ft.commit();
        state.setPage(page);
    }

    /**
     * Details is the only constant, so with the current enum the default branch is never reached.
     */
    private Fragment createFragment(DetailsPage page) {
        switch (page) {
            case Details:
                return new FragmentEQItemDetails();
            default:
                return null;
        }
    }

    @Override
    protected Timer2 createDataSource() {
        return new CompositeTimer(
                getProfileSession(),
                new ElapsedTimer(getProfileSession()),
                new ServerTimer(getProfileSession()));
    }
    //endregion

    //region Static Methods
    public static void buildIntent(Intent intent, String profileId, UserRole role, ContentType format, String initiator){
        buildIntent(intent, profileId, role, format, null, initiator);
    }
    /**
     * Builds the session that restoreState reads back. The page is always Details, and the reply
     * reference is stored only when one is given, so the shorter overload leaves it unset.
     */
    public static void buildIntent(Intent intent, String profileId, UserRole role, ContentType format,
                                   ObjectRef reply, String initiator){
        EqItemSession session = new EqItemSession();
        session.setPage(DetailsPage.Details);
        session.setType(format);
        session.setFeed(profileId);
        session.setRole(role);
        session.setInitiator(initiator);
        if (reply != null)
            session.setArgReplies(reply);
        intent.putExtra("state", EqItemSession.toJson(session));
    }
    //endregion

    @Override
    public void startDataSource() {
        super.startDataSource();
    }

    /**
     * Looks up the callback registered under id; the hash code of
     * FragmentEQItemDetails.EqItemListener.class returns the FinishListener stored in
     * onSessionReady.
     */
    @Override
    public Item getItem(int id) {
        return fragmentRegistry.getItem(id);
    }

    /**
     * The session also serves as the item store, so values set through it are saved with the
     * instance state.
     */
    @Override
    public ItemStore getItemStore() {
        return state;
    }
}
