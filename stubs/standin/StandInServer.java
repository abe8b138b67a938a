package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, none of which can be reached here. One JDK HTTP server on
 * 127.0.0.1 plays all of them:
 * - the central servers: ping, registration and sign-in (e-mail, phone, social), password reset,
 *   profile commit, e-mail / phone / nickname attach, users and short profiles, language pals;
 * - the device session service: StartSession, UpdateSession (commands and chat pieces),
 *   EndSession, Logout, Put/GetRelations (follows, favourites, blocks);
 * - the chat server (*.php?method=): startstream, updatestream, getmessages, createchatroom,
 *   getChatRooms, endstream, reportuser, geturls, uploadUserData, editUserDocs (a lesson invite
 *   the pal accepts starts the lesson's first day: each member gets its lesson entry); translate and
 *   speak2 answer with plain stand-in results ("[target] text", a silent MP3), as no
 *   translation or speech service can be had here;
 * - moments and exercises/questions (moments.php, lp.php): posts, comments, likes, follows,
 *   notices, reports;
 * - media uploads (/api/v1/Upload, uploadUserData) and their downloads;
 * - lookups (languages, countries, currencies, from the JDK's locale data) and the travel
 *   service's areas (countries) and travel profiles;
 * - the phone-verification REST service of com.prirovel.mobile.verification (flash call);
 * - the wallet's financial-account API (/finacc/...);
 * - the phrase server (/v1/phrasebook/...): a small phrasebook, its categories and phrases, and
 *   their names (/v1/headers/...).
 *
 * Nothing is canned: accounts, tokens, sessions, profiles, conversations and messages, posts,
 * follows, files and balances are kept in memory and every answer is computed from what earlier
 * requests sent; a message one user sends with updatestream is what the other user's next
 * updatestream (or getmessages) returns. SMS codes, calls, mails and new passwords the real
 * services would send are printed on System.out, where a tester reads them. A bank or card
 * payment (a wallet top-up) stays unpaid; only a test's call of setPaid pays it.
 *
 * Start with start(port) (0 = any free port; returns the port) and stop it with stop(), or run
 * main with a port. The URLs it hands out point back at the host and port it was called on.
 */
public final class StandInServer {

    private static HttpServer server;
    private static ExecutorService workers;
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- state ---------------------------------------------------------------------------------
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();          // token -> user id
    private static final Map<String, Conv> convs = new LinkedHashMap<>();       // icid -> conversation
    private static final Map<String, PhoneSession> phoneSessions = new HashMap<>();  // kind:phone -> session
    private static final Map<String, String> verifiedJwts = new HashMap<>();       // jwt -> verified phone ("" = not yet)
    private static final Map<String, String[]> verifyStarts = new HashMap<>();    // start_id -> {challenge token}
    private static final Map<String, String[]> verifyCalls = new HashMap<>();     // initiate_id -> {jwt, phone, code, method, request id}
    private static final Map<String, byte[]> files = new HashMap<>();             // lower-case path -> bytes
    private static final Map<String, String> fileTypes = new HashMap<>();
    private static final List<JSONObject> reports = new ArrayList<>();
    private static final Map<Long, Order> orders = new LinkedHashMap<>();
    private static final Set<String> paidProducts = new LinkedHashSet<>();      // product ids a test's setPaid paid
    private static long nextOrderId = 1;
    private static final MomentStore momentStore = new MomentStore();   // moments.php
    private static final MomentStore lpStore = new MomentStore();       // lp.php: exercises and questions
    private static int nextUserId = 100001;
    private static int nextFileId = 1;
    private static int nextConvId = 1;
    private static long nextCommandId = 1;
    /** The revision of the link variables the sessions announce ("lmarker"); the served file carries it as its marker. */
    private static final String LINKS_REVISION = "1";
    /** The revision of the server's content, sent at sign-in; it grows only when a run resets the content. */
    private static int contentRevision = 1;
    /** The maintenance notice every answer carries while a run has set it, else null. */
    private static JSONObject maintenance;

    static final class Account {
        String id;
        String email = "";
        String phone = "";
        String passwordHash = "";
        String firstName = "";
        String social = "";            // "<accountType>:<external id>" for social sign-in
        String authorization;
        final Set<String> sessions = new LinkedHashSet<>();   // open device session tokens
        final Map<String, Long> cursors = new HashMap<>();    // session token -> last command handed out
        final Map<String, Integer> notified = new HashMap<>(); // icid -> last message announced by a piece
        String regDate;
        int version = 1;
        final Map<String, JSONObject> sections = new LinkedHashMap<>();
        final List<JSONObject> commands = new ArrayList<>();   // session commands, "id" increasing
        final Map<String, JSONObject> relations = new LinkedHashMap<>();   // uuid -> relation entry
        String emailMarker;
        JSONObject travelProfile;
        String lastSeen;               // when its app last talked to the session service (a date stamp)
        final Map<String, BigDecimal> balances = new LinkedHashMap<>();   // currency -> amount; empty = no wallet
    }

    static final class Msg {
        int id;
        long at;                // when it was stored, ms since the epoch
        String uid;
        JSONObject json;
    }

    static final class Conv {
        String icid;
        int tp;
        String tp2 = "";
        String creator;
        String created;
        String data = "";
        final List<String> members = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
        final Map<String, Integer> delivered = new HashMap<>();   // chat stream (ct) -> last message id handed out
        final Map<String, Integer> lastRead = new HashMap<>();    // user -> last read id reported
    }

    static final class PhoneSession {
        String phone;
        String code;
        boolean verified;
        int countryCode;
        String code2 = "";
        String firstName = "";
    }

    static final class Order {
        long id;
        String from;
        String to;
        int payType;
        BigDecimal amount;
        String currency;
        String desc = "";
        String details = "";
        String status;          // "unpaid" (bank or card payment waiting), "waiting" (a red packet or transfer not taken yet), "paid", "cancelled"
        String date;
        String nextUrl = "";
    }

    /**
     * For tests: marks a bank or card payment (a top-up order) paid, which credits the wallet.
     * Returns false when there is no such unpaid order.
     */
    public static boolean setPaid(long orderId) {
        synchronized (LOCK) {
            Order o = orders.get(orderId);
            if (o == null || !"unpaid".equals(o.status))
                return false;
            Account a = accounts.get(o.to);
            if (a == null)
                return false;
            a.balances.merge(o.currency, o.amount, BigDecimal::add);
            o.status = "paid";
            System.out.println("[stand-in] order " + orderId + " paid: " + o.amount + " " + o.currency + " to " + a.id);
            return true;
        }
    }

    /**
     * For tests: marks a paid product of the catalogue (an audio pack) paid. Returns false when the
     * catalogue has no such paid product.
     */
    public static boolean setPaid(String productId) {
        synchronized (LOCK) {
            for (String[] p : CATALOGUE)
                if (p[0].equals(productId) && p[6].equals("paid")) {
                    paidProducts.add(productId);
                    System.out.println("[stand-in] product " + productId + " paid");
                    return true;
                }
            return false;
        }
    }

    /**
     * For tests: the newest order of a user (as payer or payee), or -1.
     */
    public static long lastOrderOf(String userId) {
        synchronized (LOCK) {
            long last = -1;
            for (Order o : orders.values())
                if (userId.equals(o.from) || userId.equals(o.to))
                    last = o.id;
            return last;
        }
    }

    /**
     * For tests: the reasons of the reports made about a user, oldest first.
     */
    public static List<String> reportsAbout(String userId) {
        synchronized (LOCK) {
            List<String> out = new ArrayList<>();
            for (JSONObject r : reports)
                if (userId.equals(r.optString("user")))
                    out.add(r.optString("reason"));
            return out;
        }
    }

    static final class Post {
        long id;
        String uid;
        JSONObject json;
        final Map<String, Integer> likes = new LinkedHashMap<>();   // user -> like type
        final List<Post> comments = new ArrayList<>();
        long parent;            // for a comment: the post's id
    }

    static final class MomentStore {
        final Map<Long, Post> posts = new LinkedHashMap<>();
        final Map<String, Set<String>> following = new HashMap<>();   // user -> users followed
        final Map<String, List<JSONObject>> notices = new HashMap<>(); // user -> notices, oldest first
        final Map<String, String> noticesSeen = new HashMap<>();       // user -> date of the last read
        long nextId = 1;
        long nextNotice = 1;

        void clear() {
            posts.clear();
            following.clear();
            notices.clear();
            noticesSeen.clear();
            nextId = 1;
            nextNotice = 1;
        }
    }

    private StandInServer() {
    }

    /**
     * For runs: resets the server's content (its revision grows, so a device signing in next wipes its local
     * content once).
     */
    public static void resetContent() {
        synchronized (LOCK) {
            contentRevision++;
            System.out.println("[stand-in] content reset, revision " + contentRevision);
        }
    }

    /**
     * For runs: puts the server in maintenance with a message (every answer is 503 with the notice), or, with
     * null, takes it out.
     */
    public static void setMaintenance(String message) {
        synchronized (LOCK) {
            try {
                maintenance = message == null ? null : new JSONObject().put("code", 1).put("required", true)
                        .put("message", new JSONObject().put("en", message));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("[stand-in] maintenance " + (message == null ? "off" : "on: " + message));
        }
    }

    // ---- life cycle ----------------------------------------------------------------------------

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port. Returns the bound port.
     */
    public static int start(int port) throws IOException {
        synchronized (LOCK) {
            if (server != null)
                return server.getAddress().getPort();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", StandInServer::handle);
            workers = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(workers);
            s.start();
            server = s;
            System.out.println("[stand-in] serving on http://127.0.0.1:" + s.getAddress().getPort());
            return s.getAddress().getPort();
        }
    }

    /**
     * Stops serving and keeps what it holds, as a server that goes away and comes back (start again on
     * the same port).
     */
    public static void halt() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
                workers.shutdown();
                workers = null;
            }
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            halt();
            accounts.clear();
            tokens.clear();
            convs.clear();
            phoneSessions.clear();
            verifiedJwts.clear();
            verifyStarts.clear();
            files.clear();
            fileTypes.clear();
            reports.clear();
            orders.clear();
            paidProducts.clear();
            momentStore.clear();
            lpStore.clear();
            nextOrderId = 1;
            nextFileId = 1;
            verifyCalls.clear();
            nextUserId = 100001;
            nextConvId = 1;
            nextCommandId = 1;
            contentRevision = 1;
            maintenance = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    static final class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        JSONObject body = new JSONObject();
        byte[] raw;
        String base;
        byte[] rawOut;
        String rawType;
        int status = 200;
        HttpExchange ex;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            String v = body.optString(name, null);
            if (v == null)
                v = form.get(name);
            if (v == null)
                v = query.get(name);
            return v;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        // A request path starting "//" (a base URL joined to an absolute path) parses as an authority.
        if (ex.getRequestURI().getScheme() == null && ex.getRequestURI().getRawAuthority() != null)
            r.path = "//" + ex.getRequestURI().getAuthority() + r.path;
        try {
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
        } catch (IllegalArgumentException ignored) {
        }
        r.raw = readAll(ex.getRequestBody());
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String text = new String(r.raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                r.body = new JSONObject(text);
            } catch (JSONException ignored) {
            }
        } else if (!text.isEmpty() && !String.valueOf(r.header("Content-Type")).startsWith("multipart/")) {
            try {
                parseForm(text, r.form);
            } catch (IllegalArgumentException ignored) {
            }
        }
        int status = 200;
        JSONObject answer;
        try {
            synchronized (LOCK) {
                if (maintenance != null) {
                    r.status = 503;
                    answer = new JSONObject().put("err", 1).put("maintenance", maintenance);
                } else
                    answer = route(r);
            }
            status = r.status;
            if (answer == null) {
                status = 404;
                answer = error(404, "not served: " + r.path);
                System.out.println("[stand-in] 404 " + r.method + " " + ex.getRequestURI());
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = new JSONObject();
        }
        byte[] out = r.rawOut != null ? r.rawOut : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.rawOut != null ? r.rawType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static JSONObject route(Req r) throws JSONException {
        String p = r.path.toLowerCase(Locale.US);
        String m = r.query.get("method");
        if (m != null)
            return scriptMethod(r, p.substring(p.lastIndexOf('/') + 1), m.toLowerCase(Locale.US));
        if (r.method.equals("GET") && files.containsKey(p))
            return download(r, p);
        if (r.method.equals("GET") && (p.equals("/staticcontent/default_user.jpg") || sizedOriginal(p) != null))
            return avatarImage(r, p);
        if (p.startsWith("/links/"))
            return linkPage(r, p);
        if (p.equals("/varinfo/link_variables.json"))
            return linkVariables(r);
        if (p.equals("/") || p.isEmpty())
            return new JSONObject().put("err", 0).put("time", stamp(new Date()))   // reachability check; its notice
                    .put("maintenance", new JSONObject().put("code", 0));           // says no maintenance is on
        if (p.startsWith("/v1/mobile/verification"))
            return voiceVerification(r, p.substring("/v1/mobile/verification".length()));
        if (p.endsWith("/account/social/v4/ping"))
            return ping(r);
        if (p.contains("/account/")) {
            String op = p.substring(p.lastIndexOf('/') + 1);
            switch (op) {
                case "registeruser":
                case "signin":
                case "signinexternal":
                    return auth(r);
                case "commit":
                    return commit(r);
                case "hasaccount":
                    return hasAccount(r);
                case "registerphone":
                    return phoneFlow(r, "register");
                case "passwordbyemail":
                case "passwordbyphone":
                    return phoneInfo(r) != null && !phoneInfo(r).optString("phone", "").isEmpty()
                            ? phoneFlow(r, "reset") : passwordReset(r);
                case "attachphone":
                    return phoneFlow(r, "attach");
                case "jwtget":
                    return jwtGet(r);
                case "changepassowrd":
                    return changePassword(r);
                case "deleteaccount":
                    return deleteAccount(r);
                case "attachemail":
                    return attachEmail(r);
                case "attachnickname":
                    return attachNickname(r);
                case "verifyemail":
                    return verifyEmail(r);
                case "endpointget":
                    return authAnswer(r, caller(r));
                case "report":
                    return report(r, r.param("userId"), r.param("reason"));
                default:
                    return null;
            }
        }
        if (p.contains("/userprofile/")) {
            String op = p.substring(p.lastIndexOf('/') + 1);
            switch (op) {
                case "usersget":
                    return usersGet(r);
                case "usersproxyget":
                    return usersProxyGet(r);
                case "findpal":
                case "findpalgame":
                case "channel":
                case "securechannel":
                    return findPal(r);
                default:
                    return null;
            }
        }
        if (p.startsWith("/api/device/v1/")) {
            String op = p.substring("/api/device/v1/".length());
            switch (op) {
                case "startsession":
                    return startSession(r);
                case "updatesession":
                    return updateSession(r);
                case "endsession":
                case "logout":
                    return endSession(r, op.equals("logout"));
                case "putrelations":
                    return putRelations(r);
                case "getrelations":
                    return getRelations(r);
                default:
                    return null;
            }
        }
        if (p.startsWith("/api/testing/v1/"))
            return echo(r);
        if (r.param("action") != null && p.endsWith("/interface"))
            return travel(r);
        if (p.endsWith("/v1/loclanguages"))
            return lookupArray(r, languages(r));
        if (p.endsWith("/v1/interests"))
            return lookupArray(r, interests());
        if (p.endsWith("/v1/country"))
            return lookupArray(r, countries(r));
        if (p.endsWith("/social/v4/currencies"))
            return currencies(r);
        if (p.startsWith("/finacc/pay/"))
            return bankPage(r, p.substring("/finacc/pay/".length()));
        if (p.startsWith("/finacc/"))
            return wallet(r, p.substring("/finacc/".length()));
        if (p.equals("/api/product"))
            return products(r);
        if (r.method.equals("GET") && p.startsWith("/products/") && p.endsWith(".zip"))
            return productPack(r, p.substring("/products/".length(), p.length() - 4));
        if (p.startsWith("/v1/phrasebook/"))
            return phrasebook(r, p.substring("/v1/phrasebook/".length()).split("/"));
        if (r.method.equals("GET") && p.matches(".*/v1/files/[^/]+/pron/[^/]+\\.mp3"))
            return pronunciation(r, p);
        if (p.startsWith("/v1/headers/"))
            return phraseHeaders(p.substring("/v1/headers/".length()).split("/"));
        if (p.equals("/api/v1/upload") || String.valueOf(r.header("Content-Type")).startsWith("multipart/"))
            return upload(r);
        if (p.equals("/api/v1/commit"))
            return commitUpload(r);
        return null;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String stamp(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha1Salted(String login, String password) {
        try {
            String seed = login.toLowerCase(Locale.ROOT) + password;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] h = md.digest(seed.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder sb = new StringBuilder();
            for (byte x : h)
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("err", errObject(code, message));
    }

    /**
     * An "err" object: code and message (ApiError reads the message as "msg").
     */
    private static JSONObject errObject(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("msg", message).put("message", message);
    }

    private static Account byEmail(String email) {
        if (email == null || email.isEmpty())
            return null;
        for (Account a : accounts.values())
            if (a.email.equalsIgnoreCase(email))
                return a;
        return null;
    }

    private static Account byPhone(String phone) {
        if (phone == null || phone.isEmpty())
            return null;
        String digits = phone.replaceAll("[^0-9]", "");
        for (Account a : accounts.values())
            if (!a.phone.isEmpty() && a.phone.replaceAll("[^0-9]", "").equals(digits))
                return a;
        return null;
    }

    /**
     * The calling user: by a token in the headers (Authorization, SessionToken) or in the body
     * (at, t, ct, token), else by the UserId header together with a known token.
     */
    private static Account caller(Req r) {
        String[] candidates = {r.header("Authorization"), r.header("SessionToken"), r.param("at"), r.param("t"),
                r.param("ct"), r.param("token"), r.param("authorization")};
        for (String c : candidates) {
            if (c == null || c.isEmpty())
                continue;
            String uid = tokens.get(c);
            if (uid != null && accounts.containsKey(uid))
                return accounts.get(uid);
        }
        return null;
    }

    private static Account newAccount() {
        Account a = new Account();
        a.id = String.valueOf(nextUserId++);
        a.authorization = newToken();
        a.regDate = stamp(new Date());
        tokens.put(a.authorization, a.id);
        accounts.put(a.id, a);
        return a;
    }

    private static JSONObject section(Account a, String name) {
        JSONObject s = a.sections.get(name);
        if (s == null) {
            s = new JSONObject();
            a.sections.put(name, s);
        }
        return s;
    }

    /**
     * The profile as UserProfile reads it: one JSON object whose sections are JSON strings.
     * Another user gets only the public sections and the dynamic (online) one.
     */
    private static JSONObject profileJson(Account a, boolean own) throws JSONException {
        JSONObject pub = section(a, "publicBase");
        pub.put("userID", a.id);
        if (!pub.has("regDate"))
            pub.put("regDate", a.regDate);
        if (!pub.has("firstName"))
            pub.put("firstName", a.firstName);
        JSONObject priv = section(a, "privateBase");
        if (!a.email.isEmpty())
            priv.put("email", a.email);
        // The verification flags the trust score is counted from: 1 a confirmed e-mail, 2 a verified phone; 32 an
        // account in the wallet (a transfer needs it on both sides).
        pub.put("verifyFlags", (priv.optInt("emailState") == 1 ? 1 : 0) | (priv.optInt("phoneState") == 1 ? 2 : 0)
                | (a.balances.isEmpty() ? 0 : 32));
        JSONObject versions = section(a, "versions");
        versions.put("verPublicSocial", a.version).put("verPrivateSocial", a.version);
        // The presence (OnlineStatus): active while a session is open, and when it was last seen.
        JSONObject dyn = new JSONObject().put("online", a.sessions.isEmpty() ? 0 : 1).put("activityStatus", a.sessions.isEmpty() ? 0 : 1)
                .put("lastSeen", a.lastSeen != null ? a.lastSeen : a.regDate);
        JSONObject p = new JSONObject();
        for (Map.Entry<String, JSONObject> e : a.sections.entrySet()) {
            String k = e.getKey();
            if (!own && k.startsWith("private"))
                continue;
            p.put(k, e.getValue().toString());
        }
        p.put("dynamic", dyn.toString());
        p.put("version", a.version);
        return p;
    }

    private static JSONObject endpointData(Req r) throws JSONException {
        String b = r.base;
        return new JSONObject()
                .put("session", b).put("mirror", b).put("mirrorCdn", b)
                .put("storage", b).put("storageCdn", b).put("storageDirect", b)
                .put("files", b).put("ping", b).put("travel", b).put("chat", b)
                .put("storageEndpointNumber", 4).put("revision", 1);
    }

    private static JSONObject authAnswer(Req r, Account a) throws JSONException {
        if (a == null)
            return error(2, "not signed in");
        // The apps a user signed in with (publicBase "apps", 1 by default): the language app (its
        // /account/langp/ calls) adds 1024, which others see as the user being on the app.
        // That app has the wallet (features 65536: a transfer can be sent to its user).
        if (r.path.contains("/account/langp/"))
            section(a, "publicBase").put("apps", section(a, "publicBase").optInt("apps", 1) | 1024)
                    .put("features", section(a, "publicBase").optInt("features", 0) | 65536);
        return new JSONObject()
                .put("authorization", a.authorization)
                .put("revision", contentRevision)
                .put("adminMode", 0)
                .put("userProfile", profileJson(a, true))
                .put("endpointData", endpointData(r));
    }

    private static void queueCommand(Account to, int dtp, String memA, int ver) throws JSONException {
        to.commands.add(new JSONObject().put("id", nextCommandId++).put("dtp", dtp).put("cmd", 1)
                .put("memA", memA).put("memB", "").put("ver", ver).put("channel", 0));
    }

    /**
     * After a profile change: the owner is told its account changed (dtp 6), everyone who shares a
     * conversation with it that the profile changed (dtp 5).
     */
    private static void profileChanged(Account a) throws JSONException {
        a.version++;
        queueCommand(a, 6, a.id, a.version);
        Set<String> peers = new LinkedHashSet<>();
        for (Conv c : convs.values())
            if (c.members.contains(a.id))
                peers.addAll(c.members);
        peers.remove(a.id);
        for (String peer : peers) {
            Account pa = accounts.get(peer);
            if (pa != null)
                queueCommand(pa, 5, a.id, a.version);
        }
    }

    // ---- central: ping, accounts ---------------------------------------------------------------

    private static JSONObject ping(Req r) throws JSONException {
        // "flags" is the id of the center that answered (ApiRequestDispatcher stores it as the
        // center to use): 4, the center the developer setting points at this machine; the endpoint
        // carries the same id (EndpointConfig.storageEndpointNumber).
        // All sign-in platforms of LoginPlatformFlags (Facebook 1, Google 2, WeChat 4) go through
        // their stand-ins, so all are offered.
        JSONObject ep = new JSONObject().put("id", 4).put("name", "Local").put("compatibilities", 7)
                .put("mirrorServer", r.base).put("mirrorCdn", r.base).put("storage", r.base).put("storageCdn", r.base);
        return new JSONObject().put("compatibilities", 7).put("flags", 4).put("linksMarker", "")
                .put("endpoints", new JSONArray().put(ep));
    }

    /**
     * Sign-in and registration (LoginRequest, LoginRequest2 and the social sign-ins):
     * method 1 registers an e-mail account, an accountType other than 0 signs in (or up) with the
     * external account, anything else signs in with e-mail or phone and password hash.
     */
    private static JSONObject auth(Req r) throws JSONException {
        JSONObject b = r.body;
        int accountType = b.optInt("accountType", 0);
        int method = b.optInt("method", 2);
        String email = b.optString("email", "").trim();
        String hash = b.optString("passwordHash", "");
        if (accountType != 0) {
            String ext = b.optString("userId", "");
            if (ext.isEmpty())
                ext = b.optString("accessToken", "");
            if (ext.isEmpty())
                return error(1, "The sign-in gave no account.");
            String key = accountType + ":" + ext;
            Account a = null;
            for (Account x : accounts.values())
                if (key.equals(x.social))
                    a = x;
            if (a == null) {
                a = newAccount();
                a.social = key;
                a.firstName = b.optString("firstName", "");
                if (!email.isEmpty() && byEmail(email) == null)
                    a.email = email;
                section(a, "privateBase").put("appLangCur", b.optString("appLangCur", "en"));
                System.out.println("[stand-in] new account " + a.id + " by sign-in platform " + accountType);
            }
            return authAnswer(r, a);
        }
        if (method == 1) {
            if (email.isEmpty() || !email.contains("@"))
                return error(6, "");
            if (byEmail(email) != null)
                return error(7, "");
            if (hash.isEmpty())
                return error(1, "A password is needed.");
            Account a = newAccount();
            a.email = email;
            a.passwordHash = hash;
            a.firstName = b.optString("firstName", "");
            section(a, "publicBase").put("firstName", a.firstName);
            section(a, "privateBase").put("email", email).put("appLangCur", b.optString("appLangCur", "en"));
            System.out.println("[stand-in] registered " + email + " as user " + a.id);
            return authAnswer(r, a);
        }
        // LoginRequest with the authorization of an earlier sign-in and its user id.
        String authorization = b.optString("authorization", "");
        if (!authorization.isEmpty()) {
            Account a = accounts.get(b.optString("userId", ""));
            if (a == null || !authorization.equals(a.authorization))
                return error(2, "");
            return authAnswer(r, a);
        }
        JSONObject phoneInfo = b.optJSONObject("phoneInfo");
        if (phoneInfo != null && hash.isEmpty())
            hash = phoneInfo.optString("passwordHash", "");
        Account a = !email.isEmpty() ? byEmail(email) : phoneInfo != null ? byPhone(phoneInfo.optString("phone", "")) : null;
        if (a == null || hash.isEmpty() || !hash.equalsIgnoreCase(a.passwordHash))
            return error(2, "");
        return authAnswer(r, a);
    }

    private static JSONObject hasAccount(Req r) throws JSONException {
        String id = r.param("email");
        if (id == null)
            id = r.param("id");
        Account a = byEmail(id);
        if (a == null)
            a = byPhone(id);
        return new JSONObject().put("exists", a != null ? 1 : 0).put("id", a != null ? a.id : "")
                .put("email", a != null ? a.email : "");
    }

    /**
     * CredentialsRequest: method 1 is an e-mail, 4 a phone number. A new password is made and
     * printed, as the real service mails or texts it.
     */
    private static JSONObject passwordReset(Req r) throws JSONException {
        String id = r.param("id");
        int method = r.body.optInt("method", 1);
        Account a = method == 4 ? byPhone(id) : byEmail(id);
        if (a == null)
            a = byEmail(id) != null ? byEmail(id) : byPhone(id);
        if (a == null)
            return error(6, "");
        String password = String.format("%08d", RANDOM.nextInt(100000000));
        // The app salts the hash with the login as the user types it (e-mail, or the full number).
        String login = id.trim();
        a.passwordHash = sha1Salted(login, password);
        System.out.println("[stand-in] new password for " + login + ": " + password);
        return new JSONObject().put("email", a.email).put("id", a.id).put("marker", "")
                .put("userIdentifierType", method);
    }

    private static JSONObject changePassword(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return error(2, "");
        String old = r.param("oldHash");
        if (old == null)
            old = r.param("curPasswordHash");
        // Code 1 is what the settings screen reads as "the old password does not match".
        if (old != null && !old.isEmpty() && !old.equalsIgnoreCase(a.passwordHash))
            return error(1, "");
        String hash = r.param("passwordHash");
        if (hash == null || hash.isEmpty())
            hash = r.param("newHash");
        if (hash == null || hash.isEmpty())
            return error(1, "A password is needed.");
        a.passwordHash = hash;
        section(a, "privateBase").put("passChanged", 1);
        profileChanged(a);
        return authAnswer(r, a).put("userID", a.id);
    }

    private static JSONObject deleteAccount(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return error(2, "");
        accounts.remove(a.id);
        tokens.values().removeIf(a.id::equals);
        return new JSONObject();
    }

    private static JSONObject attachEmail(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return error(2, "");
        // The codes AttachEmailTask tells apart: 31 the e-mail is taken, 33 the password is wrong.
        String email = r.param("email");
        if (email == null || !email.contains("@"))
            return error(14, "");
        Account other = byEmail(email);
        if (other != null && other != a)
            return error(31, "");
        String cur = r.param("curPasswordHash");
        if (cur != null && !cur.isEmpty() && !a.passwordHash.isEmpty() && !cur.equalsIgnoreCase(a.passwordHash))
            return error(33, "");
        a.email = email;
        section(a, "privateBase").put("email", email).put("emailState", 0);
        String hash = r.param("passwordHash");
        if (hash != null && !hash.isEmpty())
            a.passwordHash = hash;
        sendEmailMarker(a);
        profileChanged(a);
        return authAnswer(r, a).put("userID", a.id);
    }

    private static JSONObject attachNickname(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return error(2, "");
        String nick = r.param("nickname");
        if (nick == null)
            return error(1, "");
        for (Account x : accounts.values())
            if (x != a && nick.equalsIgnoreCase(section(x, "publicBase").optString("nickname")))
                return error(8, "This name is taken.").put("suggestion", freeNickname(nick));
        section(a, "publicBase").put("nickname", nick);
        profileChanged(a);
        return authAnswer(r, a).put("userID", a.id);
    }

    private static String freeNickname(String nick) {
        for (int n = 1; ; n++) {
            String candidate = nick + n;
            boolean taken = false;
            for (Account x : accounts.values())
                if (candidate.equalsIgnoreCase(section(x, "publicBase").optString("nickname")))
                    taken = true;
            if (!taken)
                return candidate;
        }
    }

    /**
     * AccountRequest: the changed profile sections, each a JSON object or a JSON string, are
     * merged into the stored ones.
     */
    private static JSONObject commit(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return error(2, "");
        boolean changed = false;
        JSONObject sent = r.body;
        for (String wrapper : new String[]{"userProfile", "profile"})
            if (r.body.optJSONObject(wrapper) != null)
                sent = r.body.getJSONObject(wrapper);
        Iterator<String> keys = sent.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (!k.startsWith("public") && !k.startsWith("private"))
                continue;
            Object v = sent.get(k);
            JSONObject sec = v instanceof JSONObject ? (JSONObject) v
                    : v instanceof String && ((String) v).trim().startsWith("{") ? new JSONObject((String) v) : null;
            if (sec == null)
                continue;
            JSONObject stored = section(a, k);
            Iterator<String> fields = sec.keys();
            while (fields.hasNext()) {
                String f = fields.next();
                if (f.equals("userID"))
                    continue;
                stored.put(f, sec.get(f));
            }
            changed = true;
        }
        JSONObject pub = section(a, "publicBase");
        if (pub.has("firstName"))
            a.firstName = pub.optString("firstName");
        // Invisible mode, committed as invisibleMode 1 or 0, is the profile type's bit 256.
        if (pub.has("invisibleMode"))
            pub.put("profileType", pub.optInt("invisibleMode") == 1 ? pub.optInt("profileType", 4) | 256 : pub.optInt("profileType", 4) & ~256);
        // The registration state: 1 (complete) once the profile holds what completing it asks for
        // (gender, photo, nationality, a native and a learned language); until then what the app sent.
        if (changed && pub.optInt("gender") != 0 && !pub.optString("avatarUrl", "").isEmpty()
                && !pub.optString("nationality", "").isEmpty() && !locales(pub.opt("langsNative")).isEmpty()
                && !locales(pub.opt("langsLearn")).isEmpty())
            section(a, "privateBase").put("regState", 1);
        if (changed)
            profileChanged(a);
        return authAnswer(r, a);
    }

    /**
     * ChunkRequest: the public profiles of the listed users; the caller's own with its private sections.
     */
    private static JSONObject usersGet(Req r) throws JSONException {
        JSONArray ids = r.body.optJSONArray("users");
        JSONArray out = new JSONArray();
        Account asking = caller(r);
        if (ids != null)
            for (int i = 0; i < ids.length(); i++) {
                Account a = accounts.get(ids.optString(i));
                if (a != null)
                    out.put(profileJson(a, a == asking));   // the own profile with its private sections
            }
        return new JSONObject().put("users", out);
    }

    private static Set<String> locales(Object list) {
        Set<String> out = new LinkedHashSet<>();
        JSONArray arr = null;
        if (list instanceof JSONArray)
            arr = (JSONArray) list;
        else if (list instanceof String && ((String) list).trim().startsWith("["))
            try {
                arr = new JSONArray((String) list);
            } catch (JSONException ignored) {
            }
        if (arr != null)
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                String code = o != null ? o.optString("locale", "") : arr.optString(i, "");
                if (!code.isEmpty())
                    out.add(code.toLowerCase(Locale.ROOT));
            }
        return out;
    }

    private static boolean anyOf(JSONArray wanted, Set<String> have) {
        if (wanted == null || wanted.length() == 0)
            return true;
        for (int i = 0; i < wanted.length(); i++)
            if (have.contains(wanted.optString(i).toLowerCase(Locale.ROOT)))
                return true;
        return false;
    }

    /**
     * Language pals (ChannelRequest, findpal): the other users that pass the search filter
     * (UserSearchFilter: text, gender, fluentLanguage, learningLanguage, nationality,
     * currentLocation), newest first, a page of "take" after "skip".
     */
    private static JSONObject findPal(Req r) throws JSONException {
        Account me = caller(r);
        JSONObject f = r.body;
        String text = f.optString("text", "").toLowerCase(Locale.ROOT);
        int gender = f.optInt("gender", -1);
        int ageFrom = f.optInt("ageFrom", -1);
        int ageTo = f.optInt("ageTo", -1);
        int skip = Math.max(0, f.optInt("skip", 0));
        int take = f.optInt("take", 20) <= 0 ? 20 : f.optInt("take", 20);
        List<Account> found = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (me != null && a.id.equals(me.id))
                continue;
            JSONObject pub = section(a, "publicBase");
            String name = (pub.optString("firstName", a.firstName) + " " + pub.optString("lastName", "") + " "
                    + pub.optString("nickname", "")).toLowerCase(Locale.ROOT);
            if (!text.isEmpty() && !name.contains(text))
                continue;
            if (gender > 0 && pub.optInt("gender", 0) != gender)
                continue;
            // An age range (-1: no bound) lets through only those whose birthday says their age is in it.
            if ((ageFrom > 0 || ageTo > 0) && !ageIn(pub.optString("birthday", ""), ageFrom, ageTo))
                continue;
            if (!anyOf(f.optJSONArray("fluentLanguage"), locales(pub.opt("langsNative"))))
                continue;
            if (!anyOf(f.optJSONArray("learningLanguage"), locales(pub.opt("langsLearn"))))
                continue;
            Set<String> nat = new LinkedHashSet<>();
            nat.add(pub.optString("nationality", "").toLowerCase(Locale.ROOT));
            if (!anyOf(f.optJSONArray("nationality"), nat))
                continue;
            Set<String> loc = new LinkedHashSet<>();
            loc.add(pub.optString("location", "").toLowerCase(Locale.ROOT));
            if (!anyOf(f.optJSONArray("currentLocation"), loc))
                continue;
            found.add(0, a);
        }
        JSONArray out = new JSONArray();
        for (int i = skip; i < found.size() && i < skip + take; i++)
            out.put(profileJson(found.get(i), false));
        boolean more = skip + take < found.size();
        return new JSONObject().put("users", out).put("error", "")
                .put("meta", new JSONObject().put("status", 0).put("cursor", more ? String.valueOf(skip + take) : "")
                        .put("hm", more ? 1 : 0).put("more", more).put("total", found.size()));
    }


    /** Whether the age a birthday ("yyyy-MM-dd...") gives today lies in from..to (either -1: no bound). */
    private static boolean ageIn(String birthday, int from, int to) {
        if (birthday.length() < 10)
            return false;
        java.time.LocalDate born;
        try {
            born = java.time.LocalDate.parse(birthday.substring(0, 10));
        } catch (java.time.format.DateTimeParseException e) {
            return false;
        }
        int age = java.time.Period.between(born, java.time.LocalDate.now(java.time.ZoneOffset.UTC)).getYears();
        return (from <= 0 || age >= from) && (to <= 0 || age <= to);
    }

    // ---- phone verification --------------------------------------------------------------------

    /**
     * The phone fields (PhoneRequest): under "phoneInfo" in a sign-in, at the top of the body in
     * the phone registration, reset and attach requests.
     */
    private static JSONObject phoneInfo(Req r) {
        JSONObject p = r.body.optJSONObject("phoneInfo");
        return p != null ? p : r.body.has("phone") ? r.body : null;
    }

    private static JSONObject phoneResult(int code, String detail) throws JSONException {
        JSONObject j = new JSONObject().put("err", errObject(code, "").put("mins", 1));
        if (detail != null)
            j.put("lastD", detail);
        return j;
    }

    /**
     * Phone registration, password reset by phone and attaching a phone to the signed-in account
     * (RegistrationFlow, PhoneAttachController). The first request makes a code and "sends" it:
     * it is printed here (code 3 = SMS sent, lastD = when another may be asked for). A request
     * with that code (verifyCode), or with a token the voice verification has confirmed for the
     * number (verifyToken), is verified: registration makes the account and signs it in, a reset
     * answers code 0 and then takes the new password hash, an attach stores the phone.
     */
    private static JSONObject phoneFlow(Req r, String kind) throws JSONException {
        boolean attach = kind.equals("attach");
        Account me = attach ? caller(r) : null;
        if (attach && me == null)
            return error(2, "");
        JSONObject p = phoneInfo(r);
        String phone = p == null ? "" : p.optString("phone", "").replaceAll("[^0-9]", "");
        if (phone.length() < 5)
            return wrapPhone(r, attach, phoneResult(30, null));
        Account owner = byPhone(phone);
        if (kind.equals("register") && owner != null)
            return error(11, "");
        if (attach && owner != null && owner != me)
            return wrapPhone(r, true, phoneResult(11, null));
        if (kind.equals("reset") && owner == null)
            return wrapPhone(r, false, phoneResult(30, null));
        String key = kind + ":" + phone;
        PhoneSession s = phoneSessions.get(key);
        String code = p.optString("verifyCode", "");
        String vtoken = p.optString("verifyToken", "");
        if (s != null && p.has("countryCode"))
            s.countryCode = p.optInt("countryCode");
        if (s != null && !p.optString("code2", "").isEmpty())
            s.code2 = p.optString("code2");
        if (s != null && !p.optString("firstName", "").isEmpty())
            s.firstName = p.optString("firstName");
        if (s != null && !s.verified && !code.isEmpty()) {
            if (!code.equals(s.code))
                return wrapPhone(r, attach, phoneResult(32, null));
            s.verified = true;
        }
        if (!vtoken.isEmpty() && phone.equals(verifiedJwts.get(vtoken))) {
            if (s == null) {
                s = new PhoneSession();
                s.phone = phone;
                s.countryCode = p.optInt("countryCode");
                s.code2 = p.optString("code2", "");
                phoneSessions.put(key, s);
            }
            s.verified = true;
        }
        if ((s == null || !s.verified) && code.isEmpty() && vtoken.isEmpty() && !p.has("step")) {
            // A first request without a step: the automatic (call) verification is offered; the
            // app asks for an SMS (step 1) when the device cannot take it.
            System.out.println("[stand-in] automatic verification offered for +" + phone);
            return wrapPhone(r, attach, phoneResult(1, null));
        }
        if (s == null || !s.verified) {
            long now = System.currentTimeMillis();
            if (s == null) {
                s = new PhoneSession();
                s.phone = phone;
                s.code = String.format("%06d", RANDOM.nextInt(1000000));
                s.countryCode = p.optInt("countryCode");
                s.code2 = p.optString("code2", "");
                s.firstName = p.optString("firstName", "");
                phoneSessions.put(key, s);
            }
            System.out.println("[stand-in] SMS code for +" + phone + ": " + s.code);
            return wrapPhone(r, attach, phoneResult(3, stamp(new Date(now + 60000))));
        }
        String hash = p.optString("passwordHash", "");
        switch (kind) {
            case "register": {
                if (hash.isEmpty())
                    return wrapPhone(r, false, phoneResult(1, null));
                Account a = newAccount();
                a.phone = phone;
                a.passwordHash = hash;
                a.firstName = p.optString("firstName", s.firstName);
                section(a, "publicBase").put("firstName", a.firstName);
                section(a, "privateBase").put("phoneState", 1).put("appLangCur", p.optString("lng", "en"))
                        .put("phone", phoneRecord(s));
                phoneSessions.remove(key);
                System.out.println("[stand-in] registered +" + phone + " as user " + a.id);
                return authAnswer(r, a);
            }
            case "reset": {
                if (hash.isEmpty())
                    return wrapPhone(r, false, phoneResult(0, null));
                owner.passwordHash = hash;
                phoneSessions.remove(key);
                return authAnswer(r, owner);
            }
            default: {
                me.phone = phone;
                section(me, "privateBase").put("phoneState", 1)
                        .put("phone", phoneRecord(s));
                if (!hash.isEmpty())
                    me.passwordHash = hash;
                phoneSessions.remove(key);
                profileChanged(me);
                return phoneResult(0, null).put("userProfile", profileJson(me, true)).put("userID", me.id);
            }
        }
    }

    /**
     * The profile's phone (PhoneVerification): the calling code and the national number.
     */
    private static JSONObject phoneRecord(PhoneSession s) throws JSONException {
        String cc = s.countryCode > 0 ? String.valueOf(s.countryCode) : "";
        String national = !cc.isEmpty() && s.phone.startsWith(cc) ? s.phone.substring(cc.length()) : s.phone;
        return new JSONObject().put("number", national).put("code", cc).put("code2", s.code2);
    }

    /**
     * A phone result goes at the top of an attach answer and under "phoneInfo" of an AuthResponse.
     */
    private static JSONObject wrapPhone(Req r, boolean attach, JSONObject result) throws JSONException {
        return attach ? result : new JSONObject().put("phoneInfo", result);
    }

    /**
     * The token the voice verification library fetches before it starts (TokenRequest).
     */
    private static JSONObject jwtGet(Req r) throws JSONException {
        String jwt = newToken();
        verifiedJwts.put(jwt, "");
        return new JSONObject().put("jwt", jwt);
    }


    // ---- voice (flash call) verification of com.prirovel.mobile.verification -------------------

    private static final int HASH_CASH_BITS = 12;

    private static JSONObject verifyError(Req r, int status, int code) throws JSONException {
        r.status = status;
        return new JSONObject().put("error_code", code);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h)
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean validHashCash(String stamp, String challenge) {
        try {
            String[] parts = stamp.split(":", -1);
            // version:bits:date:resource::nonce:counter
            if (parts.length != 7 || Integer.parseInt(parts[1]) < HASH_CASH_BITS || !parts[3].equals(challenge))
                return false;
            byte[] d = MessageDigest.getInstance("SHA-1").digest(stamp.getBytes(StandardCharsets.UTF_8));
            int bits = 0;
            for (byte b : d) {
                int v = b & 0xff;
                if (v == 0) {
                    bits += 8;
                    continue;
                }
                bits += Integer.numberOfLeadingZeros(v) - 24;
                break;
            }
            return bits >= HASH_CASH_BITS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The automatic call verification: start (challenge for the hash cash), initiate/voice/auto (a
     * call is "placed" to the number: a flash call, or a voice call ("sst") when an earlier flash call
     * to it went unanswered; its caller id, the initiate id followed by a 5-digit code, is printed
     * here), finalize or finalize/voice/sst as the method asks (the client proves the code by its
     * SHA-256; the JWT and the client's request id then count as verified tokens for that number),
     * and the timeout / unknown-call reports.
     */
    private static JSONObject voiceVerification(Req r, String op) throws JSONException {
        if (op.isEmpty() || op.equals("/")) {
            String start = newToken();
            String challenge = newToken().substring(0, 16);
            verifyStarts.put(start, new String[]{challenge});
            return new JSONObject().put("start_id", start).put("challenge_token", challenge)
                    .put("num_bits", HASH_CASH_BITS).put("version", 1);
        }
        String jwt = r.param("jwt");
        if (jwt == null || !verifiedJwts.containsKey(jwt))
            return verifyError(r, 401, -3);
        if (op.equals("/initiate/voice/auto")) {
            String[] start = verifyStarts.get(r.param("start_id"));
            if (start == null)
                return verifyError(r, 400, -2);
            String hc = r.param("hash_cash");
            if (hc == null || !validHashCash(hc, start[0]))
                return verifyError(r, 400, -6);
            String phone = r.param("phone_number") == null ? "" : r.param("phone_number").replaceAll("[^0-9]", "");
            if (phone.length() < 5)
                return verifyError(r, 400, -13);
            verifyStarts.remove(r.param("start_id"));
            // A number that let an earlier flash call go unanswered gets a voice call ("sst").
            String method = "flash";
            for (Iterator<Map.Entry<String, String[]>> it = verifyCalls.entrySet().iterator(); it.hasNext(); ) {
                String[] earlier = it.next().getValue();
                if (earlier[1].equals(phone)) {
                    method = "sst";
                    it.remove();
                }
            }
            String initiate = "99" + String.format("%04d", RANDOM.nextInt(10000));
            String code = String.format("%05d", RANDOM.nextInt(100000));
            // The client's session_id here is its request id, which later comes as the verify token.
            verifyCalls.put(initiate, new String[]{jwt, phone, code, method, String.valueOf(r.param("session_id"))});
            System.out.println("[stand-in] verification call (" + (method.equals("sst") ? "voice" : "flash") + ") to +"
                    + phone + " from +" + initiate + code);
            return new JSONObject().put("initiate_id", initiate).put("initiate_ttl_ms", 60000)
                    .put("caller_id", initiate).put("auto_verification_method", method);
        }
        String[] call = verifyCalls.get(r.param("terminus_id"));
        if (call == null || !call[0].equals(jwt))
            return verifyError(r, 400, -2);
        if (op.equals("/finalize") || op.equals("/finalize/voice/sst")) {
            String session = r.param("session_id");
            if (session == null || !session.equalsIgnoreCase(sha256Hex(call[2])))
                return verifyError(r, 400, -14);
            if (op.endsWith("/sst") != call[3].equals("sst"))
                return verifyError(r, 400, -2);
            verifyCalls.remove(r.param("terminus_id"));
            verifiedJwts.put(jwt, call[1]);
            verifiedJwts.put(call[4], call[1]);
            System.out.println("[stand-in] +" + call[1] + " verified by " + (call[3].equals("sst") ? "voice" : "flash") + " call");
            return new JSONObject().put("ok", true);
        }
        if (op.equals("/finalize/voice/timeout") || op.equals("/finalize/voice/unknown")) {
            // A missed flash call is kept (and can no longer be finalized): the number's next call is a voice call.
            if (call[3].equals("flash"))
                call[0] = "";
            else
                verifyCalls.remove(r.param("terminus_id"));
            return new JSONObject().put("ok", true);
        }
        return null;
    }


    // ---- e-mail confirmation, nickname, proxies, reports ---------------------------------------

    /**
     * EmailMarkerRequest: the marker the confirmation mail carried (printed when the e-mail was
     * attached). Without a marker a new mail is "sent".
     */
    private static JSONObject verifyEmail(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null) {
            a = byEmail(r.param("email"));
            if (a == null)
                return error(6, "");
        }
        String marker = r.param("marker");
        if (marker == null || marker.isEmpty()) {
            sendEmailMarker(a);
            return new JSONObject();
        }
        if (!marker.equals(a.emailMarker))
            return error(5, "The confirmation code is not right.");
        a.emailMarker = null;
        section(a, "privateBase").put("emailState", 1);
        profileChanged(a);
        return new JSONObject().put("userProfile", profileJson(a, true)).put("userID", a.id);
    }

    private static void sendEmailMarker(Account a) {
        a.emailMarker = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("[stand-in] mail to " + a.email + ": confirmation code " + a.emailMarker);
    }

    /**
     * MemberRequest: short profiles (UProfileProxy) of the listed users.
     */
    private static JSONObject usersProxyGet(Req r) throws JSONException {
        JSONArray ids = r.body.optJSONArray("users");
        JSONArray out = new JSONArray();
        if (ids != null)
            for (int i = 0; i < ids.length(); i++) {
                Account a = accounts.get(ids.optString(i));
                if (a == null)
                    continue;
                JSONObject pub = section(a, "publicBase");
                out.put(new JSONObject().put("userID", a.id).put("firstName", pub.optString("firstName", a.firstName))
                        .put("gender", pub.optInt("gender", 0)).put("birthday", pub.optString("birthday", ""))
                        .put("avatarUrl", pub.optString("avatarUrl", "")).put("nationality", pub.optString("nationality", ""))
                        .put("profileType", pub.optInt("profileType", 4)).put("nickname", pub.optString("nickname", ""))
                        .put("privileges", pub.optInt("privileges", 0))
                        .put("langsNative", String.valueOf(pub.opt("langsNative") == null ? "[]" : pub.opt("langsNative")))
                        .put("langsLearn", String.valueOf(pub.opt("langsLearn") == null ? "[]" : pub.opt("langsLearn"))));
            }
        return new JSONObject().put("proxies", out);
    }

    private static JSONObject report(Req r, String userId, String reason) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return error(2, "");
        if (userId == null || !accounts.containsKey(userId))
            return error(1, "No such user.");
        JSONObject rep = new JSONObject().put("from", a.id).put("user", userId).put("reason", reason == null ? "" : reason)
                .put("time", stamp(new Date()));
        reports.add(rep);
        System.out.println("[stand-in] report: " + rep);
        return new JSONObject();
    }

    /**
     * EditUserDocsRequest: the documents (file references) for trust verification; they wait for
     * review (docState 2, as the trust screen reads it; 1 is verified), docType the type they were sent as.
     */
    private static JSONObject editUserDocs(Req r) throws JSONException {
        Account a = chatCaller(r);
        if (a == null)
            return new JSONObject().put("err", 401);
        JSONArray docs = r.body.optJSONArray("docs");
        section(a, "privateBase").put("docState", docs != null && docs.length() > 0 ? 2 : 0)
                .put("docType", docs != null && docs.length() > 0 ? docs.getJSONObject(0).optInt("doc") : 0)
                .put("docInfo", new JSONObject().put("docs", docs == null ? new JSONArray() : docs));
        profileChanged(a);
        return new JSONObject().put("err", 0).put("data", new JSONObject());
    }

    /**
     * The pages the link lookup (geturls) hands out: one page per type and reference.
     */
    private static JSONObject linkPage(Req r, String p) {
        String[] parts = p.split("/");
        String type = parts.length > 2 ? parts[2] : "";
        String ref = parts.length > 3 ? parts[3] : "";
        String html = "<html><head><title>" + ref + "</title></head><body><h1>" + ref + "</h1><p>Page " + type + "/" + ref
                + " (" + (r.query.get("lng") == null ? "en" : r.query.get("lng")) + ")</p></body></html>";
        r.rawOut = html.getBytes(StandardCharsets.UTF_8);
        r.rawType = "text/html; charset=utf-8";
        return new JSONObject();
    }

    /**
     * The link variables LinkVariablesManager fetches when the session's "lmarker" differs from the marker
     * of its file (res/raw/link_variables.json is the shipped copy, marker ""): the marker, the online
     * period, the legal links (pages of linkPage) and the trust score rules (ts_*) the profile's score is
     * counted by.
     */
    private static JSONObject linkVariables(Req r) throws JSONException {
        JSONObject links = new JSONObject().put("term_of_use", r.base + "/links/1/term_of_use")
                .put("privacy_policy", r.base + "/links/1/privacy_policy")
                .put("whale_bank_agreement", r.base + "/links/1/whale_bank_agreement");
        JSONObject values = new JSONObject().put("ts_max", 7).put("ts_good", 3).put("ts_perfect", 6).put("ts_def", 1)
                .put("ts_email", 1).put("ts_phone", 2).put("ts_doc", 3)
                .put("postsettings", new JSONObject().put("followslimit", 100));
        JSONObject doc = new JSONObject().put("marker", LINKS_REVISION).put("online_period", 5).put("links", links)
                .put("values", values);
        r.rawOut = doc.toString().getBytes(StandardCharsets.UTF_8);
        r.rawType = "application/json; charset=utf-8";
        return new JSONObject();
    }

    /**
     * Speed and latency tests: the bytes sent come back.
     */
    private static JSONObject echo(Req r) {
        r.rawOut = r.raw;
        r.rawType = "application/octet-stream";
        return new JSONObject();
    }

    // ---- media upload and download -------------------------------------------------------------

    /**
     * The file of a multipart body (its first part with a filename), else the whole body. The
     * parts with a filename after the first go to more (filename, container, bytes).
     */
    private static byte[] uploadedBytes(Req r, String[] nameOut, List<Object[]> more) {
        String ct = String.valueOf(r.header("Content-Type"));
        int bi = ct.indexOf("boundary=");
        if (ct.startsWith("multipart/") && bi >= 0) {
            String boundary = ct.substring(bi + 9).replace("\"", "").trim();
            byte[] raw = r.raw;
            String latin = new String(raw, StandardCharsets.ISO_8859_1);
            int at = 0;
            byte[] file = null;
            // Every part is read: the form fields may follow the file (MultipartUploadRequest's ct).
            while (true) {
                int start = latin.indexOf("--" + boundary, at);
                if (start < 0)
                    break;
                int headEnd = latin.indexOf("\r\n\r\n", start);
                if (headEnd < 0)
                    break;
                String head = latin.substring(start, headEnd);
                int next = latin.indexOf("\r\n--" + boundary, headEnd + 4);
                if (next < 0)
                    next = raw.length;
                int fi = head.indexOf("filename=\"");
                if (fi >= 0) {
                    if (file == null) {
                        nameOut[0] = head.substring(fi + 10, head.indexOf('"', fi + 10));
                        int ci = head.indexOf("container=\"");
                        if (ci >= 0 && nameOut.length > 1)
                            nameOut[1] = head.substring(ci + 11, head.indexOf('"', ci + 11));
                        file = new byte[next - headEnd - 4];
                        System.arraycopy(raw, headEnd + 4, file, 0, file.length);
                    } else {
                        int ci = head.indexOf("container=\"");
                        byte[] other = new byte[next - headEnd - 4];
                        System.arraycopy(raw, headEnd + 4, other, 0, other.length);
                        more.add(new Object[]{head.substring(fi + 10, head.indexOf('"', fi + 10)),
                                ci >= 0 ? head.substring(ci + 11, head.indexOf('"', ci + 11)) : null, other});
                    }
                } else if (head.indexOf("name=\"") >= 0) {
                    int ni = head.indexOf("name=\"");
                    String field = head.substring(ni + 6, head.indexOf('"', ni + 6));
                    r.form.put(field, latin.substring(headEnd + 4, next));
                }
                at = next + 2;
            }
            if (file != null)
                return file;
        }
        return r.raw;
    }

    /**
     * Stores an uploaded file (MultipartUploadRequest, /api/v1/Upload) and answers the URL it is
     * served at. A "name" (query, form or header) places it under chatmedia/ or usermedia/ as the
     * app's media paths expect; an "offset" appends a chunk to what came before.
     */
    private static JSONObject upload(Req r) throws JSONException {
        String[] name = {null, null};
        List<Object[]> more = new ArrayList<>();
        byte[] bytes = uploadedBytes(r, name, more);
        Account a = caller(r);
        if (a == null)
            a = chatCaller(r);
        if (a == null)
            return new JSONObject().put("err", 401);
        String wanted = r.param("name");
        if (wanted == null)
            wanted = r.header("FileName");
        // MultipartUploadRequest2 names the folder (container: chatmedia, usermedia) in the part.
        if (wanted == null && name[1] != null && !name[1].isEmpty() && name[0] != null)
            wanted = name[1] + "/" + name[0];
        String path;
        if (wanted != null && !wanted.isEmpty())
            path = (wanted.startsWith("/") ? wanted : "/" + (wanted.contains("/") ? wanted : "chatmedia/" + wanted)).toLowerCase(Locale.ROOT);
        else
            path = ("/usermedia/" + a.id + "_" + (nextFileId++) + "_" + (name[0] == null ? "file" : name[0])).toLowerCase(Locale.ROOT);
        String offset = r.param("offset");
        if (offset != null && !offset.equals("0") && files.containsKey(path)) {
            byte[] old = files.get(path);
            byte[] joined = new byte[old.length + bytes.length];
            System.arraycopy(old, 0, joined, 0, old.length);
            System.arraycopy(bytes, 0, joined, old.length, bytes.length);
            bytes = joined;
        }
        files.put(path, bytes);
        String type = name[0] != null && name[0].contains(".") ? name[0].substring(name[0].lastIndexOf('.') + 1) : "";
        fileTypes.put(path, type);
        // The further files of the body (a picture's thumbnail, a video's preview) go in their own containers.
        for (Object[] other : more) {
            String otherName = (String) other[0];
            if (other[1] == null || ((String) other[1]).isEmpty() || otherName.isEmpty())
                continue;
            String otherPath = ("/" + other[1] + "/" + otherName).toLowerCase(Locale.ROOT);
            files.put(otherPath, (byte[]) other[2]);
            fileTypes.put(otherPath, otherName.contains(".") ? otherName.substring(otherName.lastIndexOf('.') + 1) : "");
        }
        JSONObject answer = new JSONObject().put("err", 0).put("data", new JSONObject().put("url", r.base + path)
                .put("path", path.substring(1)).put("size", bytes.length));
        // The profile media upload (MultipartUploadRequest2, with an ApiType header) reads any "err" as a failure.
        if (r.header("ApiType") != null)
            answer.remove("err");
        return answer;
    }

    private static JSONObject commitUpload(Req r) throws JSONException {
        String name = r.param("name");
        String path = name == null ? null : (name.startsWith("/") ? name : "/" + (name.contains("/") ? name : "chatmedia/" + name)).toLowerCase(Locale.ROOT);
        if (path == null || !files.containsKey(path))
            return new JSONObject().put("err", 404);
        return new JSONObject().put("err", 0).put("data", new JSONObject().put("url", r.base + path)
                .put("path", path.substring(1)).put("size", files.get(path).length));
    }

    /**
     * The stored image a size-suffixed name stands for ("/usermedia/a_avatar200.jpg" for
     * "/usermedia/a.jpg", as FileUrls builds thumbnail names), or null.
     */
    private static String sizedOriginal(String p) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*)_[a-z]*(\\d+)(\\.[a-z0-9]+)").matcher(p);
        return m.matches() && files.containsKey(m.group(1) + m.group(3)) ? m.group(1) + m.group(3) : null;
    }

    /**
     * Avatars: the default user image (a plain JPEG drawn here: a grey head and shoulders), and a
     * size-suffixed name as its stored image scaled to fit that size (the stored bytes when they
     * are no image ImageIO reads).
     */
    private static JSONObject avatarImage(Req r, String p) {
        try {
            java.awt.image.BufferedImage out;
            String original = sizedOriginal(p);
            if (original == null) {
                out = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = out.createGraphics();
                g.setColor(new java.awt.Color(0xE0E0E0));
                g.fillRect(0, 0, 200, 200);
                g.setColor(new java.awt.Color(0x9E9E9E));
                g.fillOval(60, 30, 80, 80);
                g.fillOval(25, 120, 150, 140);
                g.dispose();
            } else {
                java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(files.get(original)));
                if (in == null)
                    return download(r, original);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile(".*_[a-z]*(\\d+)\\.[a-z0-9]+").matcher(p);
                int size = m.matches() ? Math.max(1, Integer.parseInt(m.group(1))) : 200;
                double scale = Math.min(1.0, (double) size / Math.max(in.getWidth(), in.getHeight()));
                int w = Math.max(1, (int) (in.getWidth() * scale)), h = Math.max(1, (int) (in.getHeight() * scale));
                out = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = out.createGraphics();
                g.drawImage(in.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
                g.dispose();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(out, p.endsWith(".png") ? "png" : "jpg", bytes);
            r.rawOut = bytes.toByteArray();
            r.rawType = p.endsWith(".png") ? "image/png" : "image/jpeg";
            return new JSONObject();
        } catch (IOException e) {
            return null;
        }
    }

    private static JSONObject download(Req r, String p) {
        r.rawOut = files.get(p);
        String t = fileTypes.getOrDefault(p, "");
        r.rawType = t.matches("jpe?g|png|gif|webp") ? "image/" + t.replace("jpg", "jpeg")
                : t.matches("mp3|m4a|aac|ogg|amr") ? "audio/" + t : t.matches("mp4|3gp") ? "video/" + t : "application/octet-stream";
        return new JSONObject();
    }

    // ---- relations (follows, favourites, blocks) -----------------------------------------------

    /**
     * PutRelations: the user's relation entries (uuid, time, prot, data). Each stored entry is
     * announced to the user's sessions with a relation command (dtp 7), as the real service syncs
     * them to the user's other devices; an entry whose action is 3 (deleted) is a removal (cmd 2).
     */
    private static JSONObject putRelations(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return new JSONObject().put("err", 401);
        JSONArray entries = r.body.optJSONArray("entries");
        if (entries != null)
            for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.optJSONObject(i);
                if (e == null || e.optString("uuid", "").isEmpty())
                    continue;
                // The entry's action is the relation's state (3: deleted); without one, an entry without data is a removal.
                boolean removal = e.has("action") ? e.optInt("action") == 3 : e.optString("data", "").isEmpty();
                if (removal)
                    a.relations.remove(e.getString("uuid"));
                else
                    a.relations.put(e.getString("uuid"), new JSONObject(e.toString()).put("time", stamp(new Date())));
                a.commands.add(new JSONObject().put("id", nextCommandId++).put("dtp", 7).put("cmd", removal ? 2 : 1)
                        .put("memA", e.getString("uuid")).put("memB", "").put("ver", 1).put("channel", 0));
            }
        return new JSONObject().put("err", 0);
    }

    /**
     * A relation the server makes itself (a follow through moments.php or lp.php, type 3): kept as
     * an entry whose uuid is its number and announced to the user's sessions as the relation sync
     * reads it (dtp 7, locid the entry's number, memA the type, data {userB, date}); a removal
     * (cmd 2) drops the entry.
     */
    private static void serverRelation(Account a, String other, int type, boolean add) throws JSONException {
        String uuid = null;
        for (JSONObject e : a.relations.values())
            if (other.equals(e.optString("userB")) && e.optInt("type") == type)
                uuid = e.getString("uuid");
        long id = nextCommandId++;
        if (add && uuid == null) {
            uuid = String.valueOf(id);
            a.relations.put(uuid, new JSONObject().put("uuid", uuid).put("time", stamp(new Date())).put("prot", 1)
                    .put("data", "").put("userB", other).put("type", type));
        } else if (!add && uuid != null)
            a.relations.remove(uuid);
        else
            return;
        a.commands.add(new JSONObject().put("id", id).put("dtp", 7).put("cmd", add ? 1 : 2).put("locid", Integer.parseInt(uuid))
                .put("memA", String.valueOf(type)).put("memB", "").put("ver", 1).put("channel", 0)
                .put("data", new JSONObject().put("userB", other).put("date", stamp(new Date())).toString()));
    }

    /**
     * GetRelations: the stored entries whose uuids are asked for (all of them when none are).
     */
    private static JSONObject getRelations(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return new JSONObject().put("err", 401);
        JSONArray asked = r.body.optJSONArray("entries");
        JSONArray out = new JSONArray();
        if (asked == null || asked.length() == 0) {
            for (JSONObject e : a.relations.values())
                out.put(e);
        } else
            for (int i = 0; i < asked.length(); i++) {
                JSONObject e = a.relations.get(asked.optString(i));
                if (e != null)
                    out.put(e);
            }
        return new JSONObject().put("err", 0).put("entries", out);
    }


    // ---- wallet: the financial-account API -----------------------------------------------------

    /**
     * The signing key of the financial-account API: the value the app is configured with
     * (FinAccountRequests), or the system property standin.signingKey.
     */
    private static String signingKey() {
        return System.getProperty("standin.signingKey", "YOUR_SIGNING_KEY");
    }

    private static String walletSign(JSONObject o) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = o.keys();
        while (it.hasNext())
            keys.add(it.next());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (k.equals("sign"))
                continue;
            sb.append(k).append('=').append(o.opt(k)).append('&');
        }
        sb.append("key=").append(signingKey());
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d)
                hex.append(String.format("%02x", b));
            return hex.toString().toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject walletAnswer(int status, JSONObject fields) throws JSONException {
        JSONObject o = fields == null ? new JSONObject() : fields;
        o.put("status_code", status);
        o.put("sign", walletSign(o));
        return o;
    }

    private static final String[] WALLET_CURRENCIES = {"USD"};

    private static JSONObject accountJson(Account a, String currency) throws JSONException {
        BigDecimal amount = a.balances.getOrDefault(currency, BigDecimal.ZERO);
        return new JSONObject().put("acc_id", a.id + "-" + currency).put("title", currency + " wallet")
                .put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("currency", currency)
                .put("conv_rate_usdt", "1").put("fee", "0").put("limit_transfer", "1000").put("limit_redpacket", "200")
                .put("delivery_time", 0).put("decimalplaces", 2);
    }

    private static JSONObject accountsData(Account a) throws JSONException {
        JSONArray accs = new JSONArray();
        for (String c : a.balances.keySet())
            accs.put(accountJson(a, c));
        return new JSONObject().put("accs", accs);
    }

    private static JSONObject orderJson(Order o, String viewer) throws JSONException {
        String opponent = viewer.equals(o.from) ? o.to : o.from;
        String signed = (viewer.equals(o.from) && !o.from.equals(o.to) ? "-" : "") + o.amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        return new JSONObject().put("order_id", o.id).put("id", String.valueOf(o.id)).put("opponent_uid", opponent == null ? "" : opponent)
                .put("pay_tp", o.payType).put("pay_amount", signed).put("pay_desc", o.desc).put("pay_details", o.details)
                .put("status", o.status).put("date", o.date).put("next_url", o.nextUrl)
                .put("data", new JSONObject().put("pay_currency", o.currency));
    }

    /**
     * The seven calls of FinAccountRequests (activation, accounts, payment, details, history,
     * linked account, action), each a signed JSON object: uid, rt, the header (ct, acc_prov, ...),
     * the call's own fields, data (a JSON string) and sign. Answers are signed the same way.
     * A transfer or a red packet to another user is made once he accepts or opens it (details, action 1), each told in
     * their conversation; a payment with no other receiver is a top-up
     * from a bank or card: it stays unpaid (next_url shows its page) until a test calls setPaid.
     */
    private static JSONObject wallet(Req r, String op) throws JSONException {
        JSONObject b = r.body;
        if (!walletSign(b).equals(b.optString("sign")))
            return walletAnswer(401, null);
        Account a = accounts.get(b.optString("uid"));
        if (a == null)
            return walletAnswer(404, null);
        JSONObject data = null;
        String dataText = b.optString("data", "");
        if (dataText.trim().startsWith("{"))
            data = new JSONObject(dataText);
        if (!op.equals("activation") && a.balances.isEmpty() && !op.equals("linked"))
            return walletAnswer(20, null);   // no wallet yet
        switch (op) {
            case "activation": {
                String phone = data == null ? "" : data.optString("phone_num", "").replaceAll("[^0-9]", "");
                if (phone.length() < 5)
                    return walletAnswer(30, null);   // an invalid phone
                if (!a.phone.isEmpty() && !a.phone.equals(phone))
                    return walletAnswer(11, null);
                for (String c : WALLET_CURRENCIES)
                    a.balances.putIfAbsent(c, BigDecimal.ZERO);
                section(a, "privateBase").put("finAccState", 1);
                // The provider's account (privateBase.finAccSettings: account id, phone with its region) and the
                // provider the wallet calls go through (publicBase.finAcc), both under the header's acc_prov.
                JSONObject model = data.optJSONObject("phone_model");
                int provider = b.optInt("acc_prov", 1);
                JSONObject providerAccount = new JSONObject().put("accIdForProvider", a.id).put("provider", provider).put("state", 1)
                        .put("phone", new JSONObject().put("number", phone).put("code", model == null ? "" : model.optString("code2")));
                section(a, "privateBase").put("finAccSettings", new JSONObject().put("providers", new JSONArray().put(providerAccount)));
                section(a, "publicBase").put("finAcc", new JSONObject().put("providers",
                        new JSONArray().put(new JSONObject().put("provider", provider).put("state", 1))));
                profileChanged(a);
                // The bank binding page the app opens next; the bank calls the app back when it is bound.
                return walletAnswer(0, new JSONObject().put("data", accountsData(a)).put("next_url", r.base + "/finacc/pay/bind-" + a.id));
            }
            case "accounts":
                return walletAnswer(0, new JSONObject().put("data", accountsData(a)));
            case "payment": {
                BigDecimal amount;
                try {
                    amount = new BigDecimal(b.optString("pay_amount", "0").trim());
                } catch (NumberFormatException e) {
                    return walletAnswer(12, null);
                }
                if (amount.signum() <= 0)
                    return walletAnswer(12, null);
                String currency = "USD";
                JSONObject pd = b.optString("data", "").trim().startsWith("{") ? new JSONObject(b.optString("data")) : null;
                if (pd != null && !pd.optString("pay_currency", "").isEmpty())
                    currency = pd.optString("pay_currency");
                Order o = new Order();
                o.id = nextOrderId++;
                o.payType = b.optInt("pay_tp", 0);
                o.amount = amount;
                o.currency = currency;
                o.desc = b.optString("pay_desc", "");
                o.details = b.optString("pay_details", "");
                o.date = stamp(new Date());
                String to = b.optString("receiver_uid", "");
                if (to.isEmpty() || to.equals(a.id)) {
                    o.from = "";
                    o.to = a.id;
                    o.status = "unpaid";
                    o.nextUrl = r.base + "/finacc/pay/" + o.id;
                    System.out.println("[stand-in] top-up order " + o.id + " for " + a.id + ": " + amount + " " + currency + " (unpaid)");
                } else {
                    Account rcv = accounts.get(to);
                    if (rcv == null || rcv.balances.isEmpty())
                        return walletAnswer(21, null);   // receiver has no wallet
                    BigDecimal have = a.balances.getOrDefault(currency, BigDecimal.ZERO);
                    if (have.compareTo(amount) < 0)
                        return walletAnswer(22, null);   // not enough money
                    a.balances.put(currency, have.subtract(amount));
                    o.from = a.id;
                    o.to = rcv.id;
                    // A red packet (pay type 1) or a transfer is held for the receiver until he opens or accepts it
                    // (details, action 1).
                    o.status = "waiting";
                    postPayment(o);
                }
                orders.put(o.id, o);
                return walletAnswer(0, new JSONObject().put("order", orderJson(o, a.id).toString()).put("next_url", o.nextUrl));
            }
            case "details": {
                Order o = orders.get(b.has("order_id") ? b.optLong("order_id", -1) : data == null ? -1 : data.optLong("order_id", -1));
                if (o == null || !(a.id.equals(o.from) || a.id.equals(o.to)))
                    return walletAnswer(23, null);
                if (b.optInt("action", 0) == 1) {
                    // The receiver opens a red packet or accepts a transfer held for him: it is credited to his wallet.
                    if (!a.id.equals(o.to) || !"waiting".equals(o.status))
                        return walletAnswer(23, null);
                    a.balances.merge(o.currency, o.amount, BigDecimal::add);
                    o.status = "paid";
                    queueCommand(a, 6, a.id, a.version);
                    postPayment(o);
                }
                return walletAnswer(0, new JSONObject().put("order", orderJson(o, a.id).toString()).put("next_url", o.nextUrl));
            }
            case "history": {
                long before = Long.MAX_VALUE;
                try {
                    if (!b.optString("start_date", "").isEmpty())
                        before = Long.parseLong(b.optString("start_date"));
                } catch (NumberFormatException ignored) {
                }
                int count = b.optInt("count", 20);
                List<Order> mine = new ArrayList<>();
                for (Order o : orders.values())
                    if ((a.id.equals(o.from) || a.id.equals(o.to)) && o.id < before)
                        mine.add(0, o);
                JSONArray items = new JSONArray();
                for (int i = 0; i < mine.size() && i < count; i++)
                    items.put(orderJson(mine.get(i), a.id));
                return walletAnswer(0, new JSONObject().put("payment_history", items).put("hm", mine.size() > count ? 1 : 0));
            }
            case "linked": {
                String other = data == null ? "" : data.optString("acc_id", "");
                Account o = accounts.get(other);
                JSONArray accs = new JSONArray();
                if (o != null)
                    for (String c : o.balances.keySet())
                        accs.put(new JSONObject().put("acc_id", o.id + "-" + c).put("currency", c).put("title", c + " wallet"));
                return walletAnswer(0, new JSONObject().put("data", new JSONObject().put("accs", accs)));
            }
            case "action": {
                if (b.optInt("type", 0) == 1 && !b.has("order_id") && (data == null || !data.has("order_id"))) {
                    // Manage (type 1, no order): a top-up at the bank, unpaid; its page takes the amount.
                    Order t = new Order();
                    t.id = nextOrderId++;
                    t.amount = BigDecimal.ZERO;
                    t.currency = "USD";
                    t.desc = "";
                    t.details = "";
                    t.date = stamp(new Date());
                    t.from = "";
                    t.to = a.id;
                    t.status = "unpaid";
                    t.nextUrl = r.base + "/finacc/pay/" + t.id;
                    orders.put(t.id, t);
                    return walletAnswer(0, new JSONObject().put("order", orderJson(t, a.id).toString()).put("next_url", t.nextUrl));
                }
                Order o = orders.get(b.has("order_id") ? b.optLong("order_id", -1) : data == null ? -1 : data.optLong("order_id", -1));
                if (o == null || !a.id.equals(o.to) || !"unpaid".equals(o.status))
                    return walletAnswer(23, null);
                o.status = "cancelled";
                return walletAnswer(0, new JSONObject().put("order", orderJson(o, a.id).toString()));
            }
            default:
                return null;
        }
    }

    /**
     * A payment to another user is told in their one-to-one conversation (made when they have none): a wallet
     * message (tp 8388608; tp3 1 for a red packet) from the payer carrying the order (id, status: 1 accepted,
     * 6 sent and waiting to be opened, 0 a transfer reserved; uid, receiver_uid, pay_tp, pay_amount, pay_currency,
     * pay_details, pay_desc). A later change of the order (a red packet opened, a transfer accepted) is told there
     * as the wallet message's status update: a record (tp 256) of type 4096 from the receiver, tp3 the wallet
     * message's number, carrying the order as it is now.
     */
    private static void postPayment(Order o) throws JSONException {
        Conv c = null;
        for (Conv k : convs.values())
            if (k.tp == 0 && k.members.size() == 2 && k.members.contains(o.from) && k.members.contains(o.to))
                c = k;
        if (c == null) {
            c = new Conv();
            c.icid = "c" + (nextConvId++);
            c.creator = o.from;
            c.created = stamp(new Date());
            c.members.add(o.from);
            c.members.add(o.to);
            convs.put(c.icid, c);
            queueCommand(accounts.get(o.from), 5, o.to, accounts.get(o.to).version);
            queueCommand(accounts.get(o.to), 5, o.from, accounts.get(o.from).version);
        }
        JSONObject order = new JSONObject().put("id", String.valueOf(o.id)).put("status", "paid".equals(o.status) ? 1 : o.payType == 1 ? 6 : 0)
                .put("uid", o.from).put("receiver_uid", o.to).put("pay_tp", o.payType)
                .put("pay_amount", o.amount.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("pay_currency", o.currency)
                .put("pay_details", o.details).put("pay_desc", o.desc);
        Msg told = null;
        for (Msg k : c.messages)
            if (k.json.optString("guid").equals("2-" + c.icid + "-order-" + o.id))
                told = k;
        Msg m = new Msg();
        m.id = c.messages.isEmpty() ? 1 : c.messages.get(c.messages.size() - 1).id + 1;
        m.uid = told == null ? o.from : o.to;
        m.at = System.currentTimeMillis();
        m.json = told == null
                ? new JSONObject().put("msg", "").put("tp", 8388608).put("tp2", 0).put("tp3", o.payType == 1 ? 1 : 0)
                        .put("guid", "2-" + c.icid + "-order-" + o.id)
                : new JSONObject().put("msg", "").put("tp", 256).put("tp2", 4096).put("tp3", told.id)
                        .put("guid", "2-" + c.icid + "-order-" + o.id + "-" + m.id);
        m.json.put("data", new JSONObject().put("order", order).toString()).put("time", stamp(new Date(m.at)));
        c.messages.add(m);
    }

    /**
     * The page a top-up's next_url opens: the bank or card payment, which answers unpaid here.
     */
    private static JSONObject bankPage(Req r, String id) {
        Order o = null;
        try {
            o = orders.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        String amount = r.param("amount");   // the bank page's form: the amount of an unpaid top-up
        if (o != null && amount != null && "unpaid".equals(o.status))
            try {
                o.amount = new BigDecimal(amount.trim());
            } catch (NumberFormatException ignored) {
            }
        String text = id.startsWith("bind-") ? "Binding a bank account to the wallet of " + id.substring(5) + "."
                : o == null ? "No such payment." : "Payment " + o.id + ": " + o.amount + " " + o.currency + " - " + o.status + ".";
        r.rawOut = ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        r.rawType = "text/html; charset=utf-8";
        return new JSONObject();
    }


    // ---- moments (moments.php) and exercises/questions (lp.php) --------------------------------

    /**
     * The first of the named parameters that is present (body, form or query), else null.
     */
    private static String anyParam(Req r, String... names) {
        for (String n : names) {
            Object v = r.body.opt(n);
            if (v instanceof JSONArray && ((JSONArray) v).length() > 0)
                return ((JSONArray) v).optString(0);
            String s = r.param(n);
            if (s != null && !s.isEmpty())
                return s;
        }
        return null;
    }

    /**
     * The moment a client sends: under items[0], params, moment, post, comment, momentIds[0]
     * (PostTask) or commentIds[0] (a comment), or the body itself.
     */
    private static JSONObject sentMoment(Req r) throws JSONException {
        for (String k : new String[]{"items", "params", "moment", "post", "comment", "momentIds", "commentIds"}) {
            Object v = r.body.opt(k);
            if (v instanceof JSONArray && ((JSONArray) v).optJSONObject(0) != null)
                return new JSONObject(((JSONArray) v).getJSONObject(0).toString());
            if (v instanceof JSONObject)
                return new JSONObject(v.toString());
            if (v instanceof String && ((String) v).trim().startsWith("{"))
                return new JSONObject((String) v);
        }
        return r.body.has("data") ? new JSONObject(r.body.toString()) : null;
    }

    private static String momentText(Post p) {
        Object d = p.json.opt("data");
        if (d instanceof String && ((String) d).trim().startsWith("{"))
            try {
                d = new JSONObject((String) d);
            } catch (JSONException ignored) {
            }
        return d instanceof JSONObject ? ((JSONObject) d).optString("txt", "") : "";
    }

    private static JSONObject postJson(Post p, String viewer) throws JSONException {
        JSONObject j = new JSONObject(p.json.toString());
        Map<Integer, Integer> counts = new TreeMap<>();
        for (int t : p.likes.values())
            counts.merge(t, 1, Integer::sum);
        JSONObject likes = new JSONObject();
        for (Map.Entry<Integer, Integer> e : counts.entrySet())
            likes.put(String.valueOf(e.getKey()), e.getValue());
        JSONObject mine = new JSONObject();
        if (viewer != null && p.likes.containsKey(viewer))
            mine.put(String.valueOf(p.likes.get(viewer)), 1);
        j.put("id", String.valueOf(p.id)).put("uid", p.uid)
                .put("dynamic", new JSONObject().put("likes", likes).put("comments", p.comments.size()).put("mylikes", mine));
        if (p.parent > 0)
            j.put("pid", String.valueOf(p.parent));
        return j;
    }

    private static JSONObject stats(JSONArray items, boolean more, long count) throws JSONException {
        return new JSONObject().put("items", items).put("hm", more ? 1 : 0).put("count", count);
    }

    private static JSONObject momentAnswer(JSONObject stats, String... keys) throws JSONException {
        JSONObject data = new JSONObject();
        for (String k : keys)
            data.put(k, stats);
        return new JSONObject().put("err", 0).put("data", data);
    }

    private static void notice(MomentStore st, String to, String from, int action, Post post, String text) throws JSONException {
        if (to == null || to.equals(from))
            return;
        Post target = post == null ? null : post.parent > 0 ? st.posts.get(post.parent) : post;
        int ptp = target == null ? 0 : target.json.optInt("tp", 0);
        // The notice's own data (MomentEntry/ParticipantInfo): actp the action as the notices screen
        // names it (1 follow, 2 like, 3 answer, 9 new post), pctp the like's type, the post's type,
        // author and language.
        int actp = action == 3 ? 1 : action == 1 ? 2 : action == 2 ? 3 : 9;
        JSONObject data = new JSONObject().put("actp", actp).put("pctp", action == 1 ? Integer.parseInt(text) : 0)
                .put("pmsg", action == 2 && text != null ? text : "").put("ptp", ptp)
                .put("puid", target == null ? "" : target.uid).put("pflng", target == null ? "" : target.json.optString("lng", ""));
        st.notices.computeIfAbsent(to, k -> new ArrayList<>()).add(new JSONObject()
                .put("aid", String.valueOf(st.nextNotice++)).put("atp", action).put("uid", from).put("uidam", from)
                .put("pid", target == null ? "" : String.valueOf(target.id))
                .put("ptp", ptp).put("data", data).put("ldate", stamp(new Date())));
    }

    private static Post findPost(MomentStore st, String id) {
        if (id == null)
            return null;
        try {
            long n = Long.parseLong(id.trim());
            Post p = st.posts.get(n);
            if (p != null)
                return p;
            for (Post x : st.posts.values())
                for (Post c : x.comments)
                    if (c.id == n)
                        return c;
        } catch (NumberFormatException e) {
            for (Post x : st.posts.values())
                if (id.equals(x.json.optString("guid")))
                    return x;
        }
        return null;
    }

    /**
     * The moment calls, by "method": putpost, getpost (feed), getpostbyid, putcomment, getcomment,
     * putlike, putfollow, unfollow, getfollows, getprofile, gethistoryforme,
     * getcounthistoryforme, report, getdashboard. Answers are {"err":0,"data":{<key>: stats}}
     * with stats = {items, hm, count}; the key is the request's endpoint name (posts, comments,
     * follows, ...), so each answer carries it under the names a request of that method uses.
     */
    private static JSONObject moments(Req r, MomentStore st, String method) throws JSONException {
        Account me = caller(r);
        if (me == null)
            me = chatCaller(r);
        if (me == null)
            return new JSONObject().put("err", 401);
        int offset = Math.max(0, r.body.optInt("offset", 0));
        int limit = r.body.optInt("limit", r.body.optInt("count", 20));
        if (limit <= 0)
            limit = 20;
        switch (method) {
            case "putpost": {
                JSONObject m = sentMoment(r);
                if (m == null)
                    return new JSONObject().put("err", 1);
                Post p = new Post();
                p.id = st.nextId++;
                p.uid = me.id;
                String now = stamp(new Date());
                m.put("crdate", now).put("update", now).put("st", 0);
                if (!m.has("guid"))
                    m.put("guid", newToken());
                p.json = m;
                st.posts.put(p.id, p);
                Set<String> followers = new LinkedHashSet<>();
                for (Map.Entry<String, Set<String>> e : st.following.entrySet())
                    if (e.getValue().contains(me.id))
                        followers.add(e.getKey());
                for (String f : followers)
                    notice(st, f, me.id, 4, p, "");
                return momentAnswer(stats(new JSONArray().put(postJson(p, me.id)), false, 1), "posts", "moments");
            }
            case "getdashboard": {
                // DashboardData's sections, each {items}: recent questions/exercises of others, the
                // caller's own, those the caller commented on, and followed users and buddies.
                String[] keys = {"recent_question", "my_question", "recent_exercise", "exercise_with_me", "my_exercise", "ans_question"};
                JSONObject dash = new JSONObject();
                for (String k : keys)
                    dash.put(k, new JSONObject().put("items", new JSONArray()));
                for (Post p : st.posts.values()) {
                    if (p.json.optInt("st", 0) < 0)
                        continue;
                    boolean exercise = p.json.optInt("tp", 3) == 4, mine = p.uid.equals(me.id), commented = false;
                    for (Post c : p.comments)
                        commented |= c.uid.equals(me.id);
                    String key = mine ? (exercise ? "my_exercise" : "my_question")
                            : commented ? (exercise ? "exercise_with_me" : "ans_question")
                            : (exercise ? "recent_exercise" : "recent_question");
                    dash.getJSONObject(key).getJSONArray("items").put(postJson(p, me.id));
                }
                JSONArray followed = new JSONArray(), buddies = new JSONArray();
                for (String u : st.following.getOrDefault(me.id, Collections.emptySet())) {
                    followed.put(u);
                    if (st.following.getOrDefault(u, Collections.emptySet()).contains(me.id))
                        buddies.put(u);
                }
                dash.put("following_teachstud", new JSONObject().put("items", followed))
                        .put("my_buddy", new JSONObject().put("items", buddies));
                return new JSONObject().put("err", 0).put("data", new JSONObject().put("dashboard", dash));
            }
            case "getpost": {
                String section = anyParam(r, "section", "feed");
                String author = anyParam(r, "uid", "targetId", "userId", "filter");
                // The app pages by "label": the id of the last post it shows; the page follows that post.
                String after = anyParam(r, "label");
                String text = anyParam(r, "text", "query");
                // A user's list (flags 1, filter his id) asks for one post type under "count": his questions (3)
                // or exercises (4) are the exercises-and-questions service's.
                int type = r.body.optInt("flags") == 1 ? r.body.optInt("count") : 0;
                List<Post> list = new ArrayList<>();
                for (Post p : (type == 3 || type == 4 ? lpStore : st).posts.values()) {
                    if (p.json.optInt("st", 0) < 0 || type > 0 && p.json.optInt("tp", 3) != type)
                        continue;
                    if (section != null && section.toUpperCase(Locale.ROOT).endsWith("ME") && !p.uid.equals(me.id))
                        continue;
                    if (author != null && accounts.containsKey(author) && !p.uid.equals(author))
                        continue;
                    if (text != null && !momentText(p).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))
                        continue;
                    list.add(0, p);
                }
                if (section != null && section.toUpperCase(Locale.ROOT).endsWith("POPULAR"))
                    list.sort((a, b) -> b.likes.size() + b.comments.size() - a.likes.size() - a.comments.size());
                for (int i = 0; i < list.size(); i++)
                    if (String.valueOf(list.get(i).id).equals(after))
                        offset = i + 1;
                JSONArray items = new JSONArray();
                for (int i = offset; i < list.size() && i < offset + limit; i++)
                    items.put(postJson(list.get(i), me.id));
                return momentAnswer(stats(items, offset + limit < list.size(), list.size()),
                        "posts", "moments", "feed");
            }
            case "getpostbyid": {
                JSONArray items = new JSONArray();
                JSONArray ids = r.body.optJSONArray("ids");
                if (ids == null)
                    ids = r.body.optJSONArray("momentIds");
                if (ids == null)
                    ids = new JSONArray().put(anyParam(r, "id", "pid", "filter", "targetId"));
                for (int i = 0; i < ids.length(); i++) {
                    Object o = ids.opt(i);
                    String id = o instanceof JSONObject ? ((JSONObject) o).optString("id") : String.valueOf(o);
                    Post p = findPost(st, id);
                    if (p != null)
                        items.put(postJson(p, me.id));
                }
                return momentAnswer(stats(items, false, items.length()), "posts", "moments");
            }
            case "putcomment": {
                Post post = findPost(st, anyParam(r, "targetId", "pid", "id", "momentIds", "filter"));
                JSONObject m = sentMoment(r);
                if (post == null && m != null)
                    post = findPost(st, m.optString("tid", null));     // the app's comment names its post under tid
                if (post == null || m == null)
                    return new JSONObject().put("err", 1);
                Post c = new Post();
                c.id = st.nextId++;
                c.uid = me.id;
                c.parent = post.id;
                String now = stamp(new Date());
                m.put("crdate", now).put("update", now).put("st", 0);
                if (!m.has("guid"))
                    m.put("guid", newToken());
                c.json = m;
                post.comments.add(c);
                notice(st, post.uid, me.id, 2, c, momentText(c));
                return momentAnswer(stats(new JSONArray().put(postJson(c, me.id)), false, post.comments.size()), "comments");
            }
            case "getcomment": {
                Post post = findPost(st, anyParam(r, "targetId", "pid", "id", "cursor", "momentIds", "commentIds", "filter"));
                if (post == null)
                    return momentAnswer(stats(new JSONArray(), false, 0), "comments");
                JSONArray items = new JSONArray();
                for (int i = offset; i < post.comments.size() && i < offset + limit; i++)
                    items.put(postJson(post.comments.get(i), me.id));
                return momentAnswer(stats(items, offset + limit < post.comments.size(), post.comments.size()), "comments");
            }
            case "putlike": {
                // The app's like (MomentLoadTask) sends its reference as Gson writes it under filter:
                // {"changed":1,"json":{"nameValuePairs":{tid, tp (the reaction), st 1 when taken back}}}.
                String filter = r.body.optString("filter");
                JSONObject ref = filter.startsWith("{") ? new JSONObject(filter).optJSONObject("json") : null;
                ref = ref == null ? null : ref.optJSONObject("nameValuePairs");
                Post post = findPost(st, ref != null ? ref.optString("tid")
                        : anyParam(r, "targetId", "pid", "id", "momentIds", "commentIds", "filter"));
                if (post == null)
                    return new JSONObject().put("err", 1);
                int type = ref != null ? (ref.optInt("st", 0) == 1 ? 0 : ref.optInt("tp", 1))
                        : r.body.optInt("type", r.body.optInt("flags", 1));
                if (type <= 0 || Integer.valueOf(type).equals(post.likes.get(me.id)))
                    post.likes.remove(me.id);
                else {
                    post.likes.put(me.id, type);
                    notice(st, post.uid, me.id, 1, post, String.valueOf(type));
                }
                return momentAnswer(stats(new JSONArray().put(postJson(post, me.id)), false, post.likes.size()),
                        "likes", "posts", "moments", "comments");
            }
            case "putfollow":
            case "unfollow": {
                String who = anyParam(r, "targetId", "uid", "userId", "filter", "ids", "keys");
                JSONArray sentItems = r.body.optJSONArray("items");   // the follow entries: {uid, st}
                if (who == null && sentItems != null && sentItems.optJSONObject(0) != null)
                    who = sentItems.getJSONObject(0).optString("uid", null);
                if (who == null || !accounts.containsKey(who) || who.equals(me.id))
                    return new JSONObject().put("err", 1);
                Set<String> mine = st.following.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
                if (method.equals("putfollow")) {
                    if (mine.add(who)) {
                        notice(st, who, me.id, 3, null, "");
                        serverRelation(me, who, 3, true);
                    }
                } else if (mine.remove(who))
                    serverRelation(me, who, 3, false);
                return momentAnswer(followStats(st, me.id, false), "follows", "unfollow");
            }
            case "getfollows": {
                String who = anyParam(r, "targetId", "uid", "userId", "filter");
                if (who == null || !accounts.containsKey(who))
                    who = me.id;
                boolean followers = r.body.optInt("type", r.body.optInt("flags", 0)) == 1;
                return momentAnswer(followStats(st, who, followers), "follows");
            }
            case "getprofile": {
                String who = anyParam(r, "targetId", "uid", "userId", "filter", "keys");
                if (who == null || !accounts.containsKey(who))
                    who = me.id;
                int followers = 0;
                for (Set<String> f : st.following.values())
                    if (f.contains(who))
                        followers++;
                JSONArray questions = new JSONArray();
                JSONArray exercises = new JSONArray();
                int q = 0, e = 0;
                for (Post p : st.posts.values())
                    if (p.uid.equals(who)) {
                        if (p.json.optInt("tp", 3) == 4) {
                            e++;
                            exercises.put(postJson(p, me.id));
                        } else {
                            q++;
                            questions.put(postJson(p, me.id));
                        }
                    }
                JSONObject prof = new JSONObject().put("uid", who)
                        .put("following", st.following.getOrDefault(who, Collections.emptySet()).size())
                        .put("follower", followers).put("question", q).put("exercise", e)
                        .put("my_question", new JSONObject().put("items", questions))
                        .put("my_exercise", new JSONObject().put("items", exercises));
                return momentAnswer(stats(new JSONArray().put(prof), false, 1), "profiles");
            }
            case "gethistoryforme":
            case "getcounthistoryforme": {
                List<JSONObject> mine = st.notices.getOrDefault(me.id, new ArrayList<>());
                String seen = st.noticesSeen.getOrDefault(me.id, "");
                int fresh = 0;
                for (JSONObject n : mine)
                    if (n.optString("ldate").compareTo(seen) > 0)
                        fresh++;
                if (method.equals("getcounthistoryforme"))
                    return momentAnswer(stats(new JSONArray(), false, fresh).put("lvdate", seen),
                            "historycount", "count", "history");
                JSONArray items = new JSONArray();
                for (int i = mine.size() - 1 - offset, n = 0; i >= 0 && n < limit; i--, n++)
                    items.put(mine.get(i));
                if (!mine.isEmpty())
                    st.noticesSeen.put(me.id, mine.get(mine.size() - 1).optString("ldate"));
                return momentAnswer(stats(items, offset + limit < mine.size(), fresh).put("lvdate", seen), "history", "notices");
            }
            case "report": {
                Post post = findPost(st, anyParam(r, "targetId", "pid", "id", "momentIds", "commentIds", "filter"));
                if (post == null)
                    return new JSONObject().put("err", 1);
                reports.add(new JSONObject().put("from", me.id).put("post", post.id).put("reason", String.valueOf(anyParam(r, "label", "reason"))));
                System.out.println("[stand-in] report of post " + post.id + " by " + me.id);
                return momentAnswer(stats(new JSONArray(), false, 0), "report", "reports");
            }
            default:
                return null;
        }
    }

    private static JSONObject followStats(MomentStore st, String who, boolean followers) throws JSONException {
        JSONArray items = new JSONArray();
        if (followers) {
            for (Map.Entry<String, Set<String>> e : st.following.entrySet())
                if (e.getValue().contains(who))
                    items.put(new JSONObject().put("uid", e.getKey()));
        } else
            for (String u : st.following.getOrDefault(who, Collections.emptySet()))
                items.put(new JSONObject().put("uid", u));
        return stats(items, false, items.length());
    }


    // ---- lookups: languages, countries, currencies ---------------------------------------------

    private static JSONObject lookupArray(Req r, JSONArray items) {
        r.rawOut = items.toString().getBytes(StandardCharsets.UTF_8);
        r.rawType = "application/json; charset=utf-8";
        return new JSONObject();
    }

    // ---- product catalogue (ProductTypeRequest) ------------------------------------------------

    /**
     * The products the stand-in sells: id, product type (3: phrasebook audio packs), language,
     * title, description, size in bytes, "free" or "paid".
     */
    private static final String[][] CATALOGUE = {
            {"audio.en.basics", "3", "en", "Basic phrases (English) audio", "Recordings of the basic phrasebook", "4194304", "free"},
            {"audio.en.travel", "3", "en", "Travel phrases (English) audio", "Recordings of the travel phrasebook", "12582912", "paid"},
            {"audio.de.basics", "3", "de", "Basic phrases (German) audio", "Recordings of the basic phrasebook", "4194304", "free"},
            {"audio.de.travel", "3", "de", "Travel phrases (German) audio", "Recordings of the travel phrasebook", "12582912", "paid"},
    };

    /**
     * ProductTypeRequest: the catalogue's products of the asked type, in the asked language (its
     * primary subtag; English when the catalogue has none in it), as the store's JSON records. A
     * paid product's State is 0 (unpaid) until a test's setPaid, 1 once paid; free ones are 1.
     */
    private static JSONObject products(Req r) throws JSONException {
        if (caller(r) == null)
            return error(2, "");
        String type = String.valueOf(r.param("productType"));
        String lang = String.valueOf(r.param("language")).split("[-_]")[0].toLowerCase(Locale.ROOT);
        boolean known = false;
        for (String[] p : CATALOGUE)
            known |= p[2].equals(lang);
        JSONArray out = new JSONArray();
        int sortKey = 1;
        for (String[] p : CATALOGUE) {
            if (!p[1].equals(type) || !p[2].equals(known ? lang : "en"))
                continue;
            boolean usable = p[6].equals("free") || paidProducts.contains(p[0]);
            out.put(new JSONObject().put("ProductId", p[0]).put("Title", p[3]).put("Description", p[4])
                    .put("Version", 1).put("RelativeIconUrl", "/products/" + p[0] + ".png")
                    .put("RelativeFileUrl", "/products/" + p[0] + ".zip").put("Size", Long.parseLong(p[5]))
                    .put("SortKey", sortKey++).put("State", usable ? 1 : 0).put("Type", Integer.parseInt(p[1]))
                    .put("Data", new JSONObject().put("paid", p[6].equals("paid")).toString()).put("Id", -1));
        }
        return lookupArray(r, out);
    }

    /**
     * An audio pack's file, in the form InstallationTask reads: a 60-byte header (big-endian ints:
     * status 0, the scheme's offset 60 and its length), the scheme (a JSON list of the parts:
     * name, size, whether it goes to the database folder), then the parts in that order. The parts
     * here: one plain silent MP3 for each phrase of the pack's language, then the pack's database.
     */
    private static JSONObject productPack(Req r, String id) throws JSONException {
        String[] product = null;
        for (String[] p : CATALOGUE)
            if (p[0].equals(id))
                product = p;
        if (product == null || !(product[6].equals("free") || paidProducts.contains(id)))
            return null;
        int lang = Math.max(0, java.util.Arrays.asList(PHRASE_LANGS).indexOf(product[2]));
        JSONArray scheme = new JSONArray();
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        for (String[] ph : PHRASES) {
            byte[] audio = silentMp3(20 + 4 * ph[2 + lang].length());
            scheme.put(new JSONObject().put("name", ph[0] + ".mp3").put("size", audio.length).put("database", false));
            parts.write(audio, 0, audio.length);
        }
        byte[] database = packDatabase(product[2], lang);
        scheme.put(new JSONObject().put("name", "item.db").put("size", database.length).put("database", true));
        parts.write(database, 0, database.length);
        byte[] schemeBytes = scheme.toString().getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(60 + schemeBytes.length + parts.size());
        out.putInt(0).putInt(60).putInt(schemeBytes.length).position(60);
        out.put(schemeBytes).put(parts.toByteArray());
        r.rawOut = out.array();
        r.rawType = "application/octet-stream";
        return new JSONObject();
    }

    /**
     * An audio pack's database part (item.db, the tables the app reads from it): in TSets a word
     * entry (type 1) for each phrase, its text in the pack's language (meaning) and that locale; in
     * TElements the entry's recording (type 1, normal audio) under it, whose parameters name its
     * file (File: a path relative to the pack's folder, the phrase's MP3 part).
     */
    private static byte[] packDatabase(String locale, int lang) {
        try {
            java.io.File file = java.io.File.createTempFile("pack", ".db");
            try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
                db.createStatement().executeUpdate("CREATE TABLE TSets (_id INTEGER PRIMARY KEY, global_type INTEGER, parent_id INTEGER,"
                        + " sort_key INTEGER, type INTEGER, state INTEGER, name TEXT, parameters TEXT, statistics TEXT, creation_date TEXT,"
                        + " last_modified TEXT, version INTEGER, tag TEXT, title TEXT, locale TEXT, meaning TEXT)");
                db.createStatement().executeUpdate("CREATE TABLE TElements (_id INTEGER PRIMARY KEY, global_type INTEGER, parent_id INTEGER,"
                        + " sort_key INTEGER, type INTEGER, state INTEGER, name TEXT, parameters TEXT, statistics TEXT, creation_date TEXT,"
                        + " last_modified TEXT, version INTEGER, parent_type INTEGER, tag TEXT)");
                java.sql.PreparedStatement sets = db.prepareStatement("INSERT INTO TSets (_id, sort_key, type, name, title, locale, meaning) VALUES (?, ?, 1, ?, ?, ?, ?)");
                java.sql.PreparedStatement elements = db.prepareStatement("INSERT INTO TElements (parent_id, type, name, parameters) VALUES (?, 1, ?, ?)");
                for (String[] ph : PHRASES) {
                    int id = Integer.parseInt(ph[0]);
                    String text = ph[2 + lang];
                    sets.setInt(1, id);
                    sets.setInt(2, id);
                    sets.setString(3, text);
                    sets.setString(4, text);
                    sets.setString(5, locale);
                    sets.setString(6, text);
                    sets.executeUpdate();
                    elements.setInt(1, id);
                    elements.setString(2, ph[0] + ".mp3");
                    elements.setString(3, "v01.01File=v02.01Path^" + ph[0] + ".mp3");
                    elements.executeUpdate();
                }
            }
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            file.delete();
            return bytes;
        } catch (Exception e) {
            throw new IllegalStateException("the pack's database", e);
        }
    }

    // ---- phrasebooks (PhraseRepository) ------------------------------------------------------

    /** The phrasebook the stand-in serves (id 1, its phrases in these languages), its categories and their phrases. */
    private static final String[] PHRASE_LANGS = {"en", "de", "fr"};
    /** Category id, then its title in each of PHRASE_LANGS. */
    private static final String[][] PHRASE_CATEGORIES = {
            {"1", "Greetings", "Begrüßung", "Salutations"},
            {"2", "At the hotel", "Im Hotel", "À l'hôtel"},
    };
    /** Phrase id, category id, then the phrase in each of PHRASE_LANGS. */
    private static final String[][] PHRASES = {
            {"1", "1", "Hello", "Hallo", "Bonjour"},
            {"2", "1", "Thank you", "Danke", "Merci"},
            {"3", "2", "I have a reservation", "Ich habe eine Reservierung", "J'ai une réservation"},
            {"4", "2", "Where is my room?", "Wo ist mein Zimmer?", "Où est ma chambre ?"},
            {"5", "2", "The key, please", "Den Schlüssel, bitte", "La clé, s'il vous plaît"},
    };

    /**
     * lng/<code>: the phrasebooks (named in the asked language); <book>/lng/<code>: its categories;
     * <book>/category/<id>/forlng/<code>/lngs/<a,b>: the category's phrases with their texts in the asked languages.
     */
    private static JSONObject phrasebook(Req r, String[] seg) throws JSONException {
        JSONArray out = new JSONArray();
        if (seg.length == 2 && seg[0].equals("lng")) {
            int at = Math.max(0, java.util.Arrays.asList(PHRASE_LANGS).indexOf(seg[1]));
            out.put(new JSONObject().put("id", 1).put("n", new String[]{"Travel", "Reisen", "Voyage"}[at])
                    .put("mainLocale", "en").put("ico", "en.png").put("availableLanguages", new JSONArray(PHRASE_LANGS))
                    .put("products", new JSONArray()).put("co", new JSONArray().put(8).put(1)).put("state", 0)
                    .put("data", new JSONObject().put("pbType", 3).toString()));   // bit 1: shown in the app; bit 2: lessons and games use it
            return lookupArray(r, out);
        }
        if (!seg[0].equals("1"))
            return lookupArray(r, out);
        if (seg.length == 3 && seg[1].equals("lng")) {
            int at = Math.max(0, java.util.Arrays.asList(PHRASE_LANGS).indexOf(seg[2]));
            for (String[] c : PHRASE_CATEGORIES)
                out.put(new JSONObject().put("id", Integer.parseInt(c[0])).put("txt", c[1 + at]).put("subItems", new JSONArray()));
            return lookupArray(r, out);
        }
        if (seg.length >= 7 && seg[1].equals("category") && seg[3].equals("forlng") && seg[5].equals("lngs")) {
            Set<String> wanted = new LinkedHashSet<>(java.util.Arrays.asList(seg[6].split(",")));
            wanted.add(seg[4]);
            for (String[] ph : PHRASES) {
                if (!ph[1].equals(seg[2]))
                    continue;
                JSONObject translations = new JSONObject();
                for (int i = 0; i < PHRASE_LANGS.length; i++)
                    if (wanted.contains(PHRASE_LANGS[i]))
                        translations.put(PHRASE_LANGS[i], new JSONObject().put("text", ph[2 + i]).put("locale", PHRASE_LANGS[i]));
                out.put(new JSONObject().put("id", Integer.parseInt(ph[0])).put("cat", Integer.parseInt(ph[1]))
                        .put("txt", ph[2]).put("mean", ph[2]).put("language", "en").put("translations", translations));
            }
            return lookupArray(r, out);
        }
        return null;
    }

    /**
     * A phrase's pronunciation (/v1/Files/<language>/pron/<phrase>.mp3, as CacheFactory.buildPronUrl
     * names it): no voices here, so a plain silent MP3 as long as speak2 makes it for that text.
     */
    private static JSONObject pronunciation(Req r, String p) {
        String phrase = URLDecoder.decode(p.substring(p.lastIndexOf('/') + 1, p.length() - 4), StandardCharsets.UTF_8);
        r.rawOut = silentMp3(20 + 4 * Math.min(phrase.length(), 500));
        r.rawType = "audio/mpeg";
        return new JSONObject();
    }

    /**
     * phrasebooks/<books>/categories/<ids>/lngs/<codes>: the names of the phrasebooks (type 1)
     * and categories (type 2) asked for, in the asked languages.
     */
    private static JSONObject phraseHeaders(String[] seg) throws JSONException {
        JSONArray out = new JSONArray();
        if (seg.length < 6 || !seg[0].equals("phrasebooks") || !seg[2].equals("categories") || !seg[4].equals("lngs"))
            return null;
        List<String> lngs = java.util.Arrays.asList(seg[5].split(","));
        for (String book : seg[1].split(","))
            if (book.equals("1")) {
                JSONObject texts = new JSONObject();
                for (int i = 0; i < PHRASE_LANGS.length; i++)
                    if (lngs.contains(PHRASE_LANGS[i]))
                        texts.put(PHRASE_LANGS[i], new String[]{"Travel", "Reisen", "Voyage"}[i]);
                out.put(new JSONObject().put("id", 1).put("type", 1).put("texts", texts));
            }
        for (String id : seg[3].split(","))
            for (String[] c : PHRASE_CATEGORIES)
                if (c[0].equals(id)) {
                    JSONObject texts = new JSONObject();
                    for (int i = 0; i < PHRASE_LANGS.length; i++)
                        if (lngs.contains(PHRASE_LANGS[i]))
                            texts.put(PHRASE_LANGS[i], c[1 + i]);
                    out.put(new JSONObject().put("id", Integer.parseInt(c[0])).put("type", 2).put("texts", texts));
                }
        return new JSONObject().put("headers", out);
    }

    private static Locale displayLocale(Req r) {
        String lng = r.param("lng");
        return lng == null || lng.isEmpty() ? Locale.ENGLISH : Locale.forLanguageTag(lng.replace('_', '-'));
    }

    /**
     * The languages the JDK knows by an ISO 639-1 code, named in the asked language (lng).
     */
    private static JSONArray languages(Req r) throws JSONException {
        Locale in = displayLocale(r);
        TreeMap<String, String> byName = new TreeMap<>();
        for (String code : Locale.getISOLanguages()) {
            String name = new Locale(code).getDisplayLanguage(in);
            if (!name.isEmpty() && !name.equals(code))
                byName.put(name, code);
        }
        JSONArray out = new JSONArray();
        int sort = 0;
        for (Map.Entry<String, String> e : byName.entrySet())
            out.put(new JSONObject().put("shortName", e.getValue()).put("name", e.getKey()).put("sortKey", sort++)
                    .put("iconUrl", "").put("iconUrl2x", "").put("data", ""));
        return out;
    }

    /**
     * The interests the users have put in their profiles (publicBase.interestsArray).
     */
    private static JSONArray interests() throws JSONException {
        Set<String> all = new java.util.TreeSet<>();
        for (Account a : accounts.values()) {
            JSONArray list = section(a, "publicBase").optJSONArray("interestsArray");
            if (list != null)
                for (int i = 0; i < list.length(); i++)
                    if (!list.optString(i, "").isEmpty())
                        all.add(list.optString(i));
        }
        JSONArray out = new JSONArray();
        for (String code : all)
            out.put(new JSONObject().put("code", code).put("text", code).put("sortKey", code).put("state", 1).put("data", ""));
        return out;
    }

    /**
     * The countries of ISO 3166 as the JDK names them in the asked language (lng).
     */
    private static JSONArray countries(Req r) throws JSONException {
        Locale in = displayLocale(r);
        TreeMap<String, String> byName = new TreeMap<>();
        for (String code : Locale.getISOCountries())
            byName.put(new Locale("", code).getDisplayCountry(in), code);
        JSONArray out = new JSONArray();
        int sort = 0;
        // "data" (Country): the ISO code and the phone code ("c") with the national number length of a
        // mobile number ("l"), from libphonenumber's metadata.
        com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        for (Map.Entry<String, String> e : byName.entrySet()) {
            JSONObject phone = new JSONObject();
            int callingCode = util.getCountryCodeForRegion(e.getValue());
            if (callingCode > 0) {
                JSONArray lengths = new JSONArray();
                com.google.i18n.phonenumbers.Phonenumber.PhoneNumber example = util.getExampleNumberForType(e.getValue(),
                        com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.MOBILE);
                if (example != null)
                    lengths.put(String.valueOf(example.getNationalNumber()).length());
                phone.put("c", callingCode).put("l", lengths);
            }
            String data = new JSONObject().put("iso2", e.getValue()).put("phone", phone.toString()).toString();
            out.put(new JSONObject().put("shortName", e.getValue()).put("name", e.getKey()).put("sortKey", sort++).put("data", data)
                    .put("iconUrl", "flags/" + e.getValue().toLowerCase(Locale.ROOT) + ".png"));
        }
        return out;
    }

    /**
     * The currencies the JDK knows, named in the asked language, with their decimal places.
     */
    private static JSONObject currencies(Req r) throws JSONException {
        Locale in = displayLocale(r);
        TreeMap<String, Currency> byCode = new TreeMap<>();
        for (Currency c : Currency.getAvailableCurrencies())
            if (c.getDefaultFractionDigits() >= 0)
                byCode.put(c.getCurrencyCode(), c);
        JSONArray items = new JSONArray();
        for (Currency c : byCode.values())
            items.put(new JSONObject().put("code", c.getCurrencyCode()).put("text", c.getDisplayName(in))
                    .put("sortKey", c.getCurrencyCode()).put("precision", c.getDefaultFractionDigits()).put("image", ""));
        return new JSONObject().put("items", items);
    }


    // ---- travel guide areas (travel URL /Interface?action=) ------------------------------------

    private static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject travelAnswer(String code, JSONObject data) throws JSONException {
        JSONObject o = new JSONObject().put("code", code);
        if (data != null)
            o.put("data", data);
        return o;
    }

    private static JSONArray countryAreas(Locale in, String keywords) throws JSONException {
        JSONArray list = new JSONArray();
        for (String code : Locale.getISOCountries()) {
            Locale c = new Locale("", code);
            String name = c.getDisplayCountry(in);
            String en = c.getDisplayCountry(Locale.ENGLISH);
            if (keywords != null && !keywords.isEmpty() && !name.toLowerCase(in).contains(keywords.toLowerCase(in))
                    && !en.toLowerCase(Locale.ENGLISH).contains(keywords.toLowerCase(Locale.ENGLISH)))
                continue;
            // Level 0; a country whose provinces are held here leads on to them (isbottom 0).
            boolean held = false;
            for (String[] area : TRAVEL_AREAS)
                held |= area[1].equals(code);
            list.put(new JSONObject().put("id", code).put("code", code).put("name", name).put("name_en", en)
                    .put("level", "0").put("isbottom", held ? "0" : "1"));
        }
        return list;
    }

    /**
     * The provinces (level 1), cities (2) and counties (3) held for two countries: id, parent id,
     * level, English name. A county is a final choice; so is a city or province with nothing below.
     */
    private static final String[][] TRAVEL_AREAS = {
            {"DE-BY", "DE", "1", "Bavaria"}, {"DE-BE", "DE", "1", "Berlin"},
            {"DE-BY-MUC", "DE-BY", "2", "Munich"}, {"DE-BY-NUE", "DE-BY", "2", "Nuremberg"}, {"DE-BE-BER", "DE-BE", "2", "Berlin"},
            {"DE-BY-MUC-SCH", "DE-BY-MUC", "3", "Schwabing"}, {"DE-BY-MUC-MAX", "DE-BY-MUC", "3", "Maxvorstadt"},
            {"DE-BY-NUE-ALT", "DE-BY-NUE", "3", "Altstadt"}, {"DE-BE-BER-MIT", "DE-BE-BER", "3", "Mitte"},
            {"DE-BE-BER-PAN", "DE-BE-BER", "3", "Pankow"},
            {"FR-IDF", "FR", "1", "Ile-de-France"}, {"FR-PAC", "FR", "1", "Provence-Alpes-Cote d'Azur"},
            {"FR-IDF-PAR", "FR-IDF", "2", "Paris"}, {"FR-PAC-MRS", "FR-PAC", "2", "Marseille"}, {"FR-PAC-NCE", "FR-PAC", "2", "Nice"},
            {"FR-IDF-PAR-MON", "FR-IDF-PAR", "3", "Montmartre"}, {"FR-IDF-PAR-MAR", "FR-IDF-PAR", "3", "Le Marais"},
            {"FR-PAC-MRS-PAN", "FR-PAC-MRS", "3", "Le Panier"}, {"FR-PAC-NCE-VIE", "FR-PAC-NCE", "3", "Vieux Nice"},
    };

    private static String[] heldArea(String id) {
        for (String[] area : TRAVEL_AREAS)
            if (area[0].equals(id))
                return area;
        return null;
    }

    /**
     * The held areas of a level under a parent (any parent when null) whose name holds the
     * keywords (any when null), each with the names of the areas above it (as ProvinceItem,
     * CityItem and CityCountyItem read them).
     */
    private static JSONArray heldAreas(Locale in, String level, String parent, String keywords) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] area : TRAVEL_AREAS) {
            if (!area[2].equals(level) || (parent != null && !area[1].equals(parent))
                    || (keywords != null && !area[3].toLowerCase(Locale.ROOT).contains(keywords.toLowerCase(Locale.ROOT))))
                continue;
            boolean bottom = true;
            for (String[] below : TRAVEL_AREAS)
                bottom &= !below[1].equals(area[0]);
            String country = area[0].substring(0, 2);
            JSONObject o = new JSONObject().put("id", area[0]).put("code", country).put("name", area[3]).put("name_en", area[3])
                    .put("level", level).put("isbottom", bottom ? "1" : "0")
                    .put("country", new Locale("", country).getDisplayCountry(in))
                    .put("country_en", new Locale("", country).getDisplayCountry(Locale.ENGLISH));
            String[] up = heldArea(area[1]);
            for (String key : level.equals("3") ? new String[]{"city", "province"} : level.equals("2") ? new String[]{"province"} : new String[0]) {
                o.put(key, up[3]).put(key + "_en", up[3]);
                up = heldArea(up[1]);
            }
            list.put(o);
        }
        return list;
    }

    /**
     * The travel service (TravelRequest and its kin): requests are signed with
     * md5(service URL + action + AuthToken + UserId). GetArea with flag 1 lists the countries
     * (from the JDK's locale data, named in LocalLanguage); flag 2, 4 and 8 the provinces, cities
     * and counties held for two countries (TRAVEL_AREAS) under the area "id"; any other country is
     * a final choice (isbottom 1). SearchArea matches areas by keywords. CommitTravelProfileExternal stores the user's
     * travel profile (host and destination areas), ClearTravelProfileExternal removes it.
     * Code "000000" is success.
     */
    private static JSONObject travel(Req r) throws JSONException {
        String action = r.param("action");
        String token = r.param("AuthToken");
        String uid = r.param("UserId");
        Account a = accounts.get(uid);
        if (a == null || token == null || !uid.equals(tokens.get(token)))
            return travelAnswer("100001", null);
        String url = r.base + r.path;
        if (!md5Hex(url + action + token + uid).equalsIgnoreCase(String.valueOf(r.param("signature"))))
            return travelAnswer("100002", null);
        String lng = r.param("LocalLanguage");
        Locale in = lng == null || lng.isEmpty() ? Locale.ENGLISH : Locale.forLanguageTag(lng.replace('_', '-'));
        switch (action) {
            case "GetArea": {
                int flag = 1;
                try {
                    flag = Integer.parseInt(String.valueOf(r.param("flag")));
                } catch (NumberFormatException ignored) {
                }
                // Flag 2 asks for the provinces of the area "id", 4 for its cities, 8 for its counties.
                return travelAnswer("000000", new JSONObject().put("list", flag == 1 ? countryAreas(in, null)
                        : heldAreas(in, flag == 2 ? "1" : flag == 4 ? "2" : "3", String.valueOf(r.param("id")), null)));
            }
            case "SearchArea":
                return travelAnswer("000000", new JSONObject().put("countries", countryAreas(in, r.param("keywords")))
                        .put("provinces", heldAreas(in, "1", null, r.param("keywords"))).put("cities", heldAreas(in, "2", null, r.param("keywords")))
                        .put("county", heldAreas(in, "3", null, r.param("keywords"))));
            case "CommitTravelProfileExternal": {
                JSONObject tp = new JSONObject();
                for (String k : new String[]{"hostService", "hostAreaId", "hostCountry", "hostProvince", "hostCity", "hostCounty",
                        "AreaIdTravelTo", "countryTravelTo", "provinceTravelTo", "cityTravelTo", "countyTravelTo"})
                    if (r.param(k) != null)
                        tp.put(k, r.param(k));
                a.travelProfile = tp;
                return travelAnswer("000000", new JSONObject().put("profile", tp));
            }
            case "ClearTravelProfileExternal":
                a.travelProfile = null;
                return travelAnswer("000000", null);
            default:
                return travelAnswer("100003", null);
        }
    }

    // ---- device sessions -----------------------------------------------------------------------

    private static JSONArray commandsAfter(Account a, long last) {
        JSONArray out = new JSONArray();
        for (JSONObject c : a.commands)
            if (c.optLong("id") > last)
                out.put(c);
        return out;
    }

    /**
     * ClientInfoRequest: uid and at (the authorization of the sign-in) must match.
     */
    private static JSONObject startSession(Req r) throws JSONException {
        String uid = r.body.optString("uid", "");
        String at = r.body.optString("at", "");
        Account a = accounts.get(uid);
        if (a == null || !(at.equals(a.authorization) || uid.equals(tokens.get(at))))
            a = caller(r);
        if (a == null)
            return new JSONObject().put("err", 401).put("time", stamp(new Date()));
        String old = r.body.optString("token", "");
        if (a.sessions.remove(old))
            tokens.remove(old);
        String session = newToken();
        a.sessions.add(session);
        a.lastSeen = stamp(new Date());
        tokens.put(session, a.id);
        long lastCmd = r.body.optLong("lastcmd", 0);
        JSONArray pending = commandsAfter(a, lastCmd);
        a.cursors.put(session, pending.length() > 0 ? pending.getJSONObject(pending.length() - 1).getLong("id") : lastCmd);
        return new JSONObject()
                .put("err", 0)
                .put("token", session)
                .put("time", stamp(new Date()))
                .put("hpdevid", r.body.optString("hpdevid", ""))
                .put("commands", pending)
                .put("lmarker", LINKS_REVISION)
                .put("revendpoint", 1)
                .put("profile", profileJson(a, true))
                // The version info the session hands to VersionInfoHandler: of the server rules only
                // 16, the chat server's translator preferred (the other one is not served here); of the
                // service features only transfers (256), as the wallet API below is served.
                .put("verinfo", new JSONObject().put("rules", 16).put("svcfeatures", 256))
                .put("finacc", new JSONObject().put("activation", r.base + "/finacc/activation")
                        .put("accounts", r.base + "/finacc/accounts").put("payment", r.base + "/finacc/payment")
                        .put("details", r.base + "/finacc/details").put("history", r.base + "/finacc/history")
                        .put("linked", r.base + "/finacc/linked").put("action", r.base + "/finacc/action"));
    }

    /**
     * SyncRequest: the session gets the commands queued for its user since its last poll. The
     * packets the client sends say which profiles (dtp 5) it holds at which version; an older one
     * gets a profile command at once. A conversation with a message from someone else that was
     * not announced yet gets a piece (notification entry): sender, chat id as marker, unread count.
     */
    private static JSONObject updateSession(Req r) throws JSONException {
        Account a = caller(r);
        if (a == null)
            return new JSONObject().put("err", 401).put("time", stamp(new Date()));
        a.lastSeen = stamp(new Date());
        String token = r.body.optString("token", "");
        JSONArray held = r.body.optJSONArray("commands");
        if (held != null)
            for (int i = 0; i < held.length(); i++) {
                JSONObject c = held.optJSONObject(i);
                if (c == null || c.optInt("dtp") != 5)
                    continue;
                Account p = accounts.get(c.optString("memA"));
                if (p != null && p.version > c.optInt("ver", 1))
                    queueCommand(a, 5, p.id, p.version);
            }
        long cursor = a.cursors.getOrDefault(token, 0L);
        JSONArray commands = commandsAfter(a, cursor);
        if (commands.length() > 0)
            a.cursors.put(token, commands.getJSONObject(commands.length() - 1).getLong("id"));
        JSONArray pieces = new JSONArray();
        for (Conv c : convs.values()) {
            if (!c.members.contains(a.id) || c.messages.isEmpty())
                continue;
            Msg lastMsg = c.messages.get(c.messages.size() - 1);
            int read = c.lastRead.getOrDefault(a.id, 0);
            int told = a.notified.getOrDefault(c.icid, 0);
            if (lastMsg.uid.equals(a.id) || lastMsg.id <= Math.max(read, told))
                continue;
            a.notified.put(c.icid, lastMsg.id);
            int unread = 0;
            JSONArray notes = new JSONArray();
            for (Msg m : c.messages)
                if (m.id > read && !m.uid.equals(a.id)) {
                    unread++;
                    notes.put(new JSONObject().put("msg", m.json.optString("msg", "")).put("time", m.json.optString("time"))
                            .put("tp2", m.json.optInt("tp2", 0)).put("mid", m.id).put("mnum", m.id));
                }
            Account sender = accounts.get(lastMsg.uid);
            JSONObject meta = new JSONObject().put("uid", lastMsg.uid)
                    .put("uname", sender == null ? "" : section(sender, "publicBase").optString("firstName", sender.firstName))
                    .put("avatar", sender == null ? "" : section(sender, "publicBase").optString("avatarUrl", ""))
                    .put("msg", lastMsg.json.optString("msg", "")).put("users", new JSONArray().put(lastMsg.uid))
                    .put("msgs", notes).put("chattype", c.tp);
            // "id" is the entry's time stamp (ChatEntryImpl).
            pieces.put(new JSONObject().put("id", lastMsg.at).put("tp", 1).put("cnt", unread)
                    .put("subtp", 0).put("channel", 0).put("sender", lastMsg.uid).put("depon", "")
                    .put("marker", c.icid).put("meta", meta.toString()).put("token", "").put("ntf", 1));
        }
        return new JSONObject().put("err", 0).put("time", stamp(new Date()))
                .put("commands", commands).put("pieces", pieces);
    }

    private static JSONObject endSession(Req r, boolean logout) throws JSONException {
        Account a = caller(r);
        if (a != null) {
            a.lastSeen = stamp(new Date());
            String token = r.body.optString("token", "");
            if (a.sessions.remove(token))
                tokens.remove(token);
            a.cursors.remove(token);
        }
        return new JSONObject().put("err", 0);
    }

    // ---- chat ----------------------------------------------------------------------------------

    /**
     * The *.php scripts select their work by the "method" query value.
     */
    private static JSONObject scriptMethod(Req r, String script, String method) throws JSONException {
        if (script.equals("moments.php") || script.equals("lp.php"))
            return moments(r, script.equals("lp.php") ? lpStore : momentStore, method);
        switch (method) {
            case "reportuser": {
                Account a = chatCaller(r);
                if (a == null)
                    return new JSONObject().put("err", 401);
                report(r, r.param("uid"), r.param("rsn"));
                return new JSONObject().put("err", 0).put("data", new JSONObject());
            }
            case "geturls":
                return new JSONObject().put("err", 0).put("data", new JSONObject().put("url",
                        r.base + "/links/" + r.body.optInt("type") + "/" + r.body.optString("ref", "") + "?lng=" + r.body.optString("lng", "en")));
            case "uploaduserdata":
                return upload(r);
            case "edituserdocs":
                return editUserDocs(r);
            case "testspeed":
            case "testlatency":
                return echo(r);
            case "startstream":
                return startStream(r);
            case "updatestream":
                return updateStream(r);
            case "getmessages":
                return getMessages(r);
            case "createchatroom":
                return createChatRoom(r);
            case "getchatrooms":
                return getChatRooms(r);
            case "endstream":
                return new JSONObject().put("err", 0);
            case "translate":
                return translate(r);
            case "speak2":
                return speak(r);
            default:
                return null;
        }
    }

    private static JSONObject messageJson(Conv c, Msg m) throws JSONException {
        JSONObject j = new JSONObject(m.json.toString());
        j.put("id", m.id).put("msg_number", m.id).put("icid", c.icid).put("uid", m.uid);
        return j;
    }

    /**
     * The conversation as the user sees it, with the messages after "from" (none when from < 0).
     */
    private static JSONObject convJson(Conv c, String viewer, int from, int to) throws JSONException {
        int lastId = c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).id;
        String other = c.creator;
        for (String u : c.members)
            if (!u.equals(viewer)) {
                other = u;
                break;
            }
        int ownLast = 0;    // lpi: the viewer's own last message, 0 when he never wrote
        for (Msg m : c.messages)
            if (m.uid.equals(viewer))
                ownLast = m.id;
        JSONObject rguid = new JSONObject();
        for (String u : c.members)
            rguid.put(u, new JSONObject().put("guid", "").put("lvi", c.lastRead.getOrDefault(u, 0)));
        JSONObject j = new JSONObject()
                .put("icid", c.icid).put("tp", c.tp).put("tp2", c.tp2)
                .put("us", new JSONArray(c.members)).put("u", other)
                .put("dt", c.created).put("v", String.valueOf(lastId))
                .put("cguid", c.creator)
                .put("lri", c.lastRead.getOrDefault(viewer, 0))
                // lvi: the viewer's own position (its rguid entry), not the last message: what comes after it is new to it;
                // lvmn, the last message he has seen, is the same position.
                .put("lvi", c.lastRead.getOrDefault(viewer, 0)).put("lpi", ownLast).put("lid", lastId)
                .put("lvmn", c.lastRead.getOrDefault(viewer, 0)).put("stmn", c.messages.isEmpty() ? 0 : c.messages.get(0).id).put("limn", lastId)
                // lvd: when the last message was sent, in the messages' time form.
                .put("lit", "").put("lvd", c.messages.isEmpty() ? "" : c.messages.get(c.messages.size() - 1).json.optString("time", ""))
                .put("delto", 0)
                .put("rguid", rguid);
        if (!c.data.isEmpty())
            j.put("data", c.data);
        if (from >= 0) {
            JSONArray ms = new JSONArray();
            for (Msg m : c.messages)
                if (m.id > from && (to < 0 || m.id < to))
                    ms.put(messageJson(c, m));
            j.put("m", ms);
        }
        return j;
    }

    /**
     * The chat stream a call belongs to: its ct (or t) when that is the caller's token, else the
     * user (one stream per user).
     */
    private static String streamOf(Req r, Account a) {
        for (String k : new String[]{"ct", "t"}) {
            String v = r.body.optString(k, "");
            if (a.id.equals(tokens.get(v)))
                return v;
        }
        return a.id;
    }

    private static Account chatCaller(Req r) {
        Account a = caller(r);
        if (a == null) {
            Account byUid = accounts.get(r.body.optString("uid", ""));
            if (byUid != null && r.body.optString("at", "").equals(byUid.authorization))
                a = byUid;
        }
        return a;
    }

    /**
     * StartStreamRequest: opens the chat stream. The answer's ct is the stream's token, sent back
     * with every later call; the conversations come with the messages the client has not seen
     * (after the lvi of its crs entry).
     */
    private static JSONObject startStream(Req r) throws JSONException {
        Account a = chatCaller(r);
        if (a == null)
            return new JSONObject().put("err", 401).put("data", new JSONObject());
        // The stream goes on the device session whose token came in "t"; without one it gets its own.
        String ct = r.body.optString("t", "");
        if (!a.id.equals(tokens.get(ct))) {
            ct = newToken();
            a.sessions.add(ct);
            tokens.put(ct, a.id);
        }
        Map<String, Integer> known = new HashMap<>();
        JSONArray crs = r.body.optJSONArray("crs");
        if (crs != null)
            for (int i = 0; i < crs.length(); i++) {
                JSONObject c = crs.optJSONObject(i);
                if (c != null)
                    known.put(c.optString("icid"), c.optInt("lvi", 0));
            }
        JSONArray out = new JSONArray();
        for (Conv c : convs.values()) {
            if (!c.members.contains(a.id))
                continue;
            int from = known.getOrDefault(c.icid, 0);
            out.put(convJson(c, a.id, from, -1));
            if (!c.messages.isEmpty())
                c.delivered.put(ct, c.messages.get(c.messages.size() - 1).id);
        }
        JSONObject data = new JSONObject().put("ct", ct).put("t", ct).put("hpdevid", r.body.optString("hpdevid", ""))
                .put("rm", new JSONArray()).put("dto", 0).put("crs", out);
        return new JSONObject().put("err", 0).put("data", data);
    }

    private static Conv findConv(String icid) {
        return icid == null ? null : convs.get(icid);
    }

    /**
     * UpdateStreamRequest: stores the sent messages (numbered per conversation), acknowledges each
     * under msgs and in cbg (by guid, 0 = taken), and hands the caller every conversation with
     * messages from others it has not had yet.
     */
    private static JSONObject updateStream(Req r) throws JSONException {
        Account a = chatCaller(r);
        if (a == null)
            return new JSONObject().put("err", 401).put("data", new JSONObject());
        String stream = streamOf(r, a);
        JSONArray sent = r.body.optJSONArray("msgs");
        JSONArray acks = new JSONArray();
        JSONObject badges = new JSONObject();
        if (sent != null)
            for (int i = 0; i < sent.length(); i++) {
                JSONObject in = sent.optJSONObject(i);
                if (in == null)
                    continue;
                String guid = in.optString("guid", "");
                Conv c = findConv(in.optString("icid", null));
                if (c == null || !c.members.contains(a.id)) {
                    if (!guid.isEmpty())
                        badges.put(guid, 1);
                    continue;
                }
                Msg dup = null;
                if (!guid.isEmpty())
                    for (Msg m : c.messages)
                        if (guid.equals(m.json.optString("guid")))
                            dup = m;
                Msg m = dup;
                if (m == null) {
                    m = new Msg();
                    m.id = c.messages.isEmpty() ? 1 : c.messages.get(c.messages.size() - 1).id + 1;
                    m.uid = a.id;
                    m.at = System.currentTimeMillis();
                    m.json = new JSONObject(in.toString());
                    m.json.remove("tid");
                    m.json.put("time", stamp(new Date(m.at)));
                    c.messages.add(m);
                    startLesson(c, m);
                }
                // The stream has the sent message once it had every one before it: a pal's message in between
                // is still handed to it with the room below.
                if (c.delivered.getOrDefault(stream, 0) >= m.id - 1)
                    c.delivered.put(stream, Math.max(c.delivered.getOrDefault(stream, 0), m.id));
                c.lastRead.put(a.id, Math.max(c.lastRead.getOrDefault(a.id, 0), m.id));
                JSONObject ack = messageJson(c, m);
                ack.put("tid", in.optInt("tid"));
                acks.put(ack);
                if (!guid.isEmpty())
                    badges.put(guid, 0);
            }
        // Client events (chi): the chats whose read position moved; the user has read what it
        // was handed of them.
        JSONObject chi = r.body.optJSONObject("chi");
        JSONArray reads = chi != null ? chi.optJSONArray("chats") : null;
        if (reads != null)
            for (int i = 0; i < reads.length(); i++) {
                Conv conv = findConv(reads.optString(i));
                if (conv != null && conv.members.contains(a.id))
                    conv.lastRead.put(a.id, Math.max(conv.lastRead.getOrDefault(a.id, 0), conv.delivered.getOrDefault(stream, 0)));
            }
        JSONArray crs = new JSONArray();
        int incoming = 0;
        for (Conv c : convs.values()) {
            if (!c.members.contains(a.id) || c.messages.isEmpty())
                continue;
            int had = c.delivered.getOrDefault(stream, -1);
            int last = c.messages.get(c.messages.size() - 1).id;
            if (had >= last)
                continue;
            crs.put(convJson(c, a.id, Math.max(had, 0), -1));
            for (Msg m : c.messages)
                if (m.id > had && !m.uid.equals(a.id))
                    incoming++;
            c.delivered.put(stream, last);
        }
        String t = r.body.optString("t", "");
        JSONObject data = new JSONObject().put("t", a.id.equals(tokens.get(t)) ? t : r.body.optString("ct", ""))
                .put("dto", 0).put("lp", 0).put("imrc", incoming).put("rm", new JSONArray())
                .put("msgs", acks).put("cbg", badges).put("crs", crs).put("otfs", new JSONArray());
        return new JSONObject().put("err", 0).put("data", data);
    }

    /**
     * A lesson the pal accepted: the answer to an invite (type 256/1024, type3 the invite's
     * number, urole 0 accepted) starts the lesson's first day. Each member gets its lesson entry
     * (type 4194304/8, sent as that member): day 1, lesson 1, the invite's phrases, their names
     * and languages, and the lesson info naming the invite (lsid, lsmn).
     */
    private static void startLesson(Conv c, Msg answer) throws JSONException {
        JSONObject a = answer.json;
        if (a.optInt("tp") != 256 || a.optInt("tp2") != 1024)
            return;
        JSONObject reply = new JSONObject(a.optString("data", "{}"));
        if (reply.optInt("urole", -1) != 0)
            return;
        Msg invite = null;
        for (Msg m : c.messages)
            if (m.id == a.optInt("tp3") && m.json.optInt("tp") == 4194304 && m.json.optInt("tp2") == 1)
                invite = m;
        if (invite == null)
            return;
        JSONObject lesson = new JSONObject(invite.json.optString("data", "{}"));
        JSONObject info = new JSONObject().put("lsid", lesson.optJSONObject("lesson_info") == null ? 0
                : lesson.getJSONObject("lesson_info").optInt("lsid")).put("lsmn", invite.id)
                .put("day", 1).put("less", 1).put("lng", lesson.optString("lng"));
        for (String member : c.members) {
            JSONObject entry = new JSONObject().put("day", 1).put("lesson", 1).put("lmode", lesson.optInt("lmode", 1))
                    .put("pbname", lesson.optString("pbname")).put("phrases", lesson.optJSONArray("phrases"))
                    .put("ph_names", lesson.optJSONObject("ph_names")).put("users_lng", lesson.optJSONObject("users_lng"))
                    .put("lesson_info", info);
            Msg m = new Msg();
            m.id = c.messages.get(c.messages.size() - 1).id + 1;
            m.uid = member;
            m.at = System.currentTimeMillis();
            m.json = new JSONObject().put("msg", "").put("tp", 4194304).put("tp2", 8).put("tp3", 1)
                    .put("data", entry.toString()).put("guid", "2-" + c.icid + "-lesson-" + invite.id + "-" + member)
                    .put("time", stamp(new Date(m.at)));
            c.messages.add(m);
        }
    }

    /**
     * GetMessagesRequest: for each conversation asked for, the messages numbered start_mn up to
     * (not including) end_mn; without a range, all of them.
     */
    private static JSONObject getMessages(Req r) throws JSONException {
        Account a = chatCaller(r);
        if (a == null)
            return new JSONObject().put("err", 401).put("data", new JSONObject());
        JSONArray asked = r.body.optJSONArray("crs");
        JSONArray out = new JSONArray();
        if (asked != null)
            for (int i = 0; i < asked.length(); i++) {
                JSONObject q = asked.optJSONObject(i);
                Conv c = q == null ? null : findConv(q.optString("icid"));
                if (c == null || !c.members.contains(a.id))
                    continue;
                int start = q.optInt("start_mn", 1);
                int end = q.optInt("end_mn", -1);
                out.put(convJson(c, a.id, start - 1, end));
            }
        return new JSONObject().put("err", 0).put("data", new JSONObject().put("crs", out));
    }

    /**
     * CreateChatRoomRequest: us holds the members (the creator among them). A one-to-one
     * conversation of the same type between the same two users is found again rather than made
     * twice. The answer uses "er" for its error code.
     */
    private static JSONObject createChatRoom(Req r) throws JSONException {
        Account a = chatCaller(r);
        if (a == null)
            return new JSONObject().put("er", 401);
        JSONArray us = r.body.optJSONArray("us");
        List<String> members = new ArrayList<>();
        members.add(a.id);
        if (us != null)
            for (int i = 0; i < us.length(); i++) {
                String u = us.optString(i);
                if (!accounts.containsKey(u))
                    return new JSONObject().put("er", 3);
                if (!members.contains(u))
                    members.add(u);
            }
        if (members.size() < 2)
            return new JSONObject().put("er", 2);
        int tp = r.body.optInt("tp", 0);
        if (members.size() == 2)
            for (Conv c : convs.values())
                if (c.tp == tp && c.members.size() == 2 && c.members.containsAll(members))
                    return new JSONObject().put("er", 0).put("data", convJson(c, a.id, -1, -1));
        Conv c = new Conv();
        c.icid = "c" + (nextConvId++);
        c.tp = tp;
        c.tp2 = r.body.optString("tp2", "");
        c.creator = a.id;
        c.created = stamp(new Date());
        JSONObject data = r.body.optJSONObject("data");
        if (data != null) {
            // A member the creator's app gave trash status 1 (her chat filters exclude him) gets the chat locked: her
            // chat flags ("cf") 16, her trash.
            JSONObject ust = data.optJSONObject("ust");
            for (Iterator<String> k = ust == null ? Collections.<String>emptyIterator() : ust.keys(); k.hasNext(); ) {
                JSONObject u = ust.optJSONObject(k.next());
                if (u != null && u.optInt("trash_st") == 1)
                    u.put("cf", 16);
            }
            c.data = data.toString();
        }
        c.members.addAll(members);
        convs.put(c.icid, c);
        // Each member loads the profiles of the others (profile commands of its session).
        for (String m : members)
            for (String other : members)
                if (!m.equals(other))
                    queueCommand(accounts.get(m), 5, other, accounts.get(other).version);
        return new JSONObject().put("er", 0).put("data", convJson(c, a.id, -1, -1));
    }

    /**
     * GetChatRoomsRequest: crs lists icids; answers their current state.
     */
    private static JSONObject getChatRooms(Req r) throws JSONException {
        Account a = chatCaller(r);
        JSONArray asked = r.body.optJSONArray("crs");
        JSONArray out = new JSONArray();
        if (a != null && asked != null)
            for (int i = 0; i < asked.length(); i++) {
                Conv c = findConv(asked.optString(i));
                if (c != null && c.members.contains(a.id))
                    out.put(convJson(c, a.id, -1, -1));
            }
        return new JSONObject().put("err", 0).put("data", new JSONObject().put("crs", out));
    }

    // ---- translation ----------------------------------------------------------------------------

    /**
     * No translation engine can be had here: every pair is answered, auto-detect (an empty "fl")
     * included, with a plain stand-in result made from the text and the target language:
     * "[tl] text". The source language sent back ("fl") is the given one, or for auto-detect the
     * one the text's script names (none for a Latin text).
     */
    private static JSONObject translate(Req r) throws JSONException {
        String text = r.body.optString("is", "");
        String tl = r.body.optString("tl", "");
        String fl = r.body.optString("fl", "");
        if (fl.isEmpty())
            fl = scriptLanguage(text);
        return new JSONObject().put("err", 0).put("data", new JSONObject()
                .put("txt", "[" + tl + "] " + text).put("translit", "").put("fl", fl));
    }

    /** The language a text's first letter's script belongs to alone, or "" (Latin and the others). */
    private static String scriptLanguage(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isLetter(text.charAt(i)))
                continue;
            switch (Character.UnicodeScript.of(text.codePointAt(i))) {
                case CYRILLIC: return "ru";
                case GREEK: return "el";
                case ARABIC: return "ar";
                case HEBREW: return "he";
                case HAN: return "zh";
                case HIRAGANA:
                case KATAKANA: return "ja";
                case HANGUL: return "ko";
                case THAI: return "th";
                case DEVANAGARI: return "hi";
                default: return "";
            }
        }
        return "";
    }

    /**
     * No speech engine either: speak2 answers the text's "speech" as a plain MP3 (base64 in
     * "mp3", as RemoteTranslator writes it to its file): silent frames, longer for a longer text.
     */
    private static JSONObject speak(Req r) throws JSONException {
        String text = r.body.optString("is", "");
        return new JSONObject().put("err", 0).put("data", new JSONObject()
                .put("mp3", java.util.Base64.getEncoder().encodeToString(silentMp3(20 + 4 * Math.min(text.length(), 500))))
                .put("url", "").put("fl", r.body.optString("lng", "")));
    }

    /**
     * A valid MPEG-1 Layer III stream of the given number of silent frames (mono, 44.1 kHz,
     * 32 kbit/s, 104 bytes and 1152 samples each): the frame header, then side information and
     * main data all zero, which decodes to silence.
     */
    static byte[] silentMp3(int frames) {
        byte[] out = new byte[frames * 104];
        for (int f = 0; f < frames; f++) {
            out[f * 104] = (byte) 0xFF;
            out[f * 104 + 1] = (byte) 0xFB;   // MPEG-1, Layer III, no CRC
            out[f * 104 + 2] = (byte) 0x10;   // 32 kbit/s, 44.1 kHz, no padding
            out[f * 104 + 3] = (byte) 0xC0;   // mono
        }
        return out;
    }
}
