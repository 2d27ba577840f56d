package com.norlator.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Utility class to build a Java Interface out of the ETSI Specification doc (.txt file).<p>
 * Probably needs some tweaking here & there...<p>
 */
public class ETSIInterfaceExtractor {

	/** The minimal frequency a parameter of a method must occur in order to receive a constant.
	 * <p>E.g. for the value 2, the following might result:
	 * <xmp>  /** Identifier for timer timestamp (value <code>timerTimestamp</code>). * /
  public static final String TIMER_TIMESTAMP = "timerTimestamp";
  
  /** Identifier for component name (value <code>componentName</code>). * /
  public static final String COMPONENT_NAME = "componentName";
  
  /** Identifier for timer value (value <code>timerValue</code>). * /
  public static final String TIMER_VALUE = "timerValue";
</xmp>
	 */
	private static final int MINIMUM_FREQUENCY = 2;
    
	/** A method counter*/
	private int methodCounter = 0; 

	/** An error counter (problems that have to be resolved manually in the .txt) */
	private int errorCounter = 0;
                      
	/** Interface name */
	String interfaceName = "Interface";
	/** Full path + filename where the Interface should be written to */
	String interfaceFileName = "/local/jdoe/interface.java";    
                      
	/** Buffer used to build the interface */
	private StringBuffer javaInterface = new StringBuffer();
	/** contains source for implementing class */
	private StringBuffer tciTlLoggingImplementation = new StringBuffer();
	/** HashMap containing all occurred errors - key is the methods name */
	private HashMap<String, List<String>> errorLog = new LinkedHashMap<String, List<String>>();

	/** A list of the method area Strings, that are surrounded by "Signature" and "7.3", for each method */
	private List<List<String>> methodStringLists = new LinkedList<List<String>>();
 
	/** A list of the strings of a single method */     
	private List<String> methodStringList;

	/** A LinkedHashMap containing all methods <methodName, Method>*/                            
	private LinkedHashMap<String, Method> methods = new LinkedHashMap<String, Method>();
	                      
	/**
	 * A hashMap containing a parameter and it's frequency. The parameters are unique by their name
	 */                  
	private final HashMap<Parameter, Integer> parameterFrequency = new HashMap<Parameter, Integer>();
	
	/** Set of all standard parameters (params that occur in all methods) */
	private HashSet<Parameter> standardParameters = new HashSet<Parameter>();              
                      
	/** Map of all frequent parameters by name (params that occur at least MINIMUM_FREQUENCY times, but not in all methods) */
	private HashMap<String, Parameter> frequentParameters = new HashMap<String, Parameter>();
	
	/** method name -> name of its String constant */
	private HashMap<String, String> methodConstantNames = new HashMap<String, String>();
	                      
	/** map used to save parameter types and their frequency */
	private LinkedHashMap<String, Integer> parameterTypeFrequency = new LinkedHashMap<String, Integer>();
	                      
	/** Sorted array containing all methods in alphabetical order */
	private Object[] alphabeticalMethodNames;

	/** console reader for user input */
	private BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Reads in the .txt document (specified by filename), and
	 * retrieves all method area Strings (surrounded by "Signature" and "7.3")
	 * The methods are stored within the methodStringLists List
	 */
	private void parseDoc(){

		/* declare IO variables (buffered reader) */             
		BufferedReader trainingSetFile;                  
		String trainingSetFilename = "";
		String current = ""; // the current line          
		int lineCounter = 0; // for printing out status

		/* initialize IO variables & try to open the file */
		try{
			/* read in the filename */
			System.out.println();
			System.out.print("filename of the document (default is /local/jdoe/tci-tl/interface-raw.txt): ");
			trainingSetFilename = input.readLine();

			/* use default if user supplied empty filename */
			if (trainingSetFilename.length() == 0)
				trainingSetFilename = "/local/jdoe/tci-tl/interface-raw.txt";
            
			/* create the buffered reader */
			System.out.print("preprocessing document");
			trainingSetFile = new BufferedReader(new FileReader(new File(trainingSetFilename)));
			long timeStart = System.currentTimeMillis();
			try {

			/* read the file line by line, search for method areas */
			while ((current = trainingSetFile.readLine()) != null){
				/* print out a status after every 50 lines */
				lineCounter++;
				// A progress dot is printed every 50 lines.
				if (lineCounter%50 == 0)
					System.out.print(".");

				/* check for start of method area */
				if (current.startsWith("Signature")){
					methodCounter++; // increase method counter
					methodStringList = new LinkedList<String>(); // create a new list
					methodStringList.add(current); // add the "Signature" to the list

					/* get all other lines that belong to the same method (until the "7.3" is reached */
					while ((current = trainingSetFile.readLine()) != null && !current.startsWith("7.3")) {
						/* ignore empty lines */
						if (current == null || current.equals(""))
							continue;

						/* add the current line to the list */
						methodStringList.add(current);
					}
					/* remove page feed characters */
					for (int j = 0; j < methodStringList.size(); j++){
						methodStringList.set(j, methodStringList.get(j).replace("\f", ""));
					}
		    
					/* add the list to the List of Lists */
					methodStringLists.add(methodStringList);
				}
			}          
			}finally{
				trainingSetFile.close();
			}
		}catch(IOException e){
			// The run stops here with a failure status, so no interface is written.
			System.out.println("IOException: "+e.getMessage());
			System.exit(1);
		}       
		System.out.println("done!");
		System.out.println(methodCounter+" method areas extracted.");
	}

	/**
	 * Extracts method information for each method area (from parseDoc()).
	 * Every method is identified by it's -unique- name. All information then is stored within this method object.
	 * In progress, wrong method parameter names are fixed automatically - those automatic fixes are
	 * printed out here too (defects in the .txt document). Parameter names that can't be resolved
	 * are reported and collected in the errorLog.
	 * Finally the methods are saved in a LinkedHashMap <methodname, method> in order to provide fast
	 * access to the methods.
	 */
	private void parseMethods() {
		
		System.out.println("parsing method areas and constructing methods...\n");
		System.out.println("IDl -> Java: ommitting trailing 'Type' in parameter types.");
		System.out.println("IDl -> Java: using standard parameter type mapping.\n");

		/* for each methodStringList create a method object */
		for (List<String> methodString : methodStringLists) {

			Method method = new Method(); // our object
			boolean methodExplanationArea = false; // method explanation beginning passed
			boolean constraintPassed = false; // constraint part passed

			StringTokenizer st;

			/* for every line */
			for(String methodStringLine : methodString){

				/* a staringTokenizer for easy & neat String parsing */
				st = new StringTokenizer(methodStringLine, " ,()");

				/* the "Signature" line - we have our method details here! */
				if (methodStringLine.startsWith("Signature")){

					st.nextToken(); // ignore "Signature"
					method.returnType = st.nextToken(); // our return type
					method.returnType = idl2JavaTypeMapping(method.returnType);
					method.name = st.nextToken(); // the methods unique name                          

					/* check for duplicate method names! */
					if (methods.containsKey(method.name)){
						System.out.println("error: duplicate method name - '"+method.name+"'.\n"+
								"please fix manually & run this tool again.");
						// Exits with a failure status on this error stop, so nothing after parsing
						// runs.
						System.exit(1);
					}
                             
					/* for each following "in" parameter, create a parameter & add to methods' parameters LinkedHashMap */
					while(st.hasMoreTokens() && st.nextToken().equals("in")) {
						Parameter param = new Parameter();
						param.type = st.nextToken(); // its type                                   
						param.type = idl2JavaTypeMapping(param.type);
						param.name = st.nextToken(); // its unique name
						// A repeated name in one method overwrites the earlier entry but keeps its
						// position in the linked map.
						method.parameters.put(param.name, param);
					}                                             
				}else 
					/* continuation line of parameters ("in ...") */
					if (!methodExplanationArea && methodStringLine.startsWith("in ")){
                           
						/* for each following "in" parameter, create a parameter & add to methods' parameters LinkedHashMap */
						while(st.hasMoreTokens() && st.nextToken().equals("in")) {
							Parameter param = new Parameter();
							param.type = st.nextToken(); // its type
							param.type = idl2JavaTypeMapping(param.type);
							param.name = st.nextToken(); // its unique name
							method.parameters.put(param.name, param);
						}                                             
					}else 
						/* 'in parameters' line -> javadoc @param */
						if(methodStringLine.startsWith("In Parameters ")){
		              
							st.nextToken(); // consume In
							st.nextToken(); // consume parameters
		
							String paramName = st.nextToken(); // paramName
							String correctParamName; // lower case name
							/* check for wrong lower case spelling */
							if(Character.isUpperCase(paramName.charAt(0))){
								correctParamName = (paramName.substring(0,1).toLowerCase(Locale.ENGLISH)).concat(paramName.substring(1));
								System.out.println("corrected parameter name spelling in method "+method.name+": "+paramName+" -> "+correctParamName);
							}else{
								correctParamName = paramName;
							}

							/* check if parameterName is valid, if not add name to errorLog */
							if (method.parameters.get(correctParamName) == null){
								errorHandler(method, correctParamName);
							} else {
								/* set javadocAtParam */
								method.parameters.get(correctParamName).javadocAtParam = methodStringLine.substring(14);
							}
						}else
							/* parameter description line (before the explanation area) -> javadoc @param */ 
							if(!methodExplanationArea && !methodStringLine.startsWith("Return") && st.hasMoreTokens()){                            
                            
								String paramName = st.nextToken(); // paramName
								String correctParamName; // lower case name
		            
								/* check for wrong lower case spelling */
								if(Character.isUpperCase(paramName.charAt(0))){
									correctParamName = (paramName.substring(0,1).toLowerCase(Locale.ENGLISH)).concat(paramName.substring(1));
									System.out.println("corrected parameter name spelling in method "+method.name+": "+paramName+" -> "+correctParamName);
								}else{
									correctParamName = paramName;
								}

								/* check if parameterName is valid */
								if (method.parameters.get(correctParamName) == null){
									errorHandler(method, correctParamName);
								} else {
									/* set javadocAtParam */
									method.parameters.get(correctParamName).javadocAtParam = methodStringLine.substring(methodStringLine.indexOf(" "));
								}
							}else
								/* beginning of the explanation area */
								if(methodStringLine.startsWith("Return")){
									// From here on no line of this area is read as a parameter
									// description.
									methodExplanationArea = true;
								}else
									/* constraint explanation */
									if(methodStringLine.startsWith("Constraint")){
										// 11 is the length of "Constraint ".
										method.javadocConstraint.append(methodStringLine.substring(11)); // remove "Constraint"
									}else
										/* continuation of the constraint explanation */
										if(!methodStringLine.startsWith("Effect") && methodExplanationArea && !constraintPassed)
										{
											method.javadocConstraint.append(" ");
											method.javadocConstraint.append(methodStringLine); // just append
										}else
											/* effect explanation begins! */
											if(methodStringLine.startsWith("Effect")){    	            	
												st.nextToken(); // ignore "Effect" token   	            	
												// 7 is the length of "Effect ".
												method.javadocEffect.append(methodStringLine.substring(7)); // remove "Effect" substring 
												constraintPassed = true;
											}else
												if(constraintPassed && !methodStringLine.startsWith("Effect"))
												{
													method.javadocEffect.append(" ");
													method.javadocEffect.append(methodStringLine); // just append
												}
			} // methodLists.loop

			// The method is stored even when errors were reported for it. main decides from
			// errorCounter whether any output is built.
			methods.put(method.name, method); // add the method to the hashMap
		} // for method loop

		System.out.println("\n...done!");
	} // parseMethods()

	/**
	 * Very basic Mapping of return and parameter types from IDL to Java
	 * @param paramName
	 */
	private String idl2JavaTypeMapping(String paramName){
		/* ommit trailing "Type" */
		if (paramName.endsWith("Type"))
			paramName = paramName.substring(0, paramName.length()-4);
		
		/* replace some types */
		if(paramName.equals("TBoolean")) paramName = "boolean";
		if(paramName.equals("TFloat")) paramName = "float";
		if(paramName.equals("TChar")) paramName = "char";
		if(paramName.equals("TInteger")) paramName = "int";
		if(paramName.equals("TString")) paramName = "String";
		if(paramName.equals("TStringSeq")) paramName = "String[]";
		
		return paramName;
	}
	
	/**
	 * This method handles errors that occur while parsing the training set
	 * The error count will be incremented and a short diagnosis is printed to user
	 * @param method
	 * @param parameterName
	 */
	private void errorHandler(Method method, String parameterName){
		/* increase error counter */
		errorCounter++;
		/* output diagnosis */
		System.out.println("\nproblem "+errorCounter+":");
		System.out.println("parameter name conflict in method "+method.name+": ");
		System.out.println("parameter '"+parameterName+"' does not exist in method header.");
		System.out.println("conflict needs to be resolved manually in the .txt file, then run the tool again.");
    	
		/* add the entry to the errorLog */
		if (!errorLog.containsKey(method.name))
			errorLog.put(method.name, new LinkedList<String>());
		errorLog.get(method.name).add(parameterName);
	}

	/**
	 * This method outputs the current errorLog
	 */
	private void outputErrorLog(){
		System.out.println("\n\n"+errorCounter+" problems have to be resolved manually:\n");
		int count = 1 ;
		for (String errorMethod : errorLog.keySet()){
			for (String parameterName : errorLog.get(errorMethod)){
				System.out.println("problem "+count+":\nmethod "+errorMethod+" -> rename parameter '"+
						parameterName+"' in the explanation part.\n");
				count++;
			}
		}
	}

	/**
	 * Constructs the interface signatures in an JavaDoc-like formatting.
	 * The buffer is finally used to write the interface into a file.
	 */
	private void constructJavaInterface() {

		javaInterface.append("// ETSI Java Interface Implementation\n");
		javaInterface.append("// \n");
		javaInterface.append("// for the interface: "+ interfaceName +"\n");
		javaInterface.append("// \n");
		javaInterface.append("// built with the ETSI Interface Extractor\n");
		javaInterface.append("// \n");
		javaInterface.append("// Author: John Doe\n");
		javaInterface.append("// \n");
		javaInterface.append("// (C) Example Software 2005, All Rights Reserved\n");
		javaInterface.append("\n\n");
		javaInterface.append("// package [insert package name here]\n\n");
		javaInterface.append("// import [insert imports here]\n\n\n");
		javaInterface.append("public interface " + interfaceName + " {\n\n");   

		// This resets the counter that parseDoc used for the number of method areas; that count
		// was printed only there.
		methodCounter = 1;

		/* create the methods */
		for(Method method : methods.values()){
			javaInterface.append("   /**\n");
			javaInterface.append("    * "+method.javadocConstraint +"\n");
			javaInterface.append("    * "+method.javadocEffect +"\n");
			javaInterface.append("    *\n");

			for (String paramName : method.parameters.keySet()){
				Parameter param = method.parameters.get(paramName);
				javaInterface.append("    * @param "+param.name+" "+ param.javadocAtParam+"\n");
			}

			//TODO add return doc

			javaInterface.append("   */\n");
			javaInterface.append("   public "+method.returnType+" "+method.name+"(");
			/* iterate over the parameters */
			for (String paramName : method.parameters.keySet()){
				Parameter param = method.parameters.get(paramName);
				javaInterface.append(param.type + " " + param.name + ", ");
			}                           
			/* remove the trailing comma */
			javaInterface.delete(javaInterface.length()-2, javaInterface.length());

			javaInterface.append(");\n\n");
		}
		javaInterface.append("}\n");
	}
	
	private void constructTciTlLoggingImplementation(){
		tciTlLoggingImplementation.append("// insert this source into your implementing class\n\n");
		methodCounter = 1;

		/* create the methods */
		for(Method method : methods.values()){
			tciTlLoggingImplementation.append("   /**\n");
			tciTlLoggingImplementation.append("    * "+method.javadocConstraint +"\n");
			tciTlLoggingImplementation.append("    * "+method.javadocEffect +"\n");
			tciTlLoggingImplementation.append("    *\n");

			for (String paramName : method.parameters.keySet()){
				Parameter param = method.parameters.get(paramName);
				tciTlLoggingImplementation.append("    * @param "+param.name+" "+ param.javadocAtParam+"\n");
			}
			
			//TODO add return doc

			tciTlLoggingImplementation.append("   */\n");
			tciTlLoggingImplementation.append("   public "+method.returnType+" "+method.name+"(");
			
			/* iterate over the parameters */
			for (String paramName : method.parameters.keySet()){
				Parameter param = method.parameters.get(paramName);
				tciTlLoggingImplementation.append(param.type + " " + param.name + ", ");
			}                           
			/* remove the trailing comma */
			tciTlLoggingImplementation.delete(tciTlLoggingImplementation.length()-2, tciTlLoggingImplementation.length());

			tciTlLoggingImplementation.append(");\n\n");
			
			tciTlLoggingImplementation.append("      StringBuffer log = new StringBuffer();\n");
		}
	}

	/**
	 * Write the javaInterface StringBuffer to a file.
	 * Creates a new file (filename is specified by interfaceFileName),
	 * Writes the content to file, and closes the file.
	 * Errors are reported (Exceptions).
	 */
	private void writeJavaInterfaceToFile(){
		/* create a new file (filename is specified by interfaceFileName) */
		File visitorFile = new File(interfaceFileName);

		System.out.println("writing interface to file '"+interfaceFileName+"'\n");

		try {
			/* create the print writer */
			PrintWriter pw = new PrintWriter(new FileWriter(visitorFile));

			/* write ; close the file */
			pw.print(javaInterface);
			pw.flush();
			pw.close();
		}catch(IOException e){
			System.err.println("I/O - Exception:"+e.getMessage());
			e.printStackTrace();
			return;
		}

		System.out.println("interface successfully written.");

	}
	
	private void createMethodIntConstants(){
		/* initial value of integer constants */
		int constantCounter = 106;
		StringBuffer constantLine = null;
		StringBuffer constantName = null;
		
		for(String name : methods.keySet()){

			/* ommit reserved method names */
			if (name.equals("tliSetVerdict") || name.equals("tliPClear") || name.equals("tliPHalt"))
				continue;
			
			/* initialize constantline */
			constantLine = new StringBuffer();
			constantLine.append("      /** "+name+" -> "+constantCounter+" */\n");
			
			/* append int constant */
			constantLine.append("      public static final int ");
			
			/* capitalize the types name */
			constantName = new StringBuffer();
			// Lower-case letters are upper-cased, each upper-case letter gets a leading
			// underscore, and other characters are copied. Example: "tliCCreate" becomes
			// TLI_C_CREATE.
			for (int i = 0; i<name.length(); i++){
				char c = name.charAt(i);
				if (Character.isLowerCase(c)){
					constantName.append(Character.toUpperCase(c));
				}else if(Character.isUpperCase(c) && c != '_'){
					constantName.append("_"+c);
				}else{
					constantName.append(c);
				}
			}
			constantLine.append(constantName +" = "+ constantCounter +";\n");
			System.out.println(constantLine);
			
			constantCounter++;
		}
	}
	
	private void createMethodSwitchStatement(){
		StringBuffer constantLine = null;
		StringBuffer constantName = null;
		
		// Covers every method, including the three names the constant generators skip.
		for(String name : methods.keySet()){

			
			/* initialize constantline */
			constantLine = new StringBuffer();
			constantLine.append("      case LogTypeHelper.");
			
			/* capitalize the types name */
			constantName = new StringBuffer();
			for (int i = 0; i<name.length(); i++){
				char c = name.charAt(i);
				if (Character.isLowerCase(c)){
					constantName.append(Character.toUpperCase(c));
				}else if(Character.isUpperCase(c) && c != '_'){
					constantName.append("_"+c);
				}else{
					constantName.append(c);
				}
			}
			constantLine.append(constantName +":\n");
			
			// The class name is the method name with its first letter upper-cased. Example:
			// tliCCreate becomes TliCCreate.
			constantLine.append("        logEntry = new "+Character.toUpperCase(name.charAt(0))+name.substring(1)+"(sessionId, timeValue, node, LogTypeHelper."+ constantName +");\n");
			
			constantLine.append("        break;\n\n");
			

			System.out.println(constantLine);
		}
	}
	
	private void createMethodSwitchStatement2(){
		StringBuffer constantLine = null;
		StringBuffer constantName = null;
		
		for(String name : methods.keySet()){

			
			/* initialize constantline */
			constantLine = new StringBuffer();
			constantLine.append("      case LogTypeHelper.");
			
			/* capitalize the types name */
			constantName = new StringBuffer();
			for (int i = 0; i<name.length(); i++){
				char c = name.charAt(i);
				if (Character.isLowerCase(c)){
					constantName.append(Character.toUpperCase(c));
				}else if(Character.isUpperCase(c) && c != '_'){
					constantName.append("_"+c);
				}else{
					constantName.append(c);
				}
			}
			constantLine.append(constantName +":\n");
			
			constantLine.append("        displayLog(("+Character.toUpperCase(name.charAt(0))+name.substring(1)+") logEntry);\n\n");
			
			constantLine.append("        break;\n\n");
			

			correctMethodConstantNames(constantLine);
			System.out.println(constantLine);
		}
	}

	private void createMethodStringConstants(){
		/* initial value of the constant IDs */
		int constantCounter = 106;
		StringBuffer constantLine = null;
		StringBuffer constantName = null;

		for(String name : methods.keySet()){
			/* ommit reserved method names */
			if (name.equals("tliSetVerdict") || name.equals("tliPClear") || name.equals("tliPHalt"))
				continue;
			
			/* initialize constantline */
			constantLine = new StringBuffer();
			constantLine.append("      /** "+name+" ID -> "+constantCounter+" */\n");

			/* append String constant */
			constantLine.append("      public static final String ");

			/* capitalize the types name */
			constantName = new StringBuffer().append("STR_");
			for (int i = 0; i<name.length(); i++){
				char c = name.charAt(i);
				if (Character.isLowerCase(c)){
					constantName.append(Character.toUpperCase(c));
				}else if(Character.isUpperCase(c) && c != '_'){
					constantName.append("_"+c);
				}else{
					constantName.append(c);
				}
				// This is rewritten after every character, so the value left after the loop is the
				// full constant name. It is stored before correctMethodConstantNames changes the
				// printed line.
				methodConstantNames.put(name, constantName.toString());
			}
			constantLine.append(constantName +" = \""+ name + "\";\n");

			correctMethodConstantNames(constantLine);
			System.out.println(constantLine);
		}
	}
	
	/**
	 * Removes duplicate underscores and the character between a B or M and a following "C:".
	 * 
	 * @param sb
	 */
	void correctMethodConstantNames(StringBuffer sb){
		// Collapses "__" to "_". Where 'B' or 'M' is followed by one character and then "C:", it
		// drops that one character. Example: "X_M_C:" becomes "X_MC:".
		for(int i = 0; i<sb.length(); i++){
			char ls = sb.charAt(i);
			if (sb.charAt(i) == '_' && (sb.charAt(i+1) =='_'))
				sb.deleteCharAt(i);
			if ((sb.charAt(i) == 'B' || sb.charAt(i) == 'M') && sb.charAt(i+2) == 'C' &&
					sb.charAt(i+3) == ':') sb.deleteCharAt(i+1);
		}
	}
	
	private void createMethodHashMapEntries(){
		StringBuffer constantLine = null;
		StringBuffer constantName = null;
		
		for(String name : methods.keySet()){
			/* ommit reserved method names */
			if (name.equals("tliSetVerdict") || name.equals("tliPClear") || name.equals("tliPHalt"))
				continue;
			
			/* initialize constantline */
			constantLine = new StringBuffer();
			
			constantName = new StringBuffer().append("STR_");
			for (int i = 0; i<name.length(); i++){
				char c = name.charAt(i);
				if (Character.isLowerCase(c)){
					constantName.append(Character.toUpperCase(c));
				}else if(Character.isUpperCase(c) && c != '_'){
					constantName.append("_"+c);
				}else{
					constantName.append(c);
				}
			}
			// substring(4) drops the "STR_" prefix, which pairs the String constant with the int
			// constant of the same method. Example: STR_TLI_C_CREATE is paired with TLI_C_CREATE.
			constantLine.append("        logIDMap.put(LogTypeHelper."+ constantName +", new Integer(LogTypeHelper."+ constantName.substring(4) +"));");
			

			System.out.println(constantLine);
		}
	}
	
	/** 
	 * Calculates single parameter frequency issues.
	 * 
	 * - Outputs parameter types and the frequency of the parameter
	 * - Identifies standard parameters (that occur in every method)
	 * - Identifies parameters that occur more than once
	 * 
	 * The result of this method gives this.standardParameters and this.frequentParameters.
	 * Both are useful and needed for all furthur calculations.
	 * 
	 */
	private void calculateParameterFrequency(){
		
		/* update the parameterFrequency array */
		for (Method method : methods.values()){
			for (Parameter param : method.parameters.values()){
				if (!parameterFrequency.containsKey(param)){ // parameter not already contained in array
					parameterFrequency.put(param, 1); // add it
				}else{
					parameterFrequency.put(param, parameterFrequency.get(param)+1); // +1 frequency
				}
			}
		}
		
		/** sort the array & output it */
		Object[] sortParameterFrequency = parameterFrequency.keySet().toArray();
		/* sort it */
		Arrays.sort(sortParameterFrequency, new Comparator(){
			
			/** cast the parameters and compare their occurrance frequency */
			public int compare(Object first, Object second){
				// Sorts by descending count. Counts are small positive integers, so the
				// subtraction cannot overflow. Ties keep HashMap iteration order, because
				// Arrays.sort on objects is stable.
				int occurrenceCountA = parameterFrequency.get(first).intValue();
				int occurrenceCountB = parameterFrequency.get(second).intValue();
				return (occurrenceCountB-occurrenceCountA);
			}
		});

		/* output it sorted by descending frequency */
		System.out.println("parameter frequency:");
		for(Object param : sortParameterFrequency){
			int paramaterCount = parameterFrequency.get(param).intValue();
			System.out.print(((Parameter) param).type +" "+((Parameter) param).name+": "+paramaterCount);
			// A count equal to the number of methods means the parameter occurs in every method,
			// because each method's parameter map is keyed by name and cannot hold a name twice.
			// Example: with 40 methods, a count of 40 is standard, 2 to 39 is frequent, and 1 is
			// neither.
			if (paramaterCount == methods.size()){
				System.out.println(" -> STANDARD PARAMETER");
				standardParameters.add((Parameter) param);
			}else if (paramaterCount >= MINIMUM_FREQUENCY){
				System.out.println(" -> frequent parameter");
				frequentParameters.put(((Parameter) param).name, (Parameter) param);
			}else{
				System.out.println();
			}
		}
		
		/* create parameter constants for the issued parameters */
		createCommonParameterConstants(sortParameterFrequency);
	}

	/**
	 * Mini method: change 'ts' from int to long, and 'name' from String to QualifiedName
	 */
	private void fixIntAndQualifiedNameBugs(){

		System.out.println("bugfix: changing the type of parameter 'ts' from int to long for all methods\n");
		System.out.println("bugfix: changing the type of parameter 'name' from String to QualifiedName where neccessary");

		for (Method method : methods.values()){
			// Precondition: every method has a parameter named "ts", because it is looked up
			// without a null check.
			method.parameters.get("ts").type = "long";
			
			// tliCCreate and methods without a "name" parameter keep their type.
			if (method.name.equals("tliCCreate")
					|| method.parameters.get("name") == null){}
			else{
				method.parameters.get("name").type = "QualifiedName";
				System.out.println("method '"+method.name+"' fixed!");
			}
		}

		System.out.println();
	}
	
	/**
	 * Builds common (String) constants for each parameter that occured more than once.
	 * @param parameters
	 */
	private void createCommonParameterConstants(Object[] parameters){
		
		StringBuffer sb = null;
		for(Object param : parameters){
			// The threshold here is fixed at more than one occurrence, independent of
			// MINIMUM_FREQUENCY.
			if (parameterFrequency.get(param) > 1){
				
				sb = new StringBuffer();

				/* write JavaDoc */
				sb.append("  /** Identifier for ");
				/* the concrete attribute in the JavaDoc */
				String paramName = ((Parameter) param).name;

				/* change camelCase to spaces */
				for (int j = 0; j < paramName.length() ; j++){
					char c = paramName.charAt(j);
					if (Character.isLowerCase(c)){
						sb.append(c);
					}else if(Character.isUpperCase(c) && c != '_'){
						sb.append(" "+Character.toLowerCase(c));
					}else{
						sb.append(c);
					}
				}
				sb.append(" (value <code>"+paramName+"</code>). */\n");

				/* write the constant line */
				sb.append("  public static final String ");

				/* capitalize all chars */
				for (int j = 0; j < paramName.length() ; j++){
					char c = paramName.charAt(j);
					if (Character.isLowerCase(c)){
						sb.append(Character.toUpperCase(c));
					}else if(Character.isUpperCase(c) && c != '_'){
						sb.append("_"+c);
					}else{
						sb.append(c);
					}
				}

				sb.append(" = \""+paramName+"\";\n");
				System.out.println(sb);
			}
		}
	}

	/**
	 * Create methods corresponding to the TciTlLogging Interface
	 */   
	private void autoMethodCreator(){
		
		StringBuffer autoMethods = new StringBuffer();	
		
		/* sort the methods */
		this.sortMethodsAlphabetically();
		
		for(Object o : alphabeticalMethodNames){
			Method method = methods.get((String) o);
			// This map is filled only by createMethodStringConstants, which must run first. The
			// three reserved names receive no entry, so their constant name is null here.
			String methodConstantName = methodConstantNames.get(method.name);
			
			autoMethods.append("   /**\n");
			autoMethods.append("    * "+method.javadocConstraint +"\n");
			autoMethods.append("    * "+method.javadocEffect +"\n");
			autoMethods.append("    *\n");
			
			/* iterate the parameters */
			for (String paramName : method.parameters.keySet()){
				Parameter param = method.parameters.get(paramName);
				autoMethods.append("    * @param "+param.name+" "+ param.javadocAtParam+"\n");
			}
			
			autoMethods.append("   */\n");
			autoMethods.append("   public "+method.returnType+" "+method.name+"(");

			/* iterate over the parameters */
			for (String paramName : method.parameters.keySet()){
				Parameter param = method.parameters.get(paramName);
				autoMethods.append(param.type + " " + param.name + ", ");
			}                           
			/* remove the trailing comma */
			autoMethods.delete(autoMethods.length()-2, autoMethods.length());
			autoMethods.append(") {\n\n");

			autoMethods.append("      StringBuffer sb = new StringBuffer();\n");
			// methodConstantName comes from createMethodStringConstants. Each generated body opens
			// with the start tag for that constant and closes with the matching end tag below.
			autoMethods.append("      sb.append(tciTLStartLogTag(LogTypeHelper."+methodConstantName+", am, ts, src, line, c));\n\n");
			
			// Each standard parameter occurs exactly once in every method, so a method has extra
			// parameters exactly when it has more parameters than there are standard ones. Relies
			// on calculateParameterFrequency having filled standardParameters first; with an empty
			// set every parameter counts as additional.
			if (method.parameters.size() > standardParameters.size()){
				
				// The linked set keeps the declaration order of the parameters in the generated
				// body.
				HashSet<Parameter> additionalParameters = new LinkedHashSet<Parameter>();
				for (String paramName : method.parameters.keySet()){
					Parameter param = method.parameters.get(paramName);
					if(!standardParameters.contains(param)){
						additionalParameters.add(param);
					}
				}
	
				/* from here we get the additional parameters */
				for (Parameter param : additionalParameters){
					
					autoMethods.append("      //parameter "+param.name+"\n");
					
					// Only parameters that are frequent across methods get a generated
					// create...Tag call. All others get a marker for manual work.
					if(frequentParameters.get(param.name) != null){
						// The call name is built from the parameter type, the same way
						// autoHelperMethodCreator names its stubs. Example: a String parameter
						// gives createStringTag.
						autoMethods.append("      create"+param.type+"Tag(sb, "+ param.name+");\n\n");
					}else{
						autoMethods.append("      //TODO MUST BE IMPLEMENTED MANUALLY\n\n");
					}
				}	
			}
			
			autoMethods.append("      //the event end tag\n");
			autoMethods.append("      endTag(sb, ILoggingConstants.TLI_NS_PREFIX, LogTypeHelper."+methodConstantName+");\n");
			
			autoMethods.append("      sb.append(NL);\n\n");
			autoMethods.append("      log(sb);\n   }\n\n");
		}
		System.out.println(autoMethods);
	}
	
	private void autoMethodClassCreator(){
		StringBuffer autoClass = null;
		
		/* sort the methods */
		this.sortMethodsAlphabetically();
		
		
		for(Object o : alphabeticalMethodNames){
			autoClass = new StringBuffer();
			Method method = methods.get((String) o);
			// Same naming rule as the class names in createMethodSwitchStatement, so the generated
			// switch and the generated classes refer to the same type.
			String className = ((Character.toUpperCase(((String)o).charAt(0))) + ((String)o).substring(1));
			
			//copyright
			autoClass.append("/*\n");
			autoClass.append(" *\n");
			autoClass.append("----------------------------------------------------------------------------\n");
			autoClass.append("*  (C) Copyright Example Software, 2001-2006.  All Rights Reserved.\n");
			autoClass.append("*\n");
			autoClass.append("*  All copies of this program, whether in whole or in part, and whether\n");
			autoClass.append("*  modified or not, must display this and all other embedded copyright\n");
			autoClass.append("*  and ownership notices in full.\n");
			autoClass.append("*\n");
			autoClass.append("*  See the file COPYRIGHT for details of redistribution and use.\n");
			autoClass.append("*\n");
			autoClass.append("*  You should have received a copy of the COPYRIGHT file along with\n");
			autoClass.append("*  this file; if not, write to the Example Software,\n");
			autoClass.append("*  Example Street 1, 12345 Example City.\n");
			autoClass.append("*\n");
			autoClass.append("*  EXAMPLE SOFTWARE DISCLAIMS ALL WARRANTIES WITH REGARD TO THIS\n");
			autoClass.append("*  SOFTWARE. IN NO EVENT SHALL EXAMPLE SOFTWARE BE LIABLE FOR ANY\n");
			autoClass.append("*  SPECIAL, DIRECT, INDIRECT OR CONSEQUENTIAL DAMAGES OR ANY DAMAGES\n");
			autoClass.append("*  WHATSOEVER RESULTING FROM LOSS OF USE, DATA OR PROFITS, WHETHER IN\n");
			autoClass.append("*  AN ACTION OF CONTRACT, NEGLIGENCE OR OTHER TORTIOUS ACTION,\n");
			autoClass.append("*  ARISING OUT OF OR IN CONNECTION WITH THE USE OR PERFORMANCE OF\n");
			autoClass.append("*  THIS SOFTWARE.\n");
			autoClass.append("*\n");
			autoClass.append("*  THE SOFTWARE IS PROVIDED \"AS IS\" WITHOUT WARRANTY OF ANY KIND,\n");
			autoClass.append("*  EITHER EXPRESSED OR IMPLIED, INCLUDING ANY KIND OF IMPLIED OR\n");
			autoClass.append("*  EXPRESSED WARRANTY OF NON-INFRINGEMENT OR THE IMPLIED WARRANTIES\n");
			autoClass.append("*  OF MERCHANTABILITY OR FITNESS FOR A PARTICULAR PURPOSE.\n");
			autoClass.append("*\n");
			autoClass.append("*\n");
			autoClass.append(" -----------------------------------------------------------------------------\n");
			autoClass.append("*\n");
			autoClass.append("*  AUTHOR:      Jane Roe\n");
			autoClass.append("*  DATE:        06.01.2006\n");
			autoClass.append("*\n");
			autoClass.append("*  REVISION INFO:\n");
			autoClass.append("*    $Revision: 1.45 $ $Date: 2012/05/30 14:40:45 $\n");
			autoClass.append("*    $Source: /usr/local/cvs_root/TTworkbench/plugins/com.norlator.tools/javasrc/com/norlator/util/ETSIInterfaceExtractor.java,v $\n");
			autoClass.append("*\n");
			autoClass.append("*\n");
			autoClass.append("-----------------------------------------------------------------------------\n");
			autoClass.append("*/\n\n");
			
			autoClass.append("package com.norlator.ttworkbench.ttman.logging.entry.tli;\n\n");
			autoClass.append("import org.w3c.dom.Node;\n\n");
			autoClass.append("import com.norlator.ttcn.logging.ILoggingConstants;\n");
			autoClass.append("import com.norlator.ttworkbench.ttman.logging.entry.LogEntry;\n\n");
			
			autoClass.append("public class " + className + " extends TliBaseEntry {\n\n");
			
			/* array index constants */
			byte paramIndex = 0;
			for (Parameter param : method.parameters.values()){
				// Index constants follow declaration order, the same order in which createEntry
				// adds the child entries, so each getter reads its own child. The name is
				// upper-cased without underscores. Example: timerValue gives GET_TIMERVALUE.
				autoClass.append("  public static final int GET_" +param.name.toUpperCase(Locale.ENGLISH)+" = "+paramIndex+";\n");
				paramIndex++;
			}
			autoClass.append("\n");
			
			autoClass.append("  /**\n");
			autoClass.append("   * @param sessId Session Id\n");
			autoClass.append("   * @param ts Timestamp*\n");
			autoClass.append("   * @param node XML node which containing the information\n");
			autoClass.append("   * @param typeId Log type Id\n");
			autoClass.append("   */\n");
			autoClass.append("  public " + className + "(int sessId, String ts,"
		            + " Node node, int typeId, ComponentRepository componentRepository) {\n");
			autoClass.append("    super(sessId, ts, node, typeId);\n");
			autoClass.append("  }\n\n");
			
			autoClass.append("  protected void createEntry(Node node) {\n\n");
			autoClass.append("    super.createEntry(node);\n");
			autoClass.append("    LogParamFactory factory  = new LogParamFactory();\n");
			autoClass.append("    LogEntry child = null;\n\n");
			
			// Must iterate in the same order as the index constants above.
			for (Parameter param : method.parameters.values()){
				String capitalizedParamName = (Character.toUpperCase(param.name.charAt(0))+param.name.substring(1));
				autoClass.append("    child = factory.createParam"+capitalizedParamName+"(node);\n");
				autoClass.append("    addLogEntry(child);\n");
			}
			
			autoClass.append("  }\n\n");
			
			for (Parameter param : method.parameters.values()){
				String capitalizedParamName = (Character.toUpperCase(param.name.charAt(0))+param.name.substring(1));
				autoClass.append("  public String get" +capitalizedParamName+"() {\n");
				autoClass.append("    return ((LogEntry) children.get(GET_" +param.name.toUpperCase(Locale.ENGLISH)+")).getContent();\n"
		              + " }\n\n");
			}
			
			autoClass.append("}\n\n");
			
			/* write StringBuffer to file */
			writeStringBufferToFile(autoClass, "/local/jdoe/tci-tl/"+className+".java");
		}
		
		/* ouput to System.out */
		System.out.println(autoClass);
	}

	private void createNewEndTags(){
		StringBuffer autoMethods = new StringBuffer();		
		
		/* sort the methods */
		this.sortMethodsAlphabetically();
		
		for(Object o : alphabeticalMethodNames){
			Method method = methods.get((String) o);
			String methodConstantName = methodConstantNames.get(method.name);
			
			autoMethods.append("   public "+method.returnType+" "+method.name+"(");

			/* iterate over the parameters */
			for (String paramName : method.parameters.keySet()){
				Parameter param = method.parameters.get(paramName);
				autoMethods.append(param.type + " " + param.name + ", ");
			}                           
			/* remove the trailing comma */
			autoMethods.delete(autoMethods.length()-2, autoMethods.length());
			autoMethods.append(") {\n\n");
	
			autoMethods.append("      //the event end tag\n");
			autoMethods.append("      endNamespaceTag(sb, ILoggingConstants.TLI_NS_PREFIX, LogTypeHelper."+methodConstantName+");\n");
			
			autoMethods.append("      sb.append(NL);\n\n");
			autoMethods.append("      log(sb);\n   }\n\n");
		}
		
		writeStringBufferToFile(autoMethods, "/local/jdoe/newEndTags.txt");
	}
	
	/**
	 * Write a StringBuffer to a File
	 * @param sb
	 * @param fileName
	 */
	private void writeStringBufferToFile(StringBuffer sb, String fileName){
		/* create a new file (filename is specified by fileName) */
		File visitorFile = new File(fileName);

		System.out.println("writing StringBuffer to file '"+ fileName+"'\n");

		try {
			/* create the print writer */
			PrintWriter pw = new PrintWriter(new FileWriter(visitorFile));

			/* write ; close the file */
			pw.print(sb);
			pw.flush();
			pw.close();
		}catch(IOException e){
			System.err.println("I/O - Exception:"+e.getMessage());
			e.printStackTrace();
			return;
		}

		System.out.println("StringBuffer successfully written.\n");
	}
	
	/**
	 * Create helper method stubs for the frequent parameter types
	 */
	private void autoHelperMethodCreator(){
		
		/* extract the frequent parameter types */
		HashSet<String> frequentParameterTypes = new HashSet<String>();
		for (Parameter param : frequentParameters.values()){
			frequentParameterTypes.add(param.type);
		}
		
		/* and sort them alphabetically */
		Object[] alphabeticalFrequentParams = frequentParameterTypes.toArray();
		// Collator follows the default locale's rules, so this order can differ from plain String
		// ordering.
		Arrays.sort(alphabeticalFrequentParams, Collator.getInstance());
		
		StringBuffer autoHelperMethods = new StringBuffer();
		
		String paramType = "";
		String paramName = "";
		
		for(Object o : alphabeticalFrequentParams){
			paramType = (String) o;
			
			/* get the first (and all upper cased) letters as parameter name */
			char[] pt = paramType.toCharArray();
			StringBuffer sb = new StringBuffer().append(paramType.charAt(0));
			for (int i = 1; i<pt.length; i++){
				if (Character.isUpperCase(pt[i])){
					sb.append(pt[i]);
				}
			}
			// Locale.ENGLISH keeps the result independent of the default locale.
			paramName = sb.toString().toLowerCase(Locale.ENGLISH);
			
			autoHelperMethods.append("   /**\n");
			autoHelperMethods.append("    * Create an XML tag for the parameter type "+paramType+" within the given StringBuffer\n");
			autoHelperMethods.append("    *\n");
			autoHelperMethods.append("    * @param "+paramName+" the "+paramType+"\n");
			autoHelperMethods.append("    * @param sb the StringBuffer\n");
			autoHelperMethods.append("    */\n");

			autoHelperMethods.append("   public static void create"+paramType+"Tag(StringBuffer sb, "+paramType+" "+paramName+") {\n\n");
			
			autoHelperMethods.append("      //TODO Manual Implementaion\n\n");
			
			autoHelperMethods.append("   }\n\n");
		}
		
		writeStringBufferToFile(autoHelperMethods, "/local/jdoe/autoHelperMethods.txt");
	}
	
	/**
	 * Prints the methods in a sorted manner to the console.
	 */
	public void printMethodNamesAlphabetically(){
		
		sortMethodsAlphabetically();
		
		for(Object methodName : alphabeticalMethodNames){
			System.out.println((String) methodName);
		}	
	}
	
	/**
	 * Builds a sorted (alphabetical) array of all available methods.
	 */
	private void sortMethodsAlphabetically(){
		
		alphabeticalMethodNames = methods.keySet().toArray();
		// methods keeps document order. This array is the sorted view that the generators iterate
		// over.
		Arrays.sort(alphabeticalMethodNames, Collator.getInstance());
	}
	
	/**
	 * Parameter type frequency calculation.
	 * Extracts the parameters (unique by their name) from the parameterFrequencyArray
	 * and saves their frequency.
	 */
	private void calculateParameterTypeFrequency(){
		
		/* build the parameters frequency */
		for (Parameter param : parameterFrequency.keySet()){
			String type = param.type;
			int frequency = parameterFrequency.get(param);
			// Each parameter key adds its whole frequency to exactly one type, so the two sums
			// printed below must match. Example: am counted 40 times as String and ts 40 times as
			// int add 80 to the totals of both maps.
			if (parameterTypeFrequency.get(type)!=null){ // contains already?
				int frequency2 = parameterTypeFrequency.get(type).intValue();
				parameterTypeFrequency.put(type, frequency+frequency2); // add frequencies
			}else{
				parameterTypeFrequency.put(type, frequency); // add it
			}
		}
		
		/* sort the parameter types alphabetically */
		Object[] alphabeticalParameterTypes = parameterTypeFrequency.keySet().toArray();
		Arrays.sort(alphabeticalParameterTypes, Collator.getInstance());
		
		/* output it sorted alphabeticalis */
		System.out.println("\nparameter type frequency:");
		for(Object o : alphabeticalParameterTypes){
			String pt = (String) o;
			System.out.println(pt+": "+parameterTypeFrequency.get(pt));
		}
		
		/* control values */
		System.out.println("\ncontrol values");
		System.out.print("sum of parameters in parameter type frequency: ");
		int s = 0;
		// Unboxing is safe here because the map holds only counts that were put in as numbers.
		for (int i : parameterTypeFrequency.values()){
			s += i;
		}
		System.out.println(s);
		
		System.out.print("sum of parameters in parameter frequency: ");
		s = 0;
		for (int i : parameterFrequency.values()){
			s += i;
		}
		System.out.println(s);

		System.out.println("(both must be identical.)\n");
	}
	
	/**
	 * StringBuffer vs. StringBuilder performance comparison test.
	 * Runs a number of StringBuffer and StringBuilder methods a large number of times and
	 * measures the time that it took (whole test).
	 */
	public void stringBufferVsStringBuilderTest(){
		// Both halves run the same sequence of operations, and a change to one must be mirrored in
		// the other for the two times to be comparable. The shared test values are reassigned
		// during the first half, so the second half starts from those reassigned values.
		StringBuffer sBuff = new StringBuffer();
		StringBuilder sBuild = new StringBuilder();
		
		boolean testBool = true;
		char testChar1 = 'x';
		char testChar2 = 'y';
		char[] testCharArray = {'a', 'b', 'c', 'x', 'y', 'z', 'd', '!', '%', '3', '_', 'z', 'f'};
		String testString = new String("this is a test string for the StringBuffer vs. StringBuilder test");
		double testDouble = 3.141592653589793;
		float testFloat = 6.66f;
		int testInt = 64738;
		long testLong = 647386473;
		Object testObject = new Object();
		
		Random random = new Random();
		
		
		int numberOfIterations = 100;

		/* StringBuffer test */
		System.out.println("starting StringBuffer test ... ");
		System.out.println("number of iterations: " + numberOfIterations);
		long startTime = System.currentTimeMillis();
		
		for (int k = 0; k < numberOfIterations; k++){
			/* append / insert */
			for (int i = 0; i<100; i++){
				sBuff.append(testBool);
				sBuff.append(testChar1);
				sBuff.append(testString);
				sBuff.append(testCharArray);
				sBuff.append(testDouble);
				sBuff.append(testInt);
				sBuff.append(testLong);
				sBuff.append(testFloat);
				sBuff.append(testObject);

				// Insert offsets up to 111 need at least that many characters. On the first pass
				// the appends above add 118 characters even before the object text.
				sBuff.insert(30, testBool);
				sBuff.insert(40, testChar1);
				sBuff.insert(45, testString);
				sBuff.insert(70, testCharArray);
				sBuff.insert(10, testDouble);
				sBuff.insert(83, testInt);
				sBuff.insert(5, testLong);
				sBuff.insert(4, testFloat);
				sBuff.insert(111, testObject);      
			}
			
			/* append sb to itself */
			sBuff.append(sBuff);
	
			/* capacity */
			testInt = sBuff.capacity();
			
			/* charAt */
			for (int i = 0; i<sBuff.length(); i++){
				// nextInt needs a positive bound, so the buffer must hold at least two characters
				// here.
				testChar1 = sBuff.charAt(random.nextInt(sBuff.length()-1));
			}
	
			/* codePointAt */
			for (int i = 0; i<sBuff.length(); i++){
				testInt = sBuff.codePointAt(random.nextInt(sBuff.length()-1));
			}
	
			/* codePointBefore */
			for (int i = 5; i<sBuff.length(); i++){
				testInt = sBuff.codePointBefore(random.nextInt(sBuff.length()-2)+1);
			}
	
			/* codePointCount */
			testInt = sBuff.codePointCount(0, sBuff.length());
	
			/* deleteCharAt */
			for (int i = 0; i<sBuff.length(); i++){
				sBuff.deleteCharAt(random.nextInt(sBuff.length()-1));
			}
	
			/* delete */
			sBuff.delete(0, sBuff.length());
	
			/* append / insert */
			for (int i = 1; i == 100; i++){
				sBuff.append(testBool);
				sBuff.append(testChar1);
				sBuff.append(testString);
				sBuff.append(testCharArray);
				sBuff.append(testDouble);
				sBuff.append(testInt);
				sBuff.append(testLong);
				sBuff.append(testFloat);
				sBuff.append(testObject);
	
				sBuff.insert(30, testBool);
				sBuff.insert(40, testChar1);
				sBuff.insert(45, testString);
				sBuff.insert(70, testCharArray);
				sBuff.insert(10, testDouble);
				sBuff.insert(83, testInt);
				sBuff.insert(5, testLong);
				sBuff.insert(4, testFloat);
				sBuff.insert(111, testObject);  
			}
	
			/* index of */
			testInt = sBuff.indexOf(testString);
			testInt = sBuff.lastIndexOf(testString);
	
			/* replace */
			for (int i = 0; i<sBuff.length()-testString.length(); i++){
				for (int j = testString.length()-1; j<sBuff.length(); j++){
					sBuff.replace(i, j, testString);
				}
			}
	
			/* replace / substring */
			for (int i = 0; i+10<sBuff.length(); i+=10){
				sBuff.replace(i, i+10, sBuff.substring(i,i+9));
			}
	
			/* replace */
			for (int i = 0; i+10<sBuff.length(); i+=10){
				sBuff.replace(i, i+1, testString);
			}
	
			/* reverse */
			for (int i = 0; i<100000; i++){
				// An even number of reversals leaves the content as it was.
				sBuff.reverse();
			}
	
			/* setCharAt */
			/* forward loop */
			for (int i = 0; i<sBuff.length(); i++){
				sBuff.setCharAt(i, testChar1);
			}
			/* backwards */
			for (int i = sBuff.length(); i>0; i--){
				sBuff.setCharAt(i, testChar2);
			}
			/* random */
			for (int i = 0; i<(sBuff.length()*10); i++){
				sBuff.setCharAt(random.nextInt(sBuff.length()-1), testChar1);
			}
	
			/* subSequence */
			for (int i = 0; i<sBuff.length(); i++){
				sBuff.subSequence(0, i);
			}
	
			/* subSequence */
			for (int i = 0; i<sBuff.length(); i++){
				sBuff.subSequence(i, sBuff.length());
			}
	
			/* substring */
			for (int i = 0; i<sBuff.length(); i++){
				testString = sBuff.substring(0, i);
			}
	
			/* substring */
			for (int i = 0; i<sBuff.length(); i++){
				testString = sBuff.substring(i, sBuff.length());
			}       
		}

		System.out.println("test took "+((System.currentTimeMillis()-startTime)/1000f)+" seconds.");

		/* StringBuilder test */
		System.out.println("starting StringBuilder test ... ");
		System.out.println("number of iterations: " + numberOfIterations);
		startTime = System.currentTimeMillis();
		
		// Mirrors the StringBuffer loop above step for step.
		for (int k = 0; k < numberOfIterations; k++){
			/* append / insert */
			for (int i = 0; i<100; i++){
				sBuild.append(testBool);
				sBuild.append(testChar1);
				sBuild.append(testString);
				sBuild.append(testCharArray);
				sBuild.append(testDouble);
				sBuild.append(testInt);
				sBuild.append(testLong);
				sBuild.append(testFloat);
				sBuild.append(testObject);

				sBuild.insert(30, testBool);
				sBuild.insert(40, testChar1);
				sBuild.insert(45, testString);
				sBuild.insert(70, testCharArray);
				sBuild.insert(10, testDouble);
				sBuild.insert(83, testInt);
				sBuild.insert(5, testLong);
				sBuild.insert(4, testFloat);
				sBuild.insert(111, testObject);      
			}
			
			/* append sb to itself */
			sBuild.append(sBuild);
	
			/* capacity */
			testInt = sBuild.capacity();
			
			/* charAt */
			for (int i = 0; i<sBuild.length(); i++){
				testChar1 = sBuild.charAt(random.nextInt(sBuild.length()-1));
			}
	
			/* codePointAt */
			for (int i = 0; i<sBuild.length(); i++){
				testInt = sBuild.codePointAt(random.nextInt(sBuild.length()-1));
			}
	
			/* codePointBefore */
			for (int i = 5; i<sBuild.length(); i++){
				testInt = sBuild.codePointBefore(random.nextInt(sBuild.length()-2)+1);
			}
	
			/* codePointCount */
			testInt = sBuild.codePointCount(0, sBuild.length());
	
			/* deleteCharAt */
			for (int i = 0; i<sBuild.length(); i++){
				sBuild.deleteCharAt(random.nextInt(sBuild.length()-1));
			}
	
			/* delete */
			sBuild.delete(0, sBuild.length());
	
			/* append / insert */
			for (int i = 1; i == 100; i++){
				sBuild.append(testBool);
				sBuild.append(testChar1);
				sBuild.append(testString);
				sBuild.append(testCharArray);
				sBuild.append(testDouble);
				sBuild.append(testInt);
				sBuild.append(testLong);
				sBuild.append(testFloat);
				sBuild.append(testObject);
	
				sBuild.insert(30, testBool);
				sBuild.insert(40, testChar1);
				sBuild.insert(45, testString);
				sBuild.insert(70, testCharArray);
				sBuild.insert(10, testDouble);
				sBuild.insert(83, testInt);
				sBuild.insert(5, testLong);
				sBuild.insert(4, testFloat);
				sBuild.insert(111, testObject);  
			}
	
			/* index of */
			testInt = sBuild.indexOf(testString);
			testInt = sBuild.lastIndexOf(testString);
	
			/* replace */
			for (int i = 0; i<sBuild.length()-testString.length(); i++){
				for (int j = testString.length()-1; j<sBuild.length(); j++){
					sBuild.replace(i, j, testString);
				}
			}
	
			/* replace / substring */
			for (int i = 0; i+10<sBuild.length(); i+=10){
				sBuild.replace(i, i+10, sBuild.substring(i,i+9));
			}
	
			/* replace */
			for (int i = 0; i+10<sBuild.length(); i+=10){
				sBuild.replace(i, i+1, testString);
			}
	
			/* reverse */
			for (int i = 0; i<100000; i++){
				sBuild.reverse();
			}
	
			/* setCharAt */
			/* forward loop */
			for (int i = 0; i<sBuild.length(); i++){
				sBuild.setCharAt(i, testChar1);
			}
			/* backwards */
			for (int i = sBuild.length(); i>0; i--){
				sBuild.setCharAt(i, testChar2);
			}
			/* random */
			for (int i = 0; i<(sBuild.length()*10); i++){
				sBuild.setCharAt(random.nextInt(sBuild.length()-1), testChar1);
			}
	
			/* subSequence */
			for (int i = 0; i<sBuild.length(); i++){
				sBuild.subSequence(0, i);
			}
	
			/* subSequence */
			for (int i = 0; i<sBuild.length(); i++){
				sBuild.subSequence(i, sBuild.length());
			}
	
			/* substring */
			for (int i = 0; i<sBuild.length(); i++){
				testString = sBuild.substring(0, i);
			}
	
			/* substring */
			for (int i = 0; i<sBuild.length(); i++){
				testString = sBuild.substring(i, sBuild.length());
			}       
		}

		System.out.println("test took "+((System.currentTimeMillis()-startTime)/1000f)+" seconds.");
		
	}
	
	public static void main(String[] args){
                         
		ETSIInterfaceExtractor eie = new ETSIInterfaceExtractor();

		System.out.println(" *** ETSI Interface Extractor v1.0 ***\n\n");

		System.out.println("name of the interface?\n(default is '"+eie.interfaceName+"') :");
		BufferedReader input = eie.input;

		/* read in the interface name, and the filename */
		try{
			String answer = input.readLine(); // the answer (tmp var)

			/* read in the interface name */
			if (!answer.equals("")) 
				eie.interfaceName = answer;

			System.out.println("filename to save the interface to?\n(default is '"+eie.interfaceFileName+"') :");
			answer = input.readLine();

			/* read in the interface file name */
			if (!answer.equals("")) 
				eie.interfaceFileName = answer;

			/* extract ETSI Interface from the given .txt document */
			eie.parseDoc();

			/* parse the methods within the .txt document */
			eie.parseMethods();

			/* construct the Java Interface iff no errors occured while parsing */
			if (eie.errorCounter == 0){

				// Must run before constructJavaInterface so the changed types reach both the
				// written file and the printout.
				eie.fixIntAndQualifiedNameBugs();
				eie.constructJavaInterface();
				eie.writeJavaInterfaceToFile(); // save the interface to file
				System.out.println(eie.javaInterface); // print out the interface
			}
			else{
				eie.outputErrorLog();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** inner class used to construct a method that contains
	 * unique name, returning type, parameters, constraint and effect
	 */
	private class Method{
		String name = "";
		String returnType = "";
		/**
		 * The linked map keeps declaration order, which every generated signature and javadoc list
		 * follows.
		 */
		Map<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();
		StringBuffer javadocConstraint = new StringBuffer();
		StringBuffer javadocEffect = new StringBuffer();
	}
                         
	/** inner class used to provide a parameter object that contains the
	 * parameter's unique name as well as it's type
	 */
	private class Parameter{
		String name = "";
		String type = "";
		String javadocAtParam = "";

		Parameter(String name, String type, String javadocAtParam){
			this.name = name;
			this.type = type;
			this.javadocAtParam = javadocAtParam;
		}

		Parameter(){
			
		}
                     
		/* equals and hashCode methods for unique parameter identification
		 * in order to provide an overview of all parameter (frequency) in this interface
		 */
		public boolean equals(Object p){
			// Parameters are equal when their names are equal, whatever their type or description.
			// Frequency maps therefore merge same-named parameters across methods and keep the
			// first instance seen as the key, so its type stands for all of them.
			return name.equals(((Parameter) p).name);
		}
                         
		/**
		 * Kept consistent with equals: hashing the name alone puts name-equal parameters on the
		 * same map key.
		 */
		public int hashCode(){
			return name.hashCode();
		}
	}
}
