/*
 * Runs an analytics tracker session from a screen where the user picks one of two preset accounts
 * and an intensity, then watches a timer and live logs. onCreate binds the views, restores the
 * last email and intensity from the local developer settings, and creates an EndpointTestRunner
 * with this activity as its reporter. The action button either configures and starts a session or
 * ends it. The tracker's progress comes back through the AnalyticsReporter callbacks: setInfo adds
 * list entries, setScreen appends log text, and flush and sendPending switch the UI between busy
 * and idle. The shared dialog field allows only one dialog at a time, and onPause always ends the
 * session.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics.AdapterAutoTests;
import com.zenvitor.language.android.analytics.AnalyticsInfo;
import com.zenvitor.language.android.analytics.AnalyticsReporter;
import com.zenvitor.language.android.analytics.AnalyticsTracker;
import com.zenvitor.language.android.analytics.EndpointTestRunner;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.DeveloperSettings;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.web.notify.SoftCallbackHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SoftCallbackHolder callback is registered only between onResume and onPause, so this
 * activity receives holder callbacks only while it is in the foreground.
 */
public class ActivityAutomatedTests extends ActivityAppCompatBase implements View.OnClickListener, AnalyticsReporter, SoftCallbackHolder.HolderCallback {

    private EditText logView;
    private TextView timeView;
    private TextView actionButton;
    private TextView emailView;
    private TextView intensityView;
    private View emailButton;
    private View intensityButton;
    private ListView logList;
    private AdapterAutoTests logAdapter;
    private AnalyticsTracker tracker;
    /**
     * Wall-clock milliseconds when flush() began. The timer always shows the current time minus
     * this value.
     */
    private long startTime = 0;
    private Dialog dialog;
    private Handler handler = new Handler();
    /**
     * Static and shared across instances. This class only ever sets it to false, in onPause.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Re-entrancy guard for the action button. It is set at the start of the action branch in
     * onClick and cleared at its end.
     */
    private boolean started;
    /**
     * Each run calls ensureInitialized, which reposts this same runnable, so one post becomes a
     * one-second loop.
     */
    private Runnable timerTask = new Runnable(){

        @Override
        public void run() {
            ensureInitialized();
        }

    };

    // Refreshes the elapsed time every second while the tracker is running
    private void ensureInitialized(){
        // The loop stops itself once there is no tracker or the tracker is disabled. It removes
        // any pending post and does not reschedule. For example, after a session ends the next
        // tick lands here and the timer freezes.
        if(tracker == null || !tracker.isEnabled())
        {
            handler.removeCallbacks(timerTask);
            return;
        }

        // Ninety seconds after flush, for example, this shows DateUtils2.formatDuration(90000,
        // true).
        timeView.setText(DateUtils2.formatDuration(System.currentTimeMillis() - startTime, true));
        timeView.invalidate();
        handler.postDelayed(timerTask, 1000);
    }

    /**
     * Keyed by the exact email text. onClick looks up emailView's text here, so the chooser
     * strings must match these keys.
     */
    private Map<String, Credentials> credentials = new HashMap<String, Credentials>();
    /**
     * Keyed by display label. The same three labels appear in the intensity chooser and are used
     * to look entries up there, so they must match exactly. The ids -1, 0 and 1 are what get
     * persisted in settings.
     */
    private Map<String, Intensity> intensities;

    public ActivityAutomatedTests(){
        credentials.put("androiduser@mail.example", new Credentials("androiduser@mail.example", "PASSWORD_PLACEHOLDER_1", "202", "252"));
        credentials.put("klandroiduser@mail.example", new Credentials("klandroiduser@mail.example", "PASSWORD_PLACEHOLDER_2", "200", "250"));

        intensities = new HashMap<>();
        intensities.put("Low (every 12 min)", new Intensity(-1, "Low (every 12 min)"));
        intensities.put("Medium (every 3 min)", new Intensity(0, "Medium (every 3 min)"));
        intensities.put("High (every 20 sec)", new Intensity(1, "High (every 20 sec)"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_automated_tests);
        // Views must be bound before setupViews wires listeners and fills them from settings.
        getDataSource();
        setupViews();
        // setListener returns the runner itself, so tracker holds the runner with this activity as
        // its reporter.
        tracker = new EndpointTestRunner().setListener(this);
    }

    private void getDataSource(){
        timeView = (TextView) findViewById(R.id.txtTime);
        logView = (EditText) findViewById(R.id.txtLog);
        logList = (ListView) findViewById(R.id.lvLogEntries);
        actionButton = (TextView) findViewById(R.id.btnAction);
        emailView = (TextView) findViewById(R.id.etxtEnterEmail);
        emailButton = findViewById(R.id.btnChooseEmail);
        intensityView = (TextView) findViewById(R.id.etxtEnterIntensity);
        intensityButton = findViewById(R.id.btnIntensity);

    }

    private void setupViews(){
        logView.setText("");

        actionButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        intensityButton.setOnClickListener(this);
        logList.setAdapter(logAdapter = new AdapterAutoTests(this));
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping an entry shows its user id and app id. The Copy button copies only the
                // app id.
                final AnalyticsInfo info = logAdapter.getEntry(i);
                dialog = DialogHelper.showAlert(
                        ActivityAutomatedTests.this, info.getUserId(), info.getAppId(), "Copy", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try{
                                    ProgramAccess.copyToClipboard(info.getAppId());
                                    Toast.makeText(ActivityAutomatedTests.this, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
                                }catch(Exception e){
                                    AppLogger.logThrowable(e);
                                }
                            }
                        }, null, null, "OK", null).getDialog();
                // Clearing the field on dismiss lets the email and intensity choosers open again,
                // because they return early while dialog is non-null.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
            }
        });

        // The menu items for these two views are defined in onCreateContextMenu and handled by id
        // in onContextItemSelected.
        registerForContextMenu(logView);
        registerForContextMenu(logList);

        DeveloperSettings settings = AppConfig.getInstance().getLocalSettings();
        emailView.setText(settings.getAtEmail());
        // If the stored id matches no Intensity, nothing is shown and the tag stays null, so
        // validateInputs blocks START until one is chosen.
        selectIntensityById(settings.getAtIntensity());
    }

    private void selectIntensityById(int atIntensity) {
        // Linear search over the three entries; the first one with a matching id wins.
        for(Intensity intensity : intensities.values()){
            if(intensity.getId() == atIntensity) {
                showIntensity(intensity);
                break;
            }
        }
    }

    private void showIntensity(Intensity intensity){
        intensityView.setText(intensity.getLabel());
        // The tag carries the Intensity object itself. onClick reads its id when starting, and
        // validateInputs treats a null tag as no selection.
        intensityView.setTag(intensity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoftCallbackHolder.setCallback(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        SoftCallbackHolder.setCallback(null);
        // endSession is called whenever a tracker exists, even if no session is running, and the
        // screen-on flag is dropped with it.
        running.set(false);
        if(tracker != null){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            tracker.endSession();
        }
    }

    @Override
    public void setInfo(final AnalyticsInfo info) {
        // Posting through the view's queue runs the update on the UI thread, whichever thread
        // calls this.
        logView.post(new Runnable() {
            @Override
            public void run() {
                logView.setText("");
                // The list position is checked before inserting at index 0. If the user was at the
                // top, the list jumps back to show the newest entry; if they had scrolled down,
                // their position is left alone. The text log is also cleared on each new entry.
                boolean atfirst = logList.getFirstVisiblePosition() == 0;
                logAdapter.addEntry(0, info);
                if(atfirst){
                    logList.setSelection(0);
                }
            }
        });
    }

    @Override
    public void setScreen(final String function) {
        logView.post(new Runnable() {
            @Override
            public void run() {
                // Each call adds one line to the text log.
                logView.getText().append(String.format("%s\n", function));
            }
        });
    }

    @Override
    public void flush() {
        // Unlike the other callbacks, this one touches views directly without posting, so it has
        // to run on the UI thread.
        emailButton.setEnabled(false);
        intensityButton.setEnabled(false);

        // Resetting startTime makes the timer read zero now; the first tick comes one second
        // later.
        startTime = System.currentTimeMillis();
        timeView.setText(DateUtils2.formatDuration(System.currentTimeMillis() - startTime, true));
        handler.postDelayed(timerTask, 1000);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        actionButton.setBackgroundResource(R.drawable.skin_btn_red);
        actionButton.setText(R.string.cancel);
    }

    @Override
    public void sendPending() {
        actionButton.post(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                actionButton.setBackgroundResource(R.drawable.skin_btn_green);
                actionButton.setText(R.string.start);
                // The final elapsed time is written once before the tick loop is removed, so the
                // display stops at the session's end.
                timeView.setText(DateUtils2.formatDuration(System.currentTimeMillis() - startTime, true));
                handler.removeCallbacks(timerTask);
                emailButton.setEnabled(true);
                intensityButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == emailButton.getId()){
            // Only one chooser or entry dialog at a time. The field is cleared when a selection is
            // made or a dialog is dismissed.
            if(dialog != null)
                return;

            final CharSequence[] emails = new CharSequence[] {"androiduser@mail.example", "klandroiduser@mail.example"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Choose emails:")
                    .setItems(emails, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The parameter named dialog shadows the field, hence the qualified
                            // access. The field is cleared here first, so the dismiss listener's
                            // identity check then finds nothing to clear.
                            ActivityAutomatedTests.this.dialog.dismiss();
                            ActivityAutomatedTests.this.dialog = null;
                            emailView.setText(emails[which]);
                        }
                    });
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Only clears the field if it still refers to this dialog, so a newer dialog
                    // stored there is not lost.
                    if (dialog == dialogInterface)
                        dialog = null;
                }
            });
            dialog.show();
        }else if(view.getId() == intensityButton.getId()) {
            if(dialog != null)
                return;

            final CharSequence[] items = new CharSequence[] {"Low (every 12 min)", "Medium (every 3 min)", "High (every 20 sec)"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Choose intensity:")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityAutomatedTests.this.dialog.dismiss();
                            ActivityAutomatedTests.this.dialog = null;
                            // The tapped label is used as the map key, so items and the
                            // intensities keys must stay identical.
                            showIntensity(intensities.get(items[which]));
                        }
                    });
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog == dialogInterface)
                        dialog = null;
                }
            });
            dialog.show();
        } else if(view.getId() == actionButton.getId()) {
            // Ignores taps when there is no tracker or while a tap is already being handled.
            if(tracker == null || started)
                return;
            started = true;

            // A disabled tracker means no session is running, so this branch starts one; otherwise
            // the else branch stops it.
            if(!tracker.isEnabled()){
                if(validateInputs()) {
                    String key = emailView.getText().toString();
                    // The lookup needs the field text to equal one of the map keys, as the chooser
                    // sets it.
                    Credentials credential = credentials.get(key);
                    DeveloperSettings settings = AppConfig.getInstance().getLocalSettings();
                    settings.setAtEmail(credential.getEmail());
                    int intensity = ((Intensity)intensityView.getTag()).getId();
                    settings.setAtIntensity(intensity);
                    // The tracker is configured with the account and intensity id before
                    // startSession is called; the choices are also saved so the next launch
                    // restores them.
                    tracker.logEvent(credential.getEmail(), credential.getPassword(), credential.getFirstId(), credential.getSecondId(), intensity);
                    // Logs from the previous run are cleared before the new session starts.
                    logView.setText("");
                    logAdapter.clear();

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    actionButton.setBackgroundResource(R.drawable.skin_btn_red);
                    actionButton.setText(R.string.cancel);
                    emailButton.setEnabled(false);
                    intensityButton.setEnabled(false);
                    tracker.startSession();
                }
            }else {
                // The idle UI is restored immediately. The timer loop then stops on its next tick,
                // once isEnabled reports false.
                tracker.endSession();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                actionButton.setBackgroundResource(R.drawable.skin_btn_green);
                actionButton.setText(R.string.start);
                emailButton.setEnabled(true);
                intensityButton.setEnabled(true);
            }
            started = false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Ids 0 and 1 belong to the text log and ids 2 and 3 to the list. onContextItemSelected
        // dispatches on these ids alone.
        if(v.getId() == logView.getId()){
            menu.add(0, 0, 0, "Copy Log");
            menu.add(0, 1, 1, "Clear Log");

        }else if(v.getId() == logList.getId()){
            menu.add(0, 2, 0, "Copy last 30 entries");
            menu.add(0, 3, 1, "Clear List");

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getItemId() == 0){
            try{
                ProgramAccess.copyToClipboard(logView.getText().toString());
                Toast.makeText(this, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
            }catch(Exception e){
                AppLogger.logThrowable(e);
            }
        }else if(item.getItemId() == 1){
            logView.setText("");
        }else if(item.getItemId() == 3){
            logAdapter.clear();
        }else if(item.getItemId() == 2){
            // Copies at most 30 app ids. Each id gets three newlines plus one separator newline,
            // except the 30th, which breaks before its separator. With 31 entries, for example,
            // the loop stops after index 29.
            StringBuilder builder = new StringBuilder();
            List<AnalyticsInfo> entries = logAdapter.getEntries();
            for(int i = 0; i < entries.size(); ++i){
                builder.append(String.format("%s\n\n\n", entries.get(i).getAppId()));
                if(i + 1 == 30)
                    break;
                builder.append("\n");
            }
            try {
                ProgramAccess.copyToClipboard(builder.toString());
                Toast.makeText(this, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }

    private boolean validateInputs() {
        // The trimmed text is written back so the later credentials lookup uses the value without
        // surrounding whitespace.
        emailView.setText(emailView.getText().toString().trim());
        if(TextUtils.isEmpty(emailView.getText().toString().trim())){
            Toast.makeText(ProgramAccess.getAppContext(), "Email is empty. Please choose email before START.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A null tag means no intensity was picked and the saved id matched none.
        if(intensityView.getTag() == null){
            Toast.makeText(ProgramAccess.getAppContext(), "Intensity is empty. Please choose intensity before START.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Immutable account data that is passed as-is to tracker.logEvent.
     */
    private class Credentials {
        private final String firstId;
        private final String secondId;
        private final String email;
        private final String password;

        public Credentials(String email, String password, String firstId, String secondId){
            this.firstId = firstId;
            this.secondId = secondId;
            this.email = email;
            this.password = password;
        }

        public String getFirstId() {
            return firstId;
        }

        public String getSecondId() {
            return secondId;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Pairs the id that is persisted and sent to the tracker with the label that is displayed and
     * used as a map key.
     */
    private class Intensity{
        private final int id;
        private final String label;

        public Intensity(int id, String label){
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

}
