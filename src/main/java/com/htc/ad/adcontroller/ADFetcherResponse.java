/*
 * Carries the result of one fetch: a request id, an optional session id, an error code and an
 * ordered list of ads. Setters are package-private, so only this package fills a response, and
 * callers read it by index.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.util.ArrayList;

public class ADFetcherResponse {
	
	private int id;
	private String sessionId;
	private ArrayList ads;
	private ADFetcherErrorType error = ADFetcherErrorType.ADFETCHER_ERROR_TYPE_UNKNOWN;
    private static final String TAG = "htcAD.ADFetcherResponse";
	
	/**
	 * id starts at 0 and error at UNKNOWN until the setters change them. sessionId stays null
	 * unless set.
	 */
	public ADFetcherResponse(){
		id = 0;
		Logger.getInstance().i(TAG, "ADFetcherResponse");
		ads = new ArrayList();
	}
	String getSessionId(){
		return sessionId;
	}
	void setID(int id){
		this.id = id;
	}
	/**
	 * Null ads are skipped, so getADCount counts only the non-null ads added.
	 */
	void addAD(AD ad){
		if(ad != null)
			ads.add(ad);
	}
	void setError(ADFetcherErrorType error){
		this.error = error;
	}
	void setSessionId(String sessionid){
		sessionId = sessionid;
	}
	public AD getAD(int index){
		// An index out of range returns null instead of throwing; with 2 ads, getAD(2) and
		// getAD(-1) both give null.
		return (index >= 0 && index < ads.size()) ? (AD)ads.get(index) : null;
	}
	public int getADCount(){
		return ads.size();
	}
	public ADFetcherErrorType getError(){
		return error;
	}
	public int getID(){
		return id;
	}
}
