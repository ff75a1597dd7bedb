/*
 * Models one node of a parsed provisioning tree: a type string, a map of named parameter values
 * and an ordered list of child nodes, each created only on first insert. The content handler
 * builds these trees, and the NAP, proxy and application wrappers read them.
 */
package com.zenvolio.innodme.cp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OmaCpCharacteristic {
    private String type;
    private HashMap<String, String> mParms;
    private ArrayList<OmaCpCharacteristic> mElms;

    public OmaCpCharacteristic(String type) {
        this.type = type;
    }

    public void addCharacteristic(OmaCpCharacteristic chr) {
        if (mElms == null) mElms = new ArrayList<OmaCpCharacteristic>();
        mElms.add(chr);
    }

    public void addParm(String name, String value) {
        // Pairs with a null name or value are dropped, and a repeated name replaces the earlier
        // value.
        if (name == null || value == null) return;
        if (mParms == null) mParms = new HashMap<String, String>();
        mParms.put(name, value);
    }

    /**
     * Returns the live child list, or null when no child was added, so callers check for null
     * before iterating.
     */
    public Collection<OmaCpCharacteristic> getCharacteristics() {
        return this.mElms;
    }

    public String getParm(String name) {
        return mParms == null ? null : mParms.get(name);
    }

    public Map<String, String> getParms() {
        return mParms == null ? null : Collections.unmodifiableMap(this.mParms);
    }

    public String getType() {
        return this.type;
    }
}
