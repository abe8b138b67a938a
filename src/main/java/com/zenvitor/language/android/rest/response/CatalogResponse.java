/*
 * Parses a JSON array body in the constructor, then calls clearBody. The getters turn that one
 * array into phrase nodes, products, book items or an id-keyed map, and each call rebuilds its
 * result from the array without caching.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogResponse extends HttpResponse {

    private final JSONArray array;

    protected CatalogResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        array = parseJsonArray(body);
        // Runs only after the array is parsed, so the getters depend on the array and not on the
        // body bytes.
        clearBody();
    }

    public static CatalogResponse parse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new CatalogResponse(code, headers, body);
    }

    /**
     * Builds every element as a PhraseNode with the phrase factory, which is presumably applied to
     * its children. The key argument is not used.
     */
    public List<PhraseNode> getProfileItems() {
        return JsonUtils.toList(array, new JsonWrapper.ListFactory<PhraseNode>() {

            @Override
            public List<PhraseNode> create() {
                return new ArrayList<PhraseNode>();
            }

            @Override
            public PhraseNode build(String k, JSONObject o) {
                return new PhraseNode(o, PhraseNode.PHRASE_FACTORY);
            }
        });
    }

    /**
     * Uses a raw ListFactory whose build delegates to createProduct, so each element becomes a
     * Product built from its object.
     */
    public List<Product> getModels() {
        return JsonUtils.toList(array, new JsonWrapper.ListFactory() {

            @Override
            public Object build(String k, JSONObject o) {
                return createProduct(k, o);
            }

            @Override
            public List<Product> create() {
                return new ArrayList<Product>();
            }

            public Product createProduct(String k, JSONObject o) {
                return new Product(o);
            }
        });
    }

    /**
     * Returns the same array as getItemList, but read through the section factory.
     */
    public List<BookItem> getFilteredItems() {
        return JsonUtils.toList(array, PhraseNode.SECTION_FACTORY);
    }

    public List<BookItem> getItemList() {
        return JsonUtils.toList(array, PhraseNode.PHRASE_FACTORY);
    }

    /**
     * Keys the map by each item's own getId(), not by the key that the builder receives. If two
     * elements share an id, say 7, the later put replaces the earlier one and the map ends up one
     * entry short.
     */
    public Map<Integer, BookItem> getItemsById() throws JSONException {
        return JsonUtils.toIntKeyedMap(array, new JsonWrapper.MapObjectBuilder<Integer, BookItem>() {
            @Override
            public Map<Integer, BookItem> create() {
                return new HashMap<Integer, BookItem>();
            }

            @Override
            public void fill(Map<Integer, BookItem> map, Integer key, JSONObject jsonObj) {
                BookItem item;
                // Entries with sub items are nodes, the rest are leaf items
                if (jsonObj.has("subItems"))
                    item = new PhraseNode(jsonObj, PhraseNode.PHRASE_FACTORY);
                else
                    item = new PhraseItem(jsonObj);
                map.put(item.getId(), item);
            }

        });
    }
}
