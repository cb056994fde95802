/*
 * Tracker parameters, each with a numeric code and a {{...}} label; toString yields the label, so
 * the watch-time constant prints as {{WATCH_TIME}} instead of its constant name.
 */
package com.htc.ad.adcontroller;

enum TrackerParameterType {
    AD_TRACKER_PARAMETER_TYPE_WATCH_TIME(0, "{{WATCH_TIME}}"),
    AD_TRACKER_PARAMETER_TYPE_EVENT_NAME(1, "{{EVENT_NAME}}"),
    AD_TRACKER_PARAMETER_TYPE_OBJECT_NAME(2, "{{OBJECT_NAME}}"),
    AD_TRACKER_PARAMETER_TYPE_EFFECTIVE_WATCH_TIME(3, "{{EFFECTIVE_WATCH_TIME}}");

    /**
     * Linear search by code: 2 gives the OBJECT_NAME constant, while any code outside 0 to 3 gives
     * null.
     */
    static TrackerParameterType fromCode(final int code) {
        TrackerParameterType[] values;
        int length = (values = copyValues()).length;
        TrackerParameterType type;
        for (int i = 0; i < length; i++) {
            type = values[i];
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }

    public static TrackerParameterType fromName(final String name) {
        // Matches the full constant name, not the label; an unknown name throws
        // IllegalArgumentException.
        return Enum.valueOf(TrackerParameterType.class, name);
    }

    public static TrackerParameterType[] copyValues() {
        return (values().clone());
    }

    private final int code;
    private final String label;

    TrackerParameterType(final int code, final String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Get code int.
     *
     * @return the int
     */
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
