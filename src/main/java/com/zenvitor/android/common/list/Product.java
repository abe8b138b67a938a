/*
 * JSON-backed product description that implements ProductInfo. Each getter reads its key on the
 * first call and caches the result in a nullable field. getIcon and getIcon2x leave null for a
 * missing key, so those lookups repeat on every call.
 */
package com.zenvitor.android.common.list;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product extends JsonWrapper implements ProductInfo {

    protected Integer id;
    protected List<String> products;
    protected List<String> availableLanguages;
    protected List<ContentFlag> types;
    protected String name;
    protected String icon;
    protected String icon2x;
    protected String mainLocale;
    protected PhraseBookState state;
    protected PhraseBookData data;

    protected Product() {
        super();
    }

    public Product(JSONObject jsonObject) {
        super(jsonObject);
    }

    public PhraseBookState getState() {
        if (state == null)
            state = PhraseBookState.fromValue(getIntOr("state", PhraseBookState.ON.getValue()));
        return state;
    }

    @Override
    public int getId() {
        if (id == null)
            id = getInt("id");
        return id;
    }

    public List<String> getProducts() {
        if (products == null)
            products = JsonUtils.toStringList(getJsonArray("products"));
        return products;
    }

    @Override
    public List<String> getAvailableLanguages() {
        if (availableLanguages == null)
            availableLanguages = JsonUtils.toStringList(getJsonArray("availableLanguages"));
        return availableLanguages;
    }

    public String getName() {
        if (name == null)
            name = getString("n");
        return name;
    }

    /** The phrase book's title: its name. */
    public String getTitle() {
        return getName();
    }

    /** The phrase book's id. */
    public int getBookId() {
        return getId();
    }

    @Override
    public List<ContentFlag> getTypes() {
        // The list is created before parsing. Any exception, such as an element that is not an
        // Integer, is logged, and the entries read so far are kept and cached. Values that match
        // no ContentFlag, such as 3, are added as null.
        if (types == null) {
            types = new LinkedList<>();
            try {
                JSONArray flags = getJsonArray("co");
                for (int i = 0; i < flags.length(); i++)
                    types.add(ContentFlag.fromValue((Integer) flags.get(i)));

            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
        return types;
    }

    public String getIcon() {
        if (icon == null)
            icon = getStringOrNull("ico");
        return icon;
    }

    public String getIcon2x() {
        if (icon2x == null)
            icon2x = getStringOrNull("ico2x");
        return icon2x;
    }

    @Override
    public String getMainLocale() {
        if (mainLocale == null)
            mainLocale = getString("mainLocale");
        return mainLocale;
    }

    public PhraseBookData getData() {
        if (data == null)
            data = PhraseBookData.parse(getStringOr("data", ""));
        return data;
    }

}
