/*
 * Checks the DTD parsers by parsing text and comparing the string form of the result.
 * TunedDTDParser parses from a reader with a file name used in error reports. DTDParser also
 * follows external parameter entities and collects every file it reads into a given set. Syntax
 * errors come back as RecognitionException, which carries the file name and line.
 */
package com.norlator.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import antlr.RecognitionException;
import de.jaltalio.cs.uebb.tools.dtd.TunedDTDParser;

public class DTDParserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Comments and declarations come out in input order, with spacing put into a fixed form.
     */
    @Test
    public void tunedParserBuildsTheDeclarationsInOrder() throws Exception
    {
        // One parameter entity is a whole parenthesised group, while the other is a bare choice
        // without parentheses.
        final String dtd = "<!-- doc -->\n"
            + "<!ENTITY % inline \"(em | strong)\">\n"
            + "<!ENTITY % block \"p | list\">\n"
            + "<!ELEMENT doc (head?, (p | %inline;)*, (%block;)+)>\n"
            + "<!ELEMENT p (#PCDATA|em)*>\n"
            + "<!ATTLIST doc id CDATA #REQUIRED kind (a|b) \"a\" ref IDREF #IMPLIED>\n";

        // Compared with the input, %inline; stays as a reference, %block; is expanded into p |
        // list, and every | gets single spaces around it.
        assertEquals("<!-- doc -->\n"
            + "<!ENTITY % inline \"(em | strong)\">\n"
            + "<!ENTITY % block \"p | list\">\n"
            + "<!ELEMENT doc (head?, (p | %inline;)*, (p | list)+)>\n"
            + "<!ELEMENT p (#PCDATA | em)*>\n"
            + "<!ATTLIST doc id CDATA #REQUIRED kind (a | b) \"a\" ref IDREF #IMPLIED>\n",
            TunedDTDParser.parse(new StringReader(dtd), null, "doc.dtd").toString());
    }

    @Test
    public void readsExternalEntitiesAndConditionalSections() throws Exception
    {
        // The main DTD pulls in ext.ent by relative name, so both files must be in the same
        // folder.
        final File main = tmp.newFile("main.dtd");
        final File ext = tmp.newFile("ext.ent");
        Files.write(ext.toPath(), "<!ELEMENT head EMPTY>".getBytes());
        // The first section is INCLUDE, and the second is IGNORE written with extra spaces inside
        // the brackets.
        Files.write(main.toPath(), ("<?xml encoding=\"UTF-8\"?>\n"
            + "<!ENTITY % ext SYSTEM \"ext.ent\">\n%ext;\n"
            + "<![INCLUDE[<!ELEMENT kept EMPTY>]]>\n"
            + "<![ IGNORE [<!ELEMENT gone EMPTY>]]>\n").getBytes());

        final Set<File> files = new HashSet<File>();
        // Passing the main file's path lets the parser resolve ext.ent and add each file it reads
        // to files.
        final String dtd = DTDParser.parse(new FileReader(main), null, main.getPath(), files).toString();

        // The external entity's text is stored as the entity value and also output where %ext; is
        // used; the INCLUDE content is kept and the IGNORE content is dropped.
        assertEquals("<?xml encoding=\"UTF-8\"?>\n"
            + "<!ENTITY % ext \"<!ELEMENT head EMPTY>\">\n"
            + "<!ELEMENT head EMPTY>\n"
            + "<!ELEMENT kept EMPTY>\n", dtd);
        // The set holds exactly the two files that were read.
        assertEquals(new HashSet<File>(Arrays.asList(main, ext)), files);
    }

    @Test
    public void reportsASyntaxErrorWithItsPosition() throws Exception
    {
        try {
            // The declaration for b has no closing >, so the error only shows when the next
            // declaration begins.
            TunedDTDParser.parse(new StringReader("<!ELEMENT a EMPTY>\n<!ELEMENT b (c)\n<!ELEMENT c EMPTY>"),
                null, "doc.dtd");
            fail();
        }
        catch (RecognitionException e) {
            assertEquals("doc.dtd", e.getFilename());
            assertEquals(3, e.getLine());
        }
    }

    @Test
    public void anEntityValueMayHoldACharacterReference() throws Exception
    {
        // Both the decimal and the hexadecimal character references are kept as written in the
        // entity value.
        assertEquals("<!ENTITY copy \"&#169; &#xA9;\">\n",
            TunedDTDParser.parse(new StringReader("<!ENTITY copy \"&#169; &#xA9;\">"), null, "doc.dtd").toString());
    }

    /**
     * The timeout makes the test fail instead of hanging if the parser loops on input that never
     * ends.
     */
    @Test(timeout = 10000)
    public void anUnclosedGroupOrValueIsASyntaxError() throws Exception
    {
        // An unclosed content group, entity value and attribute default each end the input early.
        for (final String dtd : new String[] {"<!ELEMENT a (b, c", "<!ENTITY e \"x",
            "<!ATTLIST a k CDATA \"x"}) {
            try {
                TunedDTDParser.parse(new StringReader(dtd), null, "doc.dtd");
                fail(dtd);
            }
            catch (RecognitionException e) {
            }
        }
    }
}
