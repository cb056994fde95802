/*
 * Lists ad kinds, each with a numeric value and a label that toString returns. Declaration order
 * sets the order in which ADController.update polls its queues.
 */
package com.htc.ad.adcontroller;

public enum ADType {
	AD_TYPE_UNKNOWN(-1, ""),
	AD_TYPE_BANNER(0, "banner"),
	AD_TYPE_PLACEMENT(1, "2d_placement"), 
	AD_TYPE_VIDEO(2, "video"), 
	AD_TYPE_360VIDEO(3, "360video"), 
	AD_TYPE_ENDGAME(4, "end_game"), 
	AD_TYPE_3DMODEL(5, "3d_model"), 
	AD_TYPE_3DPLACEMENT(6, "3d_placement"), 
	AD_TYPE_MIXED(7, "multiple"), 
	AD_TYPE_EXPANDADINSCENE(8, "expand_ad_in_scene"), 
	AD_TYPE_EXPANDADINAPP(9, "expand_ad_in_app"),;
	
	private final int value;
	private final String label;
    
    private ADType(int value, String label){
      this.value = value;
      this.label = label;
    }
    
	/**
	 * Compares labels exactly, so case or spacing differences give AD_TYPE_UNKNOWN. A null
	 * argument also gives AD_TYPE_UNKNOWN, because label.equals(null) is false.
	 */
	static ADType fromString(String s) {
		ADType[] values = values();
		ADType[] types = values;
		int length = values.length;
		for (int i = 0; i < length; i++) {
			ADType item = types[i];
			if (item.label.equals(s)) {
				return item;
			}
		}
		return AD_TYPE_UNKNOWN;
	}
    public int getValue() {
    	return value;
    }
 
    /**
     * Only AD_TYPE_UNKNOWN has value -1, so it is the single invalid type.
     */
    public boolean isValid() {
    	return value != -1;
    }

    @Override
    public String toString() {
    	return label;
    }
}
