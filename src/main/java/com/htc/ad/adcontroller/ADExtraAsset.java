/*
 * Holds an extra asset's name and URL. Both start as "" and the setters ignore null, so the
 * getters never return null.
 */
package com.htc.ad.adcontroller;

public class ADExtraAsset {
	private String name = "";
	private String url = "";
	
	void setName(String name){
		// A null argument leaves the previous name in place.
		if(name != null)
		{
			this.name = name;
		}
	}

	void setURL(String url){
		if(url != null)
		{
			this.url = url;
		}
	}
	
	public String getName(){
		return name;
	}
	public String getURL(){
		return url;
	}
}
