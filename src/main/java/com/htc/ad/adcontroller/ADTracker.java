/*
 * Keeps a list of tracking URL templates and a map of placeholder strings to values. getURL fills
 * a template on each read, so parameters set after addURL still apply.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ADTracker {

	private ArrayList urls = null;
	private HashMap parameters = null;
	private static final String TAG = "htcAD.ADTracker";
	
	public ADTracker(){
		urls = new ArrayList();
		parameters = new HashMap();
	}
	void addURL(String url){
		urls.add(url);
	}
	
	void putParameter(String parameterType, String parameter){
		parameters.put(parameterType, parameter);
	}
	
	/**
	 * Replaces every literal occurrence of each parameter key in the stored URL with its value.
	 * With URL "a?t=[T]" and parameter "[T]" set to "5", the result is "a?t=5". Keys are applied
	 * in HashMap order, which is unspecified. An index out of range gives null.
	 */
	public String getURL(int idx){
		if(idx >= 0 && idx < urls.size())
		{
			String url = (String)urls.get(idx);
			Iterator it = parameters.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> pair = (Map.Entry)it.next();
				url = url.replace(pair.getKey(), pair.getValue());
			}
			return url;
		}else
			return null;
	}
	
	public int getURLCount(){
		return urls.size();
	}
	
	/**
	 * The integer code is looked up with TrackerParameterType.fromCode, and the value is stored
	 * under that type's string form. An unknown code is logged as an error and nothing is stored.
	 */
	public void setParameter(int parameterType, String parameter){
		TrackerParameterType t = TrackerParameterType.fromCode(parameterType);
		if(t != null)
			parameters.put(t.toString(), parameter);
		else
			Logger.getInstance().e(TAG, "set unknown parameter " + parameterType);
	}
}
