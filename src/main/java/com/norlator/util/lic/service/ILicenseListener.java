/*
 * A single callback through which license events of every type are delivered to a listener.
 */
package com.norlator.util.lic.service;

public interface ILicenseListener {

    void stateChanged(LicenseEvent event);

}
