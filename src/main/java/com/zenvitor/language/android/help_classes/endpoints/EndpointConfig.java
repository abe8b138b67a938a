/*
 * Parses the server's endpoint JSON into URL fields, works out which central server the
 * configuration belongs to, and exposes the URLs both directly and through lazily built helper
 * objects. fromJson reads every URL through readUrl, which turns https into http when secure
 * connections are off. It picks the central URL by id, then by session host, then falls back to
 * the Asia center. Helper getters create each helper on first use under the instance lock and
 * cache it. toString writes the raw fields back as JSON using the keys fromJson reads.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.config.CentralCenter;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EndpointConfig implements EndpointSet {
    /**
     * Compiled on first use by getHttpsPattern and shared by all instances.
     */
    private static Pattern httpsPattern;
    private String chat;
    private FileUrls storageEndpoints;
    private FileUrls storageDirectEndpoints;
    private DeviceEndpoints sessionConfig;
    private VocabApi insecureConfig;
    private VocabApi secureConfig;
    private PhrasebookEndpoints secureEndpoint;
    private MediaEndpoints urlFactory;
    private String storage;
    private String session;
    private String mirror;
    private FileUrls storageCdnEndpoints;
    private String storageCdn;
    private String mirrorCdn;
    private String ping;
    private int storageEndpointNumber;
    private PhrasebookEndpoints regularEndpoint;
    private ServerEndpoints centerInfo;
    private int revision;
    private String travel;
    private InterfaceEndpoints travelInfo;
    private String files;
    private String centralUrl;
    private String storageDirect;

    public static EndpointConfig parse(String content) throws JSONException {
        return fromJson(new JSONObject(content));
    }

    public static EndpointConfig fromJson(JSONObject json) {
        // Needs an initialized AppConfig. The flag is read once, so every field of this config
        // uses the same scheme.
        boolean isSecureConnection = AppConfig.getInstance().isSecureConnection();
        EndpointConfig config = new EndpointConfig();
        // optString yields "" for a missing key, so absent URLs are empty strings rather than
        // null.
        config.session = readUrl(json, "session", isSecureConnection);
        config.mirror = readUrl(json, "mirror", isSecureConnection);
        // An empty "mirror" falls back to the "mirrorServer" key.
        if (TextUtils.isEmpty(config.mirror))
            config.mirror = readUrl(json, "mirrorServer", isSecureConnection);
        config.mirrorCdn = readUrl(json, "mirrorCdn", isSecureConnection);
        config.storage = readUrl(json, "storage", isSecureConnection);
        config.storageCdn = readUrl(json, "storageCdn", isSecureConnection);
        config.storageDirect = readUrl(json, "storageDirect", isSecureConnection);
        config.files = readUrl(json, "files", isSecureConnection);
        config.ping = readUrl(json, "ping", isSecureConnection);
        config.travel = readUrl(json, "travel", isSecureConnection);
        config.chat = readUrl(json, "chat", isSecureConnection);
        // A missing number falls back to "id", and to -1 when both keys are absent; revision is
        // also -1 when absent.
        config.storageEndpointNumber = json.optInt("storageEndpointNumber", -1);
        if (config.storageEndpointNumber == -1)
            config.storageEndpointNumber = json.optInt("id", -1);
        config.revision = json.optInt("revision", -1);
        // A number such as 2 finds China directly. Otherwise the session URL's host is matched, so
        // a session on centralchina.app-cn.example also finds China.
        CentralCenter center = CentralServers.findById(config.storageEndpointNumber);
        if (center == null && !StringUtils.isEmpty(config.session)) {
            Uri sessionUri = Uri.parse(config.session);
            center = CentralServers.findByHost(sessionUri.getHost());
        }
        // fall back to the Asia center
        if (center == null)
            center = CentralServers.findById(1);
        // findById(1) finds the Asia entry of the registry, so center is non-null here.
        config.centralUrl = center.getUrl();
        return config;
    }

    private static String readUrl(JSONObject json, String field, boolean isSecureConnection) {
        String url = json.optString(field);
        if (!isSecureConnection)
            url = getHttpsPattern().matcher(url).replaceFirst("http:");
        return url;
    }

    private static Pattern getHttpsPattern() {
        if (httpsPattern == null)
            httpsPattern = Pattern.compile("https:");
        return httpsPattern;
    }

    private String getRawSessionUrl() {
        return session;
    }

    @Override
    public String getTravelUrl() {
        return travel;
    }

    public String getMirrorUrl() {
        return mirror;
    }

    public String getMirrorCdnUrl() {
        return mirrorCdn;
    }

    private String getStorageUrl() {
        return storage;
    }

    private String getStorageCdnUrl() {
        return storageCdn;
    }

    private String getStorageDirectUrl() {
        return storageDirect;
    }

    @Override
    public String getChatUrl() {
        return chat;
    }

    String getFilesEndpoint() {
        return files;
    }

    public int getRevision() {
        return revision;
    }

    @Override
    public String getFilesUrl() {
        return files;
    }

    /**
     * The files server, which holds the user's uploaded media (and takes their deletions).
     */
    public String getUrl() {
        return getFilesUrl();
    }

    @Override
    public String getSessionUrl() {
        return session;
    }

    /**
     * cdn true gives mirrorCdn and false gives mirror. There is no fallback between them, so an
     * empty mirrorCdn is returned as it is.
     */
    public String pickMirrorUrl(boolean cdn) {
        return cdn ? getMirrorCdnUrl() : getMirrorUrl();
    }

    public String getPing() {
        return ping;
    }

    private synchronized FileUrls getStorageEndpoints() {
        if (storageEndpoints == null)
            storageEndpoints = new FileUrls(getStorageUrl());
        return storageEndpoints;
    }

    private synchronized FileUrls getStorageDirectEndpoints() {
        if (storageDirectEndpoints == null)
            storageDirectEndpoints = new FileUrls(getStorageDirectUrl());
        return storageDirectEndpoints;
    }

    public synchronized DeviceEndpoints getSessionEndpoints() {
        if (sessionConfig == null)
            sessionConfig = new DeviceEndpoints(getRawSessionUrl());
        return sessionConfig;
    }

    /**
     * cdn true selects the VocabApi built with true, and false the one built with false; each is
     * created once and cached.
     */
    public synchronized VocabApi getStorageConfig(boolean cdn) {
        return cdn ? getSecureConfig() : getInsecureConfig();
    }

    public synchronized InterfaceEndpoints getTravelInfo() {
        if (travelInfo == null)
            travelInfo = new InterfaceEndpoints(getTravelUrl());
        return travelInfo;
    }

    private synchronized VocabApi getInsecureConfig() {
        if (insecureConfig == null)
            insecureConfig = new VocabApi(this, false);
        return insecureConfig;
    }

    private synchronized VocabApi getSecureConfig() {
        if (secureConfig == null)
            secureConfig = new VocabApi(this, true);
        return secureConfig;
    }

    public synchronized MediaEndpoints getEndpointFactory() {
        if (urlFactory == null)
            urlFactory = new MediaEndpoints(this);
        return urlFactory;
    }

    private synchronized FileUrls getStorageCdnEndpoints() {
        if (storageCdnEndpoints == null)
            storageCdnEndpoints = new FileUrls(getStorageCdnUrl());
        return storageCdnEndpoints;
    }

    public synchronized ServerEndpoints getCenterInfo() {
        if (centerInfo == null)
            centerInfo = new ServerEndpoints(getChatUrl(), storageEndpointNumber);
        return centerInfo;
    }

    private synchronized PhrasebookEndpoints getRegularEndpoint() {
        if (regularEndpoint == null)
            regularEndpoint = new PhrasebookEndpoints(this, false);
        return regularEndpoint;
    }

    private synchronized PhrasebookEndpoints getSecureEndpoint() {
        if (secureEndpoint == null)
            secureEndpoint = new PhrasebookEndpoints(this, true);
        return secureEndpoint;
    }

    public PhrasebookEndpoints getEndpointByMode(boolean secure) {
        if (secure)
            return getSecureEndpoint();
        else
            return getRegularEndpoint();
    }

    /**
     * Falls back whenever the preferred set's raw base is empty: cdn tries storageCdn then
     * storageDirect, and non-cdn tries storageDirect then storage. The cdn path never reaches
     * plain storage, so when storageCdn and storageDirect are both empty it returns the empty
     * direct set.
     */
    public FileUrls pickEndpoints(boolean cdn) {
        if (cdn) {
            FileUrls endpoints = getStorageCdnEndpoints();
            if (endpoints.isRawBaseEmpty())
                endpoints = getStorageDirectEndpoints();
            return endpoints;
        } else {
            FileUrls endpoints = getStorageDirectEndpoints();
            if (endpoints.isRawBaseEmpty())
                endpoints = getStorageEndpoints();
            return endpoints;
        }
    }

    // Other names the session and cache code use.
    public EndpointSet getEndpointSet() {
        // These aliases return this object or delegate to the pickers above.
        return this;
    }

    public EndpointSet getMirror() {
        return this;
    }

    public String getBaseUrl(boolean cdn) {
        return pickMirrorUrl(cdn);
    }

    public FileUrls getFileUrls(boolean cdn) {
        return pickEndpoints(cdn);
    }

    @Override
    public String getCentralUrl() {
        return centralUrl;
    }

    @Override
    public String toString() {
        // centralUrl is not written here; fromJson derives it again when the string is parsed
        // back. URLs keep the scheme they were stored with, so a config read with secure
        // connections off keeps its http addresses.
        JSONObject json = new JSONObject();
        try {
            json.put("session", session);
            json.put("mirror", mirror);
            json.put("mirrorCdn", mirrorCdn);
            json.put("storage", storage);
            json.put("storageCdn", storageCdn);
            json.put("storageDirect", storageDirect);
            json.put("files", files);
            json.put("ping", ping);
            json.put("storageEndpointNumber", storageEndpointNumber);
            json.put("chat", chat);
            json.put("revision", revision);
            json.put("travel", travel);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return json.toString();
    }

    public int getStorageEndpointNumber() {
        return storageEndpointNumber;
    }
}
