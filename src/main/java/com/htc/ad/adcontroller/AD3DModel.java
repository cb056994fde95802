/*
 * Describes a 3D model ad asset: a URL, an onClick string, and ordered lists of animations, extra
 * events and extra assets. The package-private add and set methods skip null, so the lists never
 * hold null entries and the strings stay at their empty defaults. The public indexed getters
 * return null for any index outside 0 to count minus one instead of throwing, and the count
 * getters give the upper bound.
 */
package com.htc.ad.adcontroller;

import java.util.ArrayList;

public class AD3DModel
{
  private String URL = "";
  private String onClick = "";
  private ArrayList<AD3DModelAnimation> animations = new ArrayList<>();
  private ArrayList<ADExtraEvent> events = new ArrayList<>();
  private ArrayList<ADExtraAsset> extraAssets = new ArrayList<>();
  
  void addAnimation(AD3DModelAnimation animation)
  {
    if (animation != null) {
      animations.add(animation);
    }
  }
  
  void addExtraAsset(ADExtraAsset extraAsset)
  {
    if (extraAsset != null) {
      extraAssets.add(extraAsset);
    }
  }
  
  void addExtraEvent(ADExtraEvent event)
  {
    if (event != null) {
      events.add(event);
    }
  }
  
  void setURL(String URL)
  {
    if (URL != null) {
      this.URL = URL;
    }
  }
  
  void setOnClick(String onClick)
  {
    if (onClick != null) {
      this.onClick = onClick;
    }
  }
  
  public AD3DModelAnimation getAnimation(int index)
  {
    AD3DModelAnimation animation = null;
    if ((index >= 0) && (index < animations.size())) {
      animation = animations.get(index);
    }
    return animation;
  }
  
  public int getAnimationCount()
  {
    return animations.size();
  }
  
  public ADExtraAsset getExtraAsset(int index)
  {
    ADExtraAsset extraAsset = null;
    if ((index >= 0) && (index < extraAssets.size())) {
      extraAsset = extraAssets.get(index);
    }
    return extraAsset;
  }
  
  public int getExtraAssetCount()
  {
    return extraAssets.size();
  }
  
  public ADExtraEvent getExtraEvent(int index)
  {
    ADExtraEvent event = null;
    if ((index >= 0) && (index < events.size())) {
      event = events.get(index);
    }
    return event;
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
