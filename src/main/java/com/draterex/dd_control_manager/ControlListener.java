package com.draterex.dd_control_manager;

/**
 * Listener that ControlManager.setUpdateListener keeps for control updates.
 */
public interface ControlListener {
}
