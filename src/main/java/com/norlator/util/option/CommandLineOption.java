package com.norlator.util.option;

import com.norlator.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Any option that can be parsed from a String array such as the one provided by
 * the <code>main()</code> method can be described by a
 * <code>CommandLineOption</code>. Options consist of an optional short name, an
 * optional long name, a list of arguments (that is also possibly empty) and a
 * brief description to be used in help strings. All of these are mandatory if
 * nothing else is said.
 */
public class CommandLineOption {
	/**
	 * 0 means "no short name": the long-name-only constructors pass (char) 0, clashesWith ignores
	 * it and toString then prints only "--" plus the long name.
	 */
	private final char shortName;
	private final String longName;
	private final Argument<?>[] arguments;
	private final String description;
	private final boolean display;
	private final boolean multi;

	/**
	 * Describes one positional argument of an option; parse turns one command-line token into an
	 * ArgumentModel holding both the token and its converted value.
	 */
	public static abstract class Argument<T> {
		private String name;

		public Argument(String name) {
			this.name = name;
		}

		public abstract ArgumentModel<T> parse(String commandLine)
				throws ParseError;

		public String getName() {
			return name;
		}

		public String toString() {
			return "<" + name + ">";
		}
	}

	public static abstract class ArgumentModel<T> {
		private T value;
		private String source;
		private Argument<T> argument;

		/**
		 * Set the string this argument is parsed from and the value parsed from
		 * it in {@link #parseValue(String)}.
		 */
		public ArgumentModel(String source, Argument<T> argument)
				throws ParseError {
			// source and argument must be assigned before parseValue runs, because subclasses read
			// getArgument() inside parseValue.
			this.source = source;
			this.argument = argument;
			// parseValue runs inside this superclass constructor, before any subclass field
			// initializers, so overrides must not depend on fields of their own class.
			value = parseValue(source);
		}

		/**
		 * This is called by the constructor after {@link #source} has
		 * been set.
		 */
		abstract public T parseValue(String source) throws ParseError;

		public T getValue() {
			return value;
		}

		public String asString() {
			return source;
		}

		public Argument<T> getArgument() {
			return argument;
		}
	}

	public static class FileArgument extends Argument<File> {
		private boolean mustExist;

		public FileArgument(String name, boolean mustExist) {
			super(name);
			this.mustExist = mustExist;
		}

		public FileArgument(String name) {
			// Without an explicit flag, the file must already exist.
			this(name, true);
		}

		public FileArgumentModel parse(String commandLine) throws ParseError {
			return new FileArgumentModel(commandLine, this);
		}

		public boolean isMustExist() {
			return mustExist;
		}
	}

	public static class FileArgumentModel extends ArgumentModel<File> {
		public FileArgumentModel(String source, FileArgument argument)
				throws ParseError {
			super(source, argument);
		}

		public File parseValue(String source) throws ParseError {
			File result = new File(source);
			if (((FileArgument) getArgument()).isMustExist()) {
				// The existence check happens at parse time; a missing file becomes a ParseError
				// wrapping an IOException.
				if (!result.exists()) {
					String message = "File not found: " + source;
					throw new ParseError(new IOException(message), message);
				}
			}
			return result;
		}
	}

	public static class IntArgument extends Argument<Integer> {
		public IntArgument(String name) {
			super(name);
		}

		public IntArgumentModel parse(String commandLine) throws ParseError {
			return new IntArgumentModel(commandLine, this);
		}
	}

	public static class IntArgumentModel extends ArgumentModel<Integer> {
		public IntArgumentModel(String source, IntArgument argument)
				throws ParseError {
			super(source, argument);
		}

		public Integer parseValue(String source) throws ParseError {
			try {
				// Accepts an optional sign and decimal digits only; values outside the int range,
				// e.g. "2147483648", also end in the ParseError below.
				return Integer.parseInt(source);
			} catch (NumberFormatException e) {
				throw new ParseError(e, "value is no integer");
			}
		}
	}

	public static class BoolArgument extends Argument<Boolean> {
		public BoolArgument(String name) {
			super(name);
		}

		public BoolArgumentModel parse(String commandLine) throws ParseError {
			return new BoolArgumentModel(commandLine, this);
		}
	}

	public static class BoolArgumentModel extends ArgumentModel<Boolean> {
		public BoolArgumentModel(String source, BoolArgument argument)
				throws ParseError {
			super(source, argument);
		}

		public Boolean parseValue(String source) throws ParseError {
			// Never fails: anything other than "true" (ignoring case) yields false, e.g. "yes"
			// gives false.
			return Boolean.parseBoolean(source);
		}
	}

	public static class StringArgument extends Argument<String> {
		public StringArgument(String name) {
			super(name);
		}

		public StringArgumentModel parse(String commandLine) throws ParseError {
			return new StringArgumentModel(commandLine, this);
		}
	}

	public static class StringArgumentModel extends ArgumentModel<String> {
		public StringArgumentModel(String source, StringArgument argument)
				throws ParseError {
			super(source, argument);
		}

		/** Parse a String argument, i.e. return the argument. */
		public String parseValue(String source) {
			return source;
		}
	}

	public static class EnumArgument<E extends Enum<E>> extends Argument<E> {
		private Class<E> enumClass;

		public EnumArgument(String name, Class<E> enumClass) {
			super(name);
			this.enumClass = enumClass;
		}

		public EnumArgumentModel<E> parse(String commandLine) throws ParseError {
			return new EnumArgumentModel<E>(commandLine, this);
		}

		public Class<E> getEnumClass() {
			return enumClass;
		}
	}

	public static class EnumArgumentModel<E extends Enum<E>> extends
			ArgumentModel<E> {
		public EnumArgumentModel(String source, Argument<E> argument)
				throws ParseError {
			super(source, argument);
		}

		public E parseValue(String source) throws ParseError {
			try {
				// Enum.valueOf needs the exact, case-sensitive constant name.
				return Enum.valueOf(getEnumClass(), source);
			} catch (IllegalArgumentException e) {
				Enum<?>[] constants = getEnumClass().getEnumConstants();
				// The message lists all constants, e.g. expected were "RED", "GREEN" for a
				// two-constant enum.
				throw new ParseError(e, "unexpected argument \"" + source
						+ "\"; expected were \""
						+ StringUtil.join(constants, "\", \"") + "\"");
			}
		}

		public Class<E> getEnumClass() {
			// Requires that the argument is an EnumArgument; EnumArgument.parse always passes
			// itself.
			return ((EnumArgument<E>) getArgument()).getEnumClass();
		}
	}

	/**
	 * An invocation error is thrown when an option was set at the command line
	 * but an error in the callback occurred, i.e., something that has not been
	 * caused by parsing the command line but by running it against the
	 * black-box.
	 */
	public static class InvocationException extends CommandLineOptionException {
		private final String description;
		/**
		 * position indexes into commandLineModel; both must be set before toString is called, as
		 * CommandLineModel.invoke does.
		 */
		private int position;
		private CommandLineModel commandLineModel;

		public InvocationException(String description) {
			super();
			this.description = description;
		}

		protected String getDescription() {
			return description;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String toString() {
			// position is zero-based, the message shows it one-based.
			return getDescription() + ": \""
					+ commandLineModel.get(position) + "\" at position "
					+ (position + 1) + " in \"" + commandLineModel.toString() + "\"";
		}

		public void setCommandLineModel(CommandLineModel commandLineModel) {
			this.commandLineModel = commandLineModel;
		}
	}

	/**
	 * This object is thrown when an error occurs while parsing a command line
	 * option. The exception is gradually extended while propagating through the
	 * parse methods involved. This is done in most parsing-level methods that
	 * throw this exception by "extending" it by calling
	 * {@link #extendException(String[], int, CommandLineOptionSet)}.
	 */
	public static class ParseError extends CommandLineOptionException {
		private String description;
		/**
		 * option and argument stay null until filled in while the error propagates; getDescription
		 * reports the most specific context available.
		 */
		private CommandLineOption option = null;
		private Argument<?> argument = null;

		public ParseError(Exception cause, String description) {
			super(cause);
			this.description = description;
		}

		protected String getDescription() {
			if (argument != null)
				return "Parse Error: " + description + " in argument "
						+ argument + " of option " + option;
			else if (option != null)
				return "Parse Error: " + description + " in option " + option;
			else if (description != null)
				return "Parse Error: " + description;
			else
				return "Parse Error";
		}

		public void setOption(CommandLineOption option) {
			this.option = option;
		}

		public void setArgument(Argument<?> argument) {
			this.argument = argument;
		}
	}

	/**
	 * Create an option with given names and arguments and an optional brief
	 * description for the help string.
	 * 
	 * @param shortName
	 *            the short name, usually an alphanumeric character
	 * @param longName
	 *            the long name, usually a string beginning with an alphabetic
	 *            character and containing no white space
	 * @param description
	 *            the description for the help string
	 * @param arguments
	 *            the arguments, whose names are also used for help strings
	 */
	public CommandLineOption(char shortName, String longName,
			String description, Argument<?>[] arguments, boolean multi,
			boolean display) {
		this.shortName = shortName;
		this.longName = longName;
		// The array is cloned so that later changes to the caller's array do not alter this
		// option.
		this.arguments = arguments.clone();
		this.description = description;
		this.multi = multi;
		this.display = display;
		// Only checked with assertions enabled; 0 is allowed and means no short name.
		assert shortName == 0 || (!Character.isWhitespace(shortName))
				&& !Character.isISOControl(shortName);
	}

	public CommandLineOption(char shortName, String longName,
			Argument<?>[] arguments, String description, boolean multi) {
		this(shortName, longName, description, arguments, multi, true);
	}

	public CommandLineOption(char shortName, String longName,
			String description, Argument<?>... arguments) {
		// The varargs constructors default to multi and display both true.
		this(shortName, longName, description, arguments, true, true);
	}

	public CommandLineOption(char shortName, String longName,
			String description, boolean multi, Argument<?>... arguments) {
		this(shortName, longName, description, arguments, multi, true);
	}

	public CommandLineOption(char shortName, String longName,
			String description, String argumentName0,
			String... remainingArgumentNames) {
		this(shortName, longName, description, buildStringArguments(
				argumentName0, remainingArgumentNames));
	}

	public CommandLineOption(char shortName, String longName,
			String description, boolean multi, String argumentName0,
			String... remainingArgumentNames) {
		this(shortName, longName, description, multi,
				buildStringArguments(argumentName0, remainingArgumentNames));
	}

	public CommandLineOption(String longName, String description,
			String argumentName0, String... remainingArgumentNames) {
		this((char) 0, longName, description, buildStringArguments(
				argumentName0, remainingArgumentNames));
	}

	public CommandLineOption(String longName, String description,
			String[] argumentNames, boolean multi, boolean display) {
		this((char) 0, longName, description,
				buildStringArguments(argumentNames), multi, display);
	}

	private static StringArgument[] buildStringArguments(String argumentName0,
			String... remainingArgumentNames) {
		// The separate first parameter guarantees at least one argument, hence length + 1.
		StringArgument[] arguments = new StringArgument[remainingArgumentNames.length + 1];
		arguments[0] = new StringArgument(argumentName0);
		for (int i = 0; i < remainingArgumentNames.length; ++i)
			arguments[i + 1] = new StringArgument(remainingArgumentNames[i]);
		return arguments;
	}

	private static StringArgument[] buildStringArguments(String... argumentNames) {
		StringArgument[] arguments = new StringArgument[argumentNames.length];
		for (int i = 0; i < argumentNames.length; ++i)
			arguments[i] = new StringArgument(argumentNames[i]);
		return arguments;
	}

	public CommandLineOption(char shortName, String longName,
			String description, boolean multi) {
		this(shortName, longName, new Argument<?>[0], description, multi);
	}

	public CommandLineOption(String longName, String description,
			Argument<?>... arguments) {
		this((char) 0, longName, description, arguments, true, true);
	}

	public CommandLineOption(String longName, Argument<?>[] arguments,
			String description, boolean multi) {
		this(longName, description, arguments, multi, true);
	}

	public CommandLineOption(String longName, String description,
			Argument<?>[] arguments, boolean multi, boolean display) {
		this((char) 0, longName, description, arguments, multi, display);
	}

	public char getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	public String getDescription(boolean wrap) {
		if (wrap)
			return StringUtil.wrap(description, 70, "    ");
		else
			return description;
	}

	public Argument<?>[] getArguments() {
		return arguments;
	}

	public boolean isDisplay() {
		return display;
	}

	public boolean isMulti() {
		return multi;
	}

	/**
	 * Two options "clash" iff they have the same short name or the same long
	 * name.
	 */
	public boolean clashesWith(CommandLineOption option) {
		String optionLongName = option.getLongName();
		char optionShortName = option.getShortName();
		// A null long name or a short name of 0 in the given option never causes a clash by
		// itself.
		return optionLongName != null && optionLongName.equals(longName)
				|| optionShortName != 0 && optionShortName == shortName;
	}

	/**
	 * True iff the given command line argument matches the short or the long
	 * name of this option.
	 */
	public boolean matches(String commandLineArgument) {
		// "--name" matches the long name and "-c" the short name; with a null long name the "--"
		// form never matches.
		if (commandLineArgument.startsWith("--")
				&& commandLineArgument.substring(2).equals(longName)
				|| commandLineArgument.startsWith("-")
				&& commandLineArgument.substring(1).equals(
						new Character(shortName).toString()))
			return true;
		else
			return false;
	}

	public boolean matches(char shortName) {
		return matches("-" + shortName);
	}

	/**
	 * Parse arguments from command line.
	 * 
	 * @return the next position in the command line
	 */
	public int parse(String[] commandLine, int position,
			CommandLineOptionModel optionModel) throws ParseError {
		// On entry position points at the option token; each argument consumes the next token.
		// Example: an option at index 2 with two arguments reads indices 3 and 4 and returns 5.
		for (Argument<?> argument : arguments) {
			try {
				// A missing argument is reported at the last word of the command line.
				if (position + 1 >= commandLine.length)
					throw new ParseError(null, "missing argument");
				position++;
				ArgumentModel<?> argumentModel = argument
						.parse(commandLine[position]);
				optionModel.addArgument(argumentModel);
			} catch (ParseError e) {
				// position then points at the failing token, so the message quotes it; no option
				// set is attached here.
				e.extendException(commandLine, position, null);
				e.setArgument(argument);
				e.setOption(this);
				throw e;
			}
		}
		return position + 1;
	}

	public String toString() {
		List<String> result = new LinkedList<String>();
		// The conditional binds before +, giving e.g. "-v/--verbose" or "--verbose" when there is
		// no short name.
		result.add(shortName == 0 ? "--" + longName : "-" + shortName
				+ (longName != null ? "/--" + longName : ""));
		for (Argument<?> argument : arguments)
			result.add("<" + argument.getName() + ">");
		return StringUtil.join(result, " ");
	}

	/**
	 * Callback to execute the option after parsing. Passes the string
	 * representation of all arguments of the given option model to
	 * {@link #invoke(String[])}.
	 * 
	 * @param commandLineOptionModel
	 *            the parsed option whose arguments are passed on
	 */
	protected void invoke(CommandLineOptionModel commandLineOptionModel)
			throws InvocationException {
		List<String> arguments = new ArrayList<String>(
				commandLineOptionModel.size());
		for (ArgumentModel<?> argumentModel : commandLineOptionModel)
			arguments.add(argumentModel.source);
		invoke(arguments.toArray(new String[0]));
	}

	/**
	 * Does nothing by default; subclasses override it to act on the option.
	 */
	protected void invoke(String[] array) throws InvocationException {
	}

	public void printHelp(PrintStream stream) {
		printHelp(stream, false);
	}

	public void printHelp(PrintStream stream, boolean wrap) {
		stream.println(this);
		stream.println("    " + getDescription(wrap));
	}
}
