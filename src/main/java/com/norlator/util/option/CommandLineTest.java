/*
 * Exercises the option package end to end as a main program: it builds option sets, parses fixed
 * command lines with them, checks the resulting models and invokes them. Each passing check prints
 * a pass line, and the first failed check throws. Parse and invocation errors instead print the
 * error and exit with status 1. The clash cases rely on CommandLineOptionSet's constructor calling
 * add for each option, which throws on the first clash. The special-argument case shows how a
 * custom argument type plugs in: an anonymous Argument whose parse returns a model whose
 * parseValue builds the value.
 */
package com.norlator.util.option;

import com.norlator.util.StringUtil;

public class CommandLineTest {
	
	/**
	 * parseValue wraps the raw text in a Flavor without checking it, so any text is accepted.
	 */
	public static class FlavorArgumentModel extends CommandLineOption.ArgumentModel<Flavor> {
		public FlavorArgumentModel(String source, CommandLineOption.Argument<Flavor> argument) throws CommandLineOption.ParseError {
			super(source, argument);
		}
		@Override
		public Flavor parseValue(String source) throws CommandLineOption.ParseError {
			return new Flavor(source);
		}
	}

	public enum ReportFormat {html, excel, amedato, pdf, word};

	static boolean flag = false;
	
	/**
	 * Each check runs before the matching invoke, and each stage exits or throws on error, so
	 * later stages run only when the earlier ones succeed.
	 */
	public static void main(String[] args) {
		
		CommandLineOptionSet options1 = buildOptionSet1();
		String[] commandLine1 = getCommandLine1();
		CommandLineModel model1 = buildModel(options1, commandLine1);
		check1_1(model1);
		
		try {
			model1.invoke();
		} catch (CommandLineOption.InvocationException e) {
			System.out.println(e);
			System.exit(1);
		}
		
		/*
		 * test that short option names are different
		 */
		try {
			buildOptionSet_clashShortName();
			fail("short name clash detection");
		} catch (CommandLineOptionSet.CommandLineOptionClash e) {
			pass("short name clash detection");
		}

		/*
		 * test that long option names are different
		 */
		try {
			buildOptionSet_clashLongName();
			fail("long name clash detection");
		} catch (CommandLineOptionSet.CommandLineOptionClash e) {
			pass("long name clash detection");
		}

		/*
		 * test special argument types
		 */
		CommandLineOptionSet options_specialArgumentType = buildOptionSet_specialArgumentType();
		String[] commandLine_specialArgumentType = getCommandLine_specialArgumentType();
		CommandLineModel model_specialArgumentType = buildModel(options_specialArgumentType, commandLine_specialArgumentType);
		check_specialArgumentType(model_specialArgumentType);
		
		try {
			/* test proper ReportFormat enum in option report */
			model_specialArgumentType.invoke();
		} catch (CommandLineOption.InvocationException e) {
			System.out.println(e);
			System.exit(1);
		}
	}

	/**
	 * Throws instead of recording the failure, so the first failed check ends the run.
	 */
	private static void fail(String testCaseDescription) {
		throw new RuntimeException("fail: " + testCaseDescription);
	}

	private static void pass(String testCaseDescription) {
		System.out.println("pass: " + testCaseDescription);
	}

	/**
	 * The delta option overrides both invoke forms; CommandLineOptionModel.invoke reaches
	 * invoke(CommandLineOptionModel), which prints the model, for example --delta string2 13, and
	 * then defers to the base behaviour.
	 */
	private static CommandLineOptionSet buildOptionSet1() {
		return new CommandLineOptionSet(
				new CommandLineOption('a', "alpha", "the alpha feature",
						new CommandLineOption.Argument[0]),
				new CommandLineOption('b', "beta", "the beta feature",
						new CommandLineOption.Argument[]{new CommandLineOption.IntArgument("beta-int-arg")}),
				new CommandLineOption('g', "gamma", "the gamma feature",
						new CommandLineOption.Argument[]{new CommandLineOption.StringArgument("gamma-string-arg")}),
				new CommandLineOption('d', "delta", "the delta feature",
						new CommandLineOption.Argument[]{new CommandLineOption.StringArgument("delta-string-arg"),
								new CommandLineOption.IntArgument("delta-int-arg")}) {
					@Override
					public void invoke(String[] args) {
						System.out.println("option --delta invoked with argument strings:");
						System.out.println(StringUtil.join(args, ", "));
					}
					@Override
					public void invoke(CommandLineOptionModel arguments) throws CommandLineOption.InvocationException {
						System.out.println("option --delta invoked with arguments:");
						System.out.println(arguments);
						super.invoke(arguments);
					}
				});
	}
	
	/**
	 * The options gamma and gibbon share the short name g, so construction is expected to throw
	 * CommandLineOptionClash when the fourth option is added.
	 */
	private static CommandLineOptionSet buildOptionSet_clashShortName() {
		return new CommandLineOptionSet(
				new CommandLineOption('a', "alpha", "the alpha feature",
						new CommandLineOption.Argument[0]),
				new CommandLineOption('b', "beta", "the beta feature",
						new CommandLineOption.Argument[]{new CommandLineOption.IntArgument("beta-int-arg")}),
				new CommandLineOption('g', "gamma", "the gamma feature",
						new CommandLineOption.Argument[]{new CommandLineOption.StringArgument("gamma-string-arg")}),
				new CommandLineOption('g', "gibbon", "the gamma feature",
						new CommandLineOption.Argument[0]),
				new CommandLineOption('d', "delta", "the delta feature",
						new CommandLineOption.Argument[]{new CommandLineOption.StringArgument("delta-string-arg"),
								new CommandLineOption.IntArgument("delta-int-arg")}));
	}
	
	/**
	 * Differs from the set above only in reusing the long name gamma with a distinct short name c,
	 * so only the long-name check is tested.
	 */
	private static CommandLineOptionSet buildOptionSet_clashLongName() {
		return new CommandLineOptionSet(
				new CommandLineOption('a', "alpha", "the alpha feature",
						new CommandLineOption.Argument[0]),
				new CommandLineOption('b', "beta", "the beta feature",
						new CommandLineOption.Argument[]{new CommandLineOption.IntArgument("beta-int-arg")}),
				new CommandLineOption('g', "gamma", "the gamma feature",
						new CommandLineOption.Argument[]{new CommandLineOption.StringArgument("gamma-string-arg")}),
				new CommandLineOption('c', "gamma", "the gamma feature",
						new CommandLineOption.Argument[0]),
				new CommandLineOption('d', "delta", "the delta feature",
						new CommandLineOption.Argument[]{new CommandLineOption.StringArgument("delta-string-arg"),
								new CommandLineOption.IntArgument("delta-int-arg")}));
	}

	/**
	 * name is typed Object but holds the String given to the constructor, so the check compares it
	 * with equals against a String.
	 */
	public static class Flavor {
		public Object name;
		public Flavor(String name) {
			this.name = name;
		}
	}
	
	private static CommandLineOptionSet buildOptionSet_specialArgumentType() {
		return new CommandLineOptionSet(
				new CommandLineOption('f', "flavor", "flavor of the ice",
						new CommandLineOption.Argument[]{new CommandLineOption.Argument<Flavor>("flavor") {
							// Links the custom argument to FlavorArgumentModel, so the text of
							// each flavor occurrence becomes a Flavor value.
							@Override
							public FlavorArgumentModel parse(String source) throws CommandLineOption.ParseError {
								return new FlavorArgumentModel(source, this);
							}}}),
				new CommandLineOption('r', "report", "build a report",
						new CommandLineOption.Argument[]{new CommandLineOption.EnumArgument("format", ReportFormat.class)}) {
					// The switch sends pdf to hui, word to pfui, and html, excel and amedato to
					// urg; getEnum reads the first ReportFormat argument in the model passed in.
					@Override
					protected void invoke(CommandLineOptionModel model) {
						ReportFormat bla = model.getEnum(ReportFormat.class);
						switch(bla) {
							case pdf:
								System.out.println("hui");
								break;
							case word:
								System.out.println("pfui");
								break;
							default:
								System.out.println("urg");
								break;
						}
					}
				}
		);
	}

	/**
	 * Returns the parsed model, or prints the wrapped error and exits with status 1; the return
	 * null after System.exit is there only because Java requires every path to return.
	 */
	private static CommandLineModel buildModel(CommandLineOptionSet options, String[] commandLine) {
		CommandLineModel model;
		try {
			model = options.parse(commandLine);
		} catch (CommandLineOptionException e) {
			System.out.println("Command line parsing failed:");
			System.out.println(StringUtil.wrap(e.toString()));
			System.exit(1);
			return null;
		}
		return model;
	}

	/**
	 * Trace: -a takes no argument, -b takes 5, --gamma takes string, and --delta takes string2 and
	 * 13; arg1 has no leading dash, so parsing stops there and arg1, arg2 and arg3 become plain
	 * arguments.
	 */
	private static String[] getCommandLine1() {
		return new String[]{"-a", "-b", "5", "--gamma", "string", "--delta", "string2", "13", "arg1", "arg2", "arg3"};
	}

	/**
	 * The expected text begins with a space before --alpha and shows every option in its long
	 * form; the second check compares the boxed value with the Integer 13 using equals.
	 */
	private static void check1_1(CommandLineModel model1) {
		if (!model1.toString().equals(
				" --alpha --beta 5 --gamma string --delta string2 13 arg1 arg2 arg3"))
			fail("optionSet 1 with commandLine 1, model string representation");
		if (!(model1.getOptionByName('d').getByName("delta-int-arg")
							.getValue()).equals(13)) fail("optionSet 1 with commandLine 1, argument");
		pass("optionSet 1 with commandLine 1");
	}

	private static String[] getCommandLine_specialArgumentType() {
		// flavor and report are each given twice, once short and once long;
		// CommandLineOptionSet.parse allows that only for options whose isMulti is true, otherwise
		// buildModel prints the error and exits.
		return new String[]{"-f", "chocolate", "--flavor", "vanilla", "-r", "html", "--report", "pdf"};
	}

	private static void check_specialArgumentType(CommandLineModel model1) {
		CommandLineOption.ArgumentModel<?> name = model1.getOptionByName('f').getByName("flavor");
		Flavor name2 = (Flavor) name.getValue();
		// Expects the value from the last occurrence, "vanilla", not "chocolate".
		if(!name2.name.equals("vanilla")) fail("special argument type");
		pass("special argument type");
	}
}
