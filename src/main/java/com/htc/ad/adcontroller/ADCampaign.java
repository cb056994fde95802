package com.htc.ad.adcontroller;

/**
 * All fields start null or false; getters return null until the matching setter receives a value.
 */
public class ADCampaign
{
  private ADCampaignType type;
  private String id;
  private String url;
  private String appID;
  private boolean wo;
  private String domain;
  
  /**
   * AD_CAMPAIGN_TYPE_UNKNOWN is rejected, so type stays null rather than holding UNKNOWN; a null
   * argument is stored.
   */
  void setType(ADCampaignType paramADCampaignType)
  {
    if (paramADCampaignType != ADCampaignType.AD_CAMPAIGN_TYPE_UNKNOWN) {
      type = paramADCampaignType;
    }
  }
  
  void setID(String paramString)
  {
    if (paramString != null) {
      id = paramString;
    }
  }
  
  void setWO(boolean paramBoolean)
  {
    wo = paramBoolean;
  }
  
  void setAppID(String paramString)
  {
    if (paramString != null) {
      appID = paramString;
    }
  }
  
  void setDomain(String paramString)
  {
    if (paramString != null) {
      domain = paramString;
    }
  }
  
  void setURL(String paramString)
  {
    if (paramString != null) {
      url = paramString;
    }
  }
  
  public String getAppID()
  {
    return appID;
  }
  
  public String getDomain()
  {
    return domain;
  }
  
  public String getID()
  {
    return id;
  }
  
  public ADCampaignType getType()
  {
    return type;
  }
  
  public String getURL()
  {
    return url;
  }
  
  public boolean getWO()
  {
    return wo;
  }
}
