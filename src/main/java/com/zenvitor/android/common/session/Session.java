package com.zenvitor.android.common.session;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session extends JsonWrapper {
    private Account _account;

    Session(String account) throws JSONException {
        super(account);
    }

    public Session() { }

    public Account getAccount() {
        if (_account == null) {
            try {
                JSONObject account = getJsonObject("ld");
                if (account != null)
                    _account = new Account(account);
            } catch (Exception e) {
                AppLog.logError(e);
            }

            if (_account == null)
                _account = new Account();
        }
        return _account;
    }

    @Override
    public JSONObject toJObject() {
        try {
            putObject("ld", getAccount().toJObject());
        } catch (Exception e) {
            AppLog.logError(e);
        }
        return super.toJObject();
    }

    public static class Account extends JsonWrapper {
        private Country _country;
        private String _email;
        private String _token;
        private String _installId;
        private String _deviceId;
        private String _prevDeviceId;
        private HashSet<String> _userIds = new HashSet<>();

        Account() { }

        Account(JSONObject account) {
            super(account);
            loadUsers();
        }

        private void loadUsers() {
            try {
                JSONArray userB_list = getJsonArray("userB");
                long time = getLongOr("timeB", 0);
                // the stored user list expires one week after it was last written
                if (time == 0 || (time + 1 * 7 * 24 * 60 * 60 * 1000) <= nowMillis()) {
                    clearUsers();
                    userB_list = null;
                }
                if (userB_list != null) {
                    for (int i = 0; i < userB_list.length(); i++)
                        _userIds.add(userB_list.getString(i));
                }
            } catch (Exception e) {}
        }

        public Country getCountry() {
            if (_country == null) {
                String spCountry = getString("p");
                if (!TextUtils.isEmpty(spCountry)) {
                    try {
                        _country = new Country(spCountry);
                    } catch (Exception e) {
                    }
                }
            }
            return _country;
        }

        public void setCountry(Country country) {
            _country = country;
            if (_country == null) {
                remove("p");
            } else {
                putObject("p", _country.toString());
            }
        }

        public String getEmail() {
            if (_email == null) {
                _email = getString("e");
            }
            return _email;
        }

        public void setEmail(String email) throws Exception {
            if (!StringUtils.isEmpty(email))
            {
                _email = email;
                putObject("e", _email);
            }
        }

        public String getToken() {
            if (_token == null) {
                _token = getString("h");
            }
            return _token;
        }

        public void setToken(String token) throws Exception {
            if (getToken().equals(token))
                return;
            _token = token;
            putObject("h", _token);
        }

        public void setInstallId(String installId) throws Exception {
            _installId = installId;
            putObject("i", _installId);
        }

        public String getDeviceId(){
            if (_deviceId == null){
                _deviceId = getString("deviceID");
            }
            return _deviceId;
        }

        public void setDeviceId(String deviceId){
            _deviceId = deviceId;
            putObject("deviceID",_deviceId);
        }

        public void addUser(String id) {
            try {
                _userIds.add(id);
                JSONArray arr = new JSONArray(_userIds);
                putObject("userB", arr);
                putLong("timeB", nowMillis());
            } catch (Exception e) {
            }
        }

        public void clearUsers() {
            try {
                _userIds.clear();
                putObject("userB", new JSONArray());
            } catch (Exception e) {
            }
        }

        public int getUserCount() {
            return _userIds.size();
        }

        public void setPrevDeviceId(String prevDeviceId) {
            _prevDeviceId = prevDeviceId;
            putObject("prevDevID", _prevDeviceId);
        }

        public String getPrevDeviceId() {
            if (_prevDeviceId == null) {
                _prevDeviceId = getString("prevDevID");
            }
            return _prevDeviceId;
        }

        private long nowMillis() {
            return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
        }
    }

}
