/*
 * Lists campaign kinds, each with an int from getValue: -1 for unknown, 0 to 2 otherwise.
 */
package com.htc.ad.adcontroller;

public enum ADCampaignType
{
  AD_CAMPAIGN_TYPE_UNKNOWN(-1),  AD_CAMPAIGN_TYPE_STORE(0),  AD_CAMPAIGN_TYPE_LINK(1),  AD_CAMPAIGN_TYPE_VR(2);
  
  private int value;
  
  private ADCampaignType(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return value;
  }
}
