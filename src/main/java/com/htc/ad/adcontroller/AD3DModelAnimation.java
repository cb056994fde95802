/*
 * Holds one animation name, empty until set with a non-null value.
 */
package com.htc.ad.adcontroller;

public class AD3DModelAnimation
{
  private String name = "";
  
  void setName(String name)
  {
    if (name != null) {
      this.name = name;
    }
  }
  
  public String getName()
  {
    return name;
  }
}
