package com.htc.ad.common;

/**
 * How precise a fix LocationHelper is asked for.
 */
public enum LocationPriority {
    /**
     * The only value; getLocation takes it as its priority argument.
     */
    NORMAL
}
