/*
 * Holds an extra event's name and action. Both start as "" and the setters ignore null, so the
 * getters never return null.
 */
package com.htc.ad.adcontroller;

public class ADExtraEvent {
	private String name = "";
	private String action = "";
	
	void setName(String name){
		if(name != null)
		{
			this.name = name;
		}
	}
	void setAction(String action){
		if(action != null)
		{
			this.action = action;
		}
	}
	
	public String getAction(){
		return action;
	}
	public String getName(){
		return name;
	}
}
