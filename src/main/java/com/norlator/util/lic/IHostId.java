/*
 * Empty marker type for a host id; the implementation shown carries its text in toString.
 */
package com.norlator.util.lic;

public interface IHostId {

}
