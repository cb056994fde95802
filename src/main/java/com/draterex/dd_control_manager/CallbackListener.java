package com.draterex.dd_control_manager;

/**
 * Listener that ControlManager.setUpdateCallbackListener keeps for callbacks.
 */
public interface CallbackListener {
}
