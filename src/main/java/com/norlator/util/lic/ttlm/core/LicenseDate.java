package com.norlator.util.lic.ttlm.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class LicenseDate
{
	private static final int MILLISECONDS_PER_DAY = 1000 * 60 * 60 * 24;
	private static final String PERMANENT = "permanent";
	private static final DateFormat LIC_DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

	private boolean permanent;
	private Date expirationDate;

	/**
	 * @param date
	 *            either "permanent" or a date
	 * @throws TTLicenseException
	 *             if the date cannot be parsed
	 */
	public LicenseDate(String date) throws TTLicenseException
	{
		if (date.equalsIgnoreCase(PERMANENT))
		{
			this.permanent = true;
		}
		else
		{
			try
			{
				this.expirationDate = LIC_DATE_FORMAT.parse(date);
			}
			catch (ParseException e)
			{
				throw new TTLicenseException(e);
			}
		}
	}

	public boolean isPermanent()
	{
		return this.permanent;
	}

	public Date getExpirationDate()
	{
		return this.expirationDate;
	}

	@Override
	public String toString()
	{
		return this.permanent ? PERMANENT : LIC_DATE_FORMAT.format(this.expirationDate);
	}

	/**
	 * @return the number of days until this expires, always counting the full day of expiry.
	 */
	public int daysUntilExpiration()
	{
		if (isPermanent())
		{
			return Integer.MIN_VALUE;
		}

		// expirationDate is always at midnight of beginning of day
		// so here's the time it has expired at.
		Date now = new Date();
		Calendar endOfExpiration = GregorianCalendar.getInstance();
		endOfExpiration.setTime(this.expirationDate);
		endOfExpiration.set(Calendar.HOUR, 23);
		endOfExpiration.set(Calendar.MINUTE, 59);
		endOfExpiration.set(Calendar.SECOND, 59);

		if (endOfExpiration.getTimeInMillis() - now.getTime() < 0)
		{
			return -1;
		}
		
		return (int) ((endOfExpiration.getTimeInMillis() - now.getTime()) / MILLISECONDS_PER_DAY);
	}

	/**
	 * @return true if the expiration date is in the past. This means if it expires today, false will be returned.
	 */
	public boolean isPast()
	{
		if (permanent)
		{
			return false;
		}

		Calendar today = GregorianCalendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime().after(this.expirationDate);
	}

	public static void main(String[] args)
	{
		try
		{
			LicenseDate ed = new LicenseDate("24-jun-2009");
			System.out.println(ed.daysUntilExpiration());
		}
		catch (TTLicenseException e)
		{
			e.printStackTrace();
		}
	}
}
