/*
 * Runs a server speed test and shows device details, the server label and latency and transfer
 * figures for each server. The test state lives in statics. ServerSpeedTester.running tells
 * whether a test is in progress, ProgramController.versionName holds the start time stamp shown on
 * screen, and ProgramController.sharedTypeMap caches the last results so a reopened screen shows
 * them again. The start button asks for confirmation, then runs a ServerSpeedTester task on a
 * background pool while a progress animation plays and the screen is kept on. The task's callback
 * restores the buttons and shows the results. Pausing, or pressing back during a test, cancels it.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.LiveLabels;
import com.zenvitor.language.android.help_classes.ServerSpeedTester;
import com.zenvitor.language.android.help_classes.ServerSpeedTester.TestResult;
import com.zenvitor.language.android.help_classes.ServerSpeedTester.TestType;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class FragmentTestConnectionSettings extends HPFragment implements View.OnClickListener, EventListener, ItemListener {
    private LayoutInflater inflater;
    /**
     * Set through onItemSelected and sent event type 0 to leave the screen; while it is null,
     * leaving is skipped.
     */
    private EventListener listener;
    private View backButton;
    /**
     * Set when back is pressed during a running test, so the result callback leaves the screen
     * instead of showing results; onProfileReady resets it to false.
     */
    private boolean testRunning;
    private TextView deviceInfoView;
    private TextView serverInfoView;
    private TextView centralInfoView;
    private TextView sessionInfoView;
    private TextView chatInfoView;
    private TextView fileStorageInfoView;
    private TextView testInfoView;
    private View startButton;
    private View progressPanel;
    private ControlSpriteAnimator progressAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.inflater.inflate(R.layout.fragment_testconnectionsettings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupViews();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        Analytics.logEvent("Show Test Connections");
        testRunning = false;
        // Because the running flag is static, a test started by an earlier instance of this
        // fragment still shows as in progress here.
        startButton.setVisibility(ServerSpeedTester.running ? View.GONE : View.VISIBLE);
        progressPanel.setVisibility(ServerSpeedTester.running ? View.VISIBLE : View.GONE);
        if (ServerSpeedTester.running) {
            // Keeps the screen awake for a test that is still in progress, as when it was started.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressAnimator.start();
        }
        // Shows the cached results of the last completed test, if any.
        if (ProgramController.sharedTypeMap != null)
            showResults(ProgramController.sharedTypeMap);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the keep-screen-on flag so the window is not held awake after leaving.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cancels a test that is still running when the screen is paused.
        if (ServerSpeedTester.running) {
            ServerSpeedTester.cancel();
        }
    }

    @Override
    public void onItemSelected(EventListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        backButton = getView().findViewById(R.id.btnBack);
        startButton = getView().findViewById(R.id.btnStartTest);
        deviceInfoView = (TextView) getView().findViewById(R.id.txtDeviceInfo);
        serverInfoView = (TextView) getView().findViewById(R.id.txtServerInfo);
        centralInfoView = (TextView) getView().findViewById(R.id.txtCentralInfo);
        sessionInfoView = (TextView) getView().findViewById(R.id.txtSessionInfo);
        chatInfoView = (TextView) getView().findViewById(R.id.txtChatInfo);
        fileStorageInfoView = (TextView) getView().findViewById(R.id.txtFileStorageInfo);
        testInfoView = (TextView) getView().findViewById(R.id.txtTestConnectionInfo);
        progressPanel = getView().findViewById(R.id.pnlProgress);
        progressPanel.setBackgroundResource(R.drawable.skin_back_white_transparency);
        // The progress panel stays hidden until a test starts.
        progressPanel.setVisibility(View.GONE);
        progressAnimator = (ControlSpriteAnimator) progressPanel.findViewById(R.id.progress);
        progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
    }

    private void setupViews() {
        TextView txtHeader = (TextView) getView().findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramAccess.getStringById(R.string.test_connection));

        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        deviceInfoView.setText(String.format("Device: %s\nOS Version: %s", AppInfo.DeviceInfo.getDeviceModel(), AppInfo.DeviceInfo.getOsVersion()));
        // The server line shows the label LiveLabels gives for the configured schema version.
        serverInfoView.setText(String.format("Server: %s", LiveLabels.getLabel(AppConfig.getInstance().getSchemaVersion())));
        // versionName shows the start stamp of the last test, or whatever value it currently
        // holds.
        testInfoView.setText(String.format("Internet Connection: WiFi\nStart test: %s", ProgramController.versionName));
    }

    @Override
    public int getListSize() {
        return ActivityNavigationSettings.SettingsTab.TEST_CONNECTION.getTabId();
    }

    @Override
    public void onEvent(Object sender, int eventType, Object param) {
    }

    @Override
    public void onItemChanged(Object item) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backButton.getId()) {
            if (ServerSpeedTester.running) {
                // Cancelling does not leave at once; testRunning makes the result callback, when
                // it runs, send the back event.
                ServerSpeedTester.cancel();
                testRunning = true;
            } else {
                if (listener != null)
                    listener.onEvent(this, 0, null);
            }
        } else if (view.getId() == startButton.getId()) {
            confirmAndStartTest();
        }
    }

    private void confirmAndStartTest() {
        // Start clicks are ignored while a test is already running.
        if (!ServerSpeedTester.running) {
            final Activity activity = getActivity();
            // A detached fragment has no activity to show the dialog or hold the window flag.
            if (activity == null)
                return;
            // The listener passed with the OK text starts the test.
            DialogHelper.showAlert(activity,
                    ProgramAccess.getStringById(R.string.information),
                    ProgramAccess.getStringById(R.string.about_test_connection),
                    ProgramAccess.getStringById(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startButton.setVisibility(View.GONE);
                            progressPanel.setVisibility(View.VISIBLE);
                            progressAnimator.start();
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // Stamps the start time to the millisecond; showResults prints it
                            // above the figures.
                            ProgramController.versionName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                            // The task gets the current profile session and runs on
                            // BackgroundExecutors.pool with a single argument of 0.
                            ServerSpeedTester.createTask(getProfileSession(), new ServerSpeedTester.ResultCallback2() {
                                @Override
                                public void onResult(Map<TestType, TestResult> typeMap) {
                                    startButton.setVisibility(View.VISIBLE);
                                    progressPanel.setVisibility(View.GONE);
                                    // Back was pressed during the test: the stamp is reset to the
                                    // unknown text and the back event is sent instead of showing
                                    // results.
                                    if (testRunning){
                                        ProgramController.versionName = ProgramAccess.getStringById(R.string.unknown);
                                        if (listener != null)
                                            listener.onEvent(FragmentTestConnectionSettings.this, 0, null);
                                    } else if (typeMap != null) {
                                        showResults(typeMap);
                                        ProgramController.sharedTypeMap = typeMap;
                                    }
                                    // Uses the activity captured when the dialog was shown,
                                    // because getActivity can be null once the fragment is
                                    // detached.
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            }).executeOnExecutor(BackgroundExecutors.pool, new Integer[]{0});
                        }
                    }, null, null, "Cancel", null);
        }
    }

    private void showResults(Map<TestType, TestResult> typeMap) {
        testInfoView.setText(String.format("Internet Connection: WiFi\nStart test: %s", ProgramController.versionName));
        String strText;
        TestResult testResult;

        // Every test type looked up must be present in the map, or the getter call on the null
        // result throws.
        testResult = typeMap.get(TestType.CENTRAL_SERVER_EMPTY);
        // Each line pairs the average latency with successful and total trials, for example
        // "Valid: 8/10".
        strText = String.format("Latency (Avg.): %s \t\tValid: %s/%s\n", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        testResult = typeMap.get(TestType.CHAT_SERVER_SMALL);

        strText += String.format("10 Kb data (Avg.): %s \t\tValid: %s/%s\n", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        testResult = typeMap.get(TestType.CHAT_SERVER_MEDIUM);
        strText += String.format("100 Kb data (Avg.): %s \t\tValid: %s/%s", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        centralInfoView.setText(strText);

        testResult = typeMap.get(TestType.SESSION_SERVER_EMPTY);
        strText = String.format("Latency (Avg.): %s \t\tValid: %s/%s\n", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());

        testResult = typeMap.get(TestType.SESSION_SERVER_SMALL);
        strText += String.format("10 Kb data (Avg.): %s \t\tValid: %s/%s\n", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());

        testResult = typeMap.get(TestType.SESSION_SERVER_MEDIUM);
        strText += String.format("100 Kb data (Avg.): %s \t\tValid: %s/%s", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        sessionInfoView.setText(strText);

        testResult = typeMap.get(TestType.CHAT_SERVER_EMPTY);
        strText = String.format("Latency (Avg.): %s \t\tValid: %s/%s\n", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        testResult = typeMap.get(TestType.CHAT_SERVER_SMALL);
        strText += String.format("10 Kb data (Avg.): %s \t\tValid: %s/%s\n", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        testResult = typeMap.get(TestType.CHAT_SERVER_MEDIUM);
        strText += String.format("100 Kb data (Avg.): %s \t\tValid: %s/%s", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        chatInfoView.setText(strText);

        TestResult testResultdownload = typeMap.get(TestType.DOWNLOAD_FILE_SMALL);
        TestResult testResultupload = typeMap.get(TestType.UPLOAD_FILE_SMALL);
        strText = String.format("100 Kb file download: %s \t\tValid: %s/%s\n", testResultdownload.getAverageLatency(), testResultdownload.getSuccessCount(), testResultdownload.getTrialCount());
        testResult = typeMap.get(TestType.CHAT_SERVER_SMALL);
        strText += String.format("100 Kb file upload: %s \t\tValid: %s/%s\n", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        testResult = typeMap.get(TestType.CHAT_SERVER_MEDIUM);
        // Speed is the size divided by the average latency in seconds: with 250 ms, 100 / (250 /
        // 1000) = 400 Kb/s.
        strText += String.format("100 Kb file speed: %s Kb/s /%s Kb/s\n", 100 * 1.0f / (testResult.getAverageLatency() / 1000.0f), 100 * 1.0f / (testResultupload.getAverageLatency() / 1000.0f));

        testResultdownload = typeMap.get(TestType.DOWNLOAD_FILE_MEDIUM);
        testResultupload = typeMap.get(TestType.UPLOAD_FILE_MEDIUM);
        strText += String.format("\n1 Mb file download: %s \t\tValid: %s/%s\n", testResultdownload.getAverageLatency(), testResultdownload.getSuccessCount(), testResultdownload.getTrialCount());
        testResult = typeMap.get(TestType.CHAT_SERVER_SMALL);
        strText += String.format("1 Mb file upload: %s \t\tValid: %s/%s\n", testResult.getAverageLatency(), testResult.getSuccessCount(), testResult.getTrialCount());
        testResult = typeMap.get(TestType.CHAT_SERVER_MEDIUM);
        // The first figure uses 1024 Kb for the 1 Mb size: with 512 ms, 1024 / 0.512 = 2000 Kb/s.
        strText += String.format("1 Mb file speed: %s Kb/s /%s Kb/s", 1024 * 1.0f / (testResult.getAverageLatency() / 1000.0f), 100 * 1.0f / (testResultupload.getAverageLatency() / 1000.0f));

        fileStorageInfoView.setText(strText);
    }


    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returning false leaves every key to the default handling.
        return false;
    }
}
