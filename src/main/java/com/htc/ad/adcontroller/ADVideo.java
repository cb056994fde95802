/*
 * Describes a video ad: cover image, type, URL, skip settings, click action, size in pixels and
 * bytes, and time. Setters ignore null strings and numbers that are zero or negative, leaving the
 * current value, so the numbers start at 0 and the strings at "". cover and onClick stay null
 * until a non-null value is set.
 */
package com.htc.ad.adcontroller;

public class ADVideo {
	private ADImage cover = null;
	private String type = "";
	private String url = "";
	private String skipRate = "";
	private String onClick;
	private int width = 0;
	private int height = 0;
	private float skip = 0;
	private long size = 0;
	private float time = 0;
	
	void setTime(float time){
		if(time > 0)
			this.time = time;
	}
	
	void setWidth(int width){
		if(width > 0)
			this.width = width;
	}
	
	void setSize(long size){
		if(size > 0)
			this.size = size;
	}

	void setCover(ADImage cover){
		if(cover != null)
		{
			this.cover = cover;
		}
	}
	
	void setType(String type){
		if(type != null)
		{
			this.type = type;
		}
	}
	
	void setSkip(float skip){
		if(skip > 0)
			this.skip = skip;
	}
	
	void setHeight(int height){
		if(height > 0)
		{
			this.height = height;
		}
	}
	
	void setURL(String url){
		if(url != null)
		{
			this.url = url;
		}
	}
	
	void setSkipRate(String skipRate){
		if(skipRate != null)
		{
			this.skipRate = skipRate;
		}
	}
	
	void setOnClick(String onClick){
		if(onClick != null)
		{
			this.onClick = onClick;
		}
	}
	
	public ADImage getCover(){
		return cover;
	}
	
	public int getHeight(){
		return height;
	}
	
	public String getOnClick(){
		return onClick;
	}
	
	public long getSize(){
		return size;
	}
	
	public float getSkip(){
		return skip;
	}
	
	public String getSkipRate(){
		return skipRate;
	}
	
	public float getTime(){
		return time;
	}
	
	public String getType(){
		return type;
	}
	
	public String getURL(){
		return url;
	}
	
	public int getWidth(){
		return width;
	}
}
