/*
 * Checks two error paths of CommandLineOptionSet.parse, each with a single option -g/--gamma that
 * takes a string argument.
 */
package com.norlator.util.option;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CommandLineOptionSetTest
{
    @Test
    public void missingLastArgumentIsAParseError()
    {
        final CommandLineOptionSet options = new CommandLineOptionSet(new CommandLineOption('g',
            "gamma", "the gamma feature", new CommandLineOption.StringArgument("word")));
        try
        {
            // -g is the last element, so its required argument has nothing to read.
            options.parse(new String[] {"-g"});
            fail("no error for a missing argument");
        }
        catch (final CommandLineOptionException e)
        {
            assertTrue(e.toString(), e.toString().contains("missing argument"));
        }
    }

    @Test
    public void helpFlagWithoutHelpOptionReportsHelp()
    {
        final CommandLineOptionSet options = new CommandLineOptionSet(new CommandLineOption('g',
            "gamma", "the gamma feature", new CommandLineOption.StringArgument("word")));
        try
        {
            // No -h option is defined, yet -h is still answered with a help request, raised as
            // CommandLineOptionException.
            options.parse(new String[] {"-h"});
            fail("no help request for -h");
        }
        catch (final CommandLineOptionException e)
        {
            assertTrue(e.toString(), e.toString().contains("help"));
        }
    }
}
