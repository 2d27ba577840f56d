/*
 * Computes a fingerprint of one or more TTCN-2 module texts, read from the named files or from
 * standard input. main registers command-line options as anonymous Option handlers, lets
 * Option.parse consume them, and passes the remaining arguments to doIt as input names. doIt reads
 * each input line by line through a DigestInputStream, so an MD5 digest builds up while the lines
 * are checked against the keyword markers and counted. For each input it writes a block with the
 * name, the counts in hex, either a property byte or the extended counts, the MD5 hash and the
 * current date. The per-input counters are instance fields that doIt resets before each input.
 */
package com.norlator.util;

import com.norlator.util.option.Option;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Calculates a fingerprint of
 * one or more ttcn-2 modules.
 */
public class Ttcn2FingerPrint {

  private String outFileName = null;
  private FileOutputStream outputFile;
  /**
   * Starts as a plain stdin reader with no digest. doIt replaces it with a digest-wrapped reader
   * before any reading, and setting it to null is what ends doIt's loop.
   */
  private LineNumberReader reader =
    new LineNumberReader(new InputStreamReader(System.in));
  /**
   * Stays System.out unless the -o handler swaps in the file stream.
   */
  private OutputStream writer = System.out;
  /**
   * Set by the -x handler. When true, the ten individual keyword counts replace the single
   * property byte in each output line.
   */
  private static boolean extendedInfo = false;
  /**
   * default output format
   *
   */
  private static final int DEFAULT = 0;
  private int outputFormat = DEFAULT;

  private static final String TOOLNAME = "TTCN2FingerPrint";
  private static final String COPYRIGHTINFO = "(c) 2002 Example Vendor";
  private static final String LINE = "-----------------------------------------------------------------\n";
  private static Package pack;
  private static String VERSIONINFO;

  private static final String CALLSYNOPSYS = TOOLNAME+
        " [options]" +
        "\n" +
        "\n" +
        "This command reads a TTCN-2 module and produces a fingerprint of this module.\n" +
        "options:\n" +
        "  -o <outFileName>  output text file name. If omit, the standard output will be use.\n" +
        "  -h, --help        this help\n" +
        "  -v, --version     version info\n" +
        "  -x, --extended    include extended information into fingerprint.\n"+
        "  [fileList]        a list of input files (one or more file names). If omit, the standard input will be use.\n" +
        "\n";

  private static final String usageTxt =
    CALLSYNOPSYS;
    
  /**
   * A marker counts only when the whole line equals it exactly, so leading spaces or trailing text
   * on the line stop it from matching.
   */
  private final String KWASN1CONSTRAINT = "$Begin_ASN1_TypeConstraint";
  private final String KWASN1TYPES = "$Begin_ASN1_TypeDef";
  private final String KWTESTCASE = "$Begin_TestCase";
  private final String KWTESTSTEP = "$Begin_TestStep";
  private final String KWSTRUCTCONSTRAINT = "$Begin_StructTypeConstraint";
  private final String KWTSOP = "$Begin_TS_OpDef";
  private final String KWTCVAR = "$TC_VarDcl";
  private final String KWASP = "$Begin_TTCN_ASP_TypeDef";
  private final String KWCOMP = "$TCompDcl";
  private final String KWCONFIG = "$Begin_TCompConfigDcl";
  private final String KWIMPORT = "$Begin_Imports";
  private final String KWITEX= "$Itex";

  private int testcase = 0;
  private int teststep = 0;
  private int itex = 0;
  private int asn1constraint = 0;
  private int asn1types = 0;
  private int structconstraint = 0;
  private int tsop = 0;
  private int tcvar = 0;
  private int asp = 0;
  private int comp = 0;
  private int config =0;
  private int import_ = 0;
  private int lineCounter = 0;
  /**
   * Index of the current name in the input list; unlike the counters above it, it is never reset,
   * so each loop iteration moves forward through the list.
   */
  private int fileCounter = 0;

  private Ttcn2FingerPrint() {
  }

  /**
   * Setup the known options
   *
   */
  private void initOptions() {
    new Option('h', "help", new String[0],
      "", false) {
      protected void invoke(String[] noArgs) {
        System.err.println(CALLSYNOPSYS);
        // Help and version both exit with status -1, so no fingerprint is produced after them.
        System.exit(-1);
      }
    };

    new Option('v', "version", new String[0],
      "displays version information", false) {
      protected void invoke(String[] noArgs) {
        System.err.println(VERSIONINFO);
        System.exit(-1);
      }
    };

    new Option('x', "extended", new String[0],
      "displays includes extended information", false) {
      protected void invoke(String[] noArgs) {
        extendedInfo = true;
      }
    };

    new Option('o', "out-file", new String[] { "out file name" },
      "", false) {
      protected void invoke(String[] args) {
        // The single value declared by the one-element argument-name array above.
        outFileName = args[0];
        if (outFileName==null)
        {
          System.err.println(CALLSYNOPSYS);
          System.exit(-1);
        }
        else {
          // If the file cannot be opened, the message goes to System.out and writer keeps its
          // previous stream, so the fingerprints still appear on standard output.
          try {
            outputFile = new FileOutputStream(outFileName);
            writer = outputFile;
          } catch (IOException e) {
            System.out.println("Can not write on file: " + outFileName);
            return;
          }
        }
      }
    };
  }

  public static void main(String[] args) throws java.io.IOException {
    Ttcn2FingerPrint t = new Ttcn2FingerPrint();

    t.initOptions();

    // Option.parse's return value is used as the index where file names begin. For example, with
    // "-o out.txt a b" and a return of 2, nonOptions becomes {"a","b"}.
    int optc = Option.parse(args);
    int argc = args.length - optc;
    String nonOptions[] = new String[argc];
    System.arraycopy(args, optc, nonOptions, 0, argc);

    t.doIt(nonOptions);
  }

  /** Does the work.
   * @param inputFiles - argument file list
   * @throws java.io.IOException if IO fails
   */
  private void doIt(String[] inputFiles) throws java.io.IOException {
    String outLine = "";
    MessageDigest md5 = null;
    // Day and year are not zero-padded but the month is, so day 5 of the third month gives "5.03."
    // followed by the year.
    GregorianCalendar c = new GregorianCalendar();
    String currentDate = c.get(Calendar.DAY_OF_MONTH) + "." +
      monthToString(c.get(Calendar.MONTH)) + "." + c.get(Calendar.YEAR);

    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      System.out.println("Can't find a MD5 implementation");
      System.exit(1);
    }
    
    // With no file names, standard input is wrapped once. The loop then runs a single time,
    // because the check near the end of the try block nulls the reader.
    if (inputFiles == null || inputFiles.length == 0) {
      reader = getReader(System.in, md5);
    }

    while (reader != null) {
      // Resetting the digest and all counters keeps each input's hash and counts separate from
      // those of the previous input.
      md5.reset();
      lineCounter = 0;
      testcase = 0;
      teststep = 0;
      itex = 0;
      asn1constraint = 0;
      asn1types = 0;
      structconstraint = 0;
      tsop = 0;
      tcvar = 0;
      asp = 0;
      comp = 0;
      config = 0;
      import_ = 0;
      
      try {
        // Each file is opened here, so that the loop goes on after a missing one.
        // The new reader feeds the same digest.
        if (inputFiles != null && inputFiles.length > 0) {
          reader = getReader(new FileInputStream(inputFiles[fileCounter]), md5);
        }
        // The DigestInputStream updates md5 with every byte the reader pulls. Once readLine
        // returns null the whole stream has been consumed, so the hash covers all bytes, line
        // terminators included.
        for (String line = reader.readLine(); line != null;
        line = reader.readLine()) {
          lineCounter++;
          asn1constraint = isProperty(line, KWASN1CONSTRAINT, asn1constraint);
          asn1types = isProperty(line, KWASN1TYPES, asn1types);
          testcase = isProperty(line, KWTESTCASE, testcase);
          teststep = isProperty(line, KWTESTSTEP, teststep);
          structconstraint = isProperty(line, KWSTRUCTCONSTRAINT,
            structconstraint);
          tsop = isProperty(line, KWTSOP, tsop);
          tcvar = isProperty(line, KWTCVAR, tcvar);
          asp = isProperty(line, KWASP, asp);
          comp = isProperty(line, KWCOMP, comp);
          config = isProperty(line, KWCONFIG, config);
          import_ = isProperty(line, KWIMPORT, import_);
//          Itex group == Itex
          itex = isProperty(line, KWITEX, itex);
        }
        // digest() returns the 16-byte MD5 value and resets the digest.
        byte[] hash = md5.digest();
        byte propertyByte = calculate();
        // now build string
        if (outputFormat == DEFAULT) {
          // Counts are printed as even-length hex. For example, 3 test cases, 2 test steps and 255
          // lines give "03 02 FF ".
          outLine =  "File       : " + determineFileName(inputFiles, fileCounter)+
          "\n"+
          "Fingerprint: " +
          toOctetString(testcase) + " " +
          toOctetString(teststep) + " " +
          toOctetString(lineCounter) + " ";
          if (extendedInfo) // print extended string
          {
                  outLine += toOctetString(asn1constraint) + " " +
              toOctetString(asn1types) + " " +
              toOctetString(structconstraint) + " " +
              toOctetString(tsop) + " " +
              toOctetString(tcvar) + " " +
              toOctetString(asp) + " " +
              toOctetString(comp) + " " +
              toOctetString(config) + " " +
              toOctetString(import_) + " " +
              toOctetString(itex) + " ";
          }
          else
          {
            // The flag byte is printed as exactly two hex digits, for example "A0".
            outLine += hexString(new byte[] { propertyByte }) + " ";
          }
          outLine += hexString(hash) + "\n";
            outLine +="Date       : "+currentDate+"\n";
         
        }

        // getBytes uses the platform default charset.
        writer.write(outLine.getBytes());
        outLine = "";
        // After standard input or the last file, the reader is closed and set to null to end the
        // loop. Otherwise the index advances, and the next iteration opens the following file.
        if (inputFiles == null || inputFiles.length == 0 ||
          (fileCounter + 1) >= inputFiles.length) {
          reader.close();
          reader = null;
        } else {
          // The current file is closed before the next one is opened.
          reader.close();
          fileCounter++;
        }
      }
      catch (FileNotFoundException e) {
        // A missing file lands here; the loop goes on with the next one.
        outLine = "File       : " + inputFiles[fileCounter] +
          " not found!\n";
        writer.write(outLine.getBytes());
        // If names remain, reader is still non-null: it is either the initial stdin reader or the
        // already closed previous reader. The loop therefore continues, and the next iteration
        // replaces it with the next file's reader.
        if (++fileCounter >= inputFiles.length) {
          reader = null;
        }
      }

      // The output file is closed only once, after the last input has been written.
      if (outputFile !=null && reader == null)
      {
          outputFile.close();
      }
      
    }
  }

  /**
   * Each bit is set when its keyword occurred at least once. For example, asn1types=1, comp=2 and
   * every other count 0 give 0x80|0x20 = 0xA0. Test case, test step, struct constraint and TC
   * variable counts have no bit here.
   */
  private byte calculate() {
    byte properties = 0;

    properties |= asn1types > 0 ? (byte) 0x80 : 0;
    properties |= asn1constraint > 0 ? (byte) 0x40 : 0;

    // Byte part
    properties |= comp > 0 ? (byte) 0x20 : 0;
    properties |= config > 0 ? (byte) 0x10 : 0;
    properties |= tsop > 0 ? (byte) 0x08 : 0;
    properties |= asp > 0 ? (byte) 0x04 : 0;
    properties |= import_ > 0 ? (byte) 0x02 : 0;
    properties |= itex > 0 ? (byte) 0x01 : 0;

    return properties;
  }

  /**
   * The reader, the DigestInputStream and the given stream form a chain, so closing the reader
   * closes the underlying stream as well.
   */
  private LineNumberReader getReader(InputStream theStream, MessageDigest md) {
    return new LineNumberReader(new InputStreamReader(
      new DigestInputStream(theStream, md)));
  }

  private String determineFileName(String[] fileNames, int counter) {
    if (fileNames == null || fileNames.length == 0) {
      // This label replaces a file name in the output whenever input comes from standard input.
      return "standard.in";
    }
      return fileNames[counter];
  }

  /**
   * Returns counter+1 on an exact match and counter unchanged otherwise, so one call per keyword
   * per line keeps each count up to date.
   */
  private int isProperty(String line, String reference, int counter) {
    if (line.compareTo(reference) == 0) {
      return counter + 1;
    } else {
      return counter;
    }
  }

  /**
   * Digit table indexed by a 4-bit value from 0 to 15.
   */
  private final String hex = "0123456789ABCDEF";

  /*
   * get implementation/specification versionInfo from the package
   */
  static {
    String specVersion = "";
    String implVersion = "";

    // The versions come from the package manifest. getPackage returns null if the package is not
    // known, and the version strings may be null, in which case the shorter text without a version
    // is used.
    pack = Package.getPackage("com.norlator.util");
    if (pack != null) {
      specVersion = pack.getSpecificationVersion();
      implVersion = pack.getImplementationVersion();
    }

    if (specVersion != null && !specVersion.equals("")) {
      VERSIONINFO = "\n" + TOOLNAME + " v" + specVersion + " build " +
        implVersion + "\n\n" + COPYRIGHTINFO;
    } else {
      VERSIONINFO = "\n" + TOOLNAME + "\n\n" + COPYRIGHTINFO;
    }
  }

  /**
   * Makes hex string from byte array
   *
   * @param bytes byte array to convert
   *
   * @return hex representation of byte array
   */
  private String hexString(byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    int j;

    for (j = 0; j < bytes.length; j++) {
      // Masking with 0xf after the shift undoes sign extension. For the byte 0xA0 (-96), -96>>4 is
      // -6, and -6&0xf is 10, which gives 'A'; the low nibble is 0, so the result is "A0".
      sb.append(hex.charAt((bytes[j] >> 4) & 0xf));
      sb.append(hex.charAt((bytes[j]) & 0xf));
    }

    return sb.toString();
  }

  private String toOctetString(int value) {
    String s = "";

    // Negative values yield eight hex digits, which is already an even length.
    s = Integer.toHexString(value);

    // Odd-length hex is left-padded to whole octets: 5 gives "05", 255 gives "FF", and 256 gives
    // "100", which becomes "0100".
    if ((s.length() % 2) != 0) {
      s = "0" + s;
    }

    return s.toUpperCase(Locale.ENGLISH);
  }

  /**
   * Maps Calendar's 0-based month to a 1-based two-digit string. Any value outside 0 to 11 gives
   * "00".
   */
  private String monthToString(int i) {
    switch (i) {
      case 0:
        return "01";

      case 1:
        return "02";

      case 2:
        return "03";

      case 3:
        return "04";

      case 4:
        return "05";

      case 5:
        return "06";

      case 6:
        return "07";

      case 7:
        return "08";

      case 8:
        return "09";

      case 9:
        return "10";

      case 10:
        return "11";

      case 11:
        return "12";
    }

    return "00";
  }

}
