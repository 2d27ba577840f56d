/*
 * Holds the arguments parsed for one occurrence of an option, as a list in the order they were
 * added, together with the option they belong to. CommandLineOptionSet.parse creates it with the
 * matched option and hands it to that option's parse, which fills it through addArgument. Callers
 * then read values by argument name, by argument object, or by taking the first argument of a
 * wanted type. invoke hands the model back to its option. Every lookup scans the list from front
 * to back and throws a RuntimeException quoting the command-line form when nothing matches.
 */
package com.norlator.util.option;

import com.norlator.util.StringUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A parsed option from a command line. This object stores the parsed
 * information.
 */
public class CommandLineOptionModel extends
		LinkedList<CommandLineOption.ArgumentModel<?>> {

	/**
	 * The option this occurrence belongs to; it supplies the long name for asCommandLine and
	 * receives this model on invoke.
	 */
	private CommandLineOption option;

	public CommandLineOptionModel(CommandLineOption option) {
		this.option = option;
	}

	/**
	 * @return This parsed option in a form resembling the format that is seen
	 *         on the command line. This does not go to the extent of
	 *         reproducing short options in the same order they have been given
	 *         on the command line, or mixing single-dash style options with
	 *         double-dash style options.
	 */
	public List<String> asCommandLine() {
		// The option is always written in its double-dash long form, even if the short form was
		// typed, followed by each argument's asString in list order; a delta model holding string2
		// and 13 gives --delta, string2, 13.
		List<String> result = new LinkedList<String>();
		result.add("--" + option.getLongName());
		for (CommandLineOption.ArgumentModel<?> argument : this)
			result.add(argument.asString());
		return result;
	}

	public CommandLineOption getOption() {
		return option;
	}

	public void addArgument(CommandLineOption.ArgumentModel<?> argumentModel) {
		add(argumentModel);
	}

	/**
	 * @return a string in the same format as CommandLineOptionModel.asCommandLine.
	 * @see com.norlator.util.option.CommandLineOptionModel#asCommandLine
	 */
	@Override
	public String toString() {
		return StringUtil.join(asCommandLine(), " ");
	}

	/**
	 * Matches on the name of the argument definition and returns the first hit, so if a name
	 * occurs twice only the earlier entry is found.
	 */
	public CommandLineOption.ArgumentModel<?> getByName(String name) {
		for (CommandLineOption.ArgumentModel<?> argument : this)
			if (argument.getArgument().getName().equals(name))
				return argument;
		throw new RuntimeException(name + " not found in " + this);
	}

	/**
	 * The cast throws a ClassCastException if the named argument is not a string model.
	 */
	public String getStringByName(String name) {
		@SuppressWarnings("unchecked")
		CommandLineOption.StringArgumentModel sArg = (CommandLineOption.StringArgumentModel) getByName(name);
		return sArg.getValue();
	}

	public String getString(CommandLineOption.StringArgument arg) {
		@SuppressWarnings("unchecked")
		CommandLineOption.StringArgumentModel sArg = (CommandLineOption.StringArgumentModel) getArgument(arg);
		return sArg.getValue();
	}

	/**
	 * Compares by reference, so only the exact StringArgument instance held by the option is
	 * found, not a separate object with the same name.
	 */
	public CommandLineOption.ArgumentModel<?> getArgument(
			CommandLineOption.StringArgument stringArgument) {
		for (CommandLineOption.ArgumentModel<?> argument : this)
			if (argument.getArgument() == stringArgument)
				return argument;
		throw new RuntimeException("argument " + stringArgument + " not found in " + this);
	}

	/**
	 * Returns the first string argument in list order and ignores names; when an option has two
	 * string arguments, the second can only be read by name or by its definition object.
	 */
	public String getString() {
		for (CommandLineOption.ArgumentModel<?> argument : this)
			if (argument instanceof CommandLineOption.StringArgumentModel)
				return ((CommandLineOption.StringArgumentModel) argument)
						.getValue();
		throw new RuntimeException("no string found in " + this);
	}

	public File getFile() {
		for (CommandLineOption.ArgumentModel<?> argument : this)
			if (argument instanceof CommandLineOption.FileArgumentModel)
				return ((CommandLineOption.FileArgumentModel) argument)
						.getValue();
		throw new RuntimeException("no file found in " + this);
	}

	public int getInt() {
		for (CommandLineOption.ArgumentModel<?> argument : this)
			if (argument instanceof CommandLineOption.IntArgumentModel)
				return ((CommandLineOption.IntArgumentModel) argument)
						.getValue();
		throw new RuntimeException("no int found in " + this);
	}

	public boolean getBool() {
		for (CommandLineOption.ArgumentModel<?> argument : this)
			if (argument instanceof CommandLineOption.BoolArgumentModel)
				return ((CommandLineOption.BoolArgumentModel) argument)
						.getValue();
		throw new RuntimeException("no boolean found in " + this);
	}

	/**
	 * Picks the first enum argument whose enum class is the very class passed in, so an option
	 * with enums of two types can read either one; the unchecked cast holds because the class was
	 * just compared.
	 */
	public <E extends Enum<E>> E getEnum(Class<E> enumClass) {
		for (CommandLineOption.ArgumentModel<?> argument : this)
			if (argument instanceof CommandLineOption.EnumArgumentModel<?>) {
				CommandLineOption.EnumArgumentModel<?> enumModel = (CommandLineOption.EnumArgumentModel<?>) argument;
				if (enumModel.getEnumClass() == enumClass) {
					@SuppressWarnings("unchecked")
					E value = (E) enumModel.getValue();
					return value;
				}
			}
		throw new RuntimeException("no matching enum found in " + this);
	}

	public int getIntByName(String name) {
		@SuppressWarnings("unchecked")
		CommandLineOption.IntArgumentModel iArg = (CommandLineOption.IntArgumentModel) getByName(name);
		return iArg.getValue();
	}

	/**
	 * The enum type is not checked here, so the caller gets an Enum<?> and must cast it to its own
	 * type.
	 */
	public Enum<?> getEnumByName(String name) {
		CommandLineOption.EnumArgumentModel<?> iArg = (CommandLineOption.EnumArgumentModel<?>) getByName(name);
		return (Enum<?>) iArg.getValue();
	}

	/**
	 * Passes this model to the owning option's invoke; what happens next is decided there.
	 */
	public void invoke() throws CommandLineOption.InvocationException {
		option.invoke(this);
	}

}
