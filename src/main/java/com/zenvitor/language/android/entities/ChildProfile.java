/*
 * Stores a child profile's name, image, description, excluded ids and nested external profiles in
 * ReaderEntity's typed value map. readValues turns the flat string parameters into those typed
 * values, using empty defaults for missing keys, and buildParams writes them back under the same
 * keys, serializing each external profile one level deeper. addExternalProfile keeps at most one
 * external profile per key.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.entities.settings.ParametersPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChildProfile extends ReaderEntity {
    protected ChildProfile() {}

    public ChildProfile(ContentTypedEntity contentTypedEntity) {
        super(contentTypedEntity);
    }

    /**
     * Get Description value
     * @return String
     */
    public String getDescription() {
        return getTypedValue(String.class, ChildProfileField.Description);
    }

    /**
     * Get name
     * @return String
     */
    public String getName() {
        return getTypedValue(String.class, ChildProfileField.Name);
    }

    /**
     * Get Image value
     * @return String
     */
    public String getImage() {
        return getTypedValue(String.class, ChildProfileField.Image);
    }

    /**
     * Get the excluded ids list
     * @return Set<Integer>
     */
    private Set<Integer> getExcludedIds() {
        // Unchecked cast: the stored set is the HashSet of Integer that readValues puts under
        // Exclude.
        return getTypedValue(Set.class, ChildProfileField.Exclude);
    }

    /**
     * Get the list of external profiles
     * @return List<ParametersPair>
     */
    private List<ParametersPair> getExternalProfiles() {
        return getTypedValue(List.class, ChildProfileField.External);
    }

    @Override
    protected void reset() {
        super.reset();
        // Runs after the base reset, so this content type is the one that remains.
        setContentType(ChatEnums.SyncItem.CHILD_PROFILE);
    }

    @Override
    protected void readValues(Map<String, String> paramsMap, Map<Enum, Object> values) {
        super.readValues(paramsMap, values);

        // Missing keys are stored as empty strings rather than left out of the map.
        if (paramsMap.containsKey("desc"))
            values.put(ChildProfileField.Description, paramsMap.get("desc"));
        else
            values.put(ChildProfileField.Description, "");

        if (paramsMap.containsKey("CName"))
            values.put(ChildProfileField.Name, paramsMap.get("CName"));
        else
            values.put(ChildProfileField.Name, "");

        if (paramsMap.containsKey("Img"))
            values.put(ChildProfileField.Image, paramsMap.get("Img"));
        else
            values.put(ChildProfileField.Image, "");


        // Exclude is keyed by the enum's name, "Exclude", unlike the short literal keys used
        // above.
        if (paramsMap.containsKey(ChildProfileField.Exclude.name())) {
            Set<Integer> s = new HashSet<>(parseExcludeIds(paramsMap.get(ChildProfileField.Exclude.name())));
            values.put(ChildProfileField.Exclude, s);
        } else
            values.put(ChildProfileField.Exclude, new HashSet<Integer>());

        //external profiles, stored under the keys "0", "1", ...
        values.put(ChildProfileField.External, new ArrayList<ParametersPair>());
        // The External list must be put before this loop, because addExternalProfile adds to that
        // list.
        int index = 0;
        String key = String.valueOf(0);
        // Keys are read in order starting from "0" and reading stops at the first gap: with "0",
        // "1" and "3" present, only two profiles are read.
        while (paramsMap.containsKey(key)) {
            ParametersPair externalProfile = ParametersPair.create(this, paramsMap.get(key));
            addExternalProfile(externalProfile);

            index++;
            key = String.valueOf(index);
        }
    }

    private Set<Integer> parseExcludeIds(String s) {
        Set<Integer> ids = new HashSet<>();
        // Example: "4|7|" yields 4 and 7; empty pieces are skipped, and a non-numeric piece throws
        // NumberFormatException.
        for (String item : s.split("\\|"))
            if (item != null && !item.isEmpty())
                ids.add(Integer.parseInt(item));
        return ids;
    }

    @Override
    protected Map<String, String> buildParams(int level, ChatEnums.FullMode mode) {
        Map<String, String> paramsMap = super.buildParams(level, mode);

        // Exclude Ids
        String strExclude = "";
        for (Integer id : getExcludedIds()) {
            // Each id gets a trailing bar, so ids 4 and 7 give "4|7|" or "7|4|" depending on
            // HashSet order; parseExcludeIds reads either form back.
            strExclude += id + "|";
        }
        paramsMap.put(ChildProfileField.Exclude.name(), strExclude);

        paramsMap.put("CName", getName());
        paramsMap.put("Img", getImage());
        paramsMap.put("desc", getDescription());

        // External Profiles
        List<ParametersPair> eProfiles = getExternalProfiles();
        if (eProfiles.size() > 0) {
            // Nested profiles are serialized one level deeper, under index keys that match the
            // ones readValues reads.
            level += 1;
            for (int i = 0; i < eProfiles.size(); i++) {
                ParametersPair pair = eProfiles.get(i);
                paramsMap.put(String.valueOf(i), pair.serialize(level, mode));
            }
        }
        return paramsMap;
    }

    /**
     * Add an external (nested) profile to this parent, replacing one with the same key
     * @param externalProfile External Profile
     */
    public void addExternalProfile(ParametersPair externalProfile) {
        // An entry with an equal key replaces the old one in place and keeps its position;
        // otherwise the new entry is appended.
        boolean isNew = true;
        List<ParametersPair> external = getExternalProfiles();
        for (int i = 0; i < external.size(); i++) {
            ParametersPair pair = external.get(i);
            if (pair.getKey().equals(externalProfile.getKey())) {
                external.set(i, externalProfile);
                isNew = false;
                break;
            }
        }

        // add new
        if (isNew)
            external.add(externalProfile);
    }

    /**
     * List of supported values
     */
    private enum ChildProfileField {
        Name,
        Image,
        Description,
        Exclude,
        External
    }
}
