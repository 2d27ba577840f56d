/*
 * Parses a tokenized FEATURE or INCREMENT line into fields, signs or checks it with SHA1withRSA,
 * and writes it back as text. The constructor takes the tokens, file name and line number from the
 * parsed line. Both sign and verify hash the uppercased text of featureString(true). That text
 * includes the value from setServerHostId whenever the line has no HOSTID of its own, so it must
 * be the same when signing and when verifying.
 */
package com.norlator.util.lic.ttlm.core;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Locale;

public class FeatureLine
{
	public static final String INCREMENT = "INCREMENT";
	public static final String FEATURE = "FEATURE";
	private static final int LINE_WIDTH = 80;
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String SIGN = "SIGN";
	private static final String HOSTID = "HOSTID";

	private String kind;
	private String name;
	private String version;
	private String vendor;
	/**
	 * Zero stands for "uncounted", so a parsed count of 0 is written back as "uncounted".
	 */
	private int count;
	private String hostId;
	/**
	 * Raw signature bytes, or null when the line had no SIGN entry and sign was not called.
	 */
	private byte[] signature;
	private LicenseDate expirationDate;
	private String licenseSource;
	/**
	 * Used only when hostId is null, both by getHostId and in the signed text.
	 */
	private String serverHostId;

	public FeatureLine(TokenizedLicenseLine line) throws TTLicenseException
	{
		setFields(line.getTokens().toArray(new String[0]), line.getFilename(), line.getLineNumber());
	}

	private void setFields(String[] tokens, String fileName, int lineNumber) throws TTLicenseException
	{
		this.licenseSource = fileName;
		// Positions 0 to 5 are read without a length check, so a feature line needs at least six
		// tokens.
		if (!tokens[0].equals(FEATURE) && !tokens[0].equals(INCREMENT))
		{
			throw new TTLicenseException(fileName + ":" + lineNumber + " Unknown feature line: " + tokens[0]);
		}
		this.kind = tokens[0];
		this.name = tokens[1];
		this.vendor = tokens[2];
		this.version = tokens[3];

		try
		{
			this.expirationDate = new LicenseDate(tokens[4]);
		}
		catch (TTLicenseException e)
		{
			throw new TTLicenseException(fileName + ":" + lineNumber + " Invalid expiration date: " + tokens[4], e);
		}

		if (tokens[5].equalsIgnoreCase("uncounted"))
		{
			this.count = 0;
		}
		else
		{
			try
			{
				this.count = Integer.parseInt(tokens[5]);
			}
			catch (NumberFormatException e)
			{
				throw new TTLicenseException(fileName + ":" + lineNumber + " Invalid feature count: " + tokens[5], e);
			}
		}

		// The tokenizer splits KEY=value into KEY, "=" and value, so a first option sits at
		// indices 6 to 8 and a second at 9 to 11; HOSTID followed by SIGN, or SIGN alone, are
		// read.
		if (tokens.length > 8)
		{
			if (tokens[6].equals(HOSTID))
			{
				this.hostId = tokens[8];
			}
			else if (tokens[6].equals(SIGN))
			{
				this.signature = decodeSignature(tokens[8]);
			}
		}

		if (tokens.length > 11)
		{
			if (tokens[9].equals(SIGN))
			{
				this.signature = decodeSignature(tokens[11]);
			}
		}
	}

	private byte[] decodeSignature(String sign)
	{
		// signatures can span several lines
		sign = sign.replaceAll("\\s", "");
		// The hex is parsed as one number, then copied right-aligned into half as many bytes as
		// hex digits: "0001" gives {01}, padded to {00,01}; "80FF" gives {00,80,FF} with a sign
		// byte, trimmed to {80,FF}.
		BigInteger bi = new BigInteger(sign, 16);
		byte[] result = new byte[sign.length() / 2];
		byte[] signBytes = bi.toByteArray();
		if (result.length > signBytes.length)
		{
			System.arraycopy(signBytes, 0, result, result.length - signBytes.length, signBytes.length);
		}
		else
		{
			System.arraycopy(signBytes, signBytes.length - result.length, result, 0, result.length);
		}
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(featureString(false));
		if (this.signature != null)
		{
			sb.append(" ");
			sb.append(SIGN);
			sb.append("=");
			sb.append("\"");
			// The builder length is passed so the wrapping column counts the text already written.
			sb.append(encodeSignature(this.signature, sb.length()).toUpperCase(Locale.ENGLISH));
			sb.append("\"");
		}
		return sb.toString();
	}

	private String featureString(boolean useServerHostId)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.kind);
		sb.append(" ");
		sb.append(this.name);
		sb.append(" ");
		sb.append(this.vendor);
		sb.append(" ");
		sb.append(this.version);
		sb.append(" ");
		sb.append(this.expirationDate);
		sb.append(" ");
		sb.append(this.count == 0 ? "uncounted" : this.count);
		if (hostId != null)
		{
			sb.append(" ");
			sb.append(HOSTID);
			sb.append("=");
			sb.append(this.hostId);
		}
		else if (useServerHostId)
		{
			sb.append(HOSTID);
			sb.append("=");
			sb.append(this.serverHostId);
		}
		return sb.toString();
	}

	private String encodeSignature(byte[] sign, int currentLineLength)
	{
		StringBuilder sb = new StringBuilder();
		// Bytes go out in pairs as four hex digits plus a space, counted as five columns, so sign
		// must have an even length.
		for (int i = 0; i < sign.length; i = i + 2)
		{
			// Past column 75 a backslash continuation and a tab are inserted, and the tab counts
			// as eight columns.
			if (currentLineLength > (LINE_WIDTH - 5))
			{
				// print a line break
				sb.append("\\");
				sb.append(LINE_SEPARATOR);
				// print an indention
				sb.append("\t");
				currentLineLength = 8;
			}
			// avoid a negative hex number (e.g. ffffff88) for each byte
			sb.append(toHexString((sign[i] | 0x100) & 0xff));
			sb.append(toHexString((sign[i + 1] | 0x100) & 0xff));
			// add a space if we not already on the last tuple
			if (i < sign.length - 2)
			{
				sb.append(" ");
			}
			currentLineLength = currentLineLength + 5;
		}
		return sb.toString();
	}

	private String toHexString(int i)
	{
		String hexString = Integer.toHexString(i);
		// Pads single digits so each byte takes two characters, e.g. 10 gives "0a".
		if (hexString.length() < 2)
		{
			return "0" + hexString;
		}
		return hexString;
	}

	public void sign(PrivateKey key) throws TTLicenseException
	{
		try
		{
			Signature dsa = Signature.getInstance("SHA1withRSA");
			dsa.initSign(key);
			// getBytes uses the platform default charset, and uppercasing makes the signed text
			// independent of case in the file.
			dsa.update(featureString(true).toUpperCase(Locale.ENGLISH).getBytes());
			this.signature = dsa.sign();
		}
		catch (GeneralSecurityException e)
		{
			throw new TTLicenseException("An error occurred signing the feature", e);
		}
	}

	public boolean verify(PublicKey key) throws TTLicenseException
	{
		try
		{
			Signature dsa = Signature.getInstance("SHA1withRSA");
			dsa.initVerify(key);
			dsa.update(featureString(true).toUpperCase(Locale.ENGLISH).getBytes());
			return dsa.verify(this.signature);
		}
		catch (GeneralSecurityException e)
		{
			throw new TTLicenseException("An error occurred verifying the feature", e);
		}
	}

	public String getName()
	{
		return this.name;
	}

	public String getVersion()
	{
		return this.version;
	}

	public int getCount()
	{
		return this.count;
	}

	public boolean isFeature()
	{
		return this.kind.equals(FEATURE);
	}

	public LicenseDate getExpirationDate()
	{
		return this.expirationDate;
	}

	public String getHostId()
	{
		return this.hostId != null ? this.hostId : this.serverHostId;
	}

	public String getLicenseSource()
	{
		return licenseSource;
	}

	public void setServerHostId(String serverHostId)
	{
		this.serverHostId = serverHostId;
	}

	public String getVendor()
	{
		return vendor;
	}
}
