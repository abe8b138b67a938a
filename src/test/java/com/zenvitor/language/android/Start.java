package com.zenvitor.language.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on its host here, Robolectric: the server stand-in on 127.0.0.1, the
 * Application from the manifest (ProgramController), then the launcher activity (ActivitySplash)
 * and each activity it opens after it. For each screen it prints the texts of its visible views
 * and saves a screenshot under target/start/. The argument says how many screens to show
 * (default 2: the splash and the first screen after it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.screens", args.length > 0 ? args[0] : "2");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        int port = StandInServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences developer = app.getSharedPreferences("settings.developer", Context.MODE_PRIVATE);
        developer.edit().putInt("devEndpoint", 4).putString("devEndpointAddress", "http://127.0.0.1:" + port).commit();
        app.getSharedPreferences("App.config", Context.MODE_PRIVATE).edit().putBoolean("secureConnection", false).commit();

        // The launcher activity, as the manifest names it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String splash = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        launcher.setClassName(app, splash);
        Activity activity = Robolectric.buildActivity(
                Class.forName(splash).asSubclass(Activity.class), launcher).setup().get();
        int screens = Integer.getInteger("start.screens", 2);
        for (int i = 1; ; i++) {
            show(i, activity);
            if (i >= screens)
                break;
            Intent next = nextStarted(activity);
            if (next == null) {
                System.out.println("(no further screen was opened)");
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        StandInServer.stop();
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null)
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(int number, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + number + ": " + activity.getClass().getSimpleName()
                + " \"" + activity.getTitle() + "\"");
        printTexts(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/screen" + number + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                System.out.println("   " + text);
            else if (hint != null && hint.length() > 0)
                System.out.println("   [" + hint + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
