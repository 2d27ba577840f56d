package com.norlator.util.option;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Parsed option occurrences in command-line order, plus the remaining arguments kept separately in
 * arguments.
 */
public class CommandLineModel extends LinkedList<CommandLineOptionModel> {
	private String[] arguments;

	/**
	 * Thrown by the single-value getters when the requested option does not occur in this model at
	 * all.
	 */
	public class NoSuchOptionGiven extends Exception {
		private CommandLineOption option;

		public NoSuchOptionGiven(CommandLineOption option) {
			this.option = option;
		}

		public String toString() {
			return "No such option given: " + option;
		}
	}

	/**
	 * Create a command line from the model.
	 */
	public String[] asCommandLine() {
		List<String> result = new LinkedList<String>();
		// Only option tokens are produced; the separately stored arguments are not appended here,
		// unlike in toString.
		for (CommandLineOptionModel option : this)
			result.addAll(option.asCommandLine());
		return result.toArray(new String[0]);
	}

	public void setArguments(String[] arguments) {
		this.arguments = arguments;
	}

	public String[] getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		// Each element is preceded by a space, so a non-empty result starts with " "; an empty
		// model with no arguments gives "".
		String result = "";
		for (CommandLineOptionModel option : this)
			result += " " + option;
		if (arguments != null)
			for (String argument : arguments)
				result += " " + argument;
		return result;
	}

	/** @return The option (by short name) or null if not given. */
	public CommandLineOptionModel getOptionByName(char shortName) {
		// Walks backwards from the end so that, for a repeated option, the last occurrence on the
		// command line wins.
		for (ListIterator<CommandLineOptionModel> i = listIterator(size()); i
				.hasPrevious();) {
			CommandLineOptionModel option = i.previous();
			if (option.getOption().matches(shortName))
				return option;
		}
		return null;
	}

	/** @return The option or null if not given. */
	public CommandLineOptionModel getOption(CommandLineOption commandLineOption) {
		for (ListIterator<CommandLineOptionModel> i = listIterator(size()); i
				.hasPrevious();) {
			CommandLineOptionModel option = i.previous();
			// Identity comparison: only the very same CommandLineOption instance matches, not one
			// with equal names.
			if (option.getOption() == commandLineOption)
				return option;
		}
		return null;
	}

	/** @return All given options that match the given CommandLineOption. */
	public List<CommandLineOptionModel> getAllOptions(
			CommandLineOption commandLineOption) {
		List<CommandLineOptionModel> result = new LinkedList<CommandLineOptionModel>();
		// Forward iteration returns every occurrence in command-line order, including duplicates.
		for (CommandLineOptionModel option : this) {
			if (option.getOption() == commandLineOption)
				result.add(option);
		}
		return result;
	}

	/**
	 * Get the last occurrence of the argument of the given CommandLineOption
	 * if present.
	 * 
	 * @return The String
	 * @throws NoSuchOptionGiven
	 *             if there is no argument given for the CommandLineOption
	 */
	public String getString(CommandLineOption commandLineOption)
			throws NoSuchOptionGiven {
		CommandLineOptionModel option = getOption(commandLineOption);
		if (option == null)
			throw new NoSuchOptionGiven(commandLineOption);
		return option.getString();
	}

	/**
	 * Get the last occurrence of the argument of the given CommandLineOption
	 * if present or the default value if not.
	 */
	public String getString(CommandLineOption commandLineOption,
			String defaultString) {
		try {
			return getString(commandLineOption);
		} catch (NoSuchOptionGiven e) {
			return defaultString;
		}
	}

	/**
	 * @return All String parts of arguments of the given CommandLineOption.
	 */
	public List<String> getAllStrings(CommandLineOption commandLineOption) {
		List<String> result = new LinkedList<String>();
		for (CommandLineOptionModel option : this) {
			if (option.getOption() == commandLineOption)
				result.add(option.getString());
		}
		return result;
	}

	/**
	 * Get the last occurrence of the argument of the given CommandLineOption
	 * if present.
	 * 
	 * @return The File
	 * @throws NoSuchOptionGiven
	 *             if there is no argument given for the CommandLineOption
	 */
	public File getFile(CommandLineOption commandLineOption)
			throws NoSuchOptionGiven {
		CommandLineOptionModel option = getOption(commandLineOption);
		if (option == null)
			throw new NoSuchOptionGiven(commandLineOption);
		return option.getFile();
	}

	/**
	 * Get the last occurrence of the argument of the given CommandLineOption
	 * if present or the default value if not.
	 */
	public File getFile(CommandLineOption commandLineOption, File defaultString) {
		try {
			return getFile(commandLineOption);
		} catch (NoSuchOptionGiven e) {
			return defaultString;
		}
	}

	/**
	 * @return All File parts of arguments of the given CommandLineOption.
	 */
	public List<File> getAllFiles(CommandLineOption commandLineOption) {
		List<File> result = new LinkedList<File>();
		for (CommandLineOptionModel option : this) {
			if (option.getOption() == commandLineOption)
				result.add(option.getFile());
		}
		return result;
	}

	/**
	 * Get the last occurrence of the argument of the given CommandLineOption
	 * if present.
	 * 
	 * @return The int
	 * @throws NoSuchOptionGiven
	 *             if there is no argument given for the CommandLineOption
	 */
	public int getInt(CommandLineOption commandLineOption)
			throws NoSuchOptionGiven {
		CommandLineOptionModel option = getOption(commandLineOption);
		if (option == null)
			throw new NoSuchOptionGiven(commandLineOption);
		return option.getInt();
	}

	/**
	 * Get the last occurrence of the argument of the given CommandLineOption
	 * if present or the default value if not.
	 */
	public int getInt(CommandLineOption commandLineOption, int defaultValue) {
		try {
			return getInt(commandLineOption);
		} catch (NoSuchOptionGiven e) {
			return defaultValue;
		}
	}

	/**
	 * @return All integer values of arguments of the given CommandLineOption.
	 *         They must be represented as Integer objects.
	 */
	public List<Integer> getAllInts(CommandLineOption commandLineOption) {
		List<Integer> result = new LinkedList<Integer>();
		for (CommandLineOptionModel option : this) {
			if (option.getOption() == commandLineOption)
				result.add(option.getInt());
		}
		return result;
	}

	/**
	 * Get the last occurrence of the argument of the given CommandLineOption
	 * if present.
	 * 
	 * @return The Enum<E>
	 * @throws NoSuchOptionGiven
	 *             if there is no argument given for the CommandLineOption
	 */
	public <E extends Enum<E>> E getEnum(CommandLineOption commandLineOption,
			Class<E> enumClass) throws NoSuchOptionGiven {
		CommandLineOptionModel option = getOption(commandLineOption);
		if (option == null)
			throw new NoSuchOptionGiven(commandLineOption);
		return option.getEnum(enumClass);
	}

	/**
	 * Get the last occurrence of the argument of the given CommandLineOption
	 * if present or the default value if not.
	 */
	public <E extends Enum<E>> E getEnum(CommandLineOption commandLineOption,
			E defaultValue, Class<E> enumClass) {
		try {
			return getEnum(commandLineOption, enumClass);
		} catch (NoSuchOptionGiven e) {
			return defaultValue;
		}
	}

	/**
	 * @return All Enum<E> parts of arguments of the given CommandLineOption.
	 */
	public <E extends Enum<E>> List<E> getAllEnums(
			CommandLineOption commandLineOption, Class<E> enumClass) {
		List<E> result = new LinkedList<E>();
		for (CommandLineOptionModel option : this) {
			if (option.getOption() == commandLineOption)
				result.add(option.getEnum(enumClass));
		}
		return result;
	}

	/** Invoke the local callback for each option. */
	public void invoke() throws CommandLineOption.InvocationException {
		// position counts the options invoked successfully, so on failure it equals the index of
		// the failing option in this list, which InvocationException.toString reads back with
		// get(position).
		int position = 0;
		for (CommandLineOptionModel option : this) {
			try {
				// Invocation stops at the first failure; options after it are not invoked.
				option.invoke();
				++position;
			} catch (CommandLineOption.InvocationException e) {
				// Example: if the third option fails, position is 2 and the message reports
				// "position 3".
				e.setPosition(position);
				e.setCommandLineModel(this);
				throw e;
			}
		}
	}

	/**
	 * Create a new model that contains all options of this model that are
	 * contained in the option set.
	 */
	public CommandLineModel filter(CommandLineOptionSet options) {
		CommandLineModel result = new CommandLineModel();
		// The result keeps this model's order, not the order of the option set, and its arguments
		// stay null.
		for (CommandLineOptionModel model : this) {
			for (CommandLineOption option : options) {
				if (model.getOption() == option)
					result.add(model);
			}
		}
		return result;
	}
}
