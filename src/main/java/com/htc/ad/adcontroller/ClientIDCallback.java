/*
 * Completion callback for the client ID fetch: under ClientIDHelper's lock it marks the helper
 * ready and, when ad info arrived, stores the MD5 hex of its id.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.AdInfo;
import com.htc.ad.common.AdInfoFetchCallback;
import com.htc.ad.common.Logger;

final class ClientIDCallback implements AdInfoFetchCallback {

    @Override
    public void onFetchAdInfoCompleted(AdInfo adInfo) {
        Logger.getInstance().i("htcAD.ClientIDHelper", "onFetchAdInfoCompleted");
        synchronized (ClientIDHelper.lock) {
            // Ready is set even when the info is null, which leaves the previous id in place.
            ClientIDHelper.ready = true;
            if (adInfo != null) {
                ClientIDHelper.clientId = NetworkUtils.md5Hex(adInfo.getId());
            }
        }
        Logger.getInstance().d("htcAD.ClientIDHelper",
                "onFetchAdInfoCompleted client ID = " + ClientIDHelper.clientId);
    }
}
