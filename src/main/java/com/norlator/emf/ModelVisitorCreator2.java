/*
 * Reads an Ecore model from an XMI file, derives the class inheritance graph from it, and
 * generates Java sources and a DTD for that model as lists of text lines. computeHeirs walks the
 * packages once and fills the shared structures inheritedBy, inheritsFrom, modelClasses,
 * baseClasses and heirs, which every build method reads, so loadModel and computeHeirs must run
 * before any build step. Each build method appends to its own line list, and writeVisitorToFile or
 * writeVisitorToOutputStream emits a finished list afterwards. The generated classes stack: the
 * action visitor extends the visitor, and the duplicator and both encoders extend the action
 * visitor, while the decoders and the DTD must agree with the encoders on element names, field
 * order and alternative numbering.
 */
package com.norlator.emf;

import com.norlator.util.graph.Graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EParameter;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EReferenceImpl;
import org.eclipse.emf.ecore.util.EcoreSwitch;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * ModelVisitorCreator
 *
 * <p>Creates a top down visitor for an EMF model, together with an action visitor subclass,
 * a duplicator, SAX and binary encoders, a DTD, TDOM and binary decoders and a
 * ModelFactoryAdaptor interface.
 *
 * <p>Use: build an instance without arguments, set the model filename and the other fields,
 * then load the model and build the visitor information from it. The visitor can be written
 * to screen, to a new visitor class file or to an output stream.
 *
 * <p>From the command line: without arguments the creator asks interactively for the model file,
 * package, savepath and class name; otherwise the arguments are
 * 1. modelFilename 2. visitorClassName 3. visitorSavepath 4. visitorPackage.
 *
 * <p>In the generated visitor, the action for a model class stores the results of visiting its
 * references in a frame (a map from reference name to result). Use visit to dispatch to the
 * proper match method for an object.
 */
public class ModelVisitorCreator2 {

	/**
	 * stream classes used by the generated binary encoder and decoder
	 */
	private static final String ENCODING_OUTPUT_STREAM_CLASS = "de.jaltalio.cs.uebb.tools.tdom.EncodingOutputStream";
	/**
	 * Only buildBinaryDecoder splices this name in, as the field type and constructor parameter of
	 * the generated BinaryDecoder; the generated source compiles only where that class is on the
	 * classpath.
	 */
	private static final String DECODING_INPUT_STREAM_CLASS = "de.jaltalio.cs.uebb.tools.tdom.DecodingInputStream";

	/**
	 * Maps a class to the set of its direct named subclasses. computeHeirs gives every visited
	 * named class a key, possibly with an empty set, and addInheritance adds any named supertype
	 * as a key too, even one from a package the walk never reaches, such as a class of the ecore
	 * package.
	 */
	private Map<EClass, Set<EClass>> inheritedBy = new HashMap<EClass, Set<EClass>>();

	/**
	 * Maps a class to the set of its direct named supertypes; a class without named supertypes has
	 * no key at all, which is how computeHeirs separates base classes from the rest.
	 */
	private Map<EClass, Set<EClass>> inheritsFrom = new HashMap<EClass, Set<EClass>>();

	/**
	 * Key set of inheritsFrom sorted by name, filled by computeHeirs; it stays empty until then,
	 * so build methods that loop over it emit nothing for an unprepared instance.
	 */
	private EClass[] heirs = new EClass[0];

	/**
	 * Classes that occur as keys of inheritedBy but have no supertype, kept in name order; the
	 * generated generic match tests these and the binary encoder numbers annotation references by
	 * their position here.
	 */
	private LinkedList<EClass> baseClasses = new LinkedList<EClass>();

	/**
	 * Every named EClass reached by the package walk; unlike the keys of inheritedBy it excludes
	 * supertypes that lie outside the walked packages.
	 */
	private Set<EClass> modelClasses = new HashSet<EClass>();

	/**
	 * created visitor as string that is used to write out the visitor to screen, file or output stream
	 */
	private List<String> theVisitor = new LinkedList<String>();

	/**
	 * created action visitor as string that is used to write out the action visitor to screen, file or output stream
	 */
	private List<String> theActionVisitor = new LinkedList<String>();

	/**
	 * created Duplicator as string that is used to write out the Duplicator to screen, file
	 * or output stream
	 */
	private List<String> theDuplicator = new LinkedList<String>();

	/**
	 * LightFactory Dynamic Factory class that is used to create the legal objects from an arbitrary
	 * model
	 */
	private List<String> theFactory = new LinkedList<String>();

	/**
	 * SAXEncoder
	 */
	private List<String> theSAXEncoder = new LinkedList<String>();

	/**
	 * BinaryEncoder
	 */
	private List<String> theBinaryEncoder = new LinkedList<String>();

	/**
	 * DTD
	 */
	private List<String> theDTD = new LinkedList<String>();

	/**
	 * TDOMDecoder
	 */
	private List<String> theTDOMDecoder = new LinkedList<String>();

	/**
	 * BinaryDecoder
	 */
	private List<String> theBinaryDecoder = new LinkedList<String>();

	/**
	 * ModelFactoryAdaptor
	 */
	private List<String> theModelFactoryAdaptor = new LinkedList<String>();

	/**
	 * emf model that holds the data model
	 */
	private XMIResourceImpl visitorModel = new XMIResourceImpl();

	/**
	 * default model file name, class name, savepath and package as mvc parameters
	 */
	private String modelFilename = "/net/home/user/workspace/TTCN3MM/src/model/muttcn3modelv6.0.ecore";
	private String visitorClassName = "ModelVisitor";
	private String visitorSavepath = "/net/home/user/workspace/TTCN3MM/generated/com/testingtech/ttcn/metamodel/";
	private String visitorPackage = "com.norlator.ttcn.metamodel";

	private static final String E_OBJECT_CLASS = "org.eclipse.emf.ecore.EObject";
	private static final String E_LIST_CLASS = "org.eclipse.emf.common.util.EList";
	private static final String E_ANNOTATION_CLASS = "org.eclipse.emf.ecore.EAnnotation";
	private static final String BASIC_E_LIST_CLASS = "org.eclipse.emf.common.util.BasicEList";
	private static final String BASIC_E_OBJECT_CLASS = "org.eclipse.emf.ecore.impl.BasicEObjectImpl";
	private static final String E_MODEL_ELEMENT_CLASS = "org.eclipse.emf.ecore.EModelElement";
	
    /**
     * Orders classes by name so that generated output does not depend on hash set order; a named
     * class sorts before an unnamed one and two unnamed classes compare equal, so "Alpha" against
     * null gives -1 and Alpha comes first. The raw casts assume every sorted element is an EClass.
     */
    Comparator classSorter = new Comparator(){
        @Override
        public int compare(Object o1, Object o2) {
    	EClass eClass1 = (EClass)o1;
    	EClass eClass2 = (EClass)o2;
    	String name1 = eClass1.getName();
    	String name2 = eClass2.getName();
    	if (name1 != null && name2 != null)
    	    return name1.compareTo(name2);
    	if (name1 != null)
    	    return -1;
    	if (name2 != null)
    	    return 1;
    	return 0;
        }
    };

	/**
	 * loads the emf model into XMIResource
	 * (uses parameter modelfilename)
	 */
	public void loadModel(){

		/**
		 * load model file into XMIResource
		 */
		try {
			// Open and load failures are only reported on the error stream and not rethrown, so
			// the caller continues with a resource that may hold nothing.
			FileInputStream fis = new FileInputStream(modelFilename);
			try {
				// An empty options map makes the resource use its default load options.
				visitorModel.load(fis, new HashMap<String, String>());
			} finally {
				// The finally block closes the stream even when load throws an IOException, which
				// the outer handler then reports.
				fis.close();
			}
		} catch (FileNotFoundException e) {
			System.err.println(e.getMessage());
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}

		// This only reports the outcome; computeHeirs later reads the first root object of the
		// resource, so it expects a successful load.
		if (visitorModel.isLoaded())
			System.out.println("load completed successfully.");
		else
			System.out.println("load failed.");
	}

	/**
	 * Computes the inheritance structure of the model.
	 * The results are stored in inheritedBy and inheritsFrom.
	 */
	private void computeHeirs() {
		// The switch starts at the first root object; caseEPackage recurses into subpackages and
		// then dispatches each classifier, while classifiers other than classes fall through to
		// the default case and are ignored.
		new EcoreSwitch() {
		    public Object caseEPackage (EPackage node) {
			EList subpackages = node.getESubpackages();
			for (Iterator i = subpackages.iterator(); i.hasNext(); ) {
			    // Recursion lets classes of nested packages join the same maps as those of the
			    // root package.
			    doSwitch((EPackage)i.next());
			}

			EList classifiers = node.getEClassifiers();
			for (Iterator i = classifiers.iterator(); i.hasNext(); ) {
			    doSwitch((EClassifier)i.next());
			}

			return node; }

		    public Object caseEClass (EClass node) {
			// Unnamed classes are dropped entirely: they enter neither modelClasses nor
			// inheritedBy through this path.
			if (node.getName() == null)
				return node;

			modelClasses.add(node);

			EList superTypes = node.getESuperTypes();

			for (Iterator i = superTypes.iterator(); i.hasNext(); ) {
			    EClass superType = (EClass)i.next();
			    // Unnamed supertypes produce no edge, so a class whose supertypes are all unnamed
			    // gets no inheritsFrom entry and is treated as a base class.
			    if (superType.getName() == null)
			    	continue;
			    addInheritance(node, superType);
			}

			// make sure a class predecessor information exists for this class
			if (!inheritedBy.containsKey(node))
				inheritedBy.put(node, new HashSet<EClass>());

			return node; }
		    }.doSwitch((EObject)visitorModel.getContents().get(0));

		// Base classes are all inheritedBy keys minus those with supertypes; for A with no
		// supertype and B extends A, inheritedBy holds A and B, inheritsFrom holds only B, so
		// baseClasses becomes [A] and heirs becomes [B].
		for (EClass c : inheritedBy.keySet()) {
		    baseClasses.add(c);
		}

		baseClasses.removeAll(inheritsFrom.keySet());
        // The list is copied into an array, sorted with classSorter and refilled so later loops
        // see the classes in name order.
        EClass[] bc = baseClasses.toArray(new EClass[0]);
        Arrays.sort(bc, classSorter);
        baseClasses.clear();
        for (EClass c : bc) {
            baseClasses.add(c);
        }

		heirs = inheritsFrom.keySet().toArray(new EClass[0]);
        Arrays.sort(heirs, classSorter);
	}

	/**
	 * builds the visitor for the data model
	 */
	private void buildVisitor(){
		theVisitor.add("// Top Down EMF Model Visitor");
		theVisitor.add("// ");
		// The path is written as a raw URI path, so characters such as spaces appear
		// percent-encoded in the generated header.
		theVisitor.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theVisitor.add("// ");
		theVisitor.add("// built with the EMF Model Visitor Creator");
		theVisitor.add("// ");
		theVisitor.add("// Author: Pat Sample, Kim Example");
		theVisitor.add("// ");
		theVisitor.add("// (C) Example Corp 2006, All Rights Reserved");
		theVisitor.add("\n\n");
		theVisitor.add("package " + visitorPackage + ";\n\n");

		theVisitor.add("public class " + visitorClassName + " {\n");

		// The generated frame stack starts empty with frameIndex -1; frames are maps from
		// reference name to visit result, and slots are reused across pushes rather than
		// discarded.
		theVisitor.add("  protected final java.util.ArrayList<java.util.Map<String, Object>> stack = new java.util.ArrayList<java.util.Map<String, Object>>(30);\n");
		theVisitor.add("  protected int frameIndex = -1;");

		// popFrame returns the top frame and lowers the index; once the stack is empty the list is
		// cleared. A popped frame still sits in its slot, so the next pushFrame at that depth
		// clears it, and a caller must read what it needs from the returned map before pushing
		// again.
		theVisitor.add("  protected final java.util.Map<String, Object> popFrame() {");
		theVisitor.add("    java.util.Map<String, Object> result = stack.get(frameIndex--);");
		theVisitor.add("    if (frameIndex < 0) stack.clear();");
		theVisitor.add("    return result;");
		theVisitor.add("  }\n");
		// ArrayList.add at an index shifts any later slots up; the no-argument pushFrame calls
		// this only when the next slot is past the end, where it simply appends.
		theVisitor.add("  protected final void pushFrame(java.util.Map<String, Object> frame) { stack.add(++frameIndex, frame); }\n");
		theVisitor.add("  protected final void pushFrame() {");
		// Three cases: no slot yet, so a new TreeMap is appended; a null slot, so a new map is
		// stored; otherwise the old map is cleared and reused. TreeMap keeps the reference names
		// in sorted order.
		theVisitor.add("    if (frameIndex+1 == stack.size()) {");
		theVisitor.add("      pushFrame(new java.util.TreeMap<String, Object>());");
		theVisitor.add("    } else if (stack.get(frameIndex+1) == null) {");
		theVisitor.add("      stack.set(++frameIndex, new java.util.TreeMap<String, Object>());");
		theVisitor.add("    } else {");
		theVisitor.add("      stack.get(++frameIndex).clear();");
		theVisitor.add("    }");
		theVisitor.add("  }\n");
		// topFrame is the frame of the object currently being evaluated; generated action methods
		// store each child's visit result into it.
		theVisitor.add("  protected final java.util.Map<String, Object> topFrame() {");
		theVisitor.add("    return stack.get(frameIndex);");
		theVisitor.add("  }\n");

		// Java selects among the three visit overloads by the static type of the argument; each
		// delegates to match, where instanceof tests pick the most specific model class at run
		// time.
		theVisitor.add("  public Object visit(Object e) {");
		theVisitor.add("    return match(e);");
		theVisitor.add("  }\n");

		theVisitor.add("  public Object visit(org.eclipse.emf.ecore.EObject e) {");
		theVisitor.add("    return match(e);");
		theVisitor.add("  }\n");

		theVisitor.add("  public Object visit(org.eclipse.emf.common.util.EList e) {");
		theVisitor.add("    return match(e);");
		theVisitor.add("  }\n");

		// For each class in inheritedBy, in name order, a match, eval and action method is
		// generated; classes whose qualified name cannot be formed are skipped.
		EClass[] ancestors = inheritedBy.keySet().toArray(new EClass[0]);
		Arrays.sort(ancestors, classSorter);
		for (EClass elementClass : ancestors) {
			String longName = longEClassName(elementClass);
			if (longName == null)
				continue;
			// Generated match(C) tries each direct subclass in name order and recurses into it;
			// only when no subclass yields a non-null result does it evaluate e as C. Because null
			// counts as no match, a visitor whose actions return null evaluates the same object
			// once at each class level up the chain, which the action visitor avoids by returning
			// e.
			theVisitor.add("  protected Object match(" + longName + " e) {");
			theVisitor.add("    if (e == null) return null;");
			theVisitor.add("    Object result = null;");

			EClass[] subclasses = inheritedBy.get(elementClass).toArray(new EClass[0]);
			Arrays.sort(subclasses, classSorter);
			for (EClass elementSubClass : subclasses) {
				String longEClassName = longEClassName(elementSubClass);
				if (longEClassName == null)
					continue;
				theVisitor.add("    if (result == null && e instanceof " + longEClassName + ")");
				theVisitor.add("      result = match((" + longEClassName + ")e);");
			}
			theVisitor.add("    if (result == null) {");
			// Each evaluation gets its own frame, so visiting child references inside action
			// cannot overwrite the entries of the enclosing object.
			theVisitor.add("      pushFrame();");
			theVisitor.add("      result = eval(e);");
			theVisitor.add("      popFrame();");
			theVisitor.add("    }");
			theVisitor.add("    return result;");
			theVisitor.add("  }\n");

			// eval sits between dispatch and action so subclasses such as the duplicator and the
			// encoders can replace per-class behaviour while keeping the dispatch chain.
			theVisitor.add("  protected Object eval(" + longName
					+ " e) {");
			theVisitor.add("    return action(e);");
			theVisitor.add("  }\n");

			theVisitor.add("  protected Object action(" + longName
					+ " e) {");
			// getEReferences gives only the references declared on this class, not inherited ones,
			// so a class without its own references declares no frame variable; inherited
			// references are stored by the supertype actions that the action visitor calls.
			if (!elementClass.getEReferences().isEmpty())
				theVisitor.add("    java.util.Map<String, Object> frame = topFrame();");
			for (Iterator<EReference> referenceIt = elementClass.getEReferences().iterator(); referenceIt
					.hasNext();) {
				EReferenceImpl eri = (EReferenceImpl) referenceIt.next();

				String name = eri.getName();
				// The getter name capitalizes the first letter with the English locale, so a
				// reference named items is read through getItems().
				String eriName = name.substring(0, 1)
						.toUpperCase(Locale.ENGLISH).concat(name.substring(1));

				if (eri.isMany()){
					theVisitor.add("    frame.put(\"" + name + "\", visit(e.get"
							+ eriName + "()));");
				}else{
					theVisitor.add("    frame.put(\"" + name + "\", visit(e.get"
							+ eriName + "()));");
				}
			}
			theVisitor.add("    return null;");
			theVisitor.add("  }\n");
		}

		// Generated match(Object) routes lists to the list match first, then tries model classes
		// by instanceof, and keeps the first non-null result.
		theVisitor.add("  protected Object match(Object e) {");
		theVisitor.add("    if (e == null) return null;");
		theVisitor.add("    Object result = null;");
		
		theVisitor.add("    if (e instanceof org.eclipse.emf.common.util.EList)");
		theVisitor.add("      result = match((org.eclipse.emf.common.util.EList)e);");

		for (EClass objectClass : this.heirs) {
			String longEClassName = longEClassName(objectClass);
			if (longEClassName == null || !longEClassName.equals("org.eclipse.emf.ecore.EObject"))
				continue;
			
			EClass[] subClasses = inheritsFrom.get(objectClass).toArray(new EClass[0]);
			Arrays.sort(subClasses, classSorter);
		    for(EClass subType : subClasses)
		    {
				String className = longEClassName(subType);
				if (className == null)
					continue;
				theVisitor.add("    if (result == null && e instanceof "
						+ className + ")");
				theVisitor.add("      result = match((" + className
						+ ")e);");
		    }
		}
		
		// Testing only base classes is enough for model objects, because each base-class match
		// descends through its subclasses by itself.
		for (EClass subType : baseClasses)
		{
			String className = longEClassName(subType);
			if (className == null)
				continue;
			theVisitor.add("    if (result == null && e instanceof "
					+ className + ")");
			theVisitor.add("      result = match((" + className + ")e);");
		}

		// Objects of no model class fall back to a generic EObject evaluation in a frame of their
		// own.
		theVisitor.add("    if (result == null && e instanceof org.eclipse.emf.ecore.EObject) {");
		theVisitor.add("      pushFrame();");
		theVisitor.add("      result = eval((org.eclipse.emf.ecore.EObject)e);");
		theVisitor.add("      popFrame();");
		theVisitor.add("    }");
		theVisitor.add("    return result;");
		theVisitor.add("  }\n");

		theVisitor.add("  protected Object eval(org.eclipse.emf.ecore.EObject e) {");
		theVisitor.add("    return action(e);");
		theVisitor.add("  }\n");

		// The generic EObject action does nothing and returns null, so unknown objects yield no
		// result.
		theVisitor.add("  protected Object action(org.eclipse.emf.ecore.EObject e) {");
		theVisitor.add("    return null;");
		theVisitor.add("  }\n");

		// A list is evaluated in its own frame like an object, so its action can visit elements
		// without touching the enclosing object's frame.
		theVisitor.add("  protected Object match(org.eclipse.emf.common.util.EList e) {");
		theVisitor.add("    if (e == null) return null;");
		theVisitor.add("    pushFrame();");
		theVisitor.add("    Object result = eval(e);");
		theVisitor.add("    popFrame();");
		theVisitor.add("    return result;");
		theVisitor.add("  }\n");

		theVisitor.add("  protected Object eval(org.eclipse.emf.common.util.EList e) {");
		theVisitor.add("    return action(e);");
		theVisitor.add("  }\n");

		// The result is a new LinkedList holding one match result per element that is an EObject
		// or an EList; other elements such as strings are skipped, so the result may be shorter
		// than the input.
		theVisitor.add("  protected Object action(org.eclipse.emf.common.util.EList e) {");
		theVisitor.add("    final java.util.LinkedList<Object> list = new java.util.LinkedList<Object>();");
		theVisitor.add("    for (Object o : e) {");
		theVisitor.add("      if (o instanceof org.eclipse.emf.ecore.EObject)");
		theVisitor.add("        list.add(match((org.eclipse.emf.ecore.EObject)o));");
		theVisitor.add("      else if (o instanceof org.eclipse.emf.common.util.EList)");
		theVisitor.add("        list.add(match((org.eclipse.emf.common.util.EList)o));");
		theVisitor.add("    }");
		theVisitor.add("    return list;");
		theVisitor.add("  }");
		theVisitor.add("}");
	}

	/**
	 * builds the action visitor subclass for the data model
	 */
	private void buildActionVisitor(){
		theActionVisitor.add("// Action Visitor Subclass");
		theActionVisitor.add("// ");
		theActionVisitor.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theActionVisitor.add("// ");
		theActionVisitor.add("// for the visitor class: " + visitorClassName);
		theActionVisitor.add("// ");
		theActionVisitor.add("// built with the EMF Model Visitor Creator");
		theActionVisitor.add("// ");
		theActionVisitor.add("// Author: Pat Sample");
		theActionVisitor.add("// ");
		theActionVisitor.add("// (C) Example Corp 2005, All Rights Reserved");
		theActionVisitor.add("\n\n");
		theActionVisitor.add("package " + visitorPackage + ";\n\n");

		// The subclass name is the visitor class name with Action prefixed, the same name the
		// duplicator and encoders extend.
		theActionVisitor.add("public class Action" + visitorClassName + " extends " + visitorClassName + " {\n");

		// For each class with supertypes, the generated action first runs the action of each
		// direct supertype, chosen by casting e, then the base visitor's action for the class's
		// own references, and returns e so the match chain stops. For B extends A, action(B) runs
		// action((A)e) and then super.action(e). Classes without supertypes get no override here
		// and keep the base action, which returns null.
		for (EClass elementClass : this.heirs) {
			EClass[] superClasses = inheritsFrom.get(elementClass).toArray(new EClass[0]);
			Arrays.sort(superClasses, classSorter);
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;

			theActionVisitor.add("  protected Object action (" + longEClassName + " e) {");
			for (EClass superClass : superClasses) {
				String superEClassName = longEClassName(superClass);
				theActionVisitor.add("    action((" + superEClassName + ")e);");
			}
			theActionVisitor.add("    super.action(e);");
			theActionVisitor.add("    return e;");
			theActionVisitor.add("  }\n");
		}
		theActionVisitor.add("}");
	}

	/**
	 * builds the interface for a ModelFactoryAdaptor to duplicate elements from foreign model families
	 */
	private void buildModelFactoryAdaptor(){
		theModelFactoryAdaptor.add("// ModelFactoryAdaptor Subclass");
		theModelFactoryAdaptor.add("// ");
		theModelFactoryAdaptor.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theModelFactoryAdaptor.add("// ");
		theModelFactoryAdaptor.add("// for the visitor class: " + visitorClassName);
		theModelFactoryAdaptor.add("// ");
		theModelFactoryAdaptor.add("// built with the EMF Model Visitor Creator");
		theModelFactoryAdaptor.add("// ");
		theModelFactoryAdaptor.add("// Author: Kim Example");
		theModelFactoryAdaptor.add("// ");
		theModelFactoryAdaptor.add("// (C) Example Corp 2005-2006, All Rights Reserved");
		theModelFactoryAdaptor.add("\n\n");
		theModelFactoryAdaptor.add("package " + visitorPackage + ";\n\n");

		// The generated interface has one method mapping a package key to an EFactory; the
		// duplicator and both decoders call it with the package's nsPrefix.
		theModelFactoryAdaptor.add("public interface ModelFactoryAdaptor {\n");

		theModelFactoryAdaptor.add("  org.eclipse.emf.ecore.EFactory getFactory(String thePackage);");
		theModelFactoryAdaptor.add("}");
	}

	/**
	 * builds the duplicator as visitor's action
	 */
	private void buildDuplicator(){
		theDuplicator.add("// Duplicator Subclass");
		theDuplicator.add("// ");
		theDuplicator.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theDuplicator.add("// ");
		theDuplicator.add("// for the visitor class: " + visitorClassName);
		theDuplicator.add("// ");
		theDuplicator.add("// built with the EMF Model Visitor Creator");
		theDuplicator.add("// ");
		theDuplicator.add("// Author: Kim Example");
		theDuplicator.add("// ");
		theDuplicator.add("// (C) Example Corp 2005-2006, All Rights Reserved");
		theDuplicator.add("\n\n");
		theDuplicator.add("package " + visitorPackage + ";\n\n");

		// Duplicator extends the action visitor, so its eval overrides sit under the full dispatch
		// chain and the supertype action calls.
		theDuplicator.add("public class Duplicator extends Action" + visitorClassName + " {\n");
		
		theDuplicator.add("  protected ModelFactoryAdaptor factoryAdaptor;\n");
		theDuplicator.add("  public Duplicator(ModelFactoryAdaptor factoryAdaptor) {");
		theDuplicator.add("    this.factoryAdaptor = factoryAdaptor;");
		theDuplicator.add("  }\n");
		// The no-argument constructor stores a null adaptor, so any copy that needs a factory
		// throws the runtime exception in getFactory.
		theDuplicator.add("  public Duplicator() {");
		theDuplicator.add("    this(null);");
		theDuplicator.add("  }\n");

		theDuplicator.add("  protected org.eclipse.emf.ecore.EFactory getFactory(String thePackage){");
		theDuplicator.add("    if (factoryAdaptor != null)");
		theDuplicator.add("      return factoryAdaptor.getFactory(thePackage);");
		theDuplicator.add("    throw new java.lang.RuntimeException(\"no factory adaptor given\");");
		theDuplicator.add("  }\n");

		// copies maps each original to its copy, so an object reached through several references
		// is copied once and the copy is shared.
		theDuplicator.add("  protected java.util.Map copies = new java.util.HashMap();\n");
			
		// Only concrete classes that have supertypes get an eval override here; abstract classes
		// and interfaces cannot be instantiated, and concrete classes without supertypes are not
		// in heirs, so they keep the inherited eval.
		for (EClass elementClass : this.heirs) {
			if (elementClass.isAbstract() || elementClass.isInterface())
				continue;

			EPackage ePackage = elementClass.getEPackage();
			// The factory type is nsPrefix, a dot, the capitalized package name and Factory; a
			// package named core with nsPrefix m gives m.CoreFactory.
			String capitalizedPackageName = capitalize(ePackage.getName());
			
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;

			theDuplicator.add("  protected Object eval (" + longEClassName + " e) {");
			
			String longEPackageName = longEPackageName(ePackage);
			theDuplicator.add("    " + longEClassName + " result = ");
			theDuplicator.add("      (" + longEClassName + ")copies.get(e);");
			theDuplicator.add("    if (result != null)");
			theDuplicator.add("      return result;");
			theDuplicator.add("    result = ");
			theDuplicator.add("      ((" + longEPackageName + "." + capitalizedPackageName + "Factory)getFactory(\"" + longEPackageName + "\"))");
			theDuplicator.add("      .create" + elementClass.getName() + "();");
			// The copy is registered before super.eval visits the children, so a reference that
			// leads back to e finds this copy instead of starting another one, which also ends
			// cycles.
			theDuplicator.add("    copies.put(e, result);");
			// super.eval runs the action chain, which stores the visit result of every own and
			// inherited reference in the current frame; topFrame still holds that frame afterwards
			// because match pops it only after eval returns.
			theDuplicator.add("    super.eval(e);");
			theDuplicator.add("    java.util.Map frame = topFrame();");
			
			// getEAllReferences includes inherited references; a single reference is set from its
			// frame entry with a cast, and a many reference gets addAll of the list that the list
			// action produced.
			if (!elementClass.getEAllReferences().isEmpty()) {
				theDuplicator.add("    // references");
			    for (EReference child : new ArrayList<EReference>(elementClass
				    .getEAllReferences())) {
				String refType = longEClassName(child.getEType());
				String name = child.getName();
				String capName = capitalize(name);

				if (!child.isMany()) {
				    theDuplicator.add("    result.set" + capName + "((" + refType
				    	+ ")frame.get(\"" + name + "\"));");
				} else {
					theDuplicator.add("    result.get" + capName + "()");
					theDuplicator.add("    .addAll((java.util.List)frame.get(\"" + name
						+ "\"));");
				}
			    }
			}
			// Attribute values are taken from the original by value; boolean attributes are read
			// through an is getter, chosen by getAttributeMethod.
			if (!elementClass.getEAllAttributes().isEmpty()) {
				theDuplicator.add("    // attributes");

			    for (EAttribute attribute : new ArrayList<EAttribute>(elementClass
				    .getEAllAttributes())) {
				String name = capitalize(attribute.getName());

				if (attribute.isMany()) {
					theDuplicator.add("    result.get" + name + "().addAll(e."
						+ getAttributeMethod(attribute, name) + "());");
				} else {
					theDuplicator.add("    result.set" + name + "(e."
						+ getAttributeMethod(attribute, name) + "());");
				}
			    }
			}
			theDuplicator.add("    return result;");
			theDuplicator.add("  }\n");
		}

		theDuplicator.add("}");
	}

	/**
	 * builds the LightFactory as dynamic factory creating light model objects
	 */
	private void buildLightFactory(){
		theFactory.add("// LightFactory class");
		theFactory.add("// ");
		theFactory.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theFactory.add("// ");
		theFactory.add("// built with the EMF Model Visitor Creator");
		theFactory.add("// ");
		theFactory.add("// Author: Kim Example");
		theFactory.add("// ");
		theFactory.add("// (C) Example Corp 2005-2007, All Rights Reserved");
		theFactory.add("\n\n");
		theFactory.add("package " + visitorPackage + ";\n\n");
		
		StringBuffer factories = new StringBuffer();
		// Only packages of concrete named classes with supertypes are collected, because only
		// those classes get a light implementation below.
		final HashSet<EPackage> packages = new HashSet<EPackage>();
		for (EClass elementClass : this.heirs) {
			if (elementClass.isAbstract() || elementClass.isInterface())
				continue;
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;
			packages.add(elementClass.getEPackage());
		}
		EPackage[] pkgs = packages.toArray(new EPackage[0]);
		// Packages are sorted by name so the implements clause and accessor order are stable
		// between runs.
		Arrays.sort(pkgs, new Comparator<EPackage>() {

			@Override
			public int compare(EPackage p1, EPackage p2) {
				return p1.getName().compareTo(p2.getName());
			}});
		for (EPackage p : pkgs) {
		    if (factories.length() > 0)
			factories.append(", ");
		    factories.append(p.getNsPrefix()).append(".")
		    .append(capitalize(p.getName())).append("Factory");
		}

		// With no packages the opening brace ends this line; otherwise it ends the last implements
		// line, so for two packages the lines are "implements", "a.AFactory," and "b.BFactory {".
		theFactory.add("public class LightFactory extends org.eclipse.emf.ecore.impl.EFactoryImpl "
					+ (packages.size() > 0 ? "" : " {\n"));

		if (packages.size() > 0) {
		  theFactory.add("  implements");
		  int k = 1;
		  for (EPackage p : pkgs) {
		      theFactory.add("    " + p.getNsPrefix() + "." + capitalize(p.getName()) + "Factory" + (k < pkgs.length ? "," : " {\n"));
		      k++;
		  }
		}

		// Each implemented factory interface gets a getter for its package type, delegating to
		// that factory's eINSTANCE.
		for (EPackage p : pkgs) {
			String factoryClass = p.getNsPrefix() + "."
						+ capitalize(p.getName()) + "Factory";
			String packageClass = capitalize(p.getName())
				  + "Package";
			  theFactory.add("  public " + p.getNsPrefix() + "." + packageClass + " "
					+ "get" + packageClass + "() {");
			  theFactory.add("    return " + factoryClass + ".eINSTANCE.get" + packageClass + "();");
			  theFactory.add("  }\n");
		}

		// The nested base class adds a minimal EModelElement on BasicEObjectImpl with its own
		// annotation list; getEAnnotation returns the first annotation whose source equals the
		// argument, or null.
		theFactory.add("  public static class LightModelElementImpl extends org.eclipse.emf.ecore.impl.BasicEObjectImpl implements org.eclipse.emf.ecore.EModelElement {");
		theFactory.add("    protected org.eclipse.emf.common.util.EList annotations = new org.eclipse.emf.common.util.BasicEList();\n");
		theFactory.add("    public org.eclipse.emf.common.util.EList getEAnnotations() {");
		theFactory.add("      return annotations;");
		theFactory.add("    }\n");
		theFactory.add("    public org.eclipse.emf.ecore.EAnnotation getEAnnotation(String source) {");
		theFactory.add("      for (java.util.Iterator i = annotations.iterator(); i.hasNext(); ) {");
		theFactory.add("        org.eclipse.emf.ecore.EAnnotation annotation = (org.eclipse.emf.ecore.EAnnotation)i.next();");
		theFactory.add("        if (annotation.getSource().equals(source))");
		theFactory.add("          return annotation;");
		theFactory.add("      }");
		theFactory.add("      return null;");
		theFactory.add("    }\n");
		theFactory.add("  }\n");


		// For each concrete heir a nested LightImpl class with plain fields is emitted; signatures
		// collects the methods already written so an operation with the same signature is not
		// emitted a second time.
		for (EClass elementClass : this.heirs) {
			if (elementClass.isAbstract() || elementClass.isInterface())
				continue;

			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;

			String className = elementClass.getName();
			theFactory.add("  public static class " + className + "LightImpl "
					+ "extends LightModelElementImpl "
					+ "implements " + longEClassName + " {");
			HashSet<String> signatures = new HashSet<String>();
			if (!elementClass.getEAllReferences().isEmpty()) {
				theFactory.add("    // references");
			    for (EReference child : new ArrayList<EReference>(elementClass
				    .getEAllReferences())) {
				String refType = longEClassName(child.getEType());
				String name = child.getName();
				String capName = capitalize(name);

				// A single reference gets a field with setter and getter, a many reference only an
				// initialized list field with a getter.
				if (!child.isMany()) {
					signatures.addAll(addSingleFieldToFactoryClass(name, capName, refType));
				} else {
					signatures.addAll(addListFieldToFactoryClass(name, capName));
				}
			    }
			}
			if (!elementClass.getEAllAttributes().isEmpty()) {
				theFactory.add("    // attributes");
			    // Every attribute, many-valued ones included, gets a single field with setter and
			    // getter typed by longEClassName of its data type.
			    for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
				String name = attribute.getName();
				String capName = capitalize(name);
				String refType = longEClassName(attribute.getEAttributeType());
				signatures.addAll(addSingleFieldToFactoryClass(name, capName, refType));
			    }
			}
			if (!elementClass.getEAllOperations().isEmpty()) {
				theFactory.add("    // operations");
				for (EOperation operation : new ArrayList<EOperation>(elementClass.getEAllOperations())) {
					addOperationToFactoryClass(operation, signatures);
				}
			}
			theFactory.add("  }\n");
			// The factory method for the class returns a fresh light instance, using the same
			// create method name as the generated EMF factory interface.
			theFactory.add("  public " + longEClassName + " create" + className + "() {");
			theFactory.add("    return new " + className + "LightImpl();");
			theFactory.add("  }\n");
		}

		theFactory.add("}");
	}

	/**
	 * The signature text is the return type, name and parameter types, in the same form as the
	 * accessor signatures, so an operation getName returning String matches the getter signature
	 * "String getName()" and is skipped.
	 */
	private void addOperationToFactoryClass(EOperation operation, Set<String> signatures) {
		String name = operation.getName();
		String refType = longEClassName(operation.getEType());
		// don't support overloading for now
		StringBuffer header = new StringBuffer();
		StringBuffer sig = new StringBuffer();
		sig.append(refType).append(" ").append(name).append("(");
		header.append("public ").append(refType).append(" ").append(name).append("(");
		StringBuffer parameters = new StringBuffer();
		for (EParameter parameter : new ArrayList<EParameter>(operation.getEParameters())) {
			if (parameters.length() > 0) {
			    parameters.append(", ");
			    // The separator is appended to both buffers together so the header's parameter
			    // list and the signature stay aligned.
			    sig.append(", ");
			}
			String type;
			// Many-valued parameters are typed as EList in both the header and the signature.
			if (parameter.isMany()) {
			    type = E_LIST_CLASS;
			} else {
			    type = longEClassName(parameter.getEType());
			}
			parameters.append(type).append(" ").append(parameter.getName());
			sig.append(type);
		}
		sig.append(")");
		if (signatures.contains(sig.toString()))
		    return;
		header.append(parameters);
		header.append(") {");
		theFactory.add("    " + header);
		// Operations are emitted as stubs that throw UnsupportedOperationException when called.
		theFactory.add("      throw new UnsupportedOperationException();");
		theFactory.add("    }\n");
	}

	/**
	 * Returns the single getter signature, in the format addOperationToFactoryClass compares
	 * against.
	 */
	private Set<String> addListFieldToFactoryClass(String name, String capName) {
	    HashSet<String> result = new HashSet<String>();
	    theFactory.add("    protected " + E_LIST_CLASS + " " + name
				+ " = new " + BASIC_E_LIST_CLASS + "();\n");
	    theFactory.add("    public " + E_LIST_CLASS + " get" + capName + "() {");
	    theFactory.add("      return this." + name + ";");
	    theFactory.add("    }\n");
	    result.add(E_LIST_CLASS + " get" + capName + "()");
	    return result;
	}

	/**
	 * Returns the setter and getter signatures; for name and type String they are "void
	 * setName(String)" and "String getName()".
	 */
	private Set<String> addSingleFieldToFactoryClass(String name, String capName, String refType) {
	    HashSet<String> result = new HashSet<String>();
	    theFactory.add("    protected " + refType + " " + name + ";\n");
	    theFactory.add("    public void set" + capName + "(" + refType + " value) {");
	    theFactory.add("      this." + name + " = value;");
	    theFactory.add("    }\n");
	    result.add("void set" + capName + "(" + refType + ")");
	    theFactory.add("    public " + refType + " get" + capName + "() {");
	    theFactory.add("      return this." + name + ";");
	    theFactory.add("    }\n");
	    result.add(refType + " get" + capName + "()");
	    return result;
	}


	/**
	 * build the SAX encoder as visitor's action
	 */
	private void buildSAXEncoder(){
		theSAXEncoder.add("// SAXEncoder Subclass");
		theSAXEncoder.add("// ");
		theSAXEncoder.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theSAXEncoder.add("// ");
		theSAXEncoder.add("// for the visitor class: " + visitorClassName);
		theSAXEncoder.add("// ");
		theSAXEncoder.add("// built with the EMF Model Visitor Creator");
		theSAXEncoder.add("// ");
		theSAXEncoder.add("// Author: Kim Example");
		theSAXEncoder.add("// ");
		theSAXEncoder.add("// (C) Example Corp 2005-2006, All Rights Reserved");
		theSAXEncoder.add("\n\n");
		theSAXEncoder.add("package " + visitorPackage + ";\n\n");

		theSAXEncoder.add("public class SAXEncoder extends Action" + visitorClassName + " {\n");
		
		// All output goes through the emitter built on the given ContentHandler.
		theSAXEncoder.add("  protected com.norlator.util.SAXEmitter sax;\n");
		theSAXEncoder.add("  public SAXEncoder(org.xml.sax.ContentHandler handler) {");
		theSAXEncoder.add("    this.sax = new com.norlator.util.SAXEmitter(handler);");
		theSAXEncoder.add("  }\n");
		// Attributes carry an empty namespace URI, type CDATA and the value's toString.
		theSAXEncoder.add("  protected void addAttribute(org.xml.sax.helpers.AttributesImpl attrs, String name, Object value) {");
		theSAXEncoder.add("    attrs.addAttribute(\"\", name, name, \"CDATA\", value.toString());");
		theSAXEncoder.add("  }\n");
		// getLocator returns null here; a subclass can override it to attach source locations to
		// start and end events.
		theSAXEncoder.add("  protected de.jaltalio.cs.uebb.tools.message.Locator getLocator(org.eclipse.emf.ecore.EObject e) {");
		theSAXEncoder.add("    return null;");
		theSAXEncoder.add("  }\n");

		// Each object written in full gets a new decimal id from currentId, starting at "0"; a
		// later occurrence is written as an empty element with a ref attribute. The full element
		// itself carries no id attribute, so a reader must number full elements in the order it
		// meets them, as the generated TDOMDecoder does with currentId.
		theSAXEncoder.add("  protected java.util.Map<org.eclipse.emf.ecore.EObject, String> id = new java.util.HashMap();");
		theSAXEncoder.add("  protected java.util.Map<String, org.eclipse.emf.ecore.EObject> ref = new java.util.TreeMap();");
		theSAXEncoder.add("  protected int currentId;");
		theSAXEncoder.add("  protected String addReference(org.eclipse.emf.ecore.EObject e) {");
		theSAXEncoder.add("    String nextId = String.valueOf(currentId++);");
		theSAXEncoder.add("    id.put(e, nextId);");
		theSAXEncoder.add("    ref.put(nextId, e);");
		theSAXEncoder.add("    return nextId;");
		theSAXEncoder.add("  }\n");

		EClass[] classes = modelClasses.toArray(new EClass[0]);
		Arrays.sort(classes, classSorter);
		// Every model class, in name order, gets encode and encodeDocument; interfaces get nothing
		// more, since no element is declared for them.
		for (EClass elementClass : classes) {
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;

			theSAXEncoder.add("  public void encode(" + longEClassName + " e) {");
			theSAXEncoder.add("    match(e);");
			theSAXEncoder.add("  }\n");

			theSAXEncoder.add("  public void encodeDocument(" + longEClassName + " e) {");
			theSAXEncoder.add("    sax.startDocument();");
			theSAXEncoder.add("    encode(e);");
			theSAXEncoder.add("    sax.endDocument();");
			theSAXEncoder.add("  }\n");

			if (elementClass.isInterface())
				continue;
			String classname = elementClass.getName();
			// An abstract class's element wraps the dispatched subclass, so an abstract Shape
			// holding a concrete Circle is written as a Shape element around a Circle element;
			// returning e stops the match chain.
			if (elementClass.isAbstract()) {
				theSAXEncoder.add("  protected Object match(" + longEClassName + " e) {");
				theSAXEncoder.add("    sax.start(\"" + classname + "\", null, getLocator(e));");
				theSAXEncoder.add("    super.match(e);");
				theSAXEncoder.add("    sax.end(\"" + classname + "\", getLocator(e));");
				theSAXEncoder.add("    return e;");
				theSAXEncoder.add("  }\n");
				continue;
			}
			// The DTD lets a field of this class hold only this class's element, so an object of a
			// subclass is written as this element instead of being dispatched.
			theSAXEncoder.add("  protected Object match(" + longEClassName + " e) {");
			theSAXEncoder.add("    return eval(e);");
			theSAXEncoder.add("  }\n");
			// eval writes a ref element for an object already seen; otherwise it opens the class
			// element, then writes each non-null reference and each attribute inside a wrapper
			// element named class_Field, then annotations. These names match the DTD's wrapper
			// declarations.
			theSAXEncoder.add("  protected Object eval(" + longEClassName + " e) {");
			theSAXEncoder.add("    org.xml.sax.helpers.AttributesImpl attrs = new org.xml.sax.helpers.AttributesImpl();");
			theSAXEncoder.add("    String reference = id.get(e);");
			theSAXEncoder.add("    if (reference != null) {");
			theSAXEncoder.add("      addAttribute(attrs, \"ref\", reference);");
			theSAXEncoder.add("      sax.empty(\"" + classname + "\", attrs, null);");
			theSAXEncoder.add("      return e;");
			theSAXEncoder.add("    }");
			// The id is registered before any child is written, so a cycle back to e is written as
			// a ref element.
			theSAXEncoder.add("    reference = addReference(e);");
            theSAXEncoder.add("    sax.start(\"" + classname + "\", attrs, getLocator(e));");

			for (EReference reference : new ArrayList<EReference>(elementClass.getEAllReferences())) {
			    String referencename = capitalize(reference.getName());
			    String condition = "e.get" + referencename + "() != null";
			    theSAXEncoder.add("    if (" + condition + ") {");
			    theSAXEncoder.add("      sax.start(\"" + classname + "_" + referencename + "\", null, null);");
			    if (reference.isMany()) {
			    	String longRefClassName = longEClassName(reference.getEType());
	                theSAXEncoder.add("      for (Object ref : e.get" + referencename + "()) {");
	                theSAXEncoder.add("        encode((" + longRefClassName + ")ref);");
	                theSAXEncoder.add("      }");
	            } else {
	                theSAXEncoder.add("      encode(e.get" + referencename + "());");
	            }
			    theSAXEncoder.add("      sax.end(\"" + classname + "_" + referencename + "\", null);");
			    theSAXEncoder.add("    }");
			}
			for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
			    String attributename = capitalize(attribute.getName());
			    String condition;
				// int, boolean and float attributes cannot be null, so their wrapper is written
				// unconditionally.
				if (isPrimitive(attribute)) {
				    condition = "true";
				} else {
				    condition = "e.get" + attributename
						+ "() != null";
				}
			    theSAXEncoder.add("    if (" + condition + ") {");
			    theSAXEncoder.add("      sax.start(\"" + classname + "_" + attributename + "\", null, null);");
				String attributeMethod = getAttributeMethod(attribute, attributename);
				// A many-valued attribute is copied into an ArrayList typed by
				// mapAttributeTypeName before iteration, and each value is passed to the emitter
				// separately.
				if (attribute.isMany()) {
					String attributeTypeName = mapAttributeTypeName(attribute.getEType().getName());
		            theSAXEncoder.add("      for (" + attributeTypeName + " attr : new java.util.ArrayList<" + attributeTypeName + ">(e." + attributeMethod + "())) {");
				    theSAXEncoder.add("        sax.encode(attr);");
		            theSAXEncoder.add("      }");
				} else {
					theSAXEncoder.add("      sax.encode(e." + attributeMethod + "());");
				}
			    theSAXEncoder.add("      sax.end(\"" + classname + "_" + attributename + "\", null);");
			    theSAXEncoder.add("    }");
			}
			// Annotations are written last; this requires that every model class provides
			// getEAnnotations. Each annotation writes its source and dispatches its referenced
			// objects through match.
			theSAXEncoder.add("    " + E_LIST_CLASS + " annotations = e." + "getEAnnotations" + "();");
			theSAXEncoder.add("    if (annotations != null && !annotations.isEmpty()) {");
			theSAXEncoder.add("      sax.start(\"EAnnotations\", null, null);");
			theSAXEncoder.add("      for (" + E_ANNOTATION_CLASS + " annotation : new java.util.ArrayList<" + E_ANNOTATION_CLASS + ">(annotations)) {");
			theSAXEncoder.add("        sax.start(\"EAnnotation\", null, null);");
			theSAXEncoder.add("        sax.encode(annotation.getSource());");
			theSAXEncoder.add("        for (Object o : annotation.getReferences()) {");
			theSAXEncoder.add("          match((" + E_OBJECT_CLASS + ")o);");
			theSAXEncoder.add("        }");
			theSAXEncoder.add("        sax.end(\"EAnnotation\", null);");
			theSAXEncoder.add("      }");
			theSAXEncoder.add("      sax.end(\"EAnnotations\", null);");
			theSAXEncoder.add("    }");
            theSAXEncoder.add("    sax.end(\"" + classname + "\", getLocator(e));");
			theSAXEncoder.add("    return e;");
			theSAXEncoder.add("  }\n");

		}
		theSAXEncoder.add("}");
	}

	/**
	 * Only EInt, EBoolean and EFloat count as primitive; any other data type, EDouble for example,
	 * is treated as nullable.
	 */
	private boolean isPrimitive(EAttribute attribute) {
	    String name = attribute.getEAttributeType().getName();
	    if (!name.equals("EInt") && !name.equals("EBoolean")
		    && !name.equals("EFloat")) {
		return false;
	    }
	    return true;
	}

	private boolean isBoolean(EAttribute attribute) {
	    String name = attribute.getEAttributeType().getName();
	    return name.equals("EBoolean");
	}

	/**
	 * An empty string yields false; otherwise the first character must be a valid identifier start
	 * and every other character a valid identifier part.
	 */
	private boolean isJavaIdentifier(String source) {
	    if (source.length() == 0)
		return false;
	    if (!Character.isJavaIdentifierStart(source.charAt(0)))
		return false;
	    for (int i = 1; i < source.length(); i++) {
		if (!Character.isJavaIdentifierPart(source.charAt(i)))
		    return false;
	    }
	    return true;
	}


	/**
	 * build DTD for the model
	 */
	private void buildDTD() {
		EClass[] classes = modelClasses.toArray(new EClass[0]);
		Arrays.sort(classes, classSorter);

		// Each class gets a parameter entity that stands for its element. An interface's entity is
		// the choice of its non-interface subclasses' entities.
		HashMap<EClass, String> entityDef = new HashMap<EClass, String>();
		// Since classes is sorted and retainAll keeps list order, alternatives appear in name
		// order; an interface Named with concrete direct subclasses Person and Circle gives the
		// entity '(%Circle;|%Person;)', while a concrete Circle gives '(Circle)'.
		for (EClass elementClass : classes) {
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;
			String classname = elementClass.getName();
			StringBuffer content = new StringBuffer();
			if (elementClass.isInterface()) {
			    LinkedList<EClass> subclasses = new LinkedList<EClass>(Arrays.asList(classes));
			    subclasses.retainAll(inheritedBy.get(elementClass));
			    for (EClass subclass : subclasses) {
				if (subclass.isInterface())
				    continue;
				if (content.length() != 0) {
				    content.append("|");
				}
				content.append("%");
				content.append(subclass.getName());
				content.append(";");
			    }
			} else {
			    if (elementClass.isAbstract()) {
				content.append(classname);
			    } else {
				content.append(classname);
			    }
			}
			// An interface with no concrete direct subclass gets empty content and therefore no
			// entity.
			if (content.length() > 0) {
			    entityDef.put(elementClass, "<!ENTITY % " + classname
					  + " '(" + content + ")'>");
			}
		}

		// Entity declarations are written in the order of the topological sort over inheritsFrom.
		// Entries for classes the sort does not return follow in sorted class order.
		List<EClass> sortedClasses = new Graph<EClass>(inheritsFrom).topologicalSort();
		for (EClass elementClass : sortedClasses) {
		    String def = (String)entityDef.get(elementClass);
		    if (def != null)
			theDTD.add(def);
		}
		for (EClass elementClass : classes) {
		    String def = entityDef.get(elementClass);
		    if (def != null && !sortedClasses.contains(elementClass))
			theDTD.add(def);
		}

		theDTD.add("");
		// JavaObject lists twelve alternatives; the binary decoder's switch uses their position
		// here, from String at 0 to Set at 11, as the alternative number.
		theDTD.add("<!ELEMENT JavaObject (String|Int|IntegerObject|BigInteger|Float|FloatObject|BigDecimal|Boolean|BooleanObject|Map|List|Set)>");
		theDTD.add("<!ELEMENT String (#PCDATA)>");
		theDTD.add("<!ELEMENT Int (#PCDATA)>");
		theDTD.add("<!ELEMENT IntegerObject (#PCDATA)>");
		theDTD.add("<!ELEMENT BigInteger (#PCDATA)>");
		theDTD.add("<!ELEMENT Float (#PCDATA)>");
		theDTD.add("<!ELEMENT FloatObject (#PCDATA)>");
		theDTD.add("<!ELEMENT BigDecimal (#PCDATA)>");
		theDTD.add("<!ELEMENT Boolean (#PCDATA)>");
		theDTD.add("<!ELEMENT BooleanObject (#PCDATA)>");
		theDTD.add("<!ELEMENT Map (MapEntry)*>");
		theDTD.add("<!ELEMENT MapEntry (JavaObject, JavaObject)>");
		theDTD.add("<!ELEMENT List (JavaObject)*>");
		theDTD.add("<!ELEMENT Set (JavaObject)*>");
		theDTD.add("<!ELEMENT EAnnotations (EAnnotation)*>");

        // The choice follows baseClasses order, skipping interfaces; the binary encoder numbers
        // annotation references in the same order.
        StringBuffer baseClassesContent = new StringBuffer();
        for (EClass baseClass : baseClasses) {
            if (baseClass.isInterface())
        	continue;
            if (baseClassesContent.length() > 0 )
        	baseClassesContent.append("|");
            baseClassesContent.append("%");
            baseClassesContent.append(baseClass.getName());
            baseClassesContent.append(";");
        }
		// An EAnnotation element is its source string followed by any number of base-class
		// elements.
		theDTD.add("<!ELEMENT EAnnotation (String, (" + baseClassesContent + ")*)>");

		theDTD.add("");

		// Every non-interface class gets an element; an abstract class's content is the choice of
		// its concrete direct subclasses, and a concrete class's content is an optional wrapper
		// per reference, then per attribute, then optional EAnnotations.
		for (EClass elementClass : classes) {
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;
			if (elementClass.isInterface())
				continue;
			String classname = elementClass.getName();
			StringBuffer content = new StringBuffer();
			if (elementClass.isAbstract()) {
			    LinkedList<EClass> subclasses = new LinkedList<EClass>(Arrays.asList(classes));
			    subclasses.retainAll(inheritedBy.get(elementClass));
			    for (EClass subclass : subclasses) {
				if (subclass.isInterface())
				    continue;
				if (content.length() != 0) {
				    content.append("|");
				}
				content.append("%");
				content.append(subclass.getName());
				content.append(";");
			    }
			} else {
			    // For Circle with a single reference center of type Point and an attribute radius
			    // of type EFloat, this emits Circle_Center as (%Point;), Circle_Radius as (Float),
			    // and Circle as (Circle_Center?,Circle_Radius?,EAnnotations?).
			    for (EReference reference : new ArrayList<EReference>(elementClass.getEAllReferences())) {
				if (content.length() != 0) {
				    content.append(",");
				}
				String referencename = capitalize(reference.getName());
				content.append(classname + "_" + referencename);
				content.append("?");

				StringBuffer referenceContent = new StringBuffer();
				referenceContent.append("(%");
				referenceContent.append(reference.getEType().getName());
				referenceContent.append(";)");
				// A many reference allows any number of children, so its wrapper content becomes
				// (%Point;)* in the example above.
				if (reference.isMany()) {
				    referenceContent.append("*");
				}
				theDTD.add("<?tdom private " + classname + "_" + referencename + "?>");
				theDTD.add("<!ELEMENT " + classname + "_" + referencename + " " + referenceContent + ">");
			    }
			    for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
				String attributename = capitalize(attribute.getName());
				if (content.length() != 0) {
				    content.append(",");
				}
				content.append(classname + "_"
						+ attributename);
				content.append("?");
				String name = attribute.getEAttributeType().getName();
				String attributeContent;
				// Type names beginning with E lose that letter, so EString maps to the String
				// element and EInt to Int; any other type name becomes plain text content.
				if (name.startsWith("E")) {
				    attributeContent = name.substring(1);
				} else {
				    attributeContent = "#PCDATA";
				}
				theDTD.add("<?tdom private " + classname + "_"  + attributename + "?>");
				theDTD.add("<!ELEMENT " + classname + "_" + attributename + " (" + attributeContent + ")" + (attribute.isMany() ? "*" : "") + ">");
			    }
			    if (content.length() != 0) {
				content.append(",");
			    }
			    content.append("EAnnotations?");
			}
			// An abstract class without concrete direct subclasses leaves content empty and is
			// declared EMPTY.
			String elementContent = content.length() == 0 ? "EMPTY" : "(" + content + ")";
			theDTD.add("<!ELEMENT " + classname + " " + elementContent + ">");
			// Only concrete classes can be written as ref elements, so only they get the optional
			// ref attribute.
			if (!elementClass.isAbstract())
				theDTD.add("<!ATTLIST " + classname + " ref CDATA #IMPLIED>");
		}
	}

	/**
	 * build the binary encoder as visitor's action
	 */
	private void buildBinaryEncoder(){
		theBinaryEncoder.add("// BinaryEncoder Subclass");
		theBinaryEncoder.add("// ");
		theBinaryEncoder.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theBinaryEncoder.add("// ");
		theBinaryEncoder.add("// for the visitor class: " + visitorClassName);
		theBinaryEncoder.add("// ");
		theBinaryEncoder.add("// built with the EMF Model Visitor Creator");
		theBinaryEncoder.add("// ");
		theBinaryEncoder.add("// Author: Kim Example");
		theBinaryEncoder.add("// ");
		theBinaryEncoder.add("// (C) Example Corp 2005-2007, All Rights Reserved");
		theBinaryEncoder.add("\n\n");
		theBinaryEncoder.add("package " + visitorPackage + ";\n\n");

		theBinaryEncoder.add("public class BinaryEncoder extends Action" + visitorClassName + " {\n");
		
		theBinaryEncoder.add("  protected " + ENCODING_OUTPUT_STREAM_CLASS + " out;\n");
		theBinaryEncoder.add("  public BinaryEncoder(" + ENCODING_OUTPUT_STREAM_CLASS + " out) {");
		theBinaryEncoder.add("    this.out = out;");
		theBinaryEncoder.add("  }\n");

		// Ids are Integers counted from 0 in first-write order and are written as decimal strings,
		// which the decoder turns back with Integer.parseInt.
		theBinaryEncoder.add("  protected java.util.Map<" + E_OBJECT_CLASS + ", Integer> id = new java.util.HashMap();");
		theBinaryEncoder.add("  protected int currentId;");
		theBinaryEncoder.add("  protected int addReference(" + E_OBJECT_CLASS + " e) {");
		theBinaryEncoder.add("    int nextId = currentId++;");
		theBinaryEncoder.add("    id.put(e, nextId);");
		theBinaryEncoder.add("    return nextId;");
		theBinaryEncoder.add("  }\n");

		// The nested visitor subclass only finds which alternative an object is: getAlt resets to
		// -1, a null object leaves it there, and overridden match methods store a number.
		theBinaryEncoder.add("  public static class Choice" + visitorClassName + " extends " + visitorClassName + " {");
		theBinaryEncoder.add("    int alternative;");
		theBinaryEncoder.add("    public int getAlt(" + E_OBJECT_CLASS + " e) {");
		theBinaryEncoder.add("      alternative = -1;");
		theBinaryEncoder.add("      if (e != null) match(e);");
		theBinaryEncoder.add("      return alternative;");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		EClass[] classes = modelClasses.toArray(new EClass[0]);
		Arrays.sort(classes, classSorter);
		for (EClass elementClass : classes) {
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;

			theBinaryEncoder.add("  public void encode(" + longEClassName + " e) {");
			theBinaryEncoder.add("    match(e);");
			theBinaryEncoder.add("  }\n");

			// The presence flag comes first, and the value follows only when the flag is true; the
			// decoder's decodeElement methods read an optional field in the same order.
			theBinaryEncoder.add("  protected void encodeOptional(" + longEClassName + " e) {");
			theBinaryEncoder.add("    writeBoolean(e != null);");
			theBinaryEncoder.add("    if (e != null) {");
			theBinaryEncoder.add("      encode(e);");
			theBinaryEncoder.add("    }");
			theBinaryEncoder.add("  }\n");

			if (elementClass.isInterface()) // handled above
				continue;
			// The tag index is read from the generated DTD class in the xml subpackage; a document
			// starts with the checksum as eight bytes through DataOutputStream, then this index,
			// then the root, which decodeDocument in the decoder checks in the same order.
			theBinaryEncoder.add("  private static int TAG_INDEX_" + elementClass.getName() + " = " + visitorPackage + "." + "xml.DTD.dtd.createDocument_" + elementClass.getName() + "((" + visitorPackage + "." + "xml.Element_" + elementClass.getName() + ")null).getTagIndex();\n");
			theBinaryEncoder.add("  public void encodeDocument(" + longEClassName + " e, long checksum) throws java.io.IOException {");
			theBinaryEncoder.add("    final java.io.DataOutputStream crcOut = new java.io.DataOutputStream(out);");
			theBinaryEncoder.add("    crcOut.writeLong(checksum);");
			theBinaryEncoder.add("    writeInt(TAG_INDEX_" + elementClass.getName() + ");");
			theBinaryEncoder.add("    encode(e);");
			theBinaryEncoder.add("  }\n");

			String classname = elementClass.getName();

			// For an abstract class, each concrete direct subclass gets the next number in name
			// order, the same order the decoder's switch uses, so for Shape with Circle and Square
			// a Circle writes 0 and a Square writes 1 with range 0 to 1. With one alternative no
			// number is written, matching the decoder's direct delegation; when getAlt returns -1
			// nothing is written at all.
			if (elementClass.isAbstract()) {
				theBinaryEncoder.add("  private final Choice" + visitorClassName + " ALTS_" + classname + " = new Choice" + visitorClassName + "() {");

				LinkedList<EClass> subclasses = new LinkedList<EClass>(Arrays.asList(classes));
				subclasses.retainAll(inheritedBy.get(elementClass));
				int numOfAlts = 0;
				for (EClass subclass : subclasses) {
					if (subclass.isInterface())
						continue;
					String longsubclassname = longEClassName(subclass);

					theBinaryEncoder.add("    public Object match(" + longsubclassname + " e) {");
					theBinaryEncoder.add("      alternative = " + numOfAlts + ";");
					theBinaryEncoder.add("      return e;");
					theBinaryEncoder.add("    }");
					numOfAlts++;
				}
				theBinaryEncoder.add("  };\n");

				theBinaryEncoder.add("  protected Object match(" + longEClassName + " e) {");
				if (numOfAlts > 1) {				
					theBinaryEncoder.add("    int alt = ALTS_" + classname + ".getAlt(e);");
					theBinaryEncoder.add("    if (alt >= 0) {");
					theBinaryEncoder.add("      writeInt(alt, 0, " + (numOfAlts - 1) + ");");
					theBinaryEncoder.add("      super.match(e);");
					theBinaryEncoder.add("    }");
				} else {
					theBinaryEncoder.add("    super.match(e);");
				}
				theBinaryEncoder.add("    return e;");
				theBinaryEncoder.add("  }\n");
				continue;
			}
			// The decoder reads the layout of the declared class, so an object of a subclass is
			// written here with this class's layout instead of being dispatched further.
			theBinaryEncoder.add("  protected Object match(" + longEClassName + " e) {");
			theBinaryEncoder.add("    return eval(e);");
			theBinaryEncoder.add("  }\n");
			theBinaryEncoder.add("  protected Object eval(" + longEClassName + " e) {");

			// A ref writes true, the id string, then a false flag for each reference, each
			// attribute and the annotations, so it has the field sequence of a full element with
			// every field absent; the decoder checks each of these flags.
			theBinaryEncoder.add("    Integer reference = id.get(e);");
			theBinaryEncoder.add("    boolean isref = (reference != null);");
			theBinaryEncoder.add("    if (isref) {");
			theBinaryEncoder.add("      // ref");
			theBinaryEncoder.add("      writeBoolean(true);");
			theBinaryEncoder.add("      writeString(reference.toString());");
			for (EReference reference : new ArrayList<EReference>(elementClass.getEAllReferences())) {
			    theBinaryEncoder.add("      // " + reference.getName());
			    theBinaryEncoder.add("      writeBoolean(false);");
			}
			for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
			    theBinaryEncoder.add("      // " + attribute.getName());
			    theBinaryEncoder.add("      writeBoolean(false);");
			}
			theBinaryEncoder.add("      // EAnnotations");
			theBinaryEncoder.add("      writeBoolean(false);");
			// A full element writes false, then references in getEAllReferences order, attributes
			// in getEAllAttributes order and annotations last, the order the decoder reads them.
			theBinaryEncoder.add("    } else {");
			theBinaryEncoder.add("      reference = addReference(e);");
			theBinaryEncoder.add("      // ref");
			theBinaryEncoder.add("      writeBoolean(false);");
			for (EReference reference : new ArrayList<EReference>(elementClass.getEAllReferences())) {
			    String name = reference.getName();
			    String referencename = capitalize(name);
			    if (!reference.isMany()) {
				theBinaryEncoder.add("      encodeOptional(e.get" + referencename + "());");
			    } else {
				// A many reference writes a presence flag, then the size, then each element
				// non-optionally; a null list writes only false.
				theBinaryEncoder.add("      " + E_LIST_CLASS + " " + name + " = e.get" + referencename + "();");
				theBinaryEncoder.add("      if (" + name + " != null) {");
				theBinaryEncoder.add("        writeBoolean(true);");
				theBinaryEncoder.add("        writeInt(" + name + ".size());");
		                theBinaryEncoder.add("        for (java.util.Iterator i = " + name + ".iterator(); i.hasNext(); ) {");
		                theBinaryEncoder.add("          encode((" + longEClassName(reference.getEType()) + ")i.next());");
				theBinaryEncoder.add("        }");
				theBinaryEncoder.add("      } else {");
				theBinaryEncoder.add("        writeBoolean(false);");
				theBinaryEncoder.add("      }");
			    }
			}
			for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
			    String name = attribute.getName();
			    String attributename = capitalize(name);
			    String condition;
			    String type;
				// Primitive attributes are held in a primitive local, EInt giving int, and are
				// present unconditionally; other attributes are present only when non-null, typed
				// by mapAttributeTypeName.
				if (isPrimitive(attribute)) {
				    condition = "true";
				    type = primitiveTypeName(attribute);
				} else {
				    condition = name + " != null";
				    type = mapAttributeTypeName(attribute.getEType().getName());
				}
			    if (!attribute.isMany()) {
				theBinaryEncoder.add("      " + type + " " + name + " = e." + getAttributeMethod(attribute, attributename) + "();");
				theBinaryEncoder.add("      if (" + condition + ") {");
				theBinaryEncoder.add("        writeBoolean(true);");
				theBinaryEncoder.add("        encode(" + name + ");");
				theBinaryEncoder.add("      } else {");
				theBinaryEncoder.add("        writeBoolean(false);");
				theBinaryEncoder.add("      }");
			    } else {
				theBinaryEncoder.add("      " + E_LIST_CLASS + " " + name + " = e.get" + attributename + "();");
				theBinaryEncoder.add("      if (" + name + " != null) {");
				theBinaryEncoder.add("        writeBoolean(true);");
				theBinaryEncoder.add("        writeInt(" + name + ".size());");
				theBinaryEncoder.add("        for (java.util.Iterator i = " + name + ".iterator(); i.hasNext(); ) {");
				theBinaryEncoder.add("          encode((" + type + ")i.next());");
				theBinaryEncoder.add("        }");
				theBinaryEncoder.add("      } else {");
				theBinaryEncoder.add("        writeBoolean(false);");
				theBinaryEncoder.add("      }");
			    }
			}
			theBinaryEncoder.add("      " + E_LIST_CLASS + " eAnnotations = e." + "getEAnnotations" + "();");
			// A null list and an empty list both write false, so the decoder reads no annotations
			// in either case.
			theBinaryEncoder.add("      if (eAnnotations != null && !eAnnotations.isEmpty()) {");
			theBinaryEncoder.add("        writeBoolean(true);");
			theBinaryEncoder.add("        writeInt(eAnnotations.size());");
			theBinaryEncoder.add("        for (java.util.Iterator i = eAnnotations.iterator(); i.hasNext(); ) {");
			theBinaryEncoder.add("          encode((" + E_ANNOTATION_CLASS + ")i.next());");
			theBinaryEncoder.add("        }");
			theBinaryEncoder.add("      } else {");
			theBinaryEncoder.add("        writeBoolean(false);");
			theBinaryEncoder.add("      }");

			theBinaryEncoder.add("    }");
			theBinaryEncoder.add("    return e;");
			theBinaryEncoder.add("  }\n");

		}

		// The numbers follow the JavaObject order of the DTD: String 0, boxed Integer 2,
		// BigInteger 3, boxed Float 5, BigDecimal 6, boxed Boolean 8, Map 9, List 10, Set 11;
		// values of any other type throw.
		theBinaryEncoder.add("  protected void encode(Object e) {");
		theBinaryEncoder.add("    if (e instanceof String) {");
		theBinaryEncoder.add("      writeInt(0, 0, 11);");
		theBinaryEncoder.add("      encode((String)e);");
		theBinaryEncoder.add("    } else if (e instanceof Integer) {");
		theBinaryEncoder.add("      writeInt(2, 0, 11);");
		theBinaryEncoder.add("      encode((Integer)e);");
		theBinaryEncoder.add("    } else if (e instanceof java.math.BigInteger) {");
		theBinaryEncoder.add("      writeInt(3, 0, 11);");
		theBinaryEncoder.add("      encode((java.math.BigInteger)e);");
		theBinaryEncoder.add("    } else if (e instanceof Float) {");
		theBinaryEncoder.add("      writeInt(5, 0, 11);");
		theBinaryEncoder.add("      encode((Float)e);");
		theBinaryEncoder.add("    } else if (e instanceof java.math.BigDecimal) {");
		theBinaryEncoder.add("      writeInt(6, 0, 11);");
		theBinaryEncoder.add("      encode((java.math.BigDecimal)e);");
		theBinaryEncoder.add("    } else if (e instanceof Boolean) {");
		theBinaryEncoder.add("      writeInt(8, 0, 11);");
		theBinaryEncoder.add("      encode((Boolean)e);");
		theBinaryEncoder.add("    } else if (e instanceof java.util.Map) {");
		theBinaryEncoder.add("      writeInt(9, 0, 11);");
		theBinaryEncoder.add("      encode((java.util.Map)e);");
		theBinaryEncoder.add("    } else if (e instanceof java.util.List) {");
		theBinaryEncoder.add("      writeInt(10, 0, 11);");
		theBinaryEncoder.add("      encode((java.util.List)e);");
		theBinaryEncoder.add("    } else if (e instanceof java.util.Set) {");
		theBinaryEncoder.add("      writeInt(11, 0, 11);");
		theBinaryEncoder.add("      encode((java.util.Set)e);");
		theBinaryEncoder.add("    } else {");
		theBinaryEncoder.add("      throw new RuntimeException(\"not implemented\");");
		theBinaryEncoder.add("}");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(" + E_OBJECT_CLASS + " e) {");
		theBinaryEncoder.add("    visit(e);");
		theBinaryEncoder.add("  }\n");

		// Annotations are intercepted here before model-class dispatch, which would find no match
		// for them.
		theBinaryEncoder.add("  protected Object match(" + E_OBJECT_CLASS + " e) {");
		theBinaryEncoder.add("    if (e == null) return null;");
		theBinaryEncoder.add("    if (e instanceof " + E_ANNOTATION_CLASS + ") {");
		theBinaryEncoder.add("      encode((" + E_ANNOTATION_CLASS + ")e);");
		theBinaryEncoder.add("      return e;");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("    return super.match(e);");
		theBinaryEncoder.add("  }\n");

		// encode(EAnnotation) writes the source through encode(String), then the number of
		// references, then each reference, preceded by its base-class number when there is more
		// than one non-interface base class; with base classes A and B, an A writes 0 and a B
		// writes 1 in range 0 to 1.
		theBinaryEncoder.add("  public void encode(" + E_ANNOTATION_CLASS + " e) {");
		theBinaryEncoder.add("    encode(e.getSource());");
		theBinaryEncoder.add("    " + E_LIST_CLASS + " references = e.getReferences();");
		theBinaryEncoder.add("    writeInt(references.size());");
		theBinaryEncoder.add("    for (java.util.Iterator i = references.iterator(); i.hasNext(); ) {");
		theBinaryEncoder.add("      Object o = i.next();");
		int num = 0;
		List<EClass> realBaseClasses = new LinkedList<EClass>();
		for (EClass baseClass : baseClasses) {
			if (baseClass.isInterface())
				continue;
			realBaseClasses.add(baseClass);
		}
		int size = realBaseClasses.size();
		for (EClass baseClass : realBaseClasses) {
			String longEClassName = longEClassName(baseClass);
			theBinaryEncoder.add("      if (o instanceof " + longEClassName + ") {");
			if (size > 1)
				theBinaryEncoder.add("        writeInt(" + num + ", 0, "
						+ (size - 1) + ");");
			num++;
			theBinaryEncoder.add("        encode((" + longEClassName + ")o);");
			theBinaryEncoder.add("        continue;");
			theBinaryEncoder.add("      }");
		}
		theBinaryEncoder
				.add("      throw new RuntimeException(\"don't know how to encode \"+o.getClass());");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		// The size is written before the visit, so the list action encodes the elements and a
		// reader knows how many to expect.
		theBinaryEncoder.add("  protected void encode(" + E_LIST_CLASS + " e) {");
		theBinaryEncoder.add("    writeInt(e.size());");
		theBinaryEncoder.add("    visit(e);");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(java.util.List e) {");
		theBinaryEncoder.add("    writeInt(e.size());");
		theBinaryEncoder.add("    for (java.util.Iterator i = e.iterator(); i.hasNext(); ) {");
		theBinaryEncoder.add("      encode(i.next());");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(java.util.Set e) {");
		theBinaryEncoder.add("    writeInt(e.size());");
		theBinaryEncoder.add("    for (java.util.Iterator i = e.iterator(); i.hasNext(); ) {");
		theBinaryEncoder.add("      encode(i.next());");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(java.util.Map e) {");
		theBinaryEncoder.add("    writeInt(e.size());");
		theBinaryEncoder.add("    for (java.util.Iterator i = e.entrySet().iterator(); i.hasNext(); ) {");
		theBinaryEncoder.add("      encode((java.util.Map.Entry)i.next());");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(java.util.Map.Entry e) {");
		theBinaryEncoder.add("    encode(e.getKey());");
		theBinaryEncoder.add("    encode(e.getValue());");
		theBinaryEncoder.add("  }\n");

		// Every scalar is written as one mixed content item: a count of 1, an alternative of -1 in
		// range -1 to -1, then the string form; decodeMixed checks the count and alternative in
		// that order.
		theBinaryEncoder.add("  protected void encodeMixed(String content) {");
		theBinaryEncoder.add("    writeInt(1);");
		theBinaryEncoder.add("    writeInt(-1, -1, -1);");
		theBinaryEncoder.add("    writeString(content);");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(String e) {");
		theBinaryEncoder.add("    encodeMixed(e);");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(Boolean e) {");
		theBinaryEncoder.add("    encodeMixed(String.valueOf(e));");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(boolean e) {");
		theBinaryEncoder.add("    encodeMixed(String.valueOf(e));");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(int e) {");
		theBinaryEncoder.add("    encodeMixed(String.valueOf(e));");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(Integer e) {");
		theBinaryEncoder.add("    encodeMixed(String.valueOf(e));");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(float e) {");
		theBinaryEncoder.add("    encodeMixed(String.valueOf(e));");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(Float e) {");
		theBinaryEncoder.add("    encodeMixed(String.valueOf(e));");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(java.math.BigInteger e) {");
		theBinaryEncoder.add("    encodeMixed(e.toString());");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encode(java.math.BigDecimal e) {");
		theBinaryEncoder.add("    encodeMixed(e.toString());");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encodeOptional(" + E_OBJECT_CLASS + " e) {");
		theBinaryEncoder.add("    writeBoolean(e != null);");
		theBinaryEncoder.add("    if (e != null) {");
		theBinaryEncoder.add("      encode(e);");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encodeOptional(Object e) {");
		theBinaryEncoder.add("    writeBoolean(e != null);");
		theBinaryEncoder.add("    if (e != null) {");
		theBinaryEncoder.add("      encode(e);");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void encodeOptional(" + E_LIST_CLASS + " e) {");
		theBinaryEncoder.add("    writeBoolean(e != null);");
		theBinaryEncoder.add("    if (e != null) {");
		theBinaryEncoder.add("      encode(e);");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		// Visitor methods declare no checked exceptions, so stream IOExceptions are rethrown as
		// RuntimeException; a boolean is written as an int in range 0 to 1.
		theBinaryEncoder.add("  protected void writeBoolean(boolean b) {");
		theBinaryEncoder.add("    try {");
		theBinaryEncoder.add("      out.writeInt(b ? 1 : 0, 0, 1);");
		theBinaryEncoder.add("    } catch (java.io.IOException e) {");
		theBinaryEncoder.add("      throw new RuntimeException(e);");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void writeInt(int value) {");
		theBinaryEncoder.add("    try {");
		theBinaryEncoder.add("      out.writeInt(value);");
		theBinaryEncoder.add("    } catch (java.io.IOException e) {");
		theBinaryEncoder.add("      throw new RuntimeException(e);");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void writeInt(int value, int min, int max) {");
		theBinaryEncoder.add("    try {");
		theBinaryEncoder.add("      out.writeInt(value, min, max);");
		theBinaryEncoder.add("    } catch (java.io.IOException e) {");
		theBinaryEncoder.add("      throw new RuntimeException(e);");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }\n");

		theBinaryEncoder.add("  protected void writeString(String value) {");
		theBinaryEncoder.add("    try {");
		theBinaryEncoder.add("      out.writeString(value);");
		theBinaryEncoder.add("    } catch (java.io.IOException e) {");
		theBinaryEncoder.add("      throw new RuntimeException(e);");
		theBinaryEncoder.add("    }");
		theBinaryEncoder.add("  }");

		theBinaryEncoder.add("}");
	}

	/**
	 * Only EBoolean attributes use the is prefix; a boolean attribute enabled is read through
	 * isEnabled, everything else through a get method.
	 */
	private String getAttributeMethod(EAttribute attribute, String attributename) {
	    String attributeMethod;
		if (isBoolean(attribute)) {
			attributeMethod = "is" + attributename;
		} else {
			attributeMethod = "get" + attributename;
		}
	    return attributeMethod;
	}

	private String primitiveTypeName(EAttribute attribute) {
	    // Strips the leading letter and lowercases the rest, so EInt becomes int, EBoolean boolean
	    // and EFloat float; it is called only for attributes that isPrimitive accepts.
	    return attribute.getEAttributeType().getName().substring(1).toLowerCase();
	}

	/**
	 * build the TDOM decoder as visitor subclass
	 */
	private void buildTDOMDecoder(){
		theTDOMDecoder.add("// Top Down EMF Model TDOMDecoder");
		theTDOMDecoder.add("// ");
		theTDOMDecoder.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theTDOMDecoder.add("// ");
		theTDOMDecoder.add("// built with the EMF Model Visitor Creator");
		theTDOMDecoder.add("// ");
		theTDOMDecoder.add("// Author: Kim Example");
		theTDOMDecoder.add("// ");
		theTDOMDecoder.add("// (C) Example Corp 2006, All Rights Reserved");
		theTDOMDecoder.add("\n\n");
		
		theTDOMDecoder.add("package " + visitorPackage + ";\n\n");

		// The wildcard import gives access to the Element_ classes of the xml subpackage that the
		// visit overloads take.
		theTDOMDecoder.add("import " + visitorPackage + ".xml.*;\n");

		// Decoded values travel through the shared result field: each visit sets result, and the
		// caller reads it right after the call, before anything else overwrites it.
		theTDOMDecoder.add("public class TDOMDecoder extends Visitor {\n");
		
		theTDOMDecoder.add("  protected ModelFactoryAdaptor factoryAdaptor;\n");
		theTDOMDecoder.add("  public TDOMDecoder(ModelFactoryAdaptor factoryAdaptor) {");
		theTDOMDecoder.add("    this.factoryAdaptor = factoryAdaptor;");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  protected org.eclipse.emf.ecore.EFactory getFactory(String thePackage){");
		theTDOMDecoder.add("    if (factoryAdaptor != null)");
		theTDOMDecoder.add("      return factoryAdaptor.getFactory(thePackage);");
		theTDOMDecoder.add("    throw new java.lang.RuntimeException(\"no factory adaptor given\");");
		theTDOMDecoder.add("  }\n");

		// elements maps each id to its decoded object; ids are given in the order full elements
		// are met, mirroring the encoder's numbering.
		theTDOMDecoder.add("  protected java.util.Map<Integer, Object> elements = new java.util.TreeMap();\n");
		
		theTDOMDecoder.add("  protected Object result;\n");
		theTDOMDecoder.add("  protected int currentId;\n");

		// Scalar elements parse the PCDATA of their first content node.
		theTDOMDecoder.add("  public void visit(Element_IntegerObject e) {");
		theTDOMDecoder.add("    result = Integer.parseInt(e.getContent(0).toPCData().getPCData());");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_Int e) {");
		theTDOMDecoder.add("    result = Integer.parseInt(e.getContent(0).toPCData().getPCData());");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_BigInteger e) {");
		theTDOMDecoder.add("    result = new java.math.BigInteger(e.getContent(0).toPCData().getPCData());");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_FloatObject e) {");
		theTDOMDecoder.add("    result = Float.parseFloat(e.getContent(0).toPCData().getPCData());");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_Float e) {");
		theTDOMDecoder.add("    result = Float.parseFloat(e.getContent(0).toPCData().getPCData());");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_BigDecimal e) {");
		theTDOMDecoder.add("    result = new java.math.BigDecimal(e.getContent(0).toPCData().getPCData());");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_BooleanObject e) {");
		theTDOMDecoder.add("    result = Boolean.parseBoolean(e.getContent(0).toPCData().getPCData());");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_Boolean e) {");
		theTDOMDecoder.add("    result = Boolean.parseBoolean(e.getContent(0).toPCData().getPCData());");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_String e) {");
		theTDOMDecoder.add("    result = e.getContent(0).toPCData().getPCData();");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_List e) {");
		theTDOMDecoder.add("    int len = e.countElems_1_JavaObject();");
		theTDOMDecoder.add("    java.util.ArrayList current = new java.util.ArrayList(len);");
		theTDOMDecoder.add("    for (int i = 0; i < len; i++) {");
		theTDOMDecoder.add("      visit(e.getElem_1_JavaObject(i));");
		theTDOMDecoder.add("      current.add(result);");
		theTDOMDecoder.add("    }");
		theTDOMDecoder.add("    result = current;");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_Set e) {");
		theTDOMDecoder.add("    int len = e.countElems_1_JavaObject();");
		theTDOMDecoder.add("    java.util.HashSet current = new java.util.HashSet();");
		theTDOMDecoder.add("    for (int i = 0; i < len; i++) {");
		theTDOMDecoder.add("      visit(e.getElem_1_JavaObject(i));");
		theTDOMDecoder.add("      current.add(result);");
		theTDOMDecoder.add("    }");
		theTDOMDecoder.add("    result = current;");
		theTDOMDecoder.add("  }\n");

		// result holds the new map while children are visited so each MapEntry visit finds it
		// there, and it is set again afterwards because the entry visits overwrite result.
		theTDOMDecoder.add("  public void visit(Element_Map e) {");
		theTDOMDecoder.add("    java.util.HashMap current = new java.util.HashMap();");
		theTDOMDecoder.add("    result = current;");
		theTDOMDecoder.add("    super.visit(e);");
		theTDOMDecoder.add("    result = current;");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_MapEntry e) {");
		// The map is saved before the key and value are decoded, since both decodes replace
		// result.
		theTDOMDecoder.add("    java.util.Map current = (java.util.Map)result;");
		theTDOMDecoder.add("    visit(e.getElem_1_JavaObject());");
		theTDOMDecoder.add("    Object key = result;");
		theTDOMDecoder.add("    visit(e.getElem_2_JavaObject());");
		theTDOMDecoder.add("    Object value = result;");
		theTDOMDecoder.add("    current.put(key, value);");
		theTDOMDecoder.add("    result = current;");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  private static org.eclipse.emf.ecore.EcoreFactory ecoreFactory = ");
		theTDOMDecoder.add("    new org.eclipse.emf.ecore.impl.EcoreFactoryImpl();\n");
		// result must hold the annotated element on entry, which the enclosing class visit ensures
		// by setting result before descending.
		theTDOMDecoder.add("  public void visit(Element_EAnnotations e) {");
		theTDOMDecoder.add("    " + E_MODEL_ELEMENT_CLASS + " current = (" + E_MODEL_ELEMENT_CLASS + ")result;");
		theTDOMDecoder.add("    java.util.List list = current.getEAnnotations();");
		theTDOMDecoder.add("    int len = e.countElems_1_EAnnotation();");
		theTDOMDecoder.add("    for (int i = 0; i < len; i++) {");
		theTDOMDecoder.add("      visit(e.getElem_1_EAnnotation(i));");
		theTDOMDecoder.add("      list.add(result);");
		theTDOMDecoder.add("    }");
		theTDOMDecoder.add("    result = current;");
		theTDOMDecoder.add("  }\n");

		theTDOMDecoder.add("  public void visit(Element_EAnnotation e) {");
		theTDOMDecoder.add("    " + E_ANNOTATION_CLASS + " current =");
		theTDOMDecoder.add("      ecoreFactory." + "createEAnnotation" + "();");
		theTDOMDecoder.add("    result = current;");
		theTDOMDecoder.add("    visit(e.getElem_1_String());");
		theTDOMDecoder.add("    current.setSource((String)result);");
		theTDOMDecoder.add("    java.util.List references = current.getReferences();");
		theTDOMDecoder.add("    int len = e.countElems_1_Element();");
		theTDOMDecoder.add("    for (int i = 0; i < len; i++) {");
		theTDOMDecoder.add("      visit(e.getElem_1_Element(i));");
		theTDOMDecoder.add("      references.add(result);");
		theTDOMDecoder.add("    }");
		theTDOMDecoder.add("    result = current;");
		theTDOMDecoder.add("  }\n");

		EClass[] classes = modelClasses.toArray(new EClass[0]);
		Arrays.sort(classes, classSorter);
		for (EClass elementClass : classes) {
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;
			String classname = elementClass.getName();
			// Non-interface classes get a decode entry point that visits the element and casts the
			// shared result.
			if (!elementClass.isInterface()) {
				theTDOMDecoder.add("  public " + longEClassName + " decode(Element_" + classname
						+ " e) {");
				theTDOMDecoder.add("    visit(e);");
				theTDOMDecoder.add("    return (" + longEClassName + ")result;");
				theTDOMDecoder.add("  }\n");
			}
			if (elementClass.isAbstract() || elementClass.isInterface())
				continue;

			EPackage ePackage = elementClass.getEPackage();
			String capitalizedPackageName = capitalize(ePackage.getName());
			String longEPackageName = longEPackageName(ePackage);

			// A ref attribute returns the earlier object from elements; otherwise a new object is
			// created through the factory adaptor, registered under the next id before its
			// children are visited so refs inside the subtree resolve to it, and result is reset
			// after the child visits.
			theTDOMDecoder.add("  public void visit(Element_" + classname
					+ " e) {");
			theTDOMDecoder.add("    String ref = e.getAttr_ref().getValue();");
			theTDOMDecoder.add("    if (ref != null) {");
			theTDOMDecoder.add("      result = elements.get(Integer.parseInt(ref));");
			theTDOMDecoder.add("      return;");
			theTDOMDecoder.add("    }");
			theTDOMDecoder.add("    " + longEClassName + " current = ");
			theTDOMDecoder.add("    ((" + longEPackageName + "." + capitalizedPackageName + "Factory)getFactory(\"" + longEPackageName + "\"))");
			theTDOMDecoder.add("    .create" + elementClass.getName()
					+ "();");
			theTDOMDecoder.add("    result = current;");
			theTDOMDecoder.add("    elements.put(currentId++, result);");
			theTDOMDecoder.add("    super.visit(e);");
			theTDOMDecoder.add("    result = current;");
			theTDOMDecoder.add("  }\n");

			// Each wrapper visit reads the enclosing object from result; a many reference appends
			// each child's result to the list, a single one visits its one child and passes the
			// cast result to the setter, and result is restored for the next sibling.
			for (EReference reference : new ArrayList<EReference>(elementClass.getEAllReferences())) {
			    String referencename = capitalize(reference.getName());
				theTDOMDecoder.add("  public void visit(Element_" + classname
						+ "_" + referencename + " e) {");
				theTDOMDecoder.add("    " + longEClassName + " current = ("
						+ longEClassName + ")result;");

				if (reference.isMany()) {
					theTDOMDecoder.add("    java.util.List list = current.get" + referencename + "();");
			    	EClass referenceType = reference.getEReferenceType();
					String referenceTypeName = referenceType.getName();
					theTDOMDecoder.add("    int len = e.countElems_1_" + referenceTypeName + "();");
					theTDOMDecoder.add("    for (int i = 0; i < len; i++) {");
					theTDOMDecoder.add("      visit(e.getElem_1_" + referenceTypeName + "(i));");
					theTDOMDecoder.add("      list.add(result);");
					theTDOMDecoder.add("    }");
				} else {
			    	theTDOMDecoder.add("    super.visit(e);");
					theTDOMDecoder.add("    current.set" + referencename + "((" + longEClassName(reference.getEType()) + ")result);");
				}
				theTDOMDecoder.add("    result = current;");
				theTDOMDecoder.add("  }\n");
			}

			for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
			    String attributename = capitalize(attribute.getName());
				theTDOMDecoder.add("  public void visit(Element_" + classname
						+ "_" + attributename + " e) {");
				theTDOMDecoder.add("    " + longEClassName + " current = ("
						+ longEClassName + ")result;");

			    String attributeTypeName = mapAttributeTypeName(attribute.getEType().getName());
				if (attribute.isMany()) {
					theTDOMDecoder.add("    java.util.List list = current.get" + attributename + "();");
					// List elements of a many-valued attribute are named by the data type without
					// its leading E, so EString elements are counted through countElems_1_String.
					String elementTypeName = attribute.getEType().getName().substring(1);
					theTDOMDecoder.add("    int len = e.countElems_1_" + elementTypeName + "();");
					theTDOMDecoder.add("    for (int i = 0; i < len; i++) {");
					theTDOMDecoder.add("      visit(e.getElem_1_" + elementTypeName + "(i));");
					theTDOMDecoder.add("      list.add(result);");
					theTDOMDecoder.add("    }");
				} else {
			    	theTDOMDecoder.add("    super.visit(e);");
					theTDOMDecoder.add("    current.set" + attributename + "((" + attributeTypeName + ")result);");
				}
				theTDOMDecoder.add("    result = current;");
				theTDOMDecoder.add("  }\n");
			}
		}
		theTDOMDecoder.add("}");
	}

	/**
	 * build the binary decoder as visitor subclass
	 */
	private void buildBinaryDecoder(){
		theBinaryDecoder.add("// Top Down EMF Model BinaryDecoder");
		theBinaryDecoder.add("// ");
		theBinaryDecoder.add("// created from model: " + new File(modelFilename).toURI().getRawPath());
		theBinaryDecoder.add("// ");
		theBinaryDecoder.add("// built with the EMF Model Visitor Creator");
		theBinaryDecoder.add("// ");
		theBinaryDecoder.add("// Author: Kim Example");
		theBinaryDecoder.add("// ");
		theBinaryDecoder.add("// (C) Example Corp 2006, All Rights Reserved");
		theBinaryDecoder.add("\n\n");
		theBinaryDecoder.add("package " + visitorPackage + ";\n\n");

		theBinaryDecoder.add("import " + visitorPackage + ".xml.*;\n");

		theBinaryDecoder.add("public class BinaryDecoder extends Visitor {\n");
		
		theBinaryDecoder.add("  protected ModelFactoryAdaptor factoryAdaptor;\n");
		theBinaryDecoder.add("  protected " + DECODING_INPUT_STREAM_CLASS + " in;\n");
		theBinaryDecoder.add("  public BinaryDecoder(ModelFactoryAdaptor factoryAdaptor, " + DECODING_INPUT_STREAM_CLASS + " in) {");
		theBinaryDecoder.add("    this.factoryAdaptor = factoryAdaptor;");
		theBinaryDecoder.add("    this.in = in;");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  protected org.eclipse.emf.ecore.EFactory getFactory(String thePackage){");
		theBinaryDecoder.add("    if (factoryAdaptor != null)");
		theBinaryDecoder.add("      return factoryAdaptor.getFactory(thePackage);");
		theBinaryDecoder.add("    throw new java.lang.RuntimeException(\"no factory adaptor given\");");
		theBinaryDecoder.add("  }\n");
		
		theBinaryDecoder.add("  protected java.util.Map<Integer, Object> elements = new java.util.TreeMap();\n");

		theBinaryDecoder.add("  protected int currentId;\n");

		// The checksum is read as eight bytes through a DataInputStream over the same stream,
		// matching the encoder's writeLong.
		theBinaryDecoder.add("  public final long readLong() {");
		theBinaryDecoder.add("    try {");
		theBinaryDecoder.add("      return new java.io.DataInputStream(in).readLong();");
		theBinaryDecoder.add("    } catch (Exception e) {");
		theBinaryDecoder.add("      throw new RuntimeException(e);");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("  }\n");
		theBinaryDecoder.add("  public final int readInt() {");
		theBinaryDecoder.add("    try {");
		theBinaryDecoder.add("      return in.readInt();");
		theBinaryDecoder.add("    } catch (Exception e) {");
		theBinaryDecoder.add("      throw new RuntimeException(e);");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("  }\n");
		theBinaryDecoder.add("  public final int readInt(int min, int max) {");
		theBinaryDecoder.add("    try {");
		theBinaryDecoder.add("      return in.readInt(min, max);");
		theBinaryDecoder.add("    } catch (Exception e) {");
		theBinaryDecoder.add("      throw new RuntimeException(e);");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("  }\n");
		// A boolean is read as an int in range 0 to 1, mirroring writeBoolean.
		theBinaryDecoder.add("  public final boolean readBoolean() {");
		theBinaryDecoder.add("    return (readInt(0,1) == 1);");
		theBinaryDecoder.add("  }\n");
		theBinaryDecoder.add("  public final String readString() {");
		theBinaryDecoder.add("    try {");
		theBinaryDecoder.add("      return in.readString();");
		theBinaryDecoder.add("    } catch (Exception e) {");
		theBinaryDecoder.add("      throw new RuntimeException(e);");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("  }\n");
		theBinaryDecoder.add("  public final String decodeMixed() {");
		theBinaryDecoder.add("    int len = readInt();");
		theBinaryDecoder.add("    if (len != 1) { throw new RuntimeException(\"\"); }");
		theBinaryDecoder.add("    int alt = readInt(-1, -1);");
		theBinaryDecoder.add("    if (alt != -1) { // PCDATA");
		theBinaryDecoder.add("      throw new RuntimeException(\"mixed not PCDATA: \"+alt);");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("    return readString();");
		theBinaryDecoder.add("  }\n");

		// An optional value begins with a presence flag; then an alternative from 0 to 11 selects
		// the type in the DTD's JavaObject order.
		theBinaryDecoder.add("  public final Object decodeElement_JavaObject(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    int alt = readInt(0, 11);");
		theBinaryDecoder.add("    switch (alt) {");
		theBinaryDecoder.add("    case 0:");
		theBinaryDecoder.add("      return decodeElement_String(false);");
		theBinaryDecoder.add("    case 1:");
		theBinaryDecoder.add("      return decodeElement_Int(false);");
		theBinaryDecoder.add("    case 2:");
		theBinaryDecoder.add("      return decodeElement_IntegerObject(false);");
		theBinaryDecoder.add("    case 3:");
		theBinaryDecoder.add("      return decodeElement_BigInteger(false);");
		theBinaryDecoder.add("    case 4:");
		theBinaryDecoder.add("      return decodeElement_Float(false);");
		theBinaryDecoder.add("    case 5:");
		theBinaryDecoder.add("      return decodeElement_FloatObject(false);");
		theBinaryDecoder.add("    case 6:");
		theBinaryDecoder.add("      return decodeElement_BigDecimal(false);");
		theBinaryDecoder.add("    case 7:");
		theBinaryDecoder.add("      return decodeElement_Boolean(false);");
		theBinaryDecoder.add("    case 8:");
		theBinaryDecoder.add("      return decodeElement_BooleanObject(false);");
		theBinaryDecoder.add("    case 9:");
		theBinaryDecoder.add("      return decodeElement_Map(false);");
		theBinaryDecoder.add("    case 10:");
		theBinaryDecoder.add("      return decodeElement_List(false);");
		theBinaryDecoder.add("    case 11:");
		theBinaryDecoder.add("      return decodeElement_Set(false);");
		theBinaryDecoder.add("    default:");
		theBinaryDecoder.add("      throw new RuntimeException(\"unkonwn alternative \"+alt);");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final Integer decodeElement_IntegerObject(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    return Integer.parseInt(decodeMixed());");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final int decodeElement_Int(boolean optional) {");
		// A primitive int cannot be absent, so an optional int whose flag is false throws instead
		// of returning null.
		theBinaryDecoder.add("    if (optional && !readBoolean()) { throw new RuntimeException(\"optional int\"); }");
		theBinaryDecoder.add("    return Integer.parseInt(decodeMixed());");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final java.math.BigInteger decodeElement_BigInteger(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    return new java.math.BigInteger(decodeMixed());");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final Float decodeElement_FloatObject(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    return Float.parseFloat(decodeMixed());");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final float decodeElement_Float(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { throw new RuntimeException(\"optional float\"); }");
		theBinaryDecoder.add("    return Float.parseFloat(decodeMixed());");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final java.math.BigDecimal decodeElement_BigDecimal(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    return new java.math.BigDecimal(decodeMixed());");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final Boolean decodeElement_BooleanObject(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    return Boolean.parseBoolean(decodeMixed());");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final boolean decodeElement_Boolean(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { throw new RuntimeException(\"optional boolean\"); }");
		theBinaryDecoder.add("    return Boolean.parseBoolean(decodeMixed());");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final String decodeElement_String(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    return decodeMixed();");
		theBinaryDecoder.add("  }\n");


		theBinaryDecoder.add("  public final java.util.List decodeElement_List(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    int len = readInt();");
		theBinaryDecoder.add("    java.util.ArrayList current = new java.util.ArrayList(len);");
		theBinaryDecoder.add("    for (int i = 0; i < len; i++) {");
		theBinaryDecoder.add("      current.add(decodeElement_JavaObject(false));");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("    return current;");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final java.util.Set decodeElement_Set(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    int len = readInt();");
		theBinaryDecoder.add("    java.util.HashSet current = new java.util.HashSet();");
		theBinaryDecoder.add("    for (int i = 0; i < len; i++) {");
		theBinaryDecoder.add("      current.add(decodeElement_JavaObject(false));");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("    return current;");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final java.util.Map decodeElement_Map(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    java.util.HashMap current = new java.util.HashMap();");
		theBinaryDecoder.add("    int len = readInt();");
		theBinaryDecoder.add("    for (int i = 0; i < len; i++) {");
		theBinaryDecoder.add("      current.put(decodeElement_JavaObject(false), decodeElement_JavaObject(false));");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("    return current;");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  private static final org.eclipse.emf.ecore.EcoreFactory ecoreFactory = ");
		theBinaryDecoder.add("    new org.eclipse.emf.ecore.impl.EcoreFactoryImpl();\n");
		// Decoded annotations are appended to the annotated element's own list, which is also
		// returned.
		theBinaryDecoder.add("  public final " + E_LIST_CLASS + " decodeElement_EAnnotations(boolean optional, " + E_MODEL_ELEMENT_CLASS + " annotated) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    " + E_LIST_CLASS + " list = annotated.getEAnnotations();");
		theBinaryDecoder.add("    int len = readInt();");
		theBinaryDecoder.add("    for (int i = 0; i < len; i++) {");
		theBinaryDecoder.add("      list.add(decodeElement_EAnnotation(false));");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("    return list;");
		theBinaryDecoder.add("  }\n");

		theBinaryDecoder.add("  public final " + E_ANNOTATION_CLASS + " decodeElement_EAnnotation(boolean optional) {");
		theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
		theBinaryDecoder.add("    " + E_ANNOTATION_CLASS + " current =");
		theBinaryDecoder.add("      ecoreFactory." + "createEAnnotation" + "();");
		theBinaryDecoder.add("    current.setSource(decodeElement_String(false));");
		theBinaryDecoder.add("    java.util.List references = current.getReferences();");
		theBinaryDecoder.add("    int len = readInt();");
		theBinaryDecoder.add("    for (int i = 0; i < len; i++) {");
		theBinaryDecoder.add("      references.add(decodeElement_Element(false));");
		theBinaryDecoder.add("    }");
		theBinaryDecoder.add("    return current;");
		theBinaryDecoder.add("  }\n");

		EClass[] classes = modelClasses.toArray(new EClass[0]);
		Arrays.sort(classes, classSorter);
		for (EClass elementClass : classes) {
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null)
				continue;
			String classname = elementClass.getName();
			if (!elementClass.isInterface()) {
				// The document entry checks the DTD checksum, then the tag index, then decodes the
				// root as non-optional, the order encodeDocument writes them.
				theBinaryDecoder.add("  public static final int TAG_INDEX_" + classname + " = DTD.dtd.createDocument_" + classname + "((Element_" + classname + ")null).getTagIndex();\n");
				theBinaryDecoder.add("  public final " + longEClassName + " decodeDocument_" + classname + "() {");
				theBinaryDecoder.add("    if (DTD.dtd.getChecksum() != readLong()) {");
				theBinaryDecoder.add("      throw new RuntimeException(\"dtd checksum error\");");
				theBinaryDecoder.add("    }");
				theBinaryDecoder.add("    if (readInt() != TAG_INDEX_" + classname + ") {");
				theBinaryDecoder.add("      throw new RuntimeException(\"wrong document tag\");");
				theBinaryDecoder.add("    }");
				theBinaryDecoder.add("    return decodeElement_" + classname + "(false);");
				theBinaryDecoder.add("  }\n");
			}
			if (elementClass.isInterface())
				continue;

			// The number of concrete direct subclasses decides the layout: with one, decoding
			// delegates directly without reading an alternative, otherwise it reads a number in
			// range 0 to n-1 and switches in the same name order the encoder numbered.
			if (elementClass.isAbstract()) {
				LinkedList<EClass> subclasses = new LinkedList<EClass>(Arrays.asList(classes));
				subclasses.retainAll(inheritedBy.get(elementClass));
				int numOfAlts = 0;
				for (EClass subclass : subclasses) {
					if (subclass.isInterface())
					    continue;
					numOfAlts++;
				}
				theBinaryDecoder.add("  public final " + longEClassName + " decodeElement_" + classname + "(boolean optional) {");
				theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
				if (numOfAlts == 1) {
				    for (EClass subclass : subclasses) {
						if (subclass.isInterface())
						    continue;
						String subclassname = subclass.getName();
						theBinaryDecoder.add("    return decodeElement_" + subclassname + "(false);");
						break;
				    }
				} else {
					theBinaryDecoder.add("    int alt = readInt(0, " + (numOfAlts - 1) + ");");
					theBinaryDecoder.add("    switch (alt) {");
					int caseIndex = 0;
					for (EClass subclass : subclasses) {
						if (subclass.isInterface())
							continue;
						String subclassname = subclass.getName();
						theBinaryDecoder.add("    case " + caseIndex + ":");
						theBinaryDecoder.add("      return decodeElement_" + subclassname + "(false);");
						caseIndex++;
					}
					theBinaryDecoder.add("    default: throw new RuntimeException(\"unknown alternative \"+alt);");
					theBinaryDecoder.add("    }");
			    }
				theBinaryDecoder.add("  }\n");
				continue;
			}
			EPackage ePackage = elementClass.getEPackage();
			String capitalizedPackageName = capitalize(ePackage.getName());
			String longEPackageName = longEPackageName(ePackage);
			theBinaryDecoder.add("  public final " + longEClassName(elementClass) + " decodeElement_" + classname + "(boolean optional) {");
			theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
			// The first flag tells a ref from a full element; a ref's id string is looked up in
			// elements, and every field flag that follows must be false.
			theBinaryDecoder.add("    if (readBoolean()) { // is reference");
			theBinaryDecoder.add("      " + longEClassName + " result = (" + longEClassName + ")elements.get(Integer.parseInt(readString()));");
			for (EReference reference : new ArrayList<EReference>(elementClass.getEAllReferences())) {
			    String referencename = reference.getName();
			    theBinaryDecoder.add("      if (readBoolean()) {");
			    theBinaryDecoder.add("        throw new RuntimeException(\"" + referencename + " in ref must not be present\");");
			    theBinaryDecoder.add("      }");
			}
			for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
			    String attributename = attribute.getName();
			    theBinaryDecoder.add("      if (readBoolean()) {");
			    theBinaryDecoder.add("        throw new RuntimeException(\"" + attributename + " in ref must not be present\");");
			    theBinaryDecoder.add("      }");
			}
			theBinaryDecoder.add("      if (readBoolean()) {");
			theBinaryDecoder.add("        throw new RuntimeException(\"eAnnotations in ref must not be present\");");
			theBinaryDecoder.add("      }");
			theBinaryDecoder.add("      return result;");
			theBinaryDecoder.add("    }");
			theBinaryDecoder.add("    " + longEClassName + " current = ");
			theBinaryDecoder.add("    ((" + longEPackageName + "." + capitalizedPackageName + "Factory)getFactory(\"" + longEPackageName + "\"))");
			theBinaryDecoder.add("    .create" + elementClass.getName()
					+ "();");
			// The new object is registered before its fields are decoded, so a ref inside its
			// subtree resolves to it.
			theBinaryDecoder
					.add("    elements.put(currentId++, current);");

			for (EReference reference : new ArrayList<EReference>(elementClass.getEAllReferences())) {
			    String referencename = capitalize(reference.getName());

		    	EClass referenceType = reference.getEReferenceType();
		    	String referenceTypeName = referenceType.getName();

			    // A many reference reads a presence flag, then a count, and the countdown loop
			    // decodes exactly that many elements non-optionally; a single reference passes
			    // true so the decode method reads the presence flag itself.
			    if (reference.isMany()) {
			    	theBinaryDecoder.add("    if (readBoolean()) {");
			    	theBinaryDecoder.add("      java.util.List list = current.get" + referencename + "();");
			    	theBinaryDecoder.add("      for (int i = readInt(); i-->0; ) {");
			    	theBinaryDecoder.add("        list.add(decodeElement_" + referenceTypeName + "(false));");
			    	theBinaryDecoder.add("      }");
			    	theBinaryDecoder.add("    }");
			    	continue;
			    }

			    theBinaryDecoder.add("    current.set" + referencename + "(decodeElement_" + referenceTypeName + "(true));");
			}

			for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
				String attributename = capitalize(attribute.getName());
				String attributeTypeName = attribute.getEType().getName();
				// The leading E is dropped to name the decode method, so an EString attribute uses
				// decodeElement_String.
				if (attributeTypeName.startsWith("E"))
				    attributeTypeName = attributeTypeName.substring(1);

				if (attribute.isMany()) {
			    	theBinaryDecoder.add("    if (readBoolean()) {");
			    	theBinaryDecoder.add("      java.util.List list = current.get" + attributename + "();");
			    	theBinaryDecoder.add("      for (int i = readInt(); i-->0; ) {");
			    	theBinaryDecoder.add("        list.add(decodeElement_" + attributeTypeName + "(false));");
			    	theBinaryDecoder.add("      }");
			    	theBinaryDecoder.add("    }");
			    	continue;
			    }

			    theBinaryDecoder.add("    current.set" + attributename
					+ "(decodeElement_" + attributeTypeName + "(true));");
			}
			// Annotations come last with an optional flag, matching the encoder's final field.
			theBinaryDecoder.add("    decodeElement_EAnnotations(true, current);");

			theBinaryDecoder.add("    return current;");
			theBinaryDecoder.add("  }\n");
		}
		theBinaryDecoder.add("}");
	}

	/**
	 * Maps an Ecore data type name to a Java type name: EIntegerObject gives Integer, EJavaObject
	 * gives Object, EInt gives Integer, and any unlisted name such as EString just loses its first
	 * letter.
	 */
	private String mapAttributeTypeName(String name) {
	    if (name.endsWith("Object")) {
	    	if (name.equals("EJavaObject")) {
				return "Object";
	    	}
    		return name.substring(1, name.length() - "Object".length());
	    }
	    if (name.equals("EInt")) {
			return "Integer";
	    }
	    if (name.equals("EFloat")) {
			return "Float";
	    }
	    if (name.equals("EBoolean")) {
			return "Boolean";
	    }
	    if (name.equals("EMap")) {
			return "java.util.Map";
	    }
	    if (name.equals("EList")) {
			return "java.util.List";
	    }
	    if (name.equals("ESet")) {
			return "java.util.Set";
	    }
	    if (name.equals("EBigInteger")) {
			return "java.math.BigInteger";
	    }
	    if (name.equals("EBigDecimal")) {
			return "java.math.BigDecimal";
	    }
	    return name.substring(1);
	}

	/**
	 * Upper-cases the first character with the English locale; the name must not be empty.
	 */
	private String capitalize(String name) {
	    return name.substring(0, 1).toUpperCase(Locale.ENGLISH).concat(name.substring(1));
	}

	private void writeVisitorToScreen(List<String> visitor){
		Iterator<String> visitorIt = visitor.iterator();
		while (visitorIt.hasNext()) {
			String visitorLine = visitorIt.next();
			System.out.println(visitorLine);
		}
	}

	/**
	 * Selects the output file name in writeVisitorToFile.
	 */
	public enum FileKind {

	    VISITOR,
	    ACTION_VISITOR,
	    DUPLICATOR,
	    LIGHT_FACTORY,
	    SAX_ENCODER,
	    BINARY_ENCODER,
	    DTD,
	    TDOM_DECODER,
	    BINARY_DECODER,
		MODEL_FACTORY_ADAPTOR
	}

	/**
	 * The path is the canonical save path, then the package with dots turned into separators, then
	 * the file name; for package a.b and class name ModelVisitor the visitor goes to
	 * a/b/ModelVisitor.java under the save path, and the DTD to a/b/ModelVisitor.dtd.
	 */
	private void writeVisitorToFile(List<String> visitor, FileKind vt)
			throws IOException {
		String fileName = null;

		switch (vt) {
		case VISITOR:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + visitorClassName + ".java";
			break;
		case ACTION_VISITOR:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + "Action" + visitorClassName + ".java";
			break;
		case DUPLICATOR:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + "Duplicator.java";
			break;
		case LIGHT_FACTORY:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + "LightFactory.java";
			break;
		case SAX_ENCODER:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + "SAXEncoder.java";
			break;
		case BINARY_ENCODER:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + "BinaryEncoder.java";
			break;
		case DTD:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + visitorClassName + ".dtd";
			break;
		case TDOM_DECODER:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + "TDOMDecoder.java";
			break;
		case BINARY_DECODER:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + "BinaryDecoder.java";
			break;
		case MODEL_FACTORY_ADAPTOR:
			fileName = new File(visitorSavepath).getCanonicalPath()
					+ File.separator
					+ visitorPackage.replace(".", File.separator)
					+ File.separator + "ModelFactoryAdaptor"	+ ".java";
			break;
		default:
			break;
		}
		File visitorFile = new File(fileName);
		// Missing parent directories and the file are created first; FileWriter then replaces any
		// earlier content.
		if (!visitorFile.exists()) {
			visitorFile.getParentFile().mkdirs();
			visitorFile.createNewFile();
		}
		PrintWriter pw = new PrintWriter(new FileWriter(visitorFile));
		Iterator<String> visitorIt = visitor.iterator();
		while (visitorIt.hasNext()) {
			String visitorLine = visitorIt.next();
			pw.println(visitorLine);
		}
		pw.flush();
		pw.close();
		System.out.println((vt == FileKind.VISITOR ? "visitor" : "action visitor") + " class successfully written to\n" + visitorFile);
	}
	
	/**
	 * Lines are joined without a separator, so only breaks embedded in the lines themselves, such
	 * as those ending in a newline, survive; closing the writer also closes the caller's stream.
	 */
	private void writeVisitorToOutputStream(
			List<String> visitor, OutputStream o){

		PrintWriter pw = new PrintWriter(o);

		Iterator<String> visitorIt = visitor.iterator();
		StringBuffer theVisitorAsOneLine = new StringBuffer();
		while (visitorIt.hasNext()) {
			String visitorLine = visitorIt.next();
			theVisitorAsOneLine.append(visitorLine);
		}
		pw.println(theVisitorAsOneLine);
		pw.flush();
		pw.close();
		System.out.println("visitor class successfully written.");
	}

	/**
	 * this is the only method an object of this class needs to be used
	 * describes the top level actions to create a visitor from an EMF-ecore model
	 * @param modelFilename filename (any path) to the model from where the visitor should be created
	 * @param visitorFilename class name of the generated visitor
	 * @param visitorPackage packagename of the generated visitor
	 * @throws IOException
	 */
	public void createVisitor(String modelFilename, String visitorFilename,
			String visitorPackage) throws IOException {
		// This entry point loads, analyses and builds only the base visitor and writes that one
		// file; the other build methods are not run here.
		this.modelFilename = modelFilename;
		this.visitorClassName = visitorFilename;
		this.visitorPackage = visitorPackage;

		loadModel();
		computeHeirs();
		buildVisitor();
		writeVisitorToFile(theVisitor, FileKind.VISITOR);	
	}
	
	/**
	 * This variant keeps the current visitorClassName field and sends the visitor to the given
	 * stream instead of a file.
	 */
	public void createVisitor(String modelFilename, String visitorPackage, 
			OutputStream out){	
			
		this.modelFilename = modelFilename;
		this.visitorPackage = visitorPackage;
		
		loadModel();
		computeHeirs();
		buildVisitor();
		writeVisitorToOutputStream(theVisitor, out);	
	}
	/**
	 * Forms a qualified Java name, or null when the classifier has no package or name. Outside
	 * ecore it is nsPrefix and name, such as m.Circle, or the visitor package when nsPrefix is
	 * null; ecore data types map to Java types, EMap to java.util.Map, EObject to the EObject
	 * interface, EIntegerObject to Integer, EBigDecimal to java.math.BigDecimal and EInt to int.
	 */
	private String longEClassName(EClassifier e) {
	    if (e.getEPackage() == null || e.getName() == null)
			return null;
	    String nsPrefix = e.getEPackage().getNsPrefix();
	    if (nsPrefix == null || !e.getEPackage().getNsPrefix().equals("ecore")) {
			if (nsPrefix != null)
			    return nsPrefix + "." + e.getName();
			return visitorPackage + "." + e.getName();
	    }
	    if (!e.getName().startsWith("E"))
	    	return "org.eclipse.emf.ecore." + e.getName();
	    String base = e.getName().substring(1);
			if(base.equals("Map")){
					return "java.util." + base;
			}
			if(base.equals("Object")){
					return E_OBJECT_CLASS;
			}
			if(base.endsWith("Object")){
					if(base.equals("JavaObject"))
					return "Object";
					return base.substring(0, base.length() - "Object".length());
			}
			if(base.startsWith("Big")){
					return "java.math." + base;
			}
			if(base.equals("Integer")){
					return "int";
			}
			if(base.equals("String")){
					return "String";
			}
			return base.toLowerCase();
	}

	/**
	 * The nsPrefix serves both as Java package name and as the key passed to the factory adaptor.
	 */
	private String longEPackageName(EPackage e) {
	    return e.getNsPrefix();
	}
	
	/**
	 * "-help" prints usage and exits; otherwise at least two arguments are needed, since args[1]
	 * is read unconditionally, and the third and fourth are optional.
	 */
	private void automaticModelCreation(String []args){
		if (args[0].equals("-help")) {
			System.out.println("usage:");
			System.out.println("if you use no arguments, the mvc is started in interactive mode.");
			System.out.println("if you use arguments, you have three possibilities:\n");
			System.out.println("1) mvc [model filename] [class name]");
			System.out.println("2) mvc [model filename] [class name] [savepath name]\n");
			System.out.println("3) mvc [model filename] [class name] [savepath name] [package name]\n");
			System.out.println("the first alternative uses the default package name:");
			System.out.println(visitorPackage);
			System.exit(0);
		}
		modelFilename = args[0];
		visitorClassName = args[1];
		if(args.length >= 3)
			visitorSavepath = args[2];
		if(args.length >= 4)
			visitorPackage = args[3];	
	}
	/**
	 * An empty answer keeps the current default; the prompts ask for model file, package, save
	 * path and class name, an order that differs from the command-line arguments.
	 */
	private void interactiveModelCreation(){
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		try{
			String answer;
			System.out.println("name of the emf model file?\n(default is " + modelFilename + ") :");
			answer = input.readLine();
			if(!answer.equals(""))
				modelFilename = answer;
			
			System.out.println("name of the package the visitor belongs to?\n(default is " + visitorPackage + ") :");
			answer = input.readLine();
			if(!answer.equals(""))
				visitorPackage = answer;
			
			System.out.println("savepath for the visitor?\n(default is " + visitorSavepath + ") :");
			answer = input.readLine();
			if(!answer.equals(""))
				visitorSavepath = answer;
			
			System.out.println("filename to save the visitor to (=classname)?\n(default is " + visitorClassName + ") :");
			answer = input.readLine();
			if(!answer.equals(""))
				visitorClassName = answer;
			
		}catch (IOException e) {
			System.out.println("IOException: " + e.getMessage());
		}
	}
	// main
	public static void main(String[] args) {
		// All steps run on one instance, which holds the shared maps and output lists between
		// them.
		ModelVisitorCreator2 mvc = new ModelVisitorCreator2();
		System.out.println(" *** Top Down Visitor Creator for EMF Models ***\n\n");

		if (args.length == 0)
			mvc.interactiveModelCreation();
		else 
			mvc.automaticModelCreation(args);
			
		System.out.println("\nloading model from file ...");
		mvc.loadModel();
		
		System.out.println("computing inheritance information ...");
		mvc.computeHeirs();

		System.out.println("building the visitor & the action visitor subclass ...");
		// Every build step reads the inheritance data computed above, so computeHeirs must precede
		// them.
		mvc.buildVisitor();
		mvc.buildActionVisitor();
		mvc.buildModelFactoryAdaptor();
		mvc.buildDuplicator();
		mvc.buildSAXEncoder();
		mvc.buildBinaryEncoder();
		mvc.buildDTD();
		mvc.buildTDOMDecoder();
		mvc.buildBinaryDecoder();
		
		// Files are written in sequence, and the first IOException skips the remaining writes.
		try {
			mvc.writeVisitorToFile(mvc.theVisitor, FileKind.VISITOR);
			mvc.writeVisitorToFile(mvc.theActionVisitor, FileKind.ACTION_VISITOR);
			mvc.writeVisitorToFile(mvc.theModelFactoryAdaptor, FileKind.MODEL_FACTORY_ADAPTOR);
			mvc.writeVisitorToFile(mvc.theDuplicator, FileKind.DUPLICATOR);
			mvc.writeVisitorToFile(mvc.theSAXEncoder, FileKind.SAX_ENCODER);
			mvc.writeVisitorToFile(mvc.theBinaryEncoder, FileKind.BINARY_ENCODER);
			mvc.writeVisitorToFile(mvc.theDTD, FileKind.DTD);
			mvc.writeVisitorToFile(mvc.theTDOMDecoder, FileKind.TDOM_DECODER);
			mvc.writeVisitorToFile(mvc.theBinaryDecoder, FileKind.BINARY_DECODER);
		} catch (IOException e) {
			System.err.println("I/O Exception: " + e.getMessage());
		}
	}

	/**
	 * get the model filename
	 */
	public String getModelFilename() {
		return modelFilename;
	}

	/**
	 * set a new model filename. this does not load the model into the Object automatically,
	 * method loadModel() must be called first to load the new model into the mvc instance
	 * @param modelFilename
	 */
	public void setModelFilename(String modelFilename) {
		this.modelFilename = modelFilename;
	}

	/**
	 * get the visitor class name
	 */
	public String getVisitorClassName() {
		return visitorClassName;
	}

	/**
	 * set the visitor class name
	 * @param visitorFilename
	 */
	public void setVisitorClassName(String visitorFilename) {
		this.visitorClassName = visitorFilename;
	}

	/**
	 * get the loaded visitor model as {@link XMIResourceImpl XMIResourceImpl}object
	 */
	public XMIResourceImpl getVisitorModel() {
		return visitorModel;
	}

	/**
	 * set a new resource for the visitor model. this does not load the model from the
	 * filename into the visitor model, this has to be performed explicitely
	 * @param visitorModel the new (already parsed and loaded) {@link XMIResourceImpl  XMIResourceImpl}
	 */

	public void setVisitorModel(XMIResourceImpl visitorModel) {
		// computeHeirs reads the first root object of this resource, and loadModel loads into
		// whatever resource is set here.
		this.visitorModel = visitorModel;
	}
	
	public String getVisitorPackage() {
		return visitorPackage;
	}
	public void setVisitorPackage(String visitorPackage) {
		this.visitorPackage = visitorPackage;
	}
	public String getVisitorSavepath() {
		return visitorSavepath;
	}
	public void setVisitorSavepath(String visitorSavepath) {
		this.visitorSavepath = visitorSavepath;
	}
	/**
	 * Each edge is recorded in both maps, creating the sets on first use; a repeated edge changes
	 * nothing because the values are sets.
	 */
	private void addInheritance(EClass subType, EClass superType) {
		Set<EClass> heirs;
		if ((heirs = inheritedBy.get(superType)) == null) {
		    inheritedBy.put(superType, heirs = new HashSet<EClass>());
		}
		heirs.add(subType);

		Set<EClass> parents;
		if ((parents = inheritsFrom.get(subType)) == null) {
		    inheritsFrom.put(subType, parents = new HashSet<EClass>());
		}
		parents.add(superType);
	    }
}
