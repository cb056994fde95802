/*
 * Lists the game engines a caller can report, identified by integer values 0 and 1.
 */
package com.htc.ad.adcontroller;

public enum GameEngineType {
	GAME_ENGINE_TYPE_UNITY(0), 
	GAME_ENGINE_TYPE_UNREAL(1),;
	
	private final int value;
	    
    private GameEngineType(int value){
      this.value = value;
    }
    
	/**
	 * Scans the values in order and returns the first match. Any value other than 0 or 1 gives
	 * null, which ADController.init passes on.
	 */
	static GameEngineType fromValue(int value) {
	    GameEngineType[] types = values();
	    int length = types.length;
	    for (int j = 0; j < length; j++ ) {
	      GameEngineType type = types[j];
	      if (type.getValue() == value) {
	        return type;
	      }
	    }
	    return null;
	}

    public int getValue() {
    	return value;
    }
}
