/*
 * Reads a license stream as UTF-8 and splits it into logical license lines, each built by
 * TokenizedLicenseLine from one shared LineNumberReader.
 */
package com.norlator.util.lic.ttlm.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class LicenseFileParser
{
	/**
	 * Turns I/O, encoding and security failures into TTLicenseException, keeping message and
	 * cause; the stream is not closed here.
	 */
	public static List<TokenizedLicenseLine> parse(InputStream is, String licenseFileName) throws TTLicenseException
	{
		try
		{
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			return parseStream(reader, licenseFileName);
		}
		catch (FileNotFoundException e)
		{
			throw new TTLicenseException(e.getMessage(), e);
		}
		catch (SecurityException e)
		{
			throw new TTLicenseException(e.getMessage(), e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new TTLicenseException(e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new TTLicenseException(e.getMessage(), e);
		}
	}

	private static List<TokenizedLicenseLine> parseStream(Reader reader, String fileName) throws IOException
	{
		/** List containing each of the parsed lines of the license file. */
		List<TokenizedLicenseLine> lineList = new LinkedList<TokenizedLicenseLine>();
		LineNumberReader lnReader = new LineNumberReader(reader);

		TokenizedLicenseLine line;

		while (true)
		{
			// Each construction consumes one logical line from the shared reader, joining
			// continuations; only the end of the stream yields a line without content, so blank
			// and unrecognised lines stay in the list in file order.
			line = new TokenizedLicenseLine(lnReader, fileName);
			if (line.hasContent())
			{
				lineList.add(line);
				continue;
			}
			break;
		}
		return lineList;
	}
}
