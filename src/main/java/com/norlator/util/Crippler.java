package com.norlator.util;

import com.norlator.util.option.Option;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Crippler cripples a given textual file by removing an amount of lines. If no
 * fileName provided than stdin is used.
 * 
 * The algorithm to calculate the lines to remove is basically thumb'o'maticaly.
 * The lines are dropped in intervals, i.e. every other 'percentage' lines one
 * line is removed.
 * 
 * A variance makes this more unpredictable.
 * 
 * i.e. 'percentage' = 5% => 20 lines are dropped 'variance' = 25% => the line
 * to drop can be shifted in 2 + 2 lines => 4 lines in an interval can be taken
 * randomly
 * 
 * the following lines have a chance to be dropped: 14, 15, 17, 18, 21, 23, 25,
 * 27, 28, 30, 31, 33, 34, 35 OR in a different run also 9, 10, 12 ....
 * 
 * With a high variance the gaps in between the dropped lines get bigger and
 * sequences of several lines gets more unlikely.
 * 
 * If there should be changed lines instead of dropped lines, then the code has
 * to be altered where the method calcNextLineNumber() is used. There the
 * fOutputStream.println(line); has to be extended to something like: if
 * (alterOrRemove){ fOutputStream.println(changeTheContentsOfLine(line));} else{
 * fOutputStream.println(line); }
 */
public class Crippler {

	private static Logger logger = Logger.getLogger("com.norlator.util"); //$NON-NLS-1$

	/**
	 * These settings are static, so all Crippler instances and the option handlers share one copy,
	 * and the setters change them for every instance.
	 */
	protected static String fFileToProcess = null; // show xml
													 // sequence.log.XML

	protected static String fOutfileName = null; // a file to write in stead of
													 // stdout
	protected static int fNthLine = 20;
	/**
	 * Default 5 percent gives calcLinesToDrop(5) = round(1 / 0.05) = 20, which matches fNthLine.
	 */
	protected static float fPercentage = 5;
	/**
	 * With fNthLine 20 this gives calcVariance(20, 16.666668) = round(1.6666668) = 2, so a dropped
	 * line may move up to 2 lines from each multiple of 20.
	 */
	protected static float fVariance = 16.666668F;

	/**
	 * Overwritten by init() from fNthLine and fVariance before run() uses it.
	 */
	protected float fVarianceLine = 6;// this number needs to be calculated

	private final static String TOOLNAME = "Crippler"; //$NON-NLS-1$;
	private final static String COPYRIGHTINFO = "(c) 2005 Sample Software Ltd\n"; //$NON-NLS-1$;
	private final static String CALLSYNOPSYS = TOOLNAME + " [options]+ [fileName]\n"; //$NON-NLS-1$;
	private final static String CALLDESCRIPTION = "Crippler cripples a given textual file by removing an amount of lines. If no fileName provided than stdin is used.\n"; //$NON-NLS-1$;
	private final static String VERSIONINFO = TOOLNAME + " v1.0\n\n" + COPYRIGHTINFO; //$NON-NLS-1$;
	private final static String SEEHELP = "Use " + TOOLNAME + " --help for more information"; //$NON-NLS-1$ //$NON-NLS-2$;

	// / map containing all valid long named options
	private HashMap allOptions = new HashMap();

	private InputStream fInputStream = null;

	private PrintStream fOutputStream = null;

	/**
	 * Reset to 0 at the start of each run() and raised by one per dropped line.
	 */
	private long fLinesThrownAway = 0;

	private String[] fArgs = null;

	/**
	 * Provide the arguments here to init the object.
	 * 
	 * @param args
	 *            the command line arguments.
	 */
	public Crippler(String[] args) {
		super();
		fArgs = args;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		logger.setLevel(Level.FINEST);


		Crippler cr = new Crippler(args);
		cr.initOptions();

		/*
		 * interpret "this" specific options
		 */
		try {
			// Arguments from index optc onward are taken as input file names; init() uses only the
			// first.
			int optc = Option.parse(args);
			int argc = args.length - optc;
			String[] nonOptions = null;
			// With no file name nonOptions stays null, which makes init() read from stdin.
			if (argc > 0) {
				nonOptions = new String[argc];
				System.arraycopy(args, optc, nonOptions, 0, argc);
			} else {
				nonOptions = null;
			}
			// init() runs after parsing because the option handlers set fPercentage and
			// fOutfileName, which init() reads.
			int rc = cr.init(nonOptions);
			if (rc == 0) {
				rc = cr.run();
			}
			if (rc != 0) {
				System.exit(rc);
			}
		} catch (IllegalArgumentException iae) {
			// Argument errors end with status 2 after the synopsis and help hint.
			System.err.println(iae.getMessage());
			System.err.println(CALLSYNOPSYS);
			System.err.println(SEEHELP);
			System.exit(2);
		} catch (IndexOutOfBoundsException iobe) {
			System.err.println(iobe.getMessage());
			System.err.println(CALLSYNOPSYS);
			System.err.println(SEEHELP);
			System.exit(2);
		}

		System.exit(0);
	}

	/**
	 * Initialize all crippling related stuff. The input and output stuff.
	 * 
	 * @param args
	 *            the non-option arguments from the commandline. Only the first
	 *            parameter in this array is used.
	 * @return 0 if everything went fine. Otherwise an error code will be
	 *         returned.
	 */
	public int init(String[] args) {

		int returnCode = 0;// no error
		/*
		 * init the input file
		 */
		fInputStream = System.in;
		// Only args[0] is opened; a failed open returns 1 before the output side is set up.
		if (args != null && args.length > 0) {
			if (args.length > 1) {
				logger
						.warning("more than one file name provided. Ignoring the rest"); //$NON-NLS-1$
			}
			try {
				fInputStream = new FileInputStream(args[0]);
			} catch (FileNotFoundException e) {
				logger.severe(new StringBuilder(
						"Could not access file named ").append(args[0]).toString()); //$NON-NLS-1$
				return 1;
			}

		}

		/*
		 * init the output file
		 */
		fOutputStream = new PrintStream(System.out);

		// An outfile given by -o replaces stdout; FileOutputStream creates or truncates it.
		if (fOutfileName != null) {
			try {
				fOutputStream = new PrintStream(new FileOutputStream(
						fOutfileName));
			} catch (FileNotFoundException e) {
				logger.severe(new StringBuilder(
						"Could not access outfile ").append(fOutfileName).toString()); //$NON-NLS-1$
				return 1;
			}
		}
		

		// fNthLine must be computed first because calcVariance scales it; both must be set before
		// run(), since calcNextLineNumber and inIntervall read them.
		fNthLine = calcLinesToDrop(fPercentage);
		fVarianceLine =  calcVariance(fNthLine,fVariance);

		return returnCode;

	}

	/**
	 * Given the percentage <b>per</b> of lines which should be thrown away,
	 * this code calculates the number of lines to lump together and drop one of
	 * those lines.
	 * 
	 * @param per
	 *            the percentage of lines which should be thrown away. Only
	 *            values in the range [0.0 .. 100.0] are considered.
	 * @return the number of lines which are lumped together in order the throw
	 *         away the <b>per</b> percentage of those lines.
	 */
	private int calcLinesToDrop(float per) {
		if (per == (float) 0)
		{
			return 0;
		}

		// Lines per drop is the inverse of the fraction: 5% gives 20, 30% gives round(3.33) = 3,
		// 100% gives 1. Zero is handled above because 1 / 0 would be infinity.
		int i = Math.round(1 / (per / 100));
		return i;

	}

	/**
	 * Calculates the amount of lines in an intervall/unit in which one line is
	 * removed.
	 * 
	 * @param nthLine
	 *            the number of lines to interpolate. Should be positive!
	 * @param varianceInPercent
	 *            the variance in percent.
	 * @return the number of lines to lump together in <b>varianceInPercent</b>
	 *         percent
	 */
	private int calcVariance(int nthLine, float varianceInPercent) {

		// Half of the given percentage of an interval, rounded: nthLine 20 at 25% gives round(2.5)
		// = 3, so the drop may fall 3 lines either side of each multiple.
		int i = Math.round(nthLine * (varianceInPercent/100) / 2);
		return i;

	}

	/**
	 * Starts the crippling.
	 * 
	 * @return 0 if everything went fine, otherwise it returns an error code.
	 */
	public int run() {
		int exitCode = 0;

		// getLineNumber() after readLine() is the 1-based number of the line just read, so the
		// first line is 1.
		LineNumberReader lir = new LineNumberReader(new InputStreamReader(
				fInputStream));

		String line = null;
		int lineNo = 0;

		fLinesThrownAway = 0;
		try {
			// The first target is computed from 0, so with 20 and a variance line of 2 it lies in
			// 18..22.
			long nextLineToThrowAway = calcNextLineNumber(lineNo);
			while ((line = lir.readLine()) != null) {
				lineNo = lir.getLineNumber();
				// Targets are matched only by equality, so each new target must exceed the current
				// line; one at or below it would never match and no further line would be dropped.
				if (lineNo != nextLineToThrowAway) {

					fOutputStream.println(line);
					continue;

				}
				//we are inside the seg.

				else {

					fLinesThrownAway++;// we counted this line

					// The next target is derived from the line just dropped.
					nextLineToThrowAway = calcNextLineNumber(lineNo);
				}

			}

		} catch (IOException e) {
			logger.severe(new StringBuilder(
					"Exception while reading input. ").append(e.getLocalizedMessage()).toString()); //$NON-NLS-1$
			return 2;
		} finally {
			if (fInputStream != System.in) {
				try {
					lir.close();
				} catch (IOException e) {
					logger.warning(new StringBuilder(
							"Could not close input. ").append(e.getLocalizedMessage()).toString()); //$NON-NLS-1$
				}
			}
			fOutputStream.flush();
			if (fOutfileName != null) {
				fOutputStream.close();
			}
		}
		return exitCode;

	}

	/**
	 * Calculates the next number of a line which shall be dropped. This method
	 * is a placeholder where additional logic may be added, i.e at which
	 * positions certain lines shall be dropped. It is important that the next
	 * number has to be greater then the current parameter <b>lineNo</b> in
	 * order to ensure convergence.
	 * 
	 * While the variance is taken into account here, it can be implemented in a
	 * monte carlo function instead etc.
	 * 
	 * @param lineNo
	 *            the current line.
	 * @return the next line number of a line which shall be dropped.
	 */
	private long calcNextLineNumber(long lineNo) {
		// 0 (from -p 0 or -e 0) drops no line at all.
		if (fNthLine == 0) {
			return Long.MAX_VALUE;
		}

		// A drop that came before its multiple is moved up to that multiple so the next target
		// lands in the following interval. With 20 and 2, dropping line 19 moves lineNo to 20 and
		// the next target to 38..42; otherwise it would be 18..22, possibly at or before 19.
		if (inIntervall(lineNo) && lineNo % fNthLine - fNthLine < 0){
			//lineNo  falls in sunny intervall, where we didn't slipp the target
			//therefore advance to the start of the next intervall.
			//shit this is almost impossible to test because
			//1) the variance
			//2) the fact that this siutation cannot take place from the outside
			// we would need to control the variance somehow --> we would need
			// to enable crippler to start at points other then 0.
			// to provoke this case

		   lineNo = fNthLine*(lineNo/fNthLine+1);

		} 


		// Random offset in [-fVarianceLine, fVarianceLine]. Rounding makes the end values half as
		// likely: with 2, offsets -2 and 2 have chance 1/8 each, while -1, 0 and 1 have 1/4 each.
		long returnValue = (long) (Math.round(Math.random() * fVarianceLine * 2) - fVarianceLine);

		// Adds the next multiple of fNthLine above lineNo by integer division: lineNo 22 with 20
		// gives 40.
		returnValue += (lineNo / fNthLine) * fNthLine + fNthLine;
		
		
		return returnValue;
	}

	/**
	 * checks if the lineNo falls into the cadestal region where the target
	 * (every nth is placed.) by using the variance.
	 * 
	 * 
	 * @param lineNo
	 *            the lineNo we wanna have checked.
	 * @return true, if the lineNo is very close to the target (mod pos) within
	 *         the defined variance, otherwise false.
	 */
	private boolean inIntervall(long lineNo) {


		// True when lineNo lies in the last fVarianceLine lines before a multiple of fNthLine;
		// with 20 and 2, remainders 18 and 19 qualify, while 0 to 2 just past a multiple do not.
		if ( (lineNo % fNthLine) >= (fNthLine - fVarianceLine) && 
			 (lineNo % fNthLine) <= (fNthLine + fVarianceLine)){

			return true;
		}
		return false;
	}

	/**
	 * Initializes the options of this class by using the option descriptors.
	 */
	private void initOptions() {
		logger.fine("initializing options");//$NON-NLS-1$

		allOptions
				.put(
						"h",//$NON-NLS-1$
						new Option(
								'h',
								"help", new String[0], "display this text", false) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							// Prints version, synopsis, description and all options, then ends the
							// program with status 0.
							protected void invoke(String[] args) {
								StringBuffer sb = new StringBuffer();
								sb.append(VERSIONINFO);
								sb.append(CALLSYNOPSYS);
								sb.append(CALLDESCRIPTION);
								sb.append(Option.printOptions());
								System.out.println(sb.toString());
								System.exit(0);
							}
						});

		allOptions
				.put(
						"v",//$NON-NLS-1$
						new Option(
								'v',
								"version", new String[0], "display version information", false) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							protected void invoke(String[] args) {
								System.out.println(VERSIONINFO);
								System.exit(0);
							}
						});

		// The default shown in this help text is fPercentage as it stands when initOptions() runs.
		allOptions
				.put(
						"p",//$NON-NLS-1$
						new Option(
								'p',
								"percentage", new String[] { "percentage" }, "percentage of lines of code to remove. [" + fPercentage + "],  float [0.0 .. 100.0]", false) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							protected void invoke(String[] args) {
								try {
									// NumberFormatException is an IllegalArgumentException, so a
									// non-numeric value is caught here too and ends the program
									// with status -1.
									setPercentage(Float.parseFloat(args[0]));
								} catch (IllegalArgumentException i) {
									logger.severe(i.getMessage());
									System.exit(-1);
								}
							}
						});
		allOptions
				.put(
						"o",//$NON-NLS-1$
						new Option(
								'o',
								"outfile", new String[] { "outfile" }, "outfile name. If not given stdout is used.", false) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							protected void invoke(String[] args) {
								// Only stored here; init() opens the file later.
								fOutfileName = args[0];
							}
						});
		allOptions
				.put(
						"e",//$NON-NLS-1$
						new Option(
								'e',
								"every", new String[] { "every" }, "remove every eth line of the source file. [disabled] 'percentage' used instead", false) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							protected void invoke(String[] args) {
								try {
									// A non-integer or negative value ends the program with status
									// -1, as for percentage.
									setEvery(Integer.parseInt(args[0]));
								} catch (IllegalArgumentException i) {
									logger.severe(i.getMessage());
									System.exit(-1);
								}
							}
						});

		allOptions.put("V",//$NON-NLS-1$
				new Option(
						'V',
						"variance", new String[] { "variance" }, "define a variance in percentage. [16.6], i.e. +/- 3 lines", false) {//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					protected void invoke(String[] args) {
						try {
							setVariance(Float.parseFloat(args[0]));
						} catch (IllegalArgumentException i) {
							logger.severe(i.getMessage());
							System.exit(-1);
						}
					}
				});
	}

	/**
	 * Use this in code to control the variance in which all area we throw a
	 * single line away. The actual minimal variance given by the user is
	 * slightly altered to fit into the dili*** calculations in code. DO NOT use
	 * the getVariance() in order to calculate consistent values!!! It is for
	 * logging and other outside reporting purpose!
	 * 
	 * 
	 * @param var
	 *            the variance in percentage. [0-100]
	 * 
	 */
	public void setVariance(float var) {
		// Only the percentage is kept; init() turns it into fVarianceLine, so a change applies at
		// the next init().
		fVariance = var;
		if (fVariance < 0 || fVariance > 100){
			throw new IllegalArgumentException(
					"'variance' out of bounds. Valid values are [0.0 .. 100.0]");
		}

	}

	/**
	 * Use the setVariance(value) to set the variance. This getter should
	 * therefore only be used for logging or any other user related purposes!
	 * 
	 * @return the minimal percentage.
	 */
	public float getVariance() {
		return fVariance;
	}

	/**
	 * Accesses the arguments employed in the call by the user (or malicious
	 * intent.).
	 * 
	 * @return the arguments given by the user. May be empty, if this object was
	 *         not initialized with any arguments.
	 */
	public String[] getArgs() {
		// Returns the array given to the constructor itself, not a copy.
		return fArgs;
	}

	/**
	 * 
	 * @return the percentage value which shall be cripled out.
	 */
	public float getPercentage() {
		return fPercentage;
	}

	/**
	 * Sets the percentage to standard java float limits including boundaries.
	 * 
	 * @param percentage
	 *            the fraction of the lines which shall be dropped.<br>
	 *            [0.0 .. 100.0]
	 */
	public void setPercentage(float percentage) {

		if (percentage < 0 || percentage > 100) {
			throw new IllegalArgumentException(
					"'percentage' option out of bounds. Valid float values are [0.0 .. 100.0]");
		}
		// Takes effect when init() next derives fNthLine from it.
		fPercentage = percentage;

	}

	/**
	 * @return how many lines were thrown away.
	 */
	public long getFLinesThrownAway() {
		return fLinesThrownAway;
	}

	/**
	 * Sets how many lines should be thrown away. USE CAREFULLY.
	 * 
	 * @param linesThrownAway
	 *            the number of lines thrown away [1 ... INT]
	 */
	public void setFLinesThrownAway(long linesThrownAway) {
		// run() resets this to 0 when it starts, so a value set beforehand is overwritten.
		fLinesThrownAway = linesThrownAway;
	}

	/**
	 * In fact can be used only for one-liners, i.e. remove every second line
	 * [2] etc.
	 * 
	 * @param everyNthLine
	 *            has be to larger or equal than {@code 1}. <br>
	 *            If 0 is given, then nothing will change.<br>
	 *            Otherwise an exception is thrown.
	 */
	public void setEvery(int everyNthLine) {
		if (everyNthLine < 0) {
			throw new IllegalArgumentException(
					"'every' option out of bounds. Valid value are only positive value or zero"); //$NON-NLS-1$
		}
		// Writes fPercentage directly without setPercentage(); values from 1 upward give 100 /
		// everyNthLine, which stays within [0 .. 100].
		if (everyNthLine == 0) {
			fPercentage = 0;
		} else {
			fPercentage = 100.0F / everyNthLine;
		}

	}

}
