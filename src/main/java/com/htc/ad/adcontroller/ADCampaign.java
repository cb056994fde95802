/*
 * Holds the campaign details attached to an ad. Setters skip null strings and the unknown type,
 * but the fields start with no value. Until set, the getters return null, and getType returns null
 * rather than AD_CAMPAIGN_TYPE_UNKNOWN.
 */
package com.htc.ad.adcontroller;

public class ADCampaign
{
  private ADCampaignType type;
  private String id;
  private String url;
  private String appID;
  private boolean wo;
  private String domain;
  
  /**
   * Passing AD_CAMPAIGN_TYPE_UNKNOWN leaves the current type unchanged instead of clearing it.
   */
  void setType(ADCampaignType type)
  {
    if (type != ADCampaignType.AD_CAMPAIGN_TYPE_UNKNOWN) {
      this.type = type;
    }
  }
  
  void setID(String id)
  {
    if (id != null) {
      this.id = id;
    }
  }
  
  void setWO(boolean wo)
  {
    this.wo = wo;
  }
  
  void setAppID(String appID)
  {
    if (appID != null) {
      this.appID = appID;
    }
  }
  
  void setDomain(String domain)
  {
    if (domain != null) {
      this.domain = domain;
    }
  }
  
  void setURL(String url)
  {
    if (url != null) {
      this.url = url;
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
