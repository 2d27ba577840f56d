/*
 * Names a place licenses are obtained from, through getName only.
 */
package com.norlator.util.lic;

public interface ILicenseSource {
  public String getName();
}
