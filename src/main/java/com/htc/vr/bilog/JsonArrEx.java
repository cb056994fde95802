package com.htc.vr.bilog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JsonArrEx extends JSONArray.  A JsonArrEx is a JsonEx object.
 * {@link JsonUtil.JsonEx}.
 */

public class JsonArrEx extends JSONArray implements JsonUtil.JsonEx {

    /**
     * Elements are copied one level deep, and nested arrays and objects keep their original types.
     */
    protected JsonArrEx(final JSONArray source) throws JSONException {
        this();

        if (source != null) {
            final int len = source.length();
            for (int i = 0; i < len; i ++) {
                put(source.opt(i));
            }
        }

    }

    protected JsonArrEx() {}


    /**
     * Create a JsonObjEx and add JsonObjEx to the end of an array
    **/
    public JsonObjEx createJsonObject() {
        // The new object is appended before it is returned, so filling it later changes this array
        // in place.
        JsonObjEx obj = new JsonObjEx();
        put(obj);
        return obj;
    }

    /**
     * Create a JsonArrEx and add JsonArrEx to the end of an array
     **/
    public JsonArrEx createJsonArray() {
        JsonArrEx obj = new JsonArrEx();
        put(obj);
        return obj;
    }

}
