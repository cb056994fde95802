/*
 * Stand-in for the VR server app's LibUpdate (com.huawei.hvrsdkserverapp), which the client loads
 * from the server app's classes.dex. Its updateAndLoad loads the native runtime; here that is the
 * stand-in library whose path the build hands to the tests as the system property
 * hvr.runtime.lib.
 */
package com.huawei.hvr;

import android.content.Context;

public class LibUpdate {
    public LibUpdate(Context context) {
    }

    public void updateAndLoad() {
        LibUpdateClient.loadSo(System.getProperty("hvr.runtime.lib"));
    }
}
