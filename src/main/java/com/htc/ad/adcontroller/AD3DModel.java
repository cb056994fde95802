package com.htc.ad.adcontroller;

import java.util.ArrayList;

/**
 * Holds the model URL, click action and ordered lists of animations, events and extra assets;
 * adders skip null entries.
 */
public class AD3DModel
{
  private String URL = "";
  private String onClick = "";
  private ArrayList animations = new ArrayList();
  private ArrayList events = new ArrayList();
  private ArrayList extraAssets = new ArrayList();
  
  void addAnimation(AD3DModelAnimation paramAD3DModelAnimation)
  {
    if (paramAD3DModelAnimation != null) {
      animations.add(paramAD3DModelAnimation);
    }
  }
  
  void addExtraAsset(ADExtraAsset paramADExtraAsset)
  {
    if (paramADExtraAsset != null) {
      extraAssets.add(paramADExtraAsset);
    }
  }
  
  void addExtraEvent(ADExtraEvent paramADExtraEvent)
  {
    if (paramADExtraEvent != null) {
      events.add(paramADExtraEvent);
    }
  }
  
  void setURL(String paramString)
  {
    if (paramString != null) {
      URL = paramString;
    }
  }
  
  void setOnClick(String paramString)
  {
    if (paramString != null) {
      onClick = paramString;
    }
  }
  
  /**
   * Index outside 0..size-1 yields null rather than an exception.
   */
  public AD3DModelAnimation getAnimation(int paramInt)
  {
    AD3DModelAnimation localAD3DModelAnimation = null;
    if ((paramInt >= 0) && (paramInt < animations.size())) {
      localAD3DModelAnimation = (AD3DModelAnimation)animations.get(paramInt);
    }
    return localAD3DModelAnimation;
  }
  
  public int getAnimationCount()
  {
    return animations.size();
  }
  
  /**
   * Same bounds rule as getAnimation: invalid index returns null.
   */
  public ADExtraAsset getExtraAsset(int paramInt)
  {
    ADExtraAsset localADExtraAsset = null;
    if ((paramInt >= 0) && (paramInt < extraAssets.size())) {
      localADExtraAsset = (ADExtraAsset)extraAssets.get(paramInt);
    }
    return localADExtraAsset;
  }
  
  public int getExtraAssetCount()
  {
    return extraAssets.size();
  }
  
  /**
   * Events are kept in insertion order; invalid index returns null.
   */
  public ADExtraEvent getExtraEvent(int paramInt)
  {
    ADExtraEvent localADExtraEvent = null;
    if ((paramInt >= 0) && (paramInt < events.size())) {
      localADExtraEvent = (ADExtraEvent)events.get(paramInt);
    }
    return localADExtraEvent;
  }
  
  public int getExtraEventCount()
  {
    return events.size();
  }
  
  public String getOnClick()
  {
    return onClick;
  }
  
  public String getURL()
  {
    return URL;
  }
}
