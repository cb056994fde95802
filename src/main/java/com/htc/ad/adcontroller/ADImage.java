/*
 * Describes an image ad: URL, click action, size and extra events. Setters ignore null strings and
 * non-positive sizes, leaving the current value, which starts as "" or 0.
 */
package com.htc.ad.adcontroller;

import java.util.ArrayList;

public class ADImage {

	private String url = "";
	private String onClick;
	private int width = 0;
	private int height = 0;
	private ArrayList extraEvents;
	
	public ADImage(){
		extraEvents = new ArrayList();
	}
	
	void setWidth(int width){
		if(width > 0)
			this.width = width;
	}
	
	void addExtraEvent(ADExtraEvent extraEvent){
		if(extraEvent != null)
			extraEvents.add(extraEvent);
	}
	
	void setURL(String url){
		if(url != null)
		{
			this.url = url;
		}
	}
	
	void setHeight(int height){
		if(height > 0)
		{
			this.height = height;
		}
	}
	
	/**
	 * Unlike url, onClick has no default, so getOnClick returns null until a non-null value is
	 * set.
	 */
	void setOnClick(String onClick){
		if(onClick != null)
		{
			this.onClick = onClick;
		}
	}
	
	/**
	 * An index out of range returns null, matching getAD in ADFetcherResponse.
	 */
	public ADExtraEvent getExtraEvent(int idx){
		return (idx >= 0 && idx < extraEvents.size()) ? (ADExtraEvent)extraEvents.get(idx) : null;
	}
	
	public int getExtraEventCount(){
		return extraEvents.size();
	}
	
	public int getHeight(){
		return height;
	}
	
	public String getOnClick(){
		return onClick;
	}
	
	public String getURL(){
		return url;
	}
	
	public int getWidth(){
		return width;
	}
}
