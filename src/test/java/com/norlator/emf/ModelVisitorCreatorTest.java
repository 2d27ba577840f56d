/*
 * Tests run the ModelVisitorCreator program on small Ecore models written into a temporary folder,
 * then read the generated sources and DTD back as text and look for exact fragments. Each test
 * writes a model, runs the program, requires exit code 0, and then inspects the files under the
 * output root's org/ex folder. The expected substrings include exact spaces and line breaks, so
 * any change to the layout of the generated code makes these tests fail.
 */
package com.norlator.emf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlator.util.ProgramRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelVisitorCreatorTest
{
    /**
     * Each test gets a fresh folder, so both tests can write to the same org/ex path without
     * seeing each other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Used both as the ecore namespace and as the prefix of the EInt and EString data type
     * references inside eType values.
     */
    private static final String ECORE = "http://www.eclipse.org/emf/2002/Ecore";

    @Test
    public void writesTheVisitorFamilyForAModel() throws Exception
    {
        // The model has an abstract Shape and a Circle extending it, with an int radius, a String
        // label and a many-valued (upperBound -1) containment reference parts to Shape.
        final File model = tmp.newFile("shapes.ecore");
        Files.write(model.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ecore:EPackage xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ecore=\"" + ECORE
            + "\" name=\"shapes\" nsURI=\"http://example.org/shapes\" nsPrefix=\"org.ex\">\n"
            + "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Shape\" abstract=\"true\"/>\n"
            + "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Circle\" eSuperTypes=\"#//Shape\">\n"
            + "<eStructuralFeatures xsi:type=\"ecore:EAttribute\" name=\"radius\""
            + " eType=\"ecore:EDataType " + ECORE + "#//EInt\"/>\n"
            + "<eStructuralFeatures xsi:type=\"ecore:EAttribute\" name=\"label\""
            + " eType=\"ecore:EDataType " + ECORE + "#//EString\"/>\n"
            + "<eStructuralFeatures xsi:type=\"ecore:EReference\" name=\"parts\""
            + " upperBound=\"-1\" eType=\"#//Shape\" containment=\"true\"/>\n"
            + "</eClassifiers>\n</ecore:EPackage>\n").getBytes());

        final ProgramRun run = ProgramRun.run(ModelVisitorCreator.class, "", model.getPath(),
            "ShapeVisitor", tmp.getRoot().getPath(), "org.ex");

        // The program's error output is the failure message, so a failed run shows why.
        assertEquals(run.err, 0, run.exit);
        final File dir = new File(tmp.getRoot(), "org/ex");
        // The order of list is unspecified, hence the sort; if the folder was never created, list
        // returns null and the sort throws.
        final String[] files = dir.list();
        Arrays.sort(files);
        // Exactly these ten files must be generated; a new generated file needs to be added here.
        assertEquals(Arrays.asList("ActionShapeVisitor.java", "BinaryDecoder.java",
            "BinaryEncoder.java", "Duplicator.java", "ModelFactoryAdaptor.java", "SAXEncoder.java",
            "ShapeVisitor.dtd", "ShapeVisitor.java", "TDOMDecoder.java", "Zipper.java"),
            Arrays.asList(files));
        final String visitor = new String(Files.readAllBytes(new File(dir, "ShapeVisitor.java")
            .toPath()));
        assertTrue(visitor, visitor.contains("public class ShapeVisitor {"));
        assertTrue(visitor, visitor.contains("    frame.put(\"parts\", visit(e.getParts()));"));
        // The visitor dispatches on the concrete subclass with an instanceof test and a cast
        // before calling match.
        assertTrue(visitor, visitor.contains(
            "    if (result == null && e instanceof org.ex.Circle)\n"
            + "      result = match((org.ex.Circle)e);"));
        final String dtd = new String(Files.readAllBytes(new File(dir, "ShapeVisitor.dtd")
            .toPath()));
        // The children put parts before radius and label, although the model lists parts last.
        assertTrue(dtd, dtd.contains(
            "<!ELEMENT Circle (Circle_Parts?,Circle_Radius?,Circle_Label?,EAnnotations?)>"));
        // The abstract Shape element has no content of its own; it stands for its one subclass
        // through the Circle entity.
        assertTrue(dtd, dtd.contains("<!ELEMENT Shape (%Circle;)>"));
        // a subclass object in a Circle slot is written as the Circle the decoders read
        final String encoder = new String(Files.readAllBytes(new File(dir, "BinaryEncoder.java")
            .toPath()));
        assertTrue(encoder, encoder.contains(
            "  protected Object match(org.ex.Circle e) {\n    return eval(e);\n  }"));
        // The SAX encoder must have the same match body as the binary encoder.
        final String sax = new String(Files.readAllBytes(new File(dir, "SAXEncoder.java")
            .toPath()));
        assertTrue(sax, sax.contains(
            "  protected Object match(org.ex.Circle e) {\n    return eval(e);\n  }"));
    }

    @Test
    public void declaresEveryEntityAndDecodesManyValuedIntsThroughTheIntElements() throws Exception
    {
        // Named is an abstract interface whose only subclass is Circle; Lone has neither
        // supertypes nor subclasses; owner and centre are single references, and sizes is a
        // many-valued int.
        final File model = tmp.newFile("named.ecore");
        Files.write(model.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ecore:EPackage xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ecore=\"" + ECORE
            + "\" name=\"shapes\" nsURI=\"http://example.org/shapes\" nsPrefix=\"org.ex\">\n"
            + "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Named\" abstract=\"true\""
            + " interface=\"true\"/>\n"
            + "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Lone\"/>\n"
            + "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Circle\" eSuperTypes=\"#//Named\">\n"
            + "<eStructuralFeatures xsi:type=\"ecore:EReference\" name=\"owner\""
            + " eType=\"#//Named\"/>\n"
            + "<eStructuralFeatures xsi:type=\"ecore:EReference\" name=\"centre\""
            + " eType=\"#//Lone\"/>\n"
            + "<eStructuralFeatures xsi:type=\"ecore:EAttribute\" name=\"sizes\""
            + " upperBound=\"-1\" eType=\"ecore:EDataType " + ECORE + "#//EInt\"/>\n"
            + "</eClassifiers>\n</ecore:EPackage>\n").getBytes());

        final ProgramRun run = ProgramRun.run(ModelVisitorCreator.class, "", model.getPath(),
            "ShapeVisitor", tmp.getRoot().getPath(), "org.ex");

        assertEquals(run.err, 0, run.exit);
        final File dir = new File(tmp.getRoot(), "org/ex");
        final String dtd = new String(Files.readAllBytes(new File(dir, "ShapeVisitor.dtd")
            .toPath()));
        assertTrue(dtd, dtd.contains("<!ELEMENT Circle_Owner (%Named;)>"));
        // Named's entity lists only its subclass's entity, because Named itself is abstract.
        assertTrue(dtd, dtd.contains("<!ENTITY % Named '(%Circle;)'>"));
        assertTrue(dtd, dtd.contains("<!ELEMENT Circle_Centre (%Lone;)>"));
        // Lone gets an entity too, listing just its own element.
        assertTrue(dtd, dtd.contains("<!ENTITY % Lone '(Lone)'>"));
        // A many-valued int becomes zero or more Int elements.
        assertTrue(dtd, dtd.contains("<!ELEMENT Circle_Sizes (Int)*>"));
        final String decoder = new String(Files.readAllBytes(new File(dir, "TDOMDecoder.java")
            .toPath()));
        // The decoder counts the Int children and then visits each one by its index.
        assertTrue(decoder, decoder.contains("    int len = e.countElems_1_Int();"));
        assertTrue(decoder, decoder.contains("      visit(e.getElem_1_Int(i));"));
    }
}
