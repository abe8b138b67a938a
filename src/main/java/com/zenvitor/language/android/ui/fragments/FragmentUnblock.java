/*
 * Shows a notice for a chat that was removed and ignored, or archived, with a button that restores
 * it. newInstance puts the chat id and two flags into the arguments, and onViewCreated picks the
 * text and icon from those flags. A tap calls ChatManager.removeEntry for the id off the main
 * thread, then removes this fragment and tells the listener. The listener lives only in a field,
 * so a fragment re-created from its arguments has none.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;

public class FragmentUnblock extends HPFragment implements View.OnClickListener {

    /**
     * The listener is not part of the arguments, so it is lost if the system re-creates the
     * fragment.
     */
    public static Fragment newInstanceWithListener(String chatId, ChatMessageItem2 chatItem, UnblockListener unblockListener) {
        FragmentUnblock fUnBlock = newInstance(chatId, chatItem);
        fUnBlock.setListener(unblockListener);
        return fUnBlock;
    }

    public static FragmentUnblock newInstance(String chatId, ChatMessageItem2 chatItem) {
        FragmentUnblock fUnBlock = new FragmentUnblock();
        Bundle args = new Bundle();
        args.putString("id", chatId);
        // Both flags are read back in onViewCreated. When both are false, the layout's own text
        // and icon remain.
        args.putBoolean("Archive", chatItem.isOutgoing());
        args.putBoolean("Ignore", chatItem.isRead());
        fUnBlock.setArguments(args);
        return fUnBlock;
    }

    private UnblockListener listener;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them from
     * their arguments.
     */
    public FragmentUnblock() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unblock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String chatId = getArguments().getString("id");
        TextView txtAboutBlock = (TextView) view.findViewById(R.id.txtAboutBlock);
        ImageButton btnDoUnblock = (ImageButton) view.findViewById(R.id.ib_unblock_user);
        // Ignore is checked first, so a chat with both flags set shows the unignore icon and the
        // ignored text.
        if (getArguments().getBoolean("Ignore", false)) {
            ImageLoaderHelper.setTintedResourceImage(btnDoUnblock, R.drawable.ic_settings_unignore_white, R.color.lrp_brown3);
            txtAboutBlock.setText(R.string.this_chat_was_removed_and_ignored);
        } else if (getArguments().getBoolean("Archive", false)) {
            ImageLoaderHelper.setTintedResourceImage(btnDoUnblock, R.drawable.ic_settings_unarchive_white, R.color.lrp_brown3);
            txtAboutBlock.setText(R.string.this_chat_was_archived);
        }
        btnDoUnblock.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps a task that is still running from calling it after the
        // fragment is destroyed.
        setListener(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_unblock_user)
            performUnblock();
    }

    private void performUnblock() {
        // When isBlocked(true) returns true, nothing runs and the listener is not notified.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        if (listener != null)
            listener.onUnblockStarted();
        // The removal runs on BackgroundExecutors.pool, and onPostExecute brings the result back
        // to the main thread.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                return unblockUser(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finishUnblock(aVoid);
            }

            protected Void unblockUser(String... params) {
                try {
                    // With no id passed, nothing is removed and the task just completes.
                    if (params.length > 0) {
                        String chatId = params[0];
                        ChatManager.removeEntry(getProfileSession(), chatId);
                    }
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
                return null;
            }

            protected void finishUnblock(Void aVoid) {
                super.onPostExecute(aVoid);
                // A fragment detached while the task ran has no manager and is gone already. Once
                // the screen was left its state is saved, where a plain commit would throw.
                if (isAdded())
                    getFragmentManager().beginTransaction().remove(FragmentUnblock.this).commitAllowingStateLoss();
                if (listener != null)
                    listener.onUnblockFinished();
            }

        }.executeOnExecutor(BackgroundExecutors.pool, getArguments().getString("id"));

    }

    private void setListener(UnblockListener unblockListener) {
        this.listener = unblockListener;
    }

    public interface UnblockListener {
        void onUnblockStarted();

        void onUnblockFinished();
    }
}
