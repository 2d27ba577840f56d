/*
 * Supplies a vendor name and a key, and getting the key may fail with TTLicenseException.
 */
package com.norlator.util.lic.ttlm.core;

import java.security.Key;

public interface VendorInfo
{
	public String getName();

	public Key getKey() throws TTLicenseException;
}
