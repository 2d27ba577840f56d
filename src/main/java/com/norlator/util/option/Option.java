package com.norlator.util.option;

import com.norlator.util.StringUtil;
import com.norlator.util.SystemProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * This class offers option parsing mechanisms.
 * </p>
 * 
 * <p>
 * Format:
 * Refer to #Option(char abbr, String name, String[] argNames, String desc, boolean isMulti).
 * The prefix for long names is "--" (e.g. "--help", "--version").
 * The prefix for single character names is "-" (e.g. "-h", "-v").
 *   - Single character options can be combined to one long option: "-v -h" corresponds to "-vh".
 *   - The order of characters therein has no influence.
 * </p>
 */
public class Option
{

    /**
     * Response to duplicate non-multi command line options.</br>
     * </br>
     * <i>NONE</i> means: No message or action occurs.</br>
     * <i>WARN</i> means: A warning is printed to standard error.</br>
     * <i>ERROR</i> means: An {@link IllegalArgumentException} is thrown.
     */
    enum DuplicateNonMultiOptionResponse
    {
        NONE,
        WARN,
        ERROR
    }

    private final char abbrev;
    private final String[] args;
    private final String desc;
    private final boolean display;

    private final boolean multi;

    private final String name;
    /**
     * Each parse(String[]...) call replaces this array, and parse() and parse(boolean) re-read the
     * last one. It starts empty, so parse() before any other parse returns 0.
     */
    private static String[] commandLine = new String[0];
    
    /**
     * Both registries are static and shared by every Option. Each constructor registers its
     * instance, and abbreviations are keyed as one-character strings.
     */
    private static Map<String, Option> byAbbrev = new HashMap<String, Option>();
    private static Map<String, Option> byName = new HashMap<String, Option>();

    /**
     * Response to duplicate non-multi command line options.</br>
     * </br>
     * <i>NONE</i> means: No message or action occurs.</br>
     * <i>WARN</i> means: A warning is printed to standard error.</br>
     * <i>ERROR</i> means: An {@link IllegalArgumentException} is thrown.</br>
     * </br>
     * The default is {@link DuplicateNonMultiOptionResponse#WARN}.</br>
     * This value changes if the system property
     * "Option.duplicate.non.multi.options.response" is set, to its name
     * ("NONE", "WARN", "ERROR").
     */
    public static DuplicateNonMultiOptionResponse duplicateNonMultiOptionsResponse =
            new SystemProperties.EnumSystemProperty<DuplicateNonMultiOptionResponse>("Option"
                                                                                             + ".duplicate"
                                                                                             + ".non.multi"
                                                                                             + ".options"
                                                                                             + ".response",
                                                                                     DuplicateNonMultiOptionResponse.WARN).get();


    /**
     * Example: "--orange/-o <fruit name>" and then the description on the next line. An
     * abbreviation of 0 means there is no short form and is left out.
     */
    @Override
    public String toString()
    {
        return "--" + name + (abbrev != 0 ? "/-" + String.valueOf(abbrev) : "")
                + (args == null || args.length <= 0 ? "" : " <" + StringUtil.join(args, ",") + ">") + "\n  " + desc;
    }

    /**
     * Generates a new option.
     * 
     * @param abbr
     *            the abbreviation for the option (e.g. 'o')
     * @param name
     *            the long option's name (e.g. "orange")
     * @param argNames
     *            the names of required arguments (e.g. "fruit name")
     * @param isMulti
     *            if the option may appear once or multiple times
     */
    public Option(char abbr, String name, String[] argNames, boolean isMulti)
    {
        this(abbr, name, argNames, "", isMulti, true);
    }

    /**
     * Generates a new option.
     * 
     * @param name
     *            the long option's name (e.g. "orange")
     * @param argNames
     *            the names of required arguments (e.g. "fruit name")
     * @param isMulti
     *            if the option may appear once or multiple times
     */
    public Option(String name, String[] argNames, boolean isMulti)
    {
        this(name, argNames, "", isMulti, true);
    }

    /**
     * Generates a new option which takes args as arguments.
     * 
     * @param abbr
     *            the abbreviation for the option (e.g. 'o')
     * @param name
     *            the long option's name (e.g. "orange")
     * @param argNames
     *            the names of required arguments (e.g. "fruit name")
     * @param desc
     *            description of the option
     * @param isMulti
     *            if the option may appear once or multiple times
     */
    public Option(char abbr, String name, String[] argNames, String desc, boolean isMulti)
    {
        this(abbr, name, argNames, desc, isMulti, true);
    }

    /**
     * Generates a new option which takes args as arguments.
     * 
     * @param abbr
     *            the abbreviation for the option (e.g. 'o')
     * @param name
     *            the long option's name (e.g. "orange")
     * @param argNames
     *            the names of required arguments (e.g. "fruit name")
     * @param isMulti
     *            if the option may appear once or multiple times
     * @param display
     *            if the option may be displayed in {@link Option#printOptions()
     *            }
     * @param desc
     *            description of the option
     */
    public Option(char abbr, String name, String[] argNames, String desc, boolean isMulti, boolean display)
    {
        this.abbrev = abbr;
        this.name = name;
        // A null argNames throws NullPointerException here, before anything is registered. The
        // copy fixes the argument count even if the caller later changes its array.
        this.args = argNames.clone();
        this.desc = desc;
        this.multi = isMulti;
        this.display = display;

        String abbr1 = String.valueOf(abbr);
        // This check also rejects the char 0, because it is an ISO control character. Options
        // without a short form must use the name-only constructors, which store 0.
        if (Character.isWhitespace(abbr) || Character.isISOControl(abbr))
        {
            throw new IllegalArgumentException("illegal option: " + abbr);
        }
        if (byAbbrev.containsKey(abbr1))
        {
            throw new IllegalArgumentException("duplicate option name: -" + abbr1);
        } else
        {
            byAbbrev.put(abbr1, this);
        }

        // This runs after the abbreviation has been put into byAbbrev, so a clash takes it out again.
        if (byName.containsKey(name))
        {
            byAbbrev.remove(abbr1);
            throw new IllegalArgumentException("duplicate option name: --" + name);
        } else
        {
            byName.put(name, this);
        }

    }

    /**
     * Generates a new option which takes args as arguments.
     * 
     * @param name
     *            the long option's name (e.g. "orange")
     * @param desc
     *            description of the option
     * @param argNames
     *            the names of required arguments (e.g. "fruit name")
     * @param isMulti
     *            if the option may appear once or multiple times
     */
    public Option(String name, String[] argNames, String desc, boolean isMulti)
    {
        this(name, argNames, desc, isMulti, true);
    }

    /**
     * Generates a new option which takes args as arguments.
     * 
     * @param name
     *            the long option's name (e.g. "orange")
     * @param desc
     *            description of the option
     * @param argNames
     *            the names of required arguments (e.g. "fruit name")
     * @param isMulti
     *            if the option may appear once or multiple times
     * @param display
     *            if the option may be displayed in {@link Option#printOptions()
     *            }
     */
    public Option(String name, String[] argNames, String desc, boolean isMulti, boolean display)
    {
        // 0 marks "no short form". This constructor never touches byAbbrev.
        this.abbrev = 0;
        this.name = name;
        this.args = argNames.clone();
        this.desc = desc;
        this.multi = isMulti;
        this.display = display;

        if (byName.containsKey(name))
        {
            throw new IllegalArgumentException("duplicate option name: --" + name);
        } else
        {
            byName.put(name, this);
        }
    }

    /**
     * Parses static variable {@link #commandLine} and checks syntax.
     * 
     * @return the index of the first element that is not an option, or the
     *         length of the command line
     * @throws IllegalArgumentException
     */
    public static int parse()
    {
        return parse(commandLine, true);
    }

    /**
     * Parses static variable {@link #commandLine}.
     * 
     * @param checkSyntax
     *            If a syntax error occurs, an exception is thrown.
     * @return the index of the first element that is not an option (only
     *         when checking syntax), or the length of the command line
     */
    public static int parse(boolean checkSyntax)
    {
        return parse(commandLine, checkSyntax);
    }

    /**
     * Sets the String[] array as source for argument parsing and checks
     * syntax.</br>
     * </br>
     * Parses the array args, starting at index 0. The index within args is
     * returned.
     * 
     * @param args
     *            command line arguments. Only elements starting with "-" are
     *            considered here
     * @return the index of the first element that is not an option, or
     *         args.length
     * @throws IllegalArgumentException
     * @throws IndexOutOfBoundsException
     */
    public static int parse(String[] args)
    {
        return parse(args, true);
    }

    /**
     * Sets the String[] array as source for argument parsing.</br>
     * </br>
     * Calls the methods of the parsed options.</br>
     * If syntax is not checked, unknown options, options without enough
     * arguments and elements that are not options are skipped.</br>
     * If syntax is checked, parsing stops at the first element that is not
     * an option and its index is returned.</br>
     * 
     * @param args
     *            command line arguments. Only elements starting with "-" are
     *            considered here
     * @param checkSyntax
     *            If a syntax error occurs, an exception is thrown.
     * @return the index of the first element that is not an option (only
     *         when checking syntax), or args.length
     * @throws IllegalArgumentException
     * @throws IndexOutOfBoundsException
     */
    public static int parse(String[] args, boolean checkSyntax)
    {
        // The array is stored before parsing, so it stays the source for parse() even if this call
        // throws.
        commandLine = args;
        // Duplicates are only detected within one call. A later parse call starts with an empty
        // set.
        Set<Option> parsedOptions = new HashSet<Option>();
        // check if each element is an option name
        for (int i = 0; i < args.length; ++i)
        {
            String s = args[i];
            if (s.startsWith("--"))
            {
                // long name
                Option option = byName.get(s.substring(2));
                // A bare "--" looks up the empty name.
                String optionNameVerbose = s.substring(2);
                if (option == null)
                {
                    if (checkSyntax)
                    {
                        throw new IllegalArgumentException("unknown option: --" + optionNameVerbose);
                    }
                } else
                {
                    String[] optionArguments;
                    // check if option is multi-access
                    if (!option.multi && parsedOptions.contains(option))
                    {
                        if (checkSyntax)
                        {
                            switch (duplicateNonMultiOptionsResponse)
                            {
                                case NONE:
                                    break;

                                case WARN:
                                    System.err.println("WARNING: duplicate option: --" + optionNameVerbose);
                                    break;
                                case ERROR:
                                default:
                                    throw new IllegalArgumentException("duplicate option: --" + optionNameVerbose);
                            }
                        }
                    }
                    parsedOptions.add(option);
                    // The option needs elements i+1 .. i+n. Example: with 3 elements and the
                    // option at i=1, n=1 fits (1+1 < 3), but n=2 does not (3 >= 3). When n is 0
                    // this never fails.
                    if (i + option.args.length >= args.length /* not enough arguments */)
                    {
                        if (checkSyntax)
                        {
                            throw new IndexOutOfBoundsException("not enough arguments to option: --"
                                    + optionNameVerbose);
                        }
                    } else
                    {
                        optionArguments = new String[option.args.length];
                        System.arraycopy(args, i + 1, optionArguments, 0, option.args.length);
                        // Following elements are taken as arguments even if they start with "-".
                        option.invoke(optionArguments);
                    }
                    // jump over the arguments
                    i += option.args.length;
                }
            } else if (s.startsWith("-"))
            {
                // short names: iterate characters in the string
                for (int j = 1; j < s.length(); ++j)
                {
                    // Each character is one UTF-16 unit and is looked up separately, so "-vh" is
                    // treated like "-v -h".
                    String name = s.substring(j, j + 1);
                    Option option = byAbbrev.get(name);
                    if (option == null)
                    {
                        if (checkSyntax)
                        {
                            throw new IllegalArgumentException("unknown option: -" + name);
                        }
                    } else
                    {
                        String[] optionArguments;
                        String optionNameVerbose = "-" + name;
                        if (option.getName() != null)
                        {
                            optionNameVerbose += "/--" + option.getName();
                        }
                        if (!option.multi && parsedOptions.contains(option))
                        {
                            if (checkSyntax)
                            {
                                switch (duplicateNonMultiOptionsResponse)
                                {
                                    case NONE:
                                        break;

                                    case WARN:
                                        System.err.println("WARNING: duplicate option: " + optionNameVerbose);
                                        break;
                                    case ERROR:
                                    default:
                                        throw new IllegalArgumentException("duplicate option: " + optionNameVerbose);
                                }
                            }
                        }
                        parsedOptions.add(option);
                        if (i + option.args.length >= args.length /* not enough arguments */)
                        {
                            if (checkSyntax)
                            {
                                throw new IndexOutOfBoundsException("not enough arguments to option: "
                                        + optionNameVerbose);
                            }
                        } else
                        {
                            optionArguments = new String[option.args.length];
                            System.arraycopy(args, i + 1, optionArguments, 0, option.args.length);
                            option.invoke(optionArguments);
                        }
                        // jump over the arguments
                        i += option.args.length;
                    }
                }
            } else if (checkSyntax)
            {
                // This index is relative to args. Everything from here on is left to the caller.
                return i;
            }
        }
        return args.length;
    }

    /**
     * Returns a string describing the options which will be displayed.
     * 
     * @return the description of the displayed options
     */
    public static String printOptions()
    {
        return printOptions(false);
    }

    /**
     * Returns a string describing the options (or only options that shall be
     * displayed).
     * 
     * @param all
     *            defines if also the suppressed options should be included in
     *            the output. If <b>all</b> is false, only options that should
     *            be displayed according to the constructor will be included.
     * @return the description of the options
     */
    public static String printOptions(boolean all)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("options:\n");
        // Options are listed sorted by long name. Options registered only by abbreviation do not
        // appear.
        Object[] names = byName.keySet().toArray();
        Arrays.sort(names);
        for (int i = 0; i < names.length; ++i)
        {
            String name = (String) names[i];
            Option option = byName.get(name);
            if (option.display || all)
            {
                if (option.abbrev != 0)
                {
                    // Both prefixes are 8 characters wide ("  -o, --" and "    , --"), so the long
                    // names line up.
                    sb.append("  -" + option.abbrev + ", --" + option.name);
                } else
                {
                    sb.append("    , --" + option.name);
                }
                for (int j = 0; j < option.args.length; ++j)
                {
                    sb.append(" <" + option.args[j] + ">");
                }
                // Each line of the description is indented by ten spaces. An empty description
                // still produces one empty indented line.
                for (String desc1 : option.desc.split("\n"))
                {
                    sb.append("\n          " + desc1);
                }
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Removes the given option from the list of registered options.
     * 
     * @param toRemove
     *            the option to remove
     */
    public static void remove(Option toRemove)
    {
        String theAbbrev = String.valueOf(toRemove.abbrev);
        // Identity check: an entry is removed only while it still maps to this instance. For
        // name-only options the key is the char 0, which the constructors never register.
        if (byAbbrev.get(theAbbrev) == toRemove)
        {
            byAbbrev.remove(theAbbrev);
        }
        if (byName.get(toRemove.name) == toRemove)
        {
            byName.remove(toRemove.name);
        }
    }

    /** 
     * Removes the option with the given name from the list of registered options.
     * @param name the long name of the option
     */
    public static void removeByName(String name)
    {
        // Unknown names are ignored.
        Option toRemove = byName.get(name);
        if (toRemove == null)
            return;
        remove(toRemove);
    }

    /** 
     * Removes the option with the given abbreviation from the list of registered options.
     * @param abbrev the single-character name of the option
     */
    public static void removeByAbbreviation(char abbrev)
    {
        // Unknown abbreviations are ignored.
        Option option = byAbbrev.get(String.valueOf(abbrev));
        if (option == null)
            return;
        remove(option);
    }

    /**
     * Removes all options from the list of registered options.
     */
    public static void removeAllOptions()
    {
        // commandLine is kept, so parse() still re-reads the last array against the now empty
        // registries.
        byName.clear();
        byAbbrev.clear();
    }

    /**
     * Returns the option by its name, or null if no option with that name is registered.
     * @param name the long name of the option
     * @return the registered option, or null
     */
    public static Option getByName(String name)
    {
        // Options are only reachable by name. There is no lookup by abbreviation.
        return byName.get(name);
    }

    /**
     * Can be used to get the single-character variant of this option.
     * 
     * @return 0 if the option has no single-character variant
     */
    protected char getAbbrev()
    {
        return abbrev;
    }

    protected String getName()
    {
        return name;
    }

    /**
     * Method to be overwritten to define the behavior.
     * 
     * @param args
     *            the arguments given to the option
     */
    protected void invoke(String[] args)
    {
    }

}
