/*
 * Pairs the tracker for an ad's start with the tracker for its completion. Both are created empty
 * in the constructor and the setters ignore null, so the getters never return null.
 */
package com.htc.ad.adcontroller;

public class ADImpressionTracker {

	private ADTracker startedTracker = null;
	private ADTracker completedTracker = null;
	
	public ADImpressionTracker(){
		startedTracker = new ADTracker();
		completedTracker = new ADTracker();
	}
	
	void setStartedTracker(ADTracker startedTracker){
		if(startedTracker != null)
		{
			this.startedTracker = startedTracker;
		}
	}
	
	void setCompletedTracker(ADTracker completedTracker){
		if(completedTracker != null)
		{
			this.completedTracker = completedTracker;
		}
	}
	
	public ADTracker getCompletedTracker(){
		return completedTracker;
	}
	public ADTracker getStartedTracker(){
		return startedTracker;
	}

}
