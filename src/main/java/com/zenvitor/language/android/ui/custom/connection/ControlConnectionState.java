/*
 * Custom LinearLayout that renders the state chosen by ConnectionExecutor as a banner: nothing, a
 * connecting or loading message, or an error layout with a retry button. One executor lives in a
 * static field shared by every instance, so state and countdown outlive a single view; connect
 * binds this view to it and detach unbinds. The executor calls back through the package-private
 * update and notify methods, and user retries and executor events go out to the
 * ConnectionListener.
 */
package com.zenvitor.language.android.ui.custom.connection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ControlConnectionState extends LinearLayout implements View.OnClickListener{
    public enum ConnectionState {
        HIDDEN,
        CONNECTING,
        LOADING,
        ERROR
    }

    /**
     * onLoadingChanged follows the executor's reconnecting flag, onRetryClick the retry button,
     * and onReconnect an expired countdown or restored connectivity.
     */
    public interface ConnectionListener {
        void onLoadingChanged(boolean loading);
        void onRetryClick();
        void onReconnect();
    }

    /**
     * Set in updateState: true whenever a banner is visible, false when hidden; with several
     * instances it reflects the last update.
     */
    public static boolean isStateShown = false;
    /**
     * Created on first use and shared by all instances and the static reset.
     */
    private static ConnectionExecutor executor;
    private ConnectionListener listener;

    private ConnectionExecutor getExecutor(){
        if(executor == null){
            executor = new ConnectionExecutor();
        }
        return executor;
    }

    /**
     * Does nothing if no instance has created the executor yet.
     */
    public static void reset(){
        if(executor != null){
            executor.reset(false);
        }
    }

    //Constructors
    public ControlConnectionState(Context context) {
        super(context);
    }

    public ControlConnectionState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ControlConnectionState(Context context, AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);
    }

    //Methods
    public void connect(ProfileSession profile){
        // Binding replaces any previously bound view, so the executor updates only the most
        // recently connected instance.
        getExecutor().bind(profile, this);
    }

    public void detach(){
        // Clears the executor's view whichever instance calls it.
        getExecutor().unbind();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void setHasMore(boolean hasMore) {
        // hasMore becomes the executor's pendingLoad flag, which decides between LOADING and
        // HIDDEN once connected.
        getExecutor().setPendingLoad(hasMore);
    }

    public void setConnectState(int state) {
        getExecutor().onConnectStateChanged(state);
    }

    public boolean isWaitingForNetwork() {
        // True from the moment ERROR is set until a connected state or a full reset clears it.
        return getExecutor().isReconnecting();
    }

    void updateState(ConnectionState state) {
        // Each case clears the children and inflates a fresh layout, so repeating the same state
        // rebuilds the banner and drops any reconnect text.
        switch (state) {
            case HIDDEN:
                ControlConnectionState.isStateShown = false;
                removeAllViews();
                setVisibility(GONE);
                break;
            case CONNECTING:
                ControlConnectionState.isStateShown = true;
                removeAllViews();
                setVisibility(VISIBLE);
                // An active session picks the offline background for connecting and loading alike.
                if (ProgramAccess.getProgramController().isSessionActive())
                    setBackgroundResource(R.drawable.skin_chat_panel_state_offline);
                else
                    setBackgroundResource(R.drawable.skin_chat_panel_state_loading);
                View tvConnecting = LayoutInflater.from(getContext()).inflate(R.layout.layout_chatstateloading, null);
                ((TextView)tvConnecting.findViewById(R.id.txt)).setText(getContext().getString(R.string.connecting));
                addView(tvConnecting, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case LOADING:
                ControlConnectionState.isStateShown = true;
                removeAllViews();
                setVisibility(VISIBLE);
                if (ProgramAccess.getProgramController().isSessionActive())
                    setBackgroundResource(R.drawable.skin_chat_panel_state_offline);
                else
                    setBackgroundResource(R.drawable.skin_chat_panel_state_loading);
                View tvLoading = LayoutInflater.from(getContext()).inflate(R.layout.layout_chatstateloading, null);
                ((TextView)tvLoading.findViewById(R.id.txt)).setText(getContext().getString(R.string.loading));
                addView(tvLoading, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case ERROR:
                ControlConnectionState.isStateShown = true;
                removeAllViews();
                setVisibility(VISIBLE);
                int layoutId;
                // An active session gets the offline layout and background instead of the error
                // ones; both layouts need a btnRetry, which is looked up without a null check.
                if (ProgramAccess.getProgramController().isSessionActive()) {
                    layoutId = R.layout.layout_chatstateoffline;
                    setBackgroundResource(R.drawable.skin_chat_panel_state_offline);
                } else{
                    layoutId = R.layout.layout_chatstateerror;
                    setBackgroundResource(R.drawable.skin_chat_panel_state_error);
                }
                View stateError = LayoutInflater.from(getContext()).inflate(layoutId, null);
                stateError.findViewById(R.id.btnRetry).setOnClickListener(this);
                addView(stateError, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            default:
                break;
        }
    }

    void setReconnectingText(String text) {
        // Only the error layouts may hold txtReconnecting; during connecting or loading the
        // countdown text is dropped.
        View txt = findViewById(R.id.txtReconnecting);
        if(txt != null){
            ((TextView)txt).setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // The retry countdown is cleared even without a listener, but the banner switches
                // to CONNECTING only when a listener exists to act on it.
                getExecutor().resetRetry();
                if(listener != null){
                    getExecutor().setState(ConnectionState.CONNECTING, true);
                    listener.onRetryClick();
                }
                break;
            default:
                break;
        }
    }

    void notifyLoadingChanged(boolean loading) {
        // Without a listener the change is lost; it is not replayed when one is set later.
        if(listener != null){
            listener.onLoadingChanged(loading);
        }
    }

    void notifyReconnect() {
        // Without a listener nothing happens and the banner keeps its current state.
        if(listener != null){
            getExecutor().setState(ConnectionState.CONNECTING, true);
            listener.onReconnect();
        }
    }
}
