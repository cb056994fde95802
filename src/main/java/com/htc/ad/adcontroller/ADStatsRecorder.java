package com.htc.ad.adcontroller;

/**
 * Stats recorder interface.
 *
 */
interface ADStatsRecorder {

    /**
     * Gets int value from key with the default value if not exist.
     *
     * @param key          the key
     * @param defaultValue the default value if not exist
     * @return the int value associated with the parameter key
     */
    int getInt(String key, int defaultValue);

    /**
     * Gets int value from key with the default value within a range if not exist.
     *
     * @param key          the key
     * @param defaultValue the default value if not exist
     * @param min          the min value of the range [min, max]
     * @param max          the max value of the range [min, max]
     * @return the int value associated with the parameter key
     */
    int getIntInRange(String key, int defaultValue, int min, int max);

    /**
     * Log event with type.
     *
     * @param category   the category
     * @param objectName the object name
     * @param eventName  the event name
     * @param gameEngine the game engine type
     * @param value      the value
     */
    void logEventWithType(String category, String objectName, String eventName, GameEngineType gameEngine,
                          String value);

    /**
     * Log event.
     *
     * @param category   the category
     * @param objectName the object name
     * @param eventName  the event name
     * @param rationBase the ratio base
     * @param value      the value
     */
    void logEvent(String category, String objectName, String eventName, String rationBase,
                  String value);

    /**
     * Gets a counter value.
     *
     * @param counterName  the counter name
     * @param defaultValue the default value
     * @return the counter
     */
    int getCounter(String counterName, int defaultValue);


    /**
     * Gets a counter value within a range.
     * @param counterName the counter name
     * @param defaultValue the default value
     * @param min the min value of the range [min, max]
     * @param max the max value of the range [min, max]
     * @return the counter
     */
    int getCounterInRange(String counterName, int defaultValue, int min, int max);

    /**
     * Gets a timer value.
     *
     * @param timerName    the timer name
     * @param defaultValue the default value
     * @return the timer
     */
    int getTimer(String timerName, int defaultValue);


    /**
     * Gets a timer value within a range.
     * @param timerName    the timer name
     * @param defaultValue the default value
     * @param min the min value of the range [min, max]
     * @param max the max value of the range [min, max]
     * @return the timer
     */
    int getTimerInRange(String timerName, int defaultValue, int min, int max);

    /**
     * Gets a flag value.
     *
     * @param flagName     the flag name
     * @param defaultValue the default value
     * @return the flag
     */
    int getFlag(String flagName, int defaultValue);

    /**
     * Gets a flag value within a range.
     * @param flagName the flag name
     * @param defaultValue the default value
     * @param min the min value of the range [min, max]
     * @param max the max value of the range [min, max]
     * @return the flag
     */
    int getFlagInRange(String flagName, int defaultValue, int min, int max);

    /**
     * Gets a status value.
     *
     * @param signalName   the status name
     * @param defaultValue the default value
     * @return the status
     */
    int getStatus(String signalName, int defaultValue);

    /**
     * Gets a rate value.
     *
     * @param rateName     the rate name
     * @param defaultValue the default value
     * @return the rate
     */
    int getRate(String rateName, int defaultValue);

    /**
     * Sets the AD fetch callback listener.
     *
     * @param listener the ad fetch callback listener
     */
    void setListener(ADFetchCallback listener);
}
