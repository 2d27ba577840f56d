package com.norlator.util.option;

import com.norlator.util.StringUtil;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A set of command-line options, that also parses command lines according to
 * its configuration.
 */
public class CommandLineOptionSet extends HashSet<CommandLineOption> {

	private static final long serialVersionUID = 1L;

	/**
	 * A requested help text, should be handled in a particular way.
	 */
	public class HelpRequired extends CommandLineOptionException {

		@Override
		protected String getDescription() {
			return "help acquired";
		}

		@Override
		public String toString() {
			return getDescription();
		}

	}

	public static class CommandLineOptionClash extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public CommandLineOptionClash(CommandLineOption existingOption,
				CommandLineOption newOption) {
			super("Option "
					+ existingOption
					+ " already exists and clashes with new option "
					+ newOption);
		}
	}

	/**
	 * A class for the case where on the command-line an option is found that
	 * has not been listed in this CommandLineOptionSet.
	 */
	public static class UnknownOptionFound extends CommandLineOptionException {

		public UnknownOptionFound(String[] commandLine, int position,
				CommandLineOptionSet optionSet) {
			super(commandLine, position, optionSet);
		}

		@Override
		protected String getDescription() {
			return "Unknown option found";
		}

		@Override
		public String toString() {
			return super.toString() + "; expected options would have been ["
					+ StringUtil.join(optionSet, ", ") + "]";
		}

	}

	/**
	 * A class for the case where an option that has not been marked as a multi
	 * -option has been used more than once.
	 */
	public static class MultipleUseOfNonMultiOption extends
			CommandLineOptionException {

		public MultipleUseOfNonMultiOption(String[] commandLine, int position,
				CommandLineOptionSet optionSet) {
			super(commandLine, position, optionSet);
		}

		@Override
		protected String getDescription() {
			return "Non-multiple option used more than once";
		}

	}

	/**
	 * Every option goes through add, so a clashing pair makes this constructor throw
	 * CommandLineOptionClash.
	 */
	public CommandLineOptionSet(CommandLineOption... options) {
		for (CommandLineOption option : options)
			add(option);
	}

	@Override
	public boolean add(CommandLineOption option) {
		for (CommandLineOption existingOption : this)
			if (existingOption.clashesWith(option))
				throw new CommandLineOptionClash(existingOption, option);
		return super.add(option);
	}

	/**
	 * Parse a command line according to the definition of this
	 * CommandLineOptionSet.
	 * 
	 * @param commandLine
	 *            An array of strings with command line arguments.
	 * @return A CommandLineModel that contains the parse results.
	 * @throws CommandLineOptionException
	 *             on various kinds of wrong command lines: if an argument is
	 *             missing, if an unknown option is found, if an option is used
	 *             more than once despite not being a multi-option
	 */
	public CommandLineModel parse(String[] commandLine)
			throws CommandLineOptionException {

		CommandLineModel result = new CommandLineModel();
		HashSet<CommandLineOption> usedNonMultiOptions = new HashSet<CommandLineOption>();
		int position = 0;
		// If the loop runs out without meeting a non-option or "--", setArguments is never called.
		while (position < commandLine.length) {
			String argument = commandLine[position];
			// && binds tighter than ||. A non-option string is kept and ends option parsing. "--"
			// is skipped by the increment, and the test after it is always true because position
			// becomes at least 1. Everything from there on, even later strings starting with "-",
			// goes to setArguments. For example, {"-a", "--", "-b"} yields arguments {"-b"}.
			if (!resemblesOption(argument) || isOptionTerminator(argument)
					&& ++position > 0) {
				String[] args = new String[commandLine.length - position];
				System.arraycopy(commandLine, position, args, 0,
						commandLine.length - position);
				result.setArguments(args);
				break;
			}
			CommandLineOption matchingOption = findMatchingOption(argument);
			if (matchingOption == null)
				if (argument.equals("--help") || argument.equals("-h"))
					throw new HelpRequired();
				else
					throw new UnknownOptionFound(commandLine, position, this);
			if (!matchingOption.isMulti()) {
				// The reported position is that of the second occurrence.
				if (usedNonMultiOptions.contains(matchingOption))
					throw new MultipleUseOfNonMultiOption(commandLine,
							position, this);
				usedNonMultiOptions.add(matchingOption);
			}
			CommandLineOptionModel optionModel = new CommandLineOptionModel(matchingOption);
			// The option's parse must return an index greater than position, or the loop would
			// revisit the same string.
			position = matchingOption.parse(commandLine, position, optionModel);
			result.add(optionModel);
		}
		return result;
	}

	protected boolean isOptionTerminator(String optionTerminator) {
		return optionTerminator.equals("--");
	}

	/**
	 * @param commandLineArgument
	 *            take the string as it appears in the command line once. If the
	 *            string represents an option, it will be returned.
	 * @return the command line option matching the string. If no such option is
	 *         found, null is returned.
	 */
	public CommandLineOption findMatchingOption(String commandLineArgument) {
		for (CommandLineOption option : this)
			if (option.matches(commandLineArgument))
				return option;
		return null;
	}

	public CommandLineOption findMatchingOption(char commandLineArgument) {
		for (CommandLineOption option : this)
			if (option.matches(commandLineArgument))
				return option;
		return null;
	}

	private boolean resemblesOption(String commandLineArgument) {
		return commandLineArgument.startsWith("-");
	}

	public boolean remove(char string) {
		// When nothing matches, null is passed on to HashSet.remove.
		return remove(findMatchingOption(string));
	}

	public boolean remove(String string) {
		return remove(findMatchingOption(string));
	}

	/**
	 * Prints the help text of all options to standard output.
	 */
	public void printOptions() {
		printOptions(System.out);
	}

	/**
	 * Prints the help text of all options to the given stream.
	 */
	public void printOptions(PrintStream out) {
		printHelpText(out);
	}

	/**
	 * @param out
	 *            print this option set's help text in a way well suited for
	 *            command-line help acquired via -h.
	 */
	public void printHelpText(PrintStream out) {
		for (CommandLineOption option : getSortedOptions())
			option.printHelp(out, true);
	}

	/**
	 * Sorts the options by short name, or by the first letter of the long name
	 * where there is no short name; ties are broken by the long name.
	 */
	public List<CommandLineOption> getSortedOptions() {
		List<CommandLineOption> options = new LinkedList<CommandLineOption>();
		// Sorting a copy leaves the set itself untouched.
		options.addAll(this);
		Collections.sort(options, new Comparator<CommandLineOption>() {
			@Override
			public int compare(CommandLineOption o1, CommandLineOption o2) {
				char s1 = o1.getShortName();
				char s2 = o2.getShortName();
				String l1 = o1.getLongName();
				String l2 = o2.getLongName();
				// A short name of 0 means there is none, and the long name's first character
				// stands in. An empty long name makes this throw.
				if (s1 == 0)
					s1 = l1.toCharArray()[0];
				if (s2 == 0)
					s2 = l2.toCharArray()[0];
				// Lower-casing sorts 'B' next to 'b'. Ties compare long names case-sensitively, so
				// an option with no short name and long name "bar" sorts before 'b'/"beta".
				s1 = Character.toLowerCase(s1);
				s2 = Character.toLowerCase(s2);
				if (s1 == s2)
					return l1.compareTo(l2);
				if (s1 < s2)
					return -1;
				if (s1 > s2)
					return 1;
				return 0;
			}
		});
		return options;
	}

}
