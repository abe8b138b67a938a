/*
 * Resolves the account, social and product API URLs of one central server. An instance gets its
 * server either from load, which pings each candidate ServerConfig through FirstResponseExecutor
 * and adopts the request it returns, or from fromCenter with a known config. setConfig stores the
 * server, and the onConfigChanged override fills the three UrlBuilder groups from that server's
 * address. The URL getters then read the groups' fields. A static list of default servers is built
 * once when the class loads, is shared by every instance, and is edited in place by applyConfig.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import android.annotation.SuppressLint;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.AppInfo.ActivityHelper;
import com.zenvitor.android.common.help_classes.config.ConfigurableServer;
import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.android.common.help_classes.config.UrlBuilder;
import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.language.android.help_classes.social.SocialPingRequest;
import com.zenvitor.language.android.tasks.config.FirstResponseExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class ApiEndpoints extends ConfigurableServer {

    private static class AccountEndpoints extends UrlBuilder {
        @UrlPart(suffix = "/registeruser")
        private String registerUser;
        @UrlPart(suffix = "/commit")
        private String commit;
        @UrlPart(suffix = "/signinexternal")
        private String signInExternal;
        @UrlPart(suffix = "/signin")
        private String signIn;
        @UrlPart(suffix = "/hasaccount")
        private String hasAccount;
        @UrlPart(suffix = "/changepassowrd")
        private String changePassword;
        @UrlPart(suffix = "/deleteaccount")
        private String deleteAccount;
        @UrlPart(suffix = "/passwordbyemail")
        private String passwordByEmail;
        @UrlPart(suffix = "/endpointget")
        private String endpointGet;
        @UrlPart(suffix = "/verifyemail")
        private String verifyEmail;
        @UrlPart(suffix = "/attachphone")
        private String attachPhone;
        @UrlPart(suffix = "/attachnickname")
        private String attachNickname;
        @UrlPart(suffix = "/jwtget")
        private String jwtGet;
        @UrlPart(suffix = "/attachemail")
        private String attachEmail;
        @UrlPart(suffix = "/registerphone")
        private String registerPhone;
        @UrlPart(suffix = "/passwordbyphone")
        private String passwordByPhone;
        @UrlPart(suffix = "/report")
        private String report;
    }

    /**
     * Social group, built under the "/userprofile/langp/v4" prefix in onConfigChanged.
     */
    private static class SocialEndpoints extends UrlBuilder {
        @UrlPart(suffix = "/findpal")
        private String findPal;
        @UrlPart(suffix = "/findpalgame")
        private String findPalGame;
        @UrlPart(suffix = "/usersget")
        private String usersGet;
        @UrlPart(suffix = "/usersproxyget")
        private String usersProxyGet;
        @UrlPart(suffix = "/channel")
        private String channel;
        @UrlPart(suffix = "/securechannel")
        private String secureChannel;
    }

    /**
     * The product group gets an empty prefix, so its one field is built from the server address
     * and "/api/Product" alone.
     */
    private static class ProductEndpoints extends UrlBuilder {
        @UrlPart(suffix = "/api/Product")
        private String product;
    }

    /**
     * Default servers keyed by an integer. The static block fills only key 1, which is the key
     * getDefaultEndpoints reads. The suppression silences Android lint's advice to use SparseArray
     * for Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, List<ServerConfig>> defaultEndpoints = new HashMap<>();
    /**
     * Each instance owns its own builders, so two ApiEndpoints for different servers keep separate
     * URL sets.
     */
    private final AccountEndpoints accountEndpoints = new AccountEndpoints();
    private final SocialEndpoints socialEndpoints = new SocialEndpoints();
    private final ProductEndpoints productEndpoints = new ProductEndpoints();
    private String serverName;
    /**
     * Filled by load from the request FirstResponseExecutor returns; after that only setLanguageId
     * changes it.
     */
    private int languageId;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setLanguageId(int id) {
        languageId = id;
    }

    public int getLanguageId() {
        return languageId;
    }

    /**
     * Returns the shared list itself, so edits made through it are seen by every caller, as
     * applyConfig's setAddress is.
     */
    public static List<ServerConfig> getDefaultEndpoints() {
        return defaultEndpoints.get(1);
    }

    static {
        // Runs once at class load and reads AppConfig.getInstance(), so AppConfig.init must
        // already have run; before that getInstance returns null and this block throws. Every
        // default address takes its scheme from isSecureConnection at that moment. The dev server
        // (location 3) is added only when the advanced connection setting is on, giving two or
        // three entries. Later changes to either setting do not rebuild the list.
        List<ServerConfig> builders = new ArrayList<>();
        if (AppConfig.getInstance().isSecureConnection()) {
            builders.add(new ServerConfig("Asia", "https://centralasia.app.example", 0));
            builders.add(new ServerConfig("China", "https://centralchina.app-cn.example", 1));
            if (AppConfig.getInstance().getLocalSettings().isAdvancedConnection())
                builders.add(new ServerConfig("Asia Dev", "https://centralasiadev.app.example", 3));
        } else {
            builders.add(new ServerConfig("Asia", "http://centralasia.app.example", 0));
            builders.add(new ServerConfig("China", "http://centralchina.app-cn.example", 1));
            if (AppConfig.getInstance().getLocalSettings().isAdvancedConnection())
                builders.add(new ServerConfig("Asia Dev", "http://centralasiadev.app.example", 3));
        }
        defaultEndpoints.put(1, builders);
    }

    /**
     * Private, so instances come only from load or fromCenter.
     */
    private ApiEndpoints() {
    }

    /**
     * Pings every given server and configures the new instance from the request
     * FirstResponseExecutor returns. The instance is returned even when that request is null, left
     * unconfigured, so callers check isLoaded.
     */
    public static ApiEndpoints load(int languageId, ServerConfig... endpoints)
            throws MaintenanceException, TimeoutException {
        ApiEndpoints apiEndpoints = new ApiEndpoints();
        SocialPingRequest[] requests = new SocialPingRequest[endpoints.length];
        for (int i = 0; i < endpoints.length; i++)
            requests[i] = new SocialPingRequest(endpoints[i], ActivityHelper.getCurrent(), 512);
        // The caller waits for execute3's result. The declared MaintenanceException and
        // TimeoutException are not caught here and pass straight to the caller of load.
        SocialPingRequest request = new FirstResponseExecutor<>(
                languageId, AppConfig.getInstance().getLocalSettings().isAdvancedConnection(), requests).execute3();
        if (request != null) {
            // The request's account API config becomes this instance's server, and that config's
            // name becomes serverName.
            apiEndpoints.setConfig(request.getAccountApi());
            apiEndpoints.setLanguageId(request.getPingCount());
            apiEndpoints.setServerName(request.getAccountApi().getName());
        }
        return apiEndpoints;
    }

    /**
     * Finds the default server whose location equals the config's storageEndpointNumber and
     * overwrites its address with the session endpoints' base URL. The first match wins; with no
     * match nothing changes and onConfigChanged is not called. Because the default list is shared,
     * every later reader of getDefaultEndpoints sees the new address. This instance's URLs are
     * rebuilt from its own getConfig(), which shows the new address only if it is that same
     * object.
     */
    public void applyConfig(EndpointConfig config) {
        ServerConfig accServ = null;
        for (ServerConfig v : getDefaultEndpoints())
            if (config.getStorageEndpointNumber() == v.getLocation()) {
                accServ = v;
                break;
            }
        if (accServ != null) {
            accServ.setAddress(config.getSessionEndpoints().getBaseUrl());
            onConfigChanged();
        }
    }

    /**
     * Builds an instance for a known server without pinging anything.
     */
    public static ApiEndpoints fromCenter(ServerConfig config) {
        ApiEndpoints endpoints = new ApiEndpoints();
        endpoints.setConfig(config);
        return endpoints;
    }

    @Override
    protected void onConfigChanged() {
        // Without an address the URLs built earlier are left as they were.
        if (!hasConfiguredAddress())
            return;
        String addr = getConfig().getAddress();
        // Each group gets its own path prefix ahead of its @UrlPart suffixes. For example, the
        // sign-in URL is built from the address, "/account/langp/v4" and "/signin".
        applyUrlPartPath(accountEndpoints, addr, "/account/langp/v4");
        applyUrlPartPath(productEndpoints, addr, "");
        applyUrlPartPath(socialEndpoints, addr, "/userprofile/langp/v4");
    }

    /**
     * True once a center with an address is applied.
     */
    public boolean isSuccessful() {
        return hasConfiguredAddress();
    }

    /**
     * Same test as isSuccessful.
     */
    public boolean isLoaded() {
        return hasConfiguredAddress();
    }

    public boolean hasData() {
        return isLocationOne();
    }

    public boolean hasExtra() {
        return isLocationThree();
    }

    /**
     * Both getters return the same config object that setConfig stored.
     */
    public ServerConfig getCentralServer() {
        return getConfig();
    }

    public ServerConfig getServerConfig() {
        return getConfig();
    }

    /**
     * This and the URL getters below read the group fields directly and build nothing themselves,
     * so they reflect the last onConfigChanged that found an address.
     */
    public String getRegisterUserUrl() {
        return accountEndpoints.registerUser;
    }

    public String getCommitUrl() {
        return accountEndpoints.commit;
    }

    public String getSignInExternalUrl() {
        return accountEndpoints.signInExternal;
    }

    public String getSignInUrl() {
        return accountEndpoints.signIn;
    }

    public String getHasAccountUrl() {
        return accountEndpoints.hasAccount;
    }

    public String getChangePasswordUrl() {
        return accountEndpoints.changePassword;
    }

    public String getDeleteAccountUrl() {
        return accountEndpoints.deleteAccount;
    }

    public String getPasswordByEmailUrl() {
        return accountEndpoints.passwordByEmail;
    }

    public String getEndpointGetUrl() {
        return accountEndpoints.endpointGet;
    }

    public String getVerifyEmailUrl() {
        return accountEndpoints.verifyEmail;
    }

    public String getFindPalUrl() {
        return socialEndpoints.findPal;
    }

    public String getFindPalGameUrl() {
        return socialEndpoints.findPalGame;
    }

    public String getUsersGetUrl() {
        return socialEndpoints.usersGet;
    }

    public String getUsersProxyGetUrl() {
        return socialEndpoints.usersProxyGet;
    }

    public String getProductUrl() {
        return productEndpoints.product;
    }

    public String getAttachPhoneUrl() {
        return accountEndpoints.attachPhone;
    }

    public String getAttachNicknameUrl() {
        return accountEndpoints.attachNickname;
    }

    public String getJwtUrl() {
        return accountEndpoints.jwtGet;
    }

    public String getAttachEmailUrl() {
        return accountEndpoints.attachEmail;
    }

    public String getRegisterPhoneUrl() {
        return accountEndpoints.registerPhone;
    }

    public String getPasswordByPhoneUrl() {
        return accountEndpoints.passwordByPhone;
    }

    public String getReportUrl() {
        return accountEndpoints.report;
    }

    public String getChannelUrl() {
        return socialEndpoints.channel;
    }

    public String getSecureChannelUrl() {
        return socialEndpoints.secureChannel;
    }
}
