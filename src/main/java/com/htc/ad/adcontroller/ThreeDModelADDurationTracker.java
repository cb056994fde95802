/*
 * Extends ADTracker with a duration for 3D model ads. setDuration ignores negative values and
 * accepts zero.
 */
package com.htc.ad.adcontroller;

public class ThreeDModelADDurationTracker extends ADTracker {
	private float duration;
	
	void setDuration(float duration){
		if(!(duration < 0))
			this.duration = duration;
	}
    public float getDuration(){
            return duration;
    }
}
