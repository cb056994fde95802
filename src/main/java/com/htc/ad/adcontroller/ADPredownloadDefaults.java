/*
 * Declares an empty final class with no constants or methods.
 */
package com.htc.ad.adcontroller;

public final class ADPredownloadDefaults {
}
