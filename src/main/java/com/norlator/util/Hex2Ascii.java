/*
 * Turns text lines made of pairs of hex digits into bytes, reading from standard input or a file
 * and writing to standard output or a file. main builds an instance, and initOptions creates
 * option objects whose invoke methods can swap the reader and writer fields. main then parses the
 * arguments and calls doIt, which reads line by line. Lines starting with "//" are copied through,
 * hex lines are decoded two digits at a time, and any other line is reported on standard error.
 * convert applies the same decoding to a single string and returns null when the string is not
 * hex.
 */
package com.norlator.util;

import com.norlator.util.option.Option;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;

public class Hex2Ascii
{
    private String inFileName = null;

    private String outFileName = null;

    private FileInputStream inputFile;

    private FileOutputStream outputFile;

    /**
     * Defaults to standard input; the -i option replaces it only if the file can be opened.
     */
    private LineNumberReader reader = new LineNumberReader(new InputStreamReader(System.in));

    /**
     * Defaults to System.out; doIt closes only outputFile, so standard output is never closed
     * here.
     */
    private OutputStream writer = System.out;

    private static final String HELP_MESSAGE =
        "Hex2Ascii [-i in_file_name] [-o out_file_name]\n\n"
            + "(c) 2000-2002 Sample Vendor Inc.\n\n\n"
            + "This command convert lines with octet digits to ascii charcters\n"
            + "comment lines start with '//' and will be copy to the output\n"
            + "invalid lines it will be shown as error\n\n" + "options:\n\n"
            + "  -i, -in-file,     input text file name\n\n"
            + "  -o, -output-file, output text file name\n\n"
            + "  -h, -help,        this help\n\n" + "example:\n" + "  The line\n\n"
            + "48656c6c6f20776f726c64\n\n" + "  will be convert to\n\n"
            + "Hello world\n\n";

    private Hex2Ascii()
    {
    }

    /**
     * The options are created but not kept in any variable; each anonymous subclass sets fields of
     * this instance from its invoke method.
     */
    private void initOptions()
    {
        new Option('h', "help", new String[] {}, "", false)
        {
            protected void invoke(final String[] noArgs)
            {
                System.err.println(HELP_MESSAGE);
                System.exit(-1);
            }
        };

        new Option('i', "in-file", new String[] {
        "input file name"
        }, "", false)
        {
            protected void invoke(final String[] arg1)
            {
                inFileName = arg1[0];
                if (inFileName == null)
                {
                    System.err.println(HELP_MESSAGE);
                    System.exit(-1);
                }
                else
                {
                    try
                    {
                        inputFile = new FileInputStream(inFileName);
                        reader = new LineNumberReader(new InputStreamReader(inputFile));
                    }
                    catch (final FileNotFoundException e)
                    {
                        // After this message the reader still points at standard input, so the
                        // program goes on reading the console.
                        System.err.println("File: " + inFileName + " not found!");
                        return;
                    }
                }
            }
        };

        new Option('o', "out-file", new String[] {
        "out file name"
        }, "", false)
        {
            protected void invoke(final String[] arg1)
            {
                outFileName = arg1[0];
                if (outFileName == null)
                {
                    System.err.println(HELP_MESSAGE);
                    System.exit(-1);
                }
                else
                {
                    try
                    {
                        // The chained assignment sets both fields at once, so doIt writes to the
                        // file and can also close it.
                        writer = outputFile = new FileOutputStream(outFileName);
                    }
                    catch (final IOException e)
                    {
                        // On failure writer keeps its earlier value, so output still goes to
                        // System.out.
                        System.out.println("Can not write on file: " + outFileName);
                        return;
                    }
                }
            }
        };

    }

    public static void main(final String argv[]) throws IOException
    {
        final Hex2Ascii t = new Hex2Ascii();
        t.initOptions();
        final int optc = Option.parse(argv);
        // optc is treated as the count of leading arguments the options consumed, and the
        // remaining arguments are copied into nonOptions.
        final int argc = argv.length - optc;
        final String[] nonOptions = new String[argc];
        System.arraycopy(argv, optc, nonOptions, 0, argc);
        t.doIt();
    }

    private void doIt() throws IOException
    {
        String line;
        String s = "";

        StringBuffer a = new StringBuffer();

        while ((line = reader.readLine()) != null)
        {
            if (isCommentLine(line))
            {
                // getBytes uses the platform default charset, so non-ASCII comment text depends on
                // that setting.
                writer.write(line.getBytes());
                writer.write('\n');
                continue;
            }

            // An empty line passes isHexLine, because zero length is even and no character is
            // checked, so it produces just a newline.
            if (isHexLine(line))
            {
                // isHexLine has already rejected odd lengths, so substring(i, i + 2) stays in
                // bounds. For example, "4a" gives parseInt 74, which is written as one byte.
                for (int i = 0; i < line.length(); i += 2)
                {
                    s = line.substring(i, i + 2);
                    final char ascii = (char) Integer.parseInt(s, 16);
                    writer.write(ascii);
                }
                writer.write('\n');
            }
            else
            {
                System.err.println("ERROR invalid line: " + line);
            }
        }

        // Only streams opened by the -i and -o options are closed; the standard streams are left
        // open.
        if (inputFile != null)
        {
            inputFile.close();
        }
        if (outputFile != null)
        {
            outputFile.close();
        }
    }

    public static String convert(final String hex)
    {

        if (hex == "")
        {
            return "";
        }

        // Strings of odd length or with non-hex characters skip this branch and return null.
        if (isHexLine_(hex))
        {
            StringBuffer a = new StringBuffer();
            for (int i = 0; i < hex.length(); i += 2)
            {
                final String s = hex.substring(i, i + 2);
                a.append((char) Integer.parseInt(s, 16));
            }

            return a.toString();
        }

        return null;
    }

    private boolean isCommentLine(final String line)
    {
        if (line.startsWith("//"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private static boolean isHexLine_(final String line)
    {
        // Upper and lower case letters are both accepted, so "4A" and "4a" decode the same.
        final String HEXSYMBOLS = "1234567890abcdefABCDEF";
        // The odd-length check comes before the character scan and is what protects the pairwise
        // substring calls in both decoders.
        if ((line.length() % 2) != 0)
        {
            return false;
        }

        final char[] chars = line.toCharArray();

        for (int i = 0; i < line.length(); i++)
        {
            final String s = "" + (chars[i]);
            if (HEXSYMBOLS.indexOf(s) == -1)
            {
                return false;
            }
        }

        return true;
    }

    private boolean isHexLine(final String line)
    {
        return isHexLine_(line);
    }
}
