/*
 * Builds TTCN-3 source layouts from the static block builders in Formatter and compares the text
 * of Format.toString with exact expected strings. Blocks nest: beneath stacks formats vertically,
 * literal wraps plain text, and container blocks such as moduleBlock and functionBlock add
 * keywords, braces and two-space indentation around their parts. The cases cover nesting, wrapping
 * of long call lists, if and else, enumerations, port types, quoted string wrapping and comment
 * boxes.
 */
package com.norlator.util.format.ttcn3;

import static com.norlator.util.format.ttcn3.Formatter.*;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import zeta.format.Format;
import zeta.format.impl.FormatComment;

/**
 * Checks the text that the building blocks give at 80 columns.
 */
public class FormatterTest
{
    @Test
    public void laysOutModuleWithImportTypeAndFunction()
    {
        // The arguments are the name, the parameter list, empty (which adds nothing to the header
        // shown below), the return type and the body. A body built with beneath gives one
        // statement per line.
        final Format function = functionBlock(literal("f"), Arrays.asList(literal("in integer x")), empty, integerFormat,
                                              beneath(varBlock(integerFormat, literal("y"), literal("x + 1")),
                                                      returnBlock(literal("y"))));
        final Format module = moduleBlock(literal("M"), beneath(importBlock("Lib"),
                                                                simpleTypeBlock(integerFormat, literal("Index"),
                                                                                literal("(0..10)")),
                                                                function));

        // Each nesting level adds two spaces, and the function's closing brace carries an end
        // marker with its name and no space before it.
        assertEquals("module M\n"
                     + "{\n"
                     + "  import from Lib all;\n"
                     + "  type integer Index (0..10);\n"
                     + "  function f(in integer x) return integer\n"
                     + "  {\n"
                     + "    var integer y := x + 1;\n"
                     + "    return y;\n"
                     + "  }// end function f\n"
                     + "}", module.toString());
    }

    @Test
    public void callListStaysOnOneLineUntilItPassesTheWidth()
    {
        // A short call stays on one line, and callBlock on its own adds no semicolon.
        assertEquals("f(a, b)", callBlock("f", Arrays.asList(literal("a"), literal("b"))).toString());

        final List params = new ArrayList();
        for(int i = 0; i < 12; ++i)
            params.add(literal("parameter" + i));
        // Continuation lines align under the first parameter, 13 columns in, which is the width of
        // "someFunction(". The first line ends after parameter4 at 72 characters, because adding "
        // parameter5," would reach 84, past 80. The second line breaks the same way after
        // parameter9, and statementBlock adds the closing semicolon.
        assertEquals("someFunction(parameter0, parameter1, parameter2, parameter3, parameter4,\n"
                     + "             parameter5, parameter6, parameter7, parameter8, parameter9,\n"
                     + "             parameter10, parameter11);",
                     statementBlock(callBlock("someFunction", params)).toString());
    }

    @Test
    public void laysOutIfElseAndEnumeratedType()
    {
        // The then branch opens its brace on the condition line, else starts a new line, and
        // bodies are indented by two.
        assertEquals("if (x > 0) {\n  x := 0;\n}\nelse {\n  x := 1;\n}",
                     ifBlock(literal("x > 0"), statementBlock(literal("x := 0")), statementBlock(literal("x := 1")))
                         .toString());
        // A literal made from a String array renders as a comma-separated list, here kept on one
        // indented line between braces.
        assertEquals("type enumerated Colour {\n  red, green, blue\n}",
                     enumerationBlock(literal("Colour"), literal(new String[] { "red", "green", "blue" })).toString());
    }

    @Test
    public void portTypeListsItsMessages()
    {
        assertEquals("type port P1 message {inout Msg}",
                     portTypeBlock(literal("P1"), new Format[] { literal("Msg") }).toString());
        // A Format array and a String-array literal give the same layout, with inout written once
        // before the whole list.
        assertEquals("type port P2 message {inout A, B, C}",
                     portTypeBlock(literal("P2"), literal(new String[] { "A", "B", "C" })).toString());
    }

    @Test
    public void stringBlockWrapsWordsIntoQuotedLines()
    {
        // The text is split at spaces into lines that are each quoted on their own, and the space
        // at the break is dropped.
        assertEquals("\"The quick brown fox jumps over the lazy dog and keeps\"\n"
                     + "\"running far away.\"",
                     stringBlock("The quick brown fox jumps over the lazy dog and keeps running far away.").toString());
    }

    @Test
    public void commentBoxFramesEachLine()
    {
        assertEquals("/**\n *  first\n *  second\n **/",
                     new FormatComment(beneath(literal("first"), literal("second"))).toString());
    }
}
