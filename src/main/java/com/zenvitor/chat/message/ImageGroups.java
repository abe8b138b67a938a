/*
 * Parses a JSON object whose keys each hold an array of image objects into lists of ImageInfo,
 * with "def" as the default key. The JSON constructor passes the object to JsonUtils with the
 * static group factory; its fill skips null arrays and builds each list through the image factory,
 * which reads url, w and h from each element.
 */
package com.zenvitor.chat.message;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.android.common.json.JsonWrapper.MapArrayBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGroups {
    /**
     * No method here adds to it, so an instance made with the default constructor stays empty.
     */
    private final Map<String, List<ImageInfo>> groups;
    private static final ImageGroupFactory imageGroupFactory = new ImageGroupFactory();
    private static final ImageInfoFactory imageInfoFactory = new ImageInfoFactory();

    public ImageGroups() {
        this.groups = new HashMap<String, List<ImageInfo>>();
    }

    public ImageGroups(JSONObject json) {
        groups = JsonUtils.toMapOfArrays(json, imageGroupFactory);
    }

    public List<ImageInfo> getImagesFor(final String key) {
        return this.groups.get(key);
    }

    public List<ImageInfo> getImages() {
        List<ImageInfo> images = getImagesFor(this.getKey());
        // A missing or null "def" list gives a fresh empty list that is not stored in the map, so
        // the result is never null.
        return images == null ? new ArrayList<ImageInfo>() : images;
    }

    protected String getKey() {
        return "def";
    }

    private static class ImageGroupFactory implements MapArrayBuilder<String, List<ImageInfo>> {
        @Override
        public Map<String, List<ImageInfo>> create() {
            return new HashMap<String, List<ImageInfo>>();
        }

        @Override
        public void fill(final Map<String, List<ImageInfo>> result, final String key, final JSONArray jsons) {
            if (jsons != null)
                result.put(key, JsonUtils.<ImageInfo>toList(jsons, imageInfoFactory));
        }
    }
    private static class ImageInfoFactory implements ListFactory<ImageInfo> {

        @Override
        public ImageInfo build(final String key, final JSONObject json) {
            return createImageInfo(key, json);
        }

        @Override
        public List<ImageInfo> create() {
            return new ArrayList<ImageInfo>();
        }

        public ImageInfo createImageInfo(final String key, final JSONObject json) {
            // The key is ignored; only the element's own JSON decides the result.
            return ImageInfo.fromJson(json);
        }
    }

    public static class ImageInfo {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public static ImageInfo fromJson(final JSONObject json) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = json.optString("url");
            // optString and optInt give "" and 0 for absent fields, so an element with only a url
            // becomes width 0 and height 0.
            imageInfo.width = json.optInt("w");
            imageInfo.height = json.optInt("h");
            return imageInfo;
        }
    }

    /** The "def" group. */
    public List<ImageInfo> getDefaultImages() {
        return getImages();
    }
}
