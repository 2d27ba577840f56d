/*
 * Compares two JUnit result XML files named by the system properties junit.result.controlFile and
 * junit.result.testFile. Both are parsed when each test instance is constructed. Two tests check
 * that both documents loaded. The others compare the errors, failures, tests and name attributes
 * on each document's first child node. A parse error is printed and leaves that field null, so the
 * comparison tests then end in an exception instead of a failed assertion.
 */
package com.norlator.util.testing;

import com.norlator.util.xml.XMLException;
import com.norlator.util.xml.XMLUtil;

import java.io.File;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class JunitResultCompareTest extends TestCase {

	Document controlResult;
	Document testResult;

	/**
	 * JUnit 3 creates one instance per test method, so both files are parsed again for every test.
	 */
	public JunitResultCompareTest(String paramName) {
		super(paramName);
		String controlFile = System.getProperty("junit.result.controlFile");
		String testFile = System.getProperty("junit.result.testFile");

		// If either property is unset, neither file is read and both fields stay null.
		if (controlFile != null && testFile != null) {
			try {
				controlResult = XMLUtil.xml2doc(new File(controlFile), false);
			} catch (XMLException e) {
				e.printStackTrace();
			}
			try {
				testResult = XMLUtil.xml2doc(new File(testFile), false);
			} catch (XMLException e) {
				e.printStackTrace();
			}
		}
	}

	public void testJUnitResultControlFile() throws Exception {
		assertNotNull("System property junit.result.controlFile is not set", controlResult);
	}

	public void testJUnitResultTestFile() throws Exception {
		assertNotNull("System property junit.result.testFile is not set", testResult);
	}

	public void testJUnitResultErrors() throws Exception {

		Node oldNote = controlResult.getFirstChild();
		Node newNote = testResult.getFirstChild();

		Node oldErrors = oldNote.getAttributes().getNamedItem("errors");
		Node newErrors = newNote.getAttributes().getNamedItem("errors");

		// Both values go through Integer.valueOf, so "3" and "03" count as equal, while a
		// non-numeric value throws NumberFormatException.
		assertEquals("The number of errors changed",
				Integer.valueOf(oldErrors.getNodeValue()).intValue(), Integer.valueOf(newErrors.getNodeValue()).intValue());

	}

	public void testJUnitResultFailures() throws Exception {

		Node oldNote = controlResult.getFirstChild();
		Node newNote = testResult.getFirstChild();

		Node oldErrors = oldNote.getAttributes().getNamedItem("failures");
		Node newErrors = newNote.getAttributes().getNamedItem("failures");

		assertEquals("The number of failures changed",
				Integer.valueOf(oldErrors.getNodeValue()).intValue(), Integer.valueOf(newErrors.getNodeValue()).intValue());

	}

	public void testJUnitResultTests() throws Exception {

		Node oldNote = controlResult.getFirstChild();
		Node newNote = testResult.getFirstChild();

		Node oldErrors = oldNote.getAttributes().getNamedItem("tests");
		Node newErrors = newNote.getAttributes().getNamedItem("tests");

		assertEquals("The number of tests changed",
				Integer.valueOf(oldErrors.getNodeValue()).intValue(), Integer.valueOf(newErrors.getNodeValue()).intValue());

	}

	public void testJUnitResultName() throws Exception {

		Node oldNote = controlResult.getFirstChild();
		Node newNote = testResult.getFirstChild();

		Node oldErrors = oldNote.getAttributes().getNamedItem("name");
		Node newErrors = newNote.getAttributes().getNamedItem("name");

		// The suite name is compared as an exact string, not as a number.
		assertEquals("The executet test suite changed", oldErrors.getNodeValue(), newErrors.getNodeValue());

	}

}
