/*
 * Counts, for each input file or for standard input, the lines that exactly equal one of a set of
 * section keywords, together with the total line count and an MD5 fingerprint of the bytes read,
 * and writes one text block per input. main builds the command-line options, which can send output
 * to a file or print help or version text and exit, then hands the remaining arguments to doIt.
 * doIt loops on the shared reader field: each pass resets the counters and the digest, opens the
 * next file through a digesting stream so hashing happens while lines are read, and moves
 * fileCounter on until the inputs run out, when reader becomes null. A missing file produces a
 * "not found" line and the loop carries on.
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

/**
 * TTCN-2 statistics
 * 
 */
public class Ttcn2Statistics {
	/**
	 * Set by the -o option and stays null while output goes to standard output.
	 */
	private String outFileName = null;
	/**
	 * Non-null only after -o opened a file; doIt closes it once the last input is done.
	 */
	private FileOutputStream outputFile;

	/**
	 * Must be non-null so the loop in doIt runs its first pass when file names are given; that
	 * pass then replaces it.
	 */
	private LineNumberReader reader = new LineNumberReader(
			new InputStreamReader(System.in));

	/**
	 * Takes the raw bytes of each report block; -o swaps it for the file stream.
	 */
	private OutputStream writer = System.out;

	// command line argument flags
	private static boolean extendedInfo = false;

	// output formats
	private static final int DEFAULT = 0;

	/**
	 * DEFAULT is the only format, so the report block is built on every pass.
	 */
	private int outputFormat = DEFAULT;

	// call synopsis constants
	private static final String TOOLNAME = "TTCN2Statistics";

	private static final String COPYRIGHTINFO = "(c) 2004 Sample Tools Ltd";

	private static final String LINE = "-----------------------------------------------------------------\n";

	private static Package pack;

	/**
	 * Filled in by the static initializer from the package's specification and implementation
	 * versions.
	 */
	private static String VERSIONINFO = "";
	private static final String CALLSYNOPSYS = "TTCN2Statistics [options]\n"
			+ "\n"
			+ "This command reads a TTCN-2 module and displays some statistics.\n"
			+ "options:\n"
			+ "  -o <outFileName>  output text file name. If omit, the standard output will be use.\n"
			+ "  -h, --help        this help\n"
			+ "  -v, --version     version info\n"
			+ "  [fileList]        a list of input files (one or more file names). If omit, the standard input will be use.\n"
			+ "\n";

	// display usage synopsis
	private static final String usageTxt = CALLSYNOPSYS;

	// denotes the beginning of a property in the ttcn2-file (in Mozart-form)
	private final String KWASN1CONSTRAINT = "$Begin_ASN1_TypeConstraint";
	/**
	 * A keyword counts only when a whole line equals it, so any leading or trailing whitespace on
	 * that line prevents a match.
	 */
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
	private final String KWITEX = "$Itex";

	// used counters
	private int testcase = 0;
	/**
	 * Each counter holds the matching lines of the current input only and is zeroed at the start
	 * of every pass.
	 */
	private int teststep = 0;
	private int itex = 0;
	private int asn1constraint = 0;
	private int asn1types = 0;
	private int structconstraint = 0;
	private int tsop = 0;
	private int tcvar = 0;
	private int asp = 0;
	private int comp = 0;
	private int config = 0;
	private int import_ = 0;
	private int lineCounter = 0;
	/**
	 * Index into the input file list; it only moves forward and is never reset.
	 */
	private int fileCounter = 0;

	private Ttcn2Statistics() {
	}

	/**
	 * Help and version print to standard error and exit with status -1; the out-file option takes
	 * one parameter.
	 */
	private void initOptions() {
		new Option('h', "help", new String[0] /* parms */,
				"", false) {
            @Override
			protected void invoke(String args[]) {
				System.err.println(CALLSYNOPSYS);

				System.exit(-1);
			}
		};

		new Option('v', "version", new String[] {}, "displays version " +
				"information", false) {
            @Override
			protected void invoke(String args[]) {
				System.err.println(VERSIONINFO);
				System.exit(-1);
			}
		};

		new Option('o', "out-file", new String[] { "out file name" }, "", false) {
            @Override
			protected void invoke(String args[]) {
				outFileName = args[0];
				if (outFileName == null) {
					System.err.println(CALLSYNOPSYS);
					System.exit(-1);
				} else {
					try {
						// The chained assignment makes the file both the write target and the
						// stream closed after the last input.
						writer = outputFile = new FileOutputStream(outFileName);
					} catch (IOException e) {
						// On failure the writer stays on standard output, so the reports still
						// print there.
						System.out
								.println("Can not write on file: "
										+ outFileName);
						return;
					}
				}
			}
		};

	}

	/**
	 * Options are expected first: if Option.parse reports 2 consumed arguments for
	 * {"-o","r.txt","a","b"}, argc is 2 and nonOptions becomes {"a","b"}.
	 */
	public static void main(String[] args) throws IOException {
		Ttcn2Statistics t = new Ttcn2Statistics();

		t.initOptions();

		int optc = Option.parse(args);
		int argc = args.length - optc;
		String nonOptions[] = new String[argc];
		System.arraycopy(args, optc, nonOptions, 0, argc);

		t.doIt(nonOptions);

	}

	private void doIt(String[] inputFiles) throws IOException {
		String outLine = "";
		MessageDigest md5 = null;

		GregorianCalendar c = new GregorianCalendar();
		// The day is not zero-padded while the month is, so the fifth day of March begins "5.03.";
		// one date serves every block of the run.
		String currentDate = c.get(Calendar.DATE) + "."
				+ monthToString(c.get(Calendar.MONTH)) + "."
				+ c.get(Calendar.YEAR);

		try {
			// If no MD5 implementation exists, the program exits with status 1.
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Can't find a MD5 implementation");
			System.exit(1);
		}

		// With no file names, standard input is read once, hashed as it goes.
		if (inputFiles == null || inputFiles.length == 0) {
			reader = getReader(System.in, md5);
		}

		while (reader != null) {
			// Resetting the digest and all counters keeps each block limited to its own input.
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
				if (inputFiles != null && inputFiles.length > 0) {
					// The new reader feeds the same md5 object, so the digest accumulates this
					// file's bytes.
					reader = getReader(new FileInputStream(
							inputFiles[fileCounter]), md5);
				}

				String line;

				// When readLine returns null the whole stream has passed through the digest, so
				// the fingerprint covers every byte, including line terminators.
				while ((line = reader.readLine()) != null) {

					lineCounter++;

					asn1constraint = isProperty(line, KWASN1CONSTRAINT,
							asn1constraint);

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

					itex = isProperty(line, KWITEX, itex);

				}

				// digest also resets md5, although the next pass resets it again anyway.
				byte[] hash = md5.digest();
				calculate();
				if (outputFormat == DEFAULT) {
					// For standard input the name shown is "standard.in".
					outLine = "File       : "
							+ determineFileName(inputFiles, fileCounter) + "\n"
							+ "Fingerprint: " + hexString(hash) + "\n"
							+ printInfo("No of Testcases:", testcase) + "\n"
							+ printInfo("No of Teststeps", teststep) + "\n"
							+ printInfo("No of Lines", lineCounter) + "\n";

					outLine += printInfo("No of ASN1. Constraints",
							asn1constraint) + "\n"
							+ printInfo("No of ASN.1 Types", asn1types) + "\n"
							+ printInfo("No of Structured Constraints",
									structconstraint) + "\n";

					outLine += printInfo("No of TSOs", tsop) + "\n"
							+ printInfo("No of TestCase Variables", tcvar)
							+ "\n" + printInfo("No of ASPs", asp) + "\n"
							+ printInfo("No of Component Declarations", comp)
							+ "\n" + printInfo("No of Configurations", config)
							+ "\n" + printInfo("No of Imports", import_)
							+ "\n" + printInfo("Is Itex-Format",
							(itex == 0 ? "no" : "yes"))
							+ "\n"; // Format is either Mozart (0) or ITEX (1)

					// The date line closes the block.
					outLine += "Date       : "
							+ currentDate + "\n";

				}
				// getBytes encodes with the platform default charset.
				writer.write(outLine.getBytes());
				outLine = "";
				// If more files remain, the current reader is closed and the index advanced, and
				// the top of the next pass opens the next file; otherwise a null reader ends the
				// loop.
				if (inputFiles != null && inputFiles.length != 0
						&& fileCounter + 1 < inputFiles.length) {
					reader.close();
					fileCounter++;
				} else {
					reader.close();
					reader = null;
				}
			} catch (java.io.FileNotFoundException e) {
				// reader still holds the earlier, non-null reader, so the loop continues unless
				// this was the last name.
				outLine = "File       : " + inputFiles[fileCounter]
						+ " not found!\n";
				writer.write(outLine.getBytes());
				// With three names and the third missing, fileCounter goes from 2 to 3, which is
				// not below 3, so the loop stops.
				if (++fileCounter >= inputFiles.length)
					reader = null;
			}
			// The -o file is closed just once, after the final input.
			if (outputFile != null && reader == null)
				outputFile.close();
		}
	}

	/**
	 * Sets one bit per kind of section present, from asn1types as 128 down to itex as 1; asn1types
	 * 2 and import_ 1 give 128|2 = 130, stored in a byte as -126.
	 */
	private byte calculate() {
		byte properties = 0;
		properties |= asn1types > 0 ? 128 : 0;
		properties |= asn1constraint > 0 ? 64 : 0;
		properties |= comp > 0 ? 32 : 0;
		properties |= config > 0 ? 16 : 0;
		properties |= tsop > 0 ? 8 : 0;
		properties |= asp > 0 ? 4 : 0;
		properties |= import_ > 0 ? 2 : 0;
		properties |= itex > 0 ? 1 : 0;
		return properties;
	}

	/**
	 * Every byte the returned reader pulls from theStream also updates md.
	 */
	private LineNumberReader getReader(InputStream theStream, MessageDigest md) {
		return new LineNumberReader(new InputStreamReader(
				new DigestInputStream(theStream, md)));
	}

	private String determineFileName(String[] fileNames, int counter) {
		if (fileNames == null || fileNames.length == 0)
			return "standard.in";
		else
			return fileNames[counter];
	}

	/**
	 * compareTo equal to 0 means exact, case-sensitive equality; a match returns counter + 1,
	 * anything else returns counter unchanged.
	 */
	private int isProperty(String line, String reference, int counter) {
		if (line.compareTo(reference) == 0)
			counter++;
		return counter;
	}

	static {

		String specVersion = "";
		String implVersion = "";
		pack = Package.getPackage("com.norlator.util");

		if (pack != null) {
			specVersion = pack.getSpecificationVersion();
			implVersion = pack.getImplementationVersion();
		}
		if (specVersion != null && !specVersion.equals("")) {
			VERSIONINFO = "\n" + TOOLNAME + " v" + specVersion + " build "
					+ implVersion + "\n\n" + COPYRIGHTINFO;
		} else {
			VERSIONINFO = "\n" + TOOLNAME + "\n\n" + COPYRIGHTINFO;
		}
	}

	/* String to hold the hex characters */
	private final String hex = "0123456789ABCDEF";

	/**
	 * Writes each byte as two uppercase hex digits, high nibble first; masking after the shift
	 * removes sign extension, so byte 0xA3 (-93) gives (-6 & 0xf) = 10 -> "A", then 3 -> "3", and
	 * a 16-byte MD5 becomes 32 characters.
	 */
	private String hexString(byte[] vb) {
		StringBuffer sb = new StringBuffer();
		int nibble;

		/* Process the byte array */
		for (int j = 0; j < vb.length; j++) {
			nibble = (vb[j] >> 4) & 0xf;
			sb.append(hex.charAt(nibble));
			nibble = vb[j] & 0xf;
			sb.append(hex.charAt(nibble));
		}

		/* Return the String */
		return sb.toString();
	}

	/**
	 * Formats "label: value".
	 */
	private String printInfo(String property, int i) {
		return property + ": " + i;
	}

	private String printInfo(String property, String s) {
		return property + ": " + s;
	}

	/**
	 * Calendar months run from 0, so JANUARY maps to "01"; any value outside the twelve constants
	 * gives "00".
	 */
	private String monthToString(int i) {
		switch (i) {
		case Calendar.JANUARY:
			return "01";
		case Calendar.FEBRUARY:
			return "02";
		case Calendar.MARCH:
			return "03";
		case Calendar.APRIL:
			return "04";
		case Calendar.MAY:
			return "05";
		case Calendar.JUNE:
			return "06";
		case Calendar.JULY:
			return "07";
		case Calendar.AUGUST:
			return "08";
		case Calendar.SEPTEMBER:
			return "09";
		case Calendar.OCTOBER:
			return "10";
		case Calendar.NOVEMBER:
			return "11";
		case Calendar.DECEMBER:
			return "12";
		default:
			return "00";
		}
	}

}
