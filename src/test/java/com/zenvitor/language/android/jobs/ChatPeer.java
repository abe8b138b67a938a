package com.zenvitor.language.android.jobs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * A second user of the stand-in, driven through its HTTP API as another device would: registers, opens a
 * conversation with the signed-in user and sends it messages; opens a wallet, tells its balance, pays and takes
 * payments.
 */
final class ChatPeer {

    final String userId;
    private final String base;
    private final String authorization;

    ChatPeer(int port, String email, String name) throws Exception {
        base = "http://127.0.0.1:" + port;
        JSONObject answer = post("/account/langp/v4/registeruser", null, new JSONObject().put("method", 1)
                .put("email", email).put("passwordHash", sha1(email + "secret9")).put("firstName", name));
        authorization = answer.getString("authorization");
        userId = new JSONObject(answer.getJSONObject("userProfile").getString("publicBase")).getString("userID");
    }

    /**
     * Commits the native language (a locale code such as "de"), also as his phrasebooks' (langsPB, the language a game
     * keys his phrases and score by), to the account's public profile.
     */
    void speaks(String locale) throws Exception {
        JSONArray natives = new JSONArray().put(new JSONObject().put("locale", locale).put("type", 1).put("rating", 5));
        post("/account/social/v4/commit", null, new JSONObject().put("authorization", authorization)
                .put("publicBase", new JSONObject().put("langsNative", natives).put("langsPB", new JSONArray()
                        .put(new JSONObject().put("locale", locale).put("type", 3).put("rating", 5)))));
    }

    /**
     * Opens (or finds) the one-to-one conversation with the user; its chat id. As his app's chat creation does
     * (ChatSessionLoader.buildChatPayload), the chat's users carry the user's trash status.
     */
    String openChat(String otherUserId, int type) throws Exception {
        JSONObject users = new JSONObject().put(userId, new JSONObject().put("ap", 1))
                .put(otherUserId, new JSONObject().put("ap", 1).put("trash_st", trashStatus(otherUserId)));
        JSONObject answer = post("/?method=createchatroom", authorization, new JSONObject()
                .put("us", new JSONArray().put(otherUserId)).put("tp", type).put("data", new JSONObject().put("ust", users)));
        return answer.getJSONObject("data").getString("icid");
    }

    /**
     * 1 when the user's chat filters (her profile's trashFilters) exclude this account, by his app's rule
     * (ChatSessionLoader.resolveRestriction) for "All new chats" (64) and "New user" (16: this account is new).
     */
    private int trashStatus(String otherUserId) throws Exception {
        JSONObject other = post("/api/userprofile/v1/usersget", authorization,
                new JSONObject().put("users", new JSONArray().put(otherUserId))).getJSONArray("users").getJSONObject(0);
        JSONObject filters = new JSONObject(other.getString("publicBase")).optJSONObject("trashFilters");
        return filters != null && (filters.optInt("flags") & (16 | 64)) != 0 ? 1 : 0;
    }

    /** The user's rooms as the stand-in hands them to a new chat stream (icid, tp, us...). */
    JSONArray rooms() throws Exception {
        return post("/?method=startstream", authorization, new JSONObject()).getJSONObject("data").getJSONArray("crs");
    }

    /** Sends a text message into the conversation. */
    void send(String chatId, String text) throws Exception {
        JSONObject message = new JSONObject().put("icid", chatId).put("guid", UUID.randomUUID().toString())
                .put("msg", text).put("tp", 0).put("tid", 1);
        post("/?method=updatestream", authorization, new JSONObject().put("msgs", new JSONArray().put(message)));
    }

    /**
     * Sends a message of the given types (tp, tp2, tp3) with its data into the conversation, as the app sends them; the
     * number the conversation gave it.
     */
    int send(String chatId, int tp, int tp2, int tp3, JSONObject data) throws Exception {
        JSONObject message = new JSONObject().put("icid", chatId).put("guid", "2-" + chatId + "-" + UUID.randomUUID().toString().replace("-", ""))
                .put("msg", "").put("tp", tp).put("tp2", tp2).put("tp3", tp3).put("data", data.toString()).put("tid", 1);
        return post("/?method=updatestream", authorization, new JSONObject().put("msgs", new JSONArray().put(message)))
                .getJSONObject("data").getJSONArray("msgs").getJSONObject(0).getInt("id");
    }

    /**
     * Sends a picture or video message (type flag 1024: its files still uploading), then, as his app does once its
     * upload is done and the message has its number, the upload's end: a record (tp 256) of type 8 under that number.
     */
    void sendMedia(String chatId, int tp, int tp2, int tp3, JSONObject data) throws Exception {
        int number = send(chatId, tp, tp2, tp3, data);
        send(chatId, 256, 8, number, new JSONObject().put("pmnum", number));
    }

    /** Uploads a file of a chat message (its picture, video or preview frame) under its path, as his app does. */
    void upload(String path, byte[] bytes) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/v1/upload?name=" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", authorization);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        if (c.getResponseCode() != 200)
            throw new IllegalStateException("upload " + path + ": " + c.getResponseCode());
    }

    /** The messages of the conversation as the stand-in stored them. */
    JSONArray messages(String chatId) throws Exception {
        JSONObject answer = post("/?method=getmessages", authorization,
                new JSONObject().put("crs", new JSONArray().put(new JSONObject().put("icid", chatId))));
        return answer.getJSONObject("data").getJSONArray("crs").getJSONObject(0).getJSONArray("m");
    }

    /**
     * Opens the user's wallet from his phone: the wallet API's activation with the phone number, through provider 2
     * (the one the app's activation picks for a user who has no provider yet).
     */
    void activateWallet(String phone) throws Exception {
        wallet("activation", new JSONObject().put("acc_prov", 2).put("data", new JSONObject().put("phone_num", phone).toString()));
    }

    /** The amount in the user's wallet of the currency, as its wallet API tells it. */
    String balance(String currency) throws Exception {
        JSONArray accounts = wallet("accounts", new JSONObject()).getJSONObject("data").getJSONArray("accs");
        for (int i = 0; i < accounts.length(); i++)
            if (currency.equals(accounts.getJSONObject(i).getString("currency")))
                return accounts.getJSONObject(i).getString("amount");
        return null;
    }

    /**
     * Opens the red packet (a wallet message, tp 8388608 and tp3 1) or accepts the transfer (tp3 0) the conversation
     * holds, as his app's red packet screen or transfer dialog accepts it: the order's details with action 1. The
     * wallet API's answer status (0 taken).
     */
    int takePayment(String chatId, int tp3) throws Exception {
        JSONArray messages = messages(chatId);
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.optInt("tp") == 8388608 && m.optInt("tp3") == tp3) {
                JSONObject order = new JSONObject(m.getString("data")).getJSONObject("order");
                return wallet("details", new JSONObject().put("order_id", order.getString("id")).put("action", 1)
                        .put("action_details", order.optString("pay_details"))).getInt("status_code");
            }
        }
        return -1;
    }

    /** Sends the user a transfer (pay type 0) of the amount in USD, as his app's chat transfer form does; its status. */
    int transfer(String receiverId, String amount) throws Exception {
        return wallet("payment", new JSONObject().put("receiver_uid", receiverId).put("pay_amount", amount)
                .put("pay_tp", 0).put("data", new JSONObject().put("pay_currency", "USD").toString())).getInt("status_code");
    }

    /** A call of the wallet API, signed as the wallet's requests are (the sorted fields and the key, MD5). */
    private JSONObject wallet(String call, JSONObject body) throws Exception {
        body.put("uid", userId);
        java.util.TreeSet<String> keys = new java.util.TreeSet<>();
        body.keys().forEachRemaining(keys::add);
        StringBuilder signed = new StringBuilder();
        for (String key : keys)
            signed.append(key).append('=').append(body.get(key)).append('&');
        signed.append("key=YOUR_SIGNING_KEY");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02X", b));
        return post("/finacc/" + call, null, body.put("sign", hex.toString()));
    }

    private JSONObject post(String path, String auth, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (auth != null)
            c.setRequestProperty("Authorization", auth);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
