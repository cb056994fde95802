/*
 * Receives each finished ad fetch's response along with its ad type.
 */
package com.htc.ad.adcontroller;

interface ADFetchCallback {
	void onFetched(ADType type, ADFetcherResponse response);
}
