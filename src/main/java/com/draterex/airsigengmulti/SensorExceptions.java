/*
 * Groups the sensor failure types as checked exceptions nested in a holder class that cannot be
 * instantiated. The broken and malfunction kinds each carry two flags, set once at construction:
 * whether detail is available and whether the failure is fatal.
 */
package com.draterex.airsigengmulti;

/**
 * The sensor failures that the engine's sensor manager throws and ASEngine turns into ASError
 * values.
 */
public final class SensorExceptions {
    /**
     * Private, so the class only serves as a namespace for the nested exception types.
     */
    private SensorExceptions() {
    }

    public static class SensorUnavailableException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public static class SensorNotStartedException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public static class SensorNotAccurateException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public static class SensorBrokenException extends Exception {
        private static final long serialVersionUID = 1L;
        /**
         * Both flags are final and set only by the constructor, so a caught exception's flags keep
         * the values it was thrown with.
         */
        public final boolean hasDetail;
        public final boolean isFatal;

        public SensorBrokenException(boolean hasDetail, boolean isFatal) {
            this.hasDetail = hasDetail;
            this.isFatal = isFatal;
        }
    }

    public static class SensorMalfunctionException extends Exception {
        private static final long serialVersionUID = 1L;
        public final boolean hasDetail;
        public final boolean isFatal;

        public SensorMalfunctionException(boolean hasDetail, boolean isFatal) {
            this.hasDetail = hasDetail;
            this.isFatal = isFatal;
        }
    }
}
