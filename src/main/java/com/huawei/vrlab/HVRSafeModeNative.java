package com.huawei.vrlab;

/**
 * The safe-mode plug-in's native side; HVRPlugin.InitSafeModePlugin creates it.
 */
public class HVRSafeModeNative {
}
