package com.htc.vr.bilog;

/**
 * Holds the JsonEx marker interface.
 */

public final class JsonUtil {

    /** Uniform of JSONObject and JSONArray */
    public interface JsonEx {
    }
}
