package com.zenvitor.android.common.session;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;

public class Country extends JsonWrapper {

    private Integer _code;
    private String name;
    private String country;
    private String iso_code;

    public Country() {}

    public Country(String spCountry) throws JSONException {
        super(spCountry);
    }

    public Integer getCode() {
        if (_code == null) {
            _code = getIntOr("c", -1);
            _code = _code == -1 ? null : _code;
        }
        return _code;
    }

    public void setCode(Integer code) throws JSONException {
        _code = code;
        if (_code == null) {
            remove("c");
        } else {
            putObject("c", _code);
        }
    }

    public String getName() {
        if (name == null) {
            name = getStringOr("n", "");
        }
        return name;
    }

    public void setName(String pName) throws JSONException {
        name = pName;
        if (name == null) {
            remove("n");
        } else {
            putObject("n", name);
        }
    }

    public String getCountryName() {
        if (country == null) {
            country = getStringOr("cnt","");
        }
        return country;
    }

    public void setCountryName(String pCountry) throws JSONException {
        country = pCountry;
        if (country == null) {
            remove("cnt");
        } else {
            putObject("cnt", country);
        }
    }

    public String getIsoCode() {
        if (iso_code == null) {
            iso_code = getStringOr("cnt_iso2", "");
        }
        return iso_code;
    }

    public void setIsoCode(String isoCode) throws JSONException {
        iso_code = isoCode;
        if (iso_code == null) {
            remove("cnt_iso2");
        } else {
            putObject("cnt_iso2", iso_code);
        }
    }
}
