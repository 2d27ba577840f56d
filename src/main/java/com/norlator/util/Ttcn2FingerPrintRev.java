/*
 * Turns fingerprint records into a labelled text report, reading them from the files named on the
 * command line or from standard input. The report goes to standard output or to the file given
 * with -o. main registers the options, lets Option.parse consume them, and passes the remaining
 * arguments to doIt as input file names. doIt keeps one reader at a time in the reader field and
 * collects the text after the colon of lines starting with File, Fingerprint and Date into a list,
 * where each position fixes which value is reported. A Date line closes a record and reading goes
 * on in the same input, while end of input moves to the next file.
 */
package com.norlator.util;

import com.norlator.util.option.Option;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
*  This class reads a (list of) fingerprint file(s) (TTCN-2 notation).
*/
public class Ttcn2FingerPrintRev {

  private String outFileName = null;
  /**
   * Holds the stream opened for -o, which is also assigned to writer; it stays null when output
   * goes to standard output, and doIt closes it only when it is non-null.
   */
  private FileOutputStream outputFile;

  /**
   * Replaced in doIt by a reader over the first input file or standard input before any line is
   * read.
   */
  private LineNumberReader reader = new LineNumberReader
      (new InputStreamReader(System.in));
  /**
   * Each report block is written here as the bytes that String.getBytes gives in the platform
   * default charset.
   */
  private OutputStream writer = System.out;

  private static boolean extendedInfo = false;

  private static final int DEFAULT = 0;
  private int outputFormat = DEFAULT;

  private static final String TOOLNAME = "TTCN2FingerPrintRev";
  private static final String COPYRIGHTINFO = "(c) 2002 Sample Tools Company";
  private static final String LINE = "-----------------------------------------------------------------\n";
  private static Package pack = null;
  private static String VERSIONINFO = "";
  static {
    String tmp = "";
    String tmp2 = "";
    pack = Package.getPackage("com.norlator.util");
    if (pack != null) {
      tmp = pack.getSpecificationVersion();
      tmp2 = pack.getImplementationVersion();
    }
    if (tmp != null && !tmp.equals("")) {
      VERSIONINFO = "\n" + TOOLNAME + " v" + tmp + " build " + tmp2 + "\n\n" + COPYRIGHTINFO;
    }
    else {
      VERSIONINFO = "\n" + TOOLNAME + "\n\n" + COPYRIGHTINFO;
    }
 }
  private static final String CALLSYNOPSYS = "TTCN2FingerPrintRev [options]\n\n" +
    "This command reads the TTCN-2 fingerprint file and decodes it.\n" +
    "options:\n\n" +
    "  -o <outFileName>  output text file name. If omit, the standard output will be use.\n" +
    "  -h, --help        this help\n" +
    "  -v, --version    version info\n" +
    "  [fileList]        a list of input files (one or more file names). If omit, the standard input will be use.\n\n";


  private Ttcn2FingerPrintRev() {
  }

  private void initOptions() {

    // Help and version both print to standard error and end the process with status -1 before any
    // input is read.
    new Option('h',"help", new String[] {}, "", false) {
      protected void invoke(String []optArg) {
        System.err.println(CALLSYNOPSYS);
        System.exit(-1);
      }
    };

    new Option('v',"version",
                                   new String[] {},
                                   "displays version information",
                                   false) {
      protected void invoke(String []optArg) {
        System.err.println(VERSIONINFO);
        System.exit(-1);
      }
    };

    new Option('o',"out-file",
                                   new String[] {"out file name"},
                                   "", false) {
      protected void invoke(String []optArg) {
        outFileName = optArg[0];
        if (outFileName == null) {
          System.err.println(CALLSYNOPSYS);
          System.exit(-1);
        }
        else {
          try {
            // If the file cannot be opened, a message goes to standard output and writer is left
            // unchanged, so the report still goes to standard output.
            writer = outputFile = new FileOutputStream(outFileName);
          }
          catch (IOException ioe) {
            System.out.println("Can not write to file: " + outFileName);
            return;
          }
        }
      }
    };
  }

  public static void main(String args[]) throws IOException {
    Ttcn2FingerPrintRev t = new Ttcn2FingerPrintRev();
    t.initOptions();
    // The returned count is used as the number of leading arguments taken by options; every
    // argument after them is an input file name, and with none left doIt reads standard input.
    int optc = Option.parse(args);

    //Parse files specified as command line arguments
    int argc = args.length - optc;
    String[] nonOptions = new String[argc];
    System.arraycopy(args, optc, nonOptions, 0,argc);

    t.doIt(nonOptions);
  }

  /**
   * Index of the file being read within the input list; determineFileName and the not-found
   * messages use it.
   */
  private int fileCounter = 0;

  private void doIt(String[] inputFiles) throws IOException {
    String line     = "";
    String outline = "";
    // This message is what gets written if the first record read is not recognised. The loop
    // clears outline after each write.
    outline = "Format of file \"" + determineFileName(inputFiles, fileCounter) +
              "\" was not valid.\n";
    outline += "Ignoring ...\n";
    if (inputFiles == null || inputFiles.length == 0) {
      reader = getReader(System.in);
    }
    else {
      try {
        reader = getReader(new FileInputStream(inputFiles[fileCounter]));
      }
      catch (FileNotFoundException fnfe) {
        // A missing first file replaces the invalid-format message and gets an empty reader, so
        // the first pass prints only this message and then moves on.
        outline = "File \"" + inputFiles[fileCounter] +
          "\" not found!\n";
        reader = getReader(new ByteArrayInputStream(new byte[0]));
      }
    }

    // Set by the first recognised line and never reset, so it stays true for every later record
    // and file.
    boolean detectedNonCsvVersion = false;

    while (reader != null) {
      try {
        ArrayList arr = new ArrayList();
        int fieldNum = 0;
        boolean doSkip = false;

        // Lines starting with none of the three keys are passed over; a Date line ends the record,
        // so one input can hold several records in a row.
        while (!doSkip && ((line = reader.readLine()) != null)) {
          if (line.startsWith("File")) {
            detectedNonCsvVersion = true;
            // Without a colon indexOf gives -1, and the whole line is kept as the value.
            int start = line.indexOf(":");
            arr.add(line.substring(start + 1));
            fieldNum++;
          }
          else if (line.startsWith("Fingerprint")) {
            detectedNonCsvVersion = true;
            int start = line.indexOf(":");
            // Each space-separated token becomes its own field, and fieldNum rises with every add,
            // so it always equals arr.size().
            StringTokenizer st = new StringTokenizer(line.substring(start + 1), " ");
            while (st.hasMoreTokens()) {
              arr.add(st.nextToken());
              fieldNum++;
            }
          }
          else if (line.startsWith("Date")) {
            detectedNonCsvVersion = true;
            int start = line.indexOf(":");
            arr.add(line.substring(start + 1));
            fieldNum++;
            doSkip = true;
          }
        }

        if ((arr.size() > 0) && (outputFormat == DEFAULT) &&
            detectedNonCsvVersion) {

          // Fields are File, then the fingerprint tokens, then Date; with 7 fields, for example,
          // indices 1 to 3 are counts, 4 is a property byte, 5 the hash at fieldNum-2 and 6 the
          // date at fieldNum-1.
          boolean hasExtendedInfos = fieldNum > 7;
          boolean oldFormat        = fieldNum == 6;

          outline = "FileName                   : " + stripQuotes((String)arr.get(0)) + "\n";
          outline += "Created On                 : " +
                      stripQuotes((String)arr.get(fieldNum-1)) + "\n";
          // mkInt reads each count as hex, so a field of 1F is reported as 31.
          outline += "No of test cases           : " + mkInt(arr.get(1)) + "\n";
          outline += "No of test steps           : " + mkInt(arr.get(2)) + "\n";
          outline += "No of lines                : " + mkInt(arr.get(3)) + "\n";
          outline += "Hashcode                   : " +
                      stripQuotes((String)arr.get(fieldNum-2)) + "\n";

          // With more than 7 fields, indices 4 to 13 are each read as a separate hex count.
          if (hasExtendedInfos && !oldFormat) {
            outline += "\nExtended information\n";
            outline += "No of ASN.1 types          : " + mkInt(arr.get(5)) + "\n";
            outline += "No of ASN.1 constraints    : " + mkInt(arr.get(4)) + "\n";
            outline += "No of struct constraints   : " + mkInt(arr.get(6)) + "\n";
            outline += "No of test suite op        : " + mkInt(arr.get(7)) + "\n";
            outline += "No of test suite var       : " + mkInt(arr.get(8)) + "\n";
            outline += "No of ASPs                 : " + mkInt(arr.get(9)) + "\n";
            outline += "No of component decl       : " + mkInt(arr.get(10)) + "\n";
            outline += "No of config declarations  : " + mkInt(arr.get(11)) + "\n";
            outline += "No of import statements    : " + mkInt(arr.get(12)) + "\n";
            outline += "No of itex format          : " + mkInt(arr.get(13)) + "\n";
          }
          else {
            // With exactly 6 fields no extended part is printed; otherwise index 4 is a hex byte
            // whose bits 7 down to 0 each flag one feature, so A1 sets bits 7, 5 and 0 and marks
            // ASN.1 types, component decl and itex format as present.
            if (!oldFormat) {
              outline += "\nExtended information\n";
              outline += "      ASN.1 types          : " + parsePropByte(arr.get(4),7) + "\n";
              outline += "      ASN.1 constraints    : " + parsePropByte(arr.get(4),6) + "\n";
              outline += "      component decl       : " + parsePropByte(arr.get(4),5) + "\n";
              outline += "      config declarations  : " + parsePropByte(arr.get(4),4) + "\n";
              outline += "      test suite op        : " + parsePropByte(arr.get(4),3) + "\n";
              outline += "      ASPs                 : " + parsePropByte(arr.get(4),2) + "\n";
              outline += "      import statements    : " + parsePropByte(arr.get(4),1) + "\n";
              outline += "      itex format          : " + parsePropByte(arr.get(4),0) + "\n";
            }
          }
        }

        // Written even when nothing was recognised; outline then holds the message set before the
        // loop, or is empty and leaves only a blank line.
        outline += "\n";
        writer.write(outline.getBytes());
        outline = "";

        // After a Date line the same reader is read again for the next record; a later pass that
        // reaches end of input with no record writes a blank line and then advances.
        if (doSkip) {
          continue;
        }

        if (inputFiles != null && inputFiles.length != 0 &&
            (fileCounter + 1) < inputFiles.length) {
          // The current file is closed before the next one opens; a missing file throws
          // FileNotFoundException into the catch below.
          reader.close();
          fileCounter++;
          reader = getReader(new FileInputStream(inputFiles[fileCounter]));
        }
        else {
          reader.close();
          // With no file left, reader becomes null, which ends the outer loop.
          reader = null;
        }
      }
      catch (FileNotFoundException fnfe) {
        outline = "File       : " + inputFiles[fileCounter] + " not found!\n";
        writer.write(outline.getBytes());
        outline = "";
        // An empty reader stands in for the missing file, so that the next pass goes on with the
        // file after it.
        reader = getReader(new ByteArrayInputStream(new byte[0]));
      }

      // Runs on the pass that set reader to null, so the -o file is closed once, after the last
      // block has been written.
      if (outputFile != null && reader == null) {
        outputFile.close();
      }
    }
  }

  /**
   * Parses the hex text, keeps its low 8 bits and tests the bit at position, which runs from 0 to
   * 7 here; a value that is not a string or cannot be parsed gives unknown instead of an
   * exception.
   */
  private String parsePropByte(Object prop, int position) {
    if (!(prop instanceof String)) {
      return "unknown";
    }
    try {
      byte properties = Integer.valueOf(stripQuotes((String)prop), 16).byteValue();
      return ((properties & (1<<position)) == (1<<position)) ? "present":"not present";
    }
    catch (NumberFormatException nfe) {
      return "unknown";
    }
  }

  /**
   * Removes one pair of surrounding double quotes, so "abc" becomes abc; any other text is
   * returned unchanged.
   */
  private String stripQuotes(String quotedString) {
    if (quotedString.startsWith("\"") && quotedString.endsWith("\"")) {
      return quotedString.substring(1, quotedString.length() - 1);
    }
    return quotedString;
  }

  /**
   * Converts a hex field, with its quotes removed, to decimal text; text that is not hex makes
   * Integer.valueOf throw NumberFormatException, which neither this method nor doIt catches.
   */
  private String mkInt(Object ob) {
    if (!(ob instanceof String)) {
      return ob.toString();
    }
    return Integer.valueOf(stripQuotes(ob.toString()),16).toString();
  }

  /**
   * Decodes the stream in the platform default charset; LineNumberReader supplies the readLine
   * that doIt uses.
   */
  private LineNumberReader getReader(InputStream theStream) {
    return new LineNumberReader(new InputStreamReader(theStream));
  }

  /**
   * With no file names given, this returns standard.in for the invalid-format message.
   */
  private String determineFileName(String[] fileNames, int counter) {
    if (fileNames == null || fileNames.length == 0) {
      return "standard.in";
    }
    else {
      return fileNames[counter];
    }
  }
}
