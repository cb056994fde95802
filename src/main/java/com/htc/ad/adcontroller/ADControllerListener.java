/*
 * Callback through which ADController.update delivers one queued fetch response with its ad type.
 */
package com.htc.ad.adcontroller;

public abstract interface ADControllerListener {
	public void OnFetchADCompleted(ADType type, ADFetcherResponse response);
}
