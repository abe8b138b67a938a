/*
 * Hosts a record-then-playback panel. onViewCreated takes the phrasebook, header text and phrase
 * listener from the callback host, builds a record button view and a playback panel, and ties both
 * to one RecordController that writes into files supplied by recordCallbacks. Both views report
 * state changes through actionListener, which swaps which of the two is visible and animates the
 * actions panel. The back button asks for confirmation before everything is stopped and the host
 * is told the panel closed. The phrasebook button asks the host to switch tabs.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.Phrasebook;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.RecordController;
import com.zenvitor.language.android.ui.view.PhraseActionListener;
import com.zenvitor.language.android.ui.view.PlaybackPanel;
import com.zenvitor.language.android.ui.view.RecordButtonView;
import com.zenvitor.language.android.ui.view.RecordStateListener;

import java.io.File;

/**
 * Record-then-playback panel. The callback target must implement RecordAudioCallbacks, or getCallbackHost
 * throws ClassCastException.
 */
public class FragmentRecordAudio extends HPFragment implements View.OnClickListener {
	public static interface RecordAudioCallbacks {
		PhraseActionListener getRecordListener();
		String getHeaderText();
		Phrasebook getPhrasebook();
		
		void openTab2(String tabId);
		void onPanelClosed(FragmentTabsBase tab);
	}
	private Phrasebook phrasebook;
	private View phrasebookButton;
	private View backButton;
	private TextView headerText;
	private ViewGroup actionsPanel;
	private RecordButtonView recordView;
	private PlaybackPanel playView;
	private RecordController recordController;
	private DialogHolder exitDialog;
	
	@Override
	public Object getCallbackTarget() {
		return getCallbackHost();
	}
	
	public RecordAudioCallbacks getCallbackHost() {
		return (RecordAudioCallbacks) super.getCallbackTarget();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_record_audio, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host is read once here. The phrasebook is kept in a field because the timeout below
		// depends on it.
		RecordAudioCallbacks host = getCallbackHost();
		
		phrasebook = host.getPhrasebook();
		
		phrasebookButton = view.findViewById(R.id.btnRecordPhrasebook);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		headerText.setText(host.getHeaderText());
		backButton = view.findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		
		actionsPanel = (ViewGroup) view.findViewById(R.id.pnlRecordActions);
		// Both views get the same actionListener, so a state change reported by either one drives
		// the mode switch.
		recordView = new RecordButtonView(getProfileSession(), view.findViewById(R.id.rec), host.getRecordListener(), actionListener);
		playView = new PlaybackPanel(getProfileSession(), view.findViewById(R.id.play), host.getRecordListener(), actionListener);
		// The controller has to exist before the timeout is set and before the views are attached,
		// since both calls below use it.
		recordController = new RecordController(recordCallbacks, recordView, playView);
		// The record length (getCount) is in seconds and converted to milliseconds, e.g. 30 becomes
		// 30000.
		recordController.setTimeout(phrasebook.getCount() * 1000);

		phrasebookButton.setOnClickListener(this);
		recordView.attach(recordController);
		playView.setPlaybackController(recordController);
	}

	@Override
	public void onClick(View view) {
		RecordAudioCallbacks host = getCallbackHost();
		// A null target passes the cast, so clicks arriving with no host are ignored.
		if (host == null)
			return;

		int viewId = view.getId();
		// Views are matched by id rather than by reference.
		if(viewId == backButton.getId()) {
			confirmExit();
		}
		else if(viewId == phrasebookButton.getId()) {
			host.openTab2("tabFragmentPhrasebooks");
		}
	}
	
	/**
	 * The transition is begun before any visibility change in the same frame. That way
	 * ChangeBounds animates the resulting layout change of the actions panel over 200 ms; calling
	 * it after setVisible would skip the animation.
	 */
	private void animateActions() {
		TransitionSet changeBounds = new TransitionSet();
		changeBounds.addTransition(new ChangeBounds());
		changeBounds.setDuration(200L);
		TransitionManager.beginDelayedTransition(actionsPanel, changeBounds);
	}
	
	private void showRecordMode() {
		animateActions();
		recordView.setVisible(true);
		playView.setVisible(false);
	}
	private void showPlayMode() {
		animateActions();
		playView.setVisible(true);
		recordView.setVisible(false);
	}

	/**
	 * A stopped recording switches to playback and a reset returns to recording. A start only
	 * animates, because the record view stays visible while it records.
	 */
	private RecordStateListener actionListener = new RecordStateListener() {
		@Override
		public void onRecordStopped() {
			showPlayMode();
		}
		@Override
		public void onRecordStarted() {
			animateActions();
		}
		@Override
		public void onRecordReset() {
			showRecordMode();
		}
	};
	
	/**
	 * createFile puts each recording in the profile's audio directory, named by a generated user
	 * id plus the requested extension. For example, extension "m4a" yields "<id>.m4a". onTimeout
	 * cancels the recording through the record view when the controller's time limit passes.
	 */
	private RecordController.RecordFileProvider recordCallbacks = new RecordController.RecordFileProvider() {
		
		@Override
		public File createFile(String extension) {
			File dbDir = getProfileSession().getStorage().getAudioDir();
			String fileName = MediaIdGenerator.instance.generateUserId(getProfileSession().getUserId(), 2);
			String filePath = fileName + "." + extension;
			File ret = new File(dbDir, filePath);
			return ret;
		}
		
		@Override
		public void onTimeout() {
			recordView.cancelRecording();
		}
	};
	
	private void confirmExit() {
		FragmentActivity activity = getActivity();
		// A non-null exitDialog means a confirmation is already showing, so a second tap on back
		// does not stack another. A detached fragment has no activity to show one.
		if (exitDialog != null || activity == null)
			return;
		exitDialog = DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.exit_confirmation),
				ProgramAccess.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The panel is reset to record mode before the host check, so it is left
						// in that state even with no host.
						showRecordMode();
						RecordAudioCallbacks host = getCallbackHost();
						if (host == null)
							return;
						// Recording and playback are stopped before the host is told the panel
						// closed.
						recordController.stopAll();
						host.onPanelClosed(FragmentRecordAudio.this);
					}
				}, null, null, ProgramAccess.getString(R.string.cancel), null);
		exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the holder on any dismissal, confirm or cancel, lets the next back tap
				// show the dialog again.
				exitDialog = null;
			}
		});
	}
}
