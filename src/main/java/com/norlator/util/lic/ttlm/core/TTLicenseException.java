/*
 * License exception for this package whose localized and basic messages all return the plain
 * message.
 */
package com.norlator.util.lic.ttlm.core;

import com.norlator.util.lic.LicenseException;

import java.util.Locale;

public class TTLicenseException extends LicenseException
{

	public TTLicenseException()
	{
		super();
	}

	public TTLicenseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TTLicenseException(String message)
	{
		super(message);
	}

	public TTLicenseException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The locale argument is ignored.
	 */
	@Override
	public String getBasicMessage(Locale locale)
	{
		return getMessage();
	}

	@Override
	public String getBasicMessage()
	{
		return getMessage();
	}

	/**
	 * Major and minor codes are always zero.
	 */
	@Override
	public int getMajor()
	{
		return 0;
	}

	@Override
	public String getMessage(Locale locale)
	{
		return getMessage();
	}

	@Override
	public int getMinor()
	{
		return 0;
	}
}
