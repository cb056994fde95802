package com.htc.ad.adcontroller;

public class AD3DModelAnimation
{
  private String name = "";
  
  /**
   * Null leaves the name as the empty default.
   */
  void setName(String paramString)
  {
    if (paramString != null) {
      name = paramString;
    }
  }
  
  public String getName()
  {
    return name;
  }
}
