package com.htc.vr.bilog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  JsonObjEx extends JSONObject. A JsonObjEx is a JsonEx object.
 *  The createJsonObject and addArrayElement methods return a JsonObjEx object.
 */

public class JsonObjEx extends JSONObject implements JsonUtil.JsonEx {
    private static final String TAG = "[VrBi " + BiLogger.VERSION + "][JSON]";

    /**
     * putOpt skips null values, so keys holding Java null are dropped, while JSONObject.NULL is
     * kept.
     */
    protected JsonObjEx(final JSONObject source) throws JSONException {
        this();

        if (source != null) {
            Iterator<String> itr = source.keys();

            String key;

            while (itr.hasNext()) {
                key = itr.next();
                putOpt(key, source.opt(key));
            }
        }

    }

    protected JsonObjEx() {}

    /**
     * @param key The name of the field to create.
     * @return Creates a JsonObjEx and add it to JSONObject.
     */
    public JsonObjEx createJsonObject(final String key) {
        // The new object is placed under the key even if it is empty, and any existing value there
        // is replaced.
        JsonObjEx obj = new JsonObjEx();
        try {
            put(key, obj);
        } catch (JSONException je) {
            // put only throws for a null key, so on failure the object that is returned is not
            // attached.
            DebugLog.e(TAG, "Unexcepted JSON exception in field: \"" + key + '\"', je);
        }
        return obj;
    }

    public JsonArrEx createJsonArray(final String key) {
        JsonArrEx obj = new JsonArrEx();
        try {
            put(key, obj);
        } catch (JSONException je) {
            DebugLog.e(TAG, "Unexcepted JSON exception in field: \"" + key + '\"', je);
        }
        return obj;
    }

    /**
     * Adds data to a JsonObjEx object.  You may call this method repeatedly to add more data.
     * @param key Name of field
     * @param value value of key
     * @return retuns a JsonObjEx object.

     * @throws DataConflictException Throws an exception if the field cannot be put.
     */
    public JsonObjEx addData(final String key, final int value) throws DataConflictException {
        try {
            put(key, value);
        } catch (JSONException je) {
            throw new DataConflictException(je);
        }
        return this;
    }

    public JsonObjEx addData(final String key, final long value) throws DataConflictException {
        try {
            put(key, value);
        } catch (JSONException je) {
            throw new DataConflictException(je);
        }
        return this;
    }

    public JsonObjEx addData(final String key, final boolean value) throws DataConflictException {
        try {
            put(key, value);
        } catch (JSONException je) {
            throw new DataConflictException(je);
        }
        return this;
    }

    public JsonObjEx addData(final String key, final double value) throws DataConflictException {
        try {
            put(key, value);
        } catch (JSONException je) {
            throw new DataConflictException(je);
        }
        return this;
    }

    @Deprecated
    public JsonObjEx addData(final String key, final Object value) throws DataConflictException {
        try {
            put(key, value);
        } catch (JSONException je) {
            throw new DataConflictException(je);
        }
        return this;
    }

    /**
     * Appends a new JsonObjEx to the array stored under the key, creating the array if needed.
     * @param key Name of the array field.
     * @return The new JsonObjEx element.
     * @throws DataConflictException - If the field exists and is not a JsonArrEx.
     */
    public JsonObjEx addArrayElement(final String key) throws DataConflictException {
        Object obj = null;
        JsonArrEx logArray;
        // An existing key is kept only if it holds a JsonArrEx; a plain JSONArray, a null, or any
        // other type throws.
        if (has(key)) {
            if (!isNull(key) && ((obj = opt(key)) instanceof JsonArrEx)) {
                logArray = JsonArrEx.class.cast(obj);
            } else {
                // When the key maps to JSONObject.NULL, obj is still null here, so the message
                // says null.
                throw new DataConflictException("Field \"" + key + "\" existed already with type: " + ((obj != null)? obj.getClass().getSimpleName(): "null"));
            }
        } else {
            // A missing key gets a new array, so the first call creates it and later calls append
            // to it.
            logArray = createJsonArray(key);
        }
        return logArray.createJsonObject();
    }
}
