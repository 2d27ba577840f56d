package com.norlator.util.lic.ttlm.core;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class TokenizedLine
{
	/**
	 * Line number in the .lic file where this object starts - points to the first line number of the combined lines (if
	 * a continuation line is used). Numbers start with 1!
	 */
	private int lineNumber;
	/** The complete line (with all continuation lines, comments or other stuff that is not needed). */
	private String lineText = "";
	/**
	 * List that holds all the information of this object. Each token in the line is a String in the list! The line is
	 * tokenized on white spaces, '=' and quotes.
	 */
	private List<String> tokens;
	/** Name of the license file this line was read from. */
	private String filename;

	/** Type of the tokenized line/object */
	protected int type = LineType.UNKNOWN;

	private LineNumberReader reader;
	private LineType lineTypeInstance;

	protected TokenizedLine(LineNumberReader reader, String fileName)
	{
		this.lineNumber = reader.getLineNumber() + 1;
		this.filename = fileName;
		this.reader = reader;
	}

	protected void readNextLine(LineType linetype) throws IOException
	{
		lineTypeInstance = linetype; // get the object that sets the desired
										// type numbers
		int lineType = LineType.UNKNOWN;
		String line;
		boolean validLineFound = false;
		StringBuffer lineTextBuffer = new StringBuffer();

		while (true)
		{
			// remember current position (use 10000 as size of the read ahead
			// buffer)
			if (validLineFound)
			{
				reader.mark(10000);
			}
			line = reader.readLine();

			// loop until we have a line of the desired type
			if (line == null)
			{
				lineText = null;
				break;
			}
			lineType = lineTypeInstance.getLineType(line);

			boolean unknownLine = (lineType == LineType.UNKNOWN);

			// A new licence line is found, reset the reader to the beginning of
			// the new Licence Line
			if (validLineFound && !unknownLine)
			{
				reader.reset();
				break;
			}
			else if (validLineFound && line.trim().length() == 0)
			{
				reader.reset();
				break;
			}
			else if (!validLineFound && unknownLine)
			{
				type = lineType; // return the type of this line
				lineTextBuffer.append(line);
				break;
			}
			else if (lineType == LineType.COMMENT)
			{
				type = lineType; // return the type of this line
				lineTextBuffer.append(line);
				break;
			}
			else
			{
				if (!validLineFound && !unknownLine)
				{
					type = lineType; // return the type of this line
					validLineFound = true;
				}
				line = line.trim();
				if (line.endsWith("\\")) // strip continuation character
				{
					line = line.substring(0, line.length() - 1).trim();
				}
				lineTextBuffer.append(" " + line);
			}
		}
		if (lineTextBuffer.length() > 0)
		{
			lineText = new String(lineTextBuffer).trim();
			if (type != LineType.COMMENT && type != LineType.UNKNOWN)
			{
				tokens = tokenizeLine(lineText);
			}
		}
	}

	protected String getLineText()
	{
		return lineText;
	}

	protected int getLineNumber()
	{
		return lineNumber;
	}

	protected List<String> getTokens()
	{
		return tokens;
	}

	public int getType()
	{
		return type;
	}

	protected String getFilename()
	{
		return filename;
	}

	protected boolean hasContent()
	{
		if (lineText != null)
		{
			return true;
		}
		return false;
	}

	private static List<String> tokenizeLine(String input)
	{
		List<String> tokensList = new LinkedList<String>();
		String delimiters = " \"\t\r\n\f";
		String endOfString = "\"\\";
		// delimiters are also returned as single tokens so that quotes can be detected
		StringTokenizer tokenizer = new StringTokenizer(input, delimiters, true);
		String token;
		int i = -2;
		int j = -1;
		int index;
		while (tokenizer.hasMoreTokens())
		{
			j++;
			token = tokenizer.nextToken(delimiters);
			// skip the delimiters
			if (!isDelimiter(token, delimiters))
			{
				if ((index = token.indexOf('=')) > 0)
				{
					tokensList.add(token.substring(0, index));
					tokensList.add("=");
					tokensList.add(token.substring(index + 1));
					i = j;
				}
				else
				{
					tokensList.add(token);
				}
			}
			else
			{
				if (token.equals("\""))
				{
					if (j == i + 1)
					{
						if (tokensList.get(tokensList.size() - 1).equals(""))
						{
							tokensList.remove(tokensList.size() - 1);
						}
					}
					StringBuffer stringbuffer = new StringBuffer();
					boolean tokenAdded = false;
					while (tokenizer.hasMoreTokens())
					{
						token = tokenizer.nextToken(endOfString);
						if (!isDelimiter(token, endOfString))
						{
							stringbuffer.append(token);
						}
						else
						{
							if (token.equals("\\"))
							{
								String escaped = tokenizer.nextToken(endOfString);
								if (escaped.equals("\""))
								{
									stringbuffer.append(escaped);
								}
								else
								{
									stringbuffer.append(token);
									stringbuffer.append(escaped);
								}
							}
							else
							{
								tokensList.add(new String(stringbuffer));
								tokenAdded = true;
								break;
							}
						}
					}
					if (!tokenAdded)
					{
						tokensList.add(new String(stringbuffer));
					}
				}
			}
		}
		return tokensList;
	}

	private static boolean isDelimiter(String string, String pattern)
	{
		// check if string-object is a single char of specified pattern
		if (pattern.indexOf(string) != -1)
		{
			return true;
		}
		return false;
	}

	public String toString()
	{
		return new StringBuilder("LicenseLine{\n").append("line=").append(getLineText()).append("\n")
				.append("tokens=").append(tokenString()).append("\n").append("lineNumber=").append(getLineNumber())
				.append("\n").append("filename=").append(filename != null ? filename : "null").append("\n")
				.append("type=").append(lineTypeInstance.typeString()).append("\n").append("}").toString();
	}

	private String dumpStringList(List<String> list)
	{
		if (list == null || list.size() == 0)
		{
			return "none";
		}

		// output the complete list
		StringBuffer stringbuffer = new StringBuffer();
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext())
		{
			stringbuffer.append("  " + iterator.next() + "\n");
		}
		String string = new String(stringbuffer);
		return string;
	}

	private String tokenString()
	{
		return dumpStringList(tokens);
	}

	/**
	 * Normalizes the whitespaces in the input string, e.g. remove all new lines, tabs, spaces from the input string.
	 * 
	 * @param input
	 *            the input string
	 * @param single
	 *            true: if whitespaces appear first time output it as single space (' '), otherwise remove all
	 *            whitespaces.
	 * @return the normalized input string
	 */
	public static String normalizeWhitespace(String input, boolean single)
	{
		if (input == null || input.length() < 1)
			return input;

		char[] input_array = input.toCharArray();
		char[] result_array = new char[input_array.length];

		boolean last_was_white = false;
		int counter = 0;

		for (int i = 0; i < input_array.length; i++)
		{
			if (Character.isWhitespace(input_array[i]))
			{
				if (single && !last_was_white)
				{
					result_array[counter++] = ' ';
					last_was_white = true;
				}
			}
			else
			{
				result_array[counter++] = input_array[i];
				last_was_white = false;
			}
		}
		String result = new String(result_array);
		result = result.substring(0, counter);
		return result;
	}
}
