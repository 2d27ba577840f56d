package com.norlator.util;

import com.norlator.util.option.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Like the name says: increments a build number or version number of form major.minor.revision in
 * a Java Manifest file. For that only using the Java library, no need for any more complicated
 * scripting...
 */
public class VersionIncrementer {
    /// identifier for a command line tool
    static final String COPYRIGHTINFO = "(c) 2001-2003 Example Vendor\n";
    static final String TOOLNAME = "VersionIncerementer";
    static final String CALLSYNOPSYS = TOOLNAME+"[options] filename\n";
    static final String CALLDESCRIPTION =
      TOOLNAME+"\n" +
      "Increments a build number or a version number of form major.minor.revision .\n" +
      "If version incrementation has been indicated also the build no will be incremented.\n";
    
    static boolean majorNo = false;
    static boolean minorNo = false;
    static boolean revNo = false;
    
/******************* inner Options classes *************************/
    /// Command line options for VersionIncrementer

    /**
     * Declare the command line options.
     * This has to be called before Option.parse(),
     * because otherwise the options will not be known.
     */
    public static void initOptions() {
        new Option('h', "help", new String[0], "display this text", false) {
          /// Print Help and exit the program.
          protected void invoke(String[] arguments) {
            StringBuffer sb = new StringBuffer();
            sb.append(CALLSYNOPSYS);
            sb.append(CALLDESCRIPTION);
            sb.append(Option.printOptions());
            System.err.println(sb.toString());
            System.exit(0);
          }
        };
          new Option('M', "major", new String[0], "increment major version number", false) {
            /// store option
            protected void invoke(String[] arguments) { majorNo = true; }
          };
            new Option('m', "minor", new String[0], "increment minor version number", false) {
              /// store option
              protected void invoke(String[] arguments) {  minorNo = true; }
            };
            new Option('r', "revision", new String[0], "increment revision number", false) {
              /// store option
              protected void invoke(String[] arguments) { revNo = true; }
            };
    } // initOptions
/**************** end of inner classes ************************************/
/******************** methods *********************************************/

  public static void main(String args[]) {
    // initialize the options for parsing
    initOptions();
    // parse the command line options
    try {
      int optc = Option.parse(args);
      int argc = args.length - optc;
			if (argc > 0) {
				String[] nonOptions = new String[argc];
		    System.arraycopy(args, optc, nonOptions, 0, argc);
		    // get the manifest file
		    File manifestFile = new File(nonOptions[0]);
		    Manifest manifest;
		    try (FileInputStream in = new FileInputStream(manifestFile)) {
		      manifest = new Manifest(in);
		    }
		    Attributes attributes = manifest.getMainAttributes();
		    // increment build number
		    String build = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
		    if (build != null) {
		      build = Integer.toString(Integer.parseInt(build)+1);
		    }
		    else {
		      build = "0";
		    }
		    attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, build);
        // get version
        String version = attributes.getValue(Attributes.Name.SPECIFICATION_VERSION);
        // increment version
        if (version != null) {
          String major = version.substring(0, version.indexOf('.'));
          String minor = version.substring(version.indexOf('.')+1, version.lastIndexOf('.'));
          String revision = version.substring(version.lastIndexOf('.')+1);
          if (majorNo) {
            if(major != null)
		          major = Integer.toString(Integer.parseInt(major)+1);
		        else
		          major = "0";
          }
          if (minorNo) {
            if(minor != null)
		          minor = Integer.toString(Integer.parseInt(minor)+1);
		        else
		          minor = "0";
          }
          if (revNo) {
            if(revision != null)
		          revision = Integer.toString(Integer.parseInt(revision)+1);
		        else
		          revision = "0";
          }
          version = major + "." + minor + "." + revision;
        }
        else {
          version = "0.0.0";
        }
		    attributes.put(Attributes.Name.SPECIFICATION_VERSION, version);
		    try (FileOutputStream out = new FileOutputStream(manifestFile)) {
		      manifest.write(out);
		    }
      }
    } // try
    catch (IllegalArgumentException iae) {
      iae.printStackTrace();
      System.exit(-1);
    }
    catch (IndexOutOfBoundsException iobe) {
      iobe.printStackTrace();
      System.exit(-1);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      System.exit(-1);
    }
		System.exit(0);
  } // main
}
