package com.zenvitor.language.android.jobs;

import android.app.Dialog;

import com.zenvitor.language.android.help_classes.MessageUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

/** Shared steps of the sign-in job tests: the stand-in's own answers, its printed codes, the dialogs shown. */
final class AuthSteps {

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static boolean capturing;

    private AuthSteps() {
    }

    /** From now on what is printed (the stand-in prints the SMS codes and passwords it "sends") is also kept. */
    static synchronized void keepPrinted() {
        if (capturing)
            return;
        capturing = true;
        final PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                synchronized (printed) {
                    printed.write(b, off, len);
                }
            }
        }, true));
    }

    /** The last value the stand-in printed after the given text (e.g. "SMS code for +447911123456: "). */
    static String lastPrinted(String before) {
        String out;
        synchronized (printed) {
            out = printed.toString();
        }
        Matcher m = Pattern.compile(Pattern.quote(before) + "(\\S+)").matcher(out);
        String last = null;
        while (m.find())
            last = m.group(1);
        return last;
    }

    /** An e-mail account as an earlier registration left it on the server (the app's salted password hash). */
    static void registerOnServer(int port, String email, String password) throws Exception {
        JSONObject answer = post(port, "/account/social/v4/registeruser", new JSONObject().put("method", 1).put("email", email)
                .put("firstName", "Ann").put("passwordHash", MessageUtils.sha1Salted(email, password)));
        assertEquals(answer.toString(), false, answer.has("err"));
    }

    /** Whether the stand-in holds an account of that e-mail or number. */
    static boolean serverHasAccount(int port, String id) throws Exception {
        return post(port, "/account/social/v4/hasaccount", new JSONObject().put("id", id)).optInt("exists") == 1;
    }

    static JSONObject post(int port, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The texts of the dialogs showing now. */
    static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                out.append(JobTest.texts(d.getWindow().getDecorView()));
        return out.toString();
    }
}
