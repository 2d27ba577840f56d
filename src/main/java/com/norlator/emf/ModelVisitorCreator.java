/*
 * Reads an Ecore model through EMF's XMI loader and walks its package tree to record every named
 * class with its direct supertype and subtype links. It then turns that shape into source text for
 * a family of generated classes plus a DTD. loadModel must run first, then computeHeirs, which
 * fills the shared maps, sets and sorted arrays that every build method reads. Each build method
 * appends lines to its own list, and writeVisitorToFile writes one list to a path made from the
 * save path, the package and a fixed file name. The generated encoders, DTD and decoders all list
 * references, then attributes, then annotations, in getEAllReferences and getEAllAttributes order,
 * so they must change together.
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

public class ModelVisitorCreator {
	/**
	 * Fully qualified name of the stream type the generated BinaryEncoder writes to; the generated
	 * code calls its writeInt(value), ranged writeInt(value, min, max) and writeString methods.
	 */
	private static final String ENCODING_OUTPUT_STREAM_CLASS = "de.jaltalio.cs.uebb.tools.tdom.EncodingOutputStream";
	/**
	 * Stream type the generated BinaryDecoder reads with readInt, ranged readInt and readString;
	 * it is also wrapped in a DataInputStream to read the leading checksum, so it has to be an
	 * InputStream.
	 */
	private static final String DECODING_INPUT_STREAM_CLASS = "de.jaltalio.cs.uebb.tools.tdom.DecodingInputStream";
	
	/**
	 * Maps each class to the set of its direct subclasses. After computeHeirs every named class
	 * met in the package tree is a key, with an empty set when nothing extends it, and supertypes
	 * from outside the tree become keys through addInheritance too.
	 */
	private Map<EClass, Set<EClass>> inheritedBy = new HashMap<EClass, Set<EClass>>();
	/**
	 * Maps each class to its direct named supertypes; only classes with at least one such
	 * supertype are keys, which is what separates heirs from base classes.
	 */
	private Map<EClass, Set<EClass>> inheritsFrom = new HashMap<EClass, Set<EClass>>();
	/**
	 * Holds all keys of inheritsFrom, sorted with classSorter once computeHeirs has run; the
	 * action visitor, duplicator, zipper and light factory emit per-class code only for these
	 * classes.
	 */
	private EClass[] heirs = new EClass[] {}; 
	/**
	 * Classes with no recorded supertype, in classSorter order; generated match(EObject) tests
	 * them in this order, and the DTD and binary encoder number the EAnnotation reference
	 * alternatives by it.
	 */
	private LinkedList<EClass> baseClasses = new LinkedList<EClass>();
    /**
     * Named classes reached by walking the package tree; unlike inheritedBy it holds no outside
     * supertypes, so the encoders, DTD and decoders emit code only for the model's own classes.
     */
    private Set<EClass> modelClasses = new HashSet<EClass>();

	/**
	 * Each list below holds the lines of one generated file, filled by its build method and
	 * written one element per println; an element may itself contain "\n" to add blank lines. None
	 * is ever cleared, so one instance serves one run.
	 */
	private List<String> theVisitor = new LinkedList<String>();
  private List<String> theCompare = new LinkedList<String>();
	private List<String> theActionVisitor = new LinkedList<String>();
    private List<String> theDuplicator = new LinkedList<String>();
    private List<String> theZipper = new LinkedList<String>();
    private List<String> theFactory = new LinkedList<String>();
    private List<String> theSAXEncoder = new LinkedList<String>();
    private List<String> theBinaryEncoder = new LinkedList<String>();
    private List<String> theDTD = new LinkedList<String>();
    private List<String> theTDOMDecoder = new LinkedList<String>();
    private List<String> theBinaryDecoder = new LinkedList<String>();
    private List<String> theModelFactoryAdaptor = new LinkedList<String>();
	
	/**
	 * Resource that loadModel fills; computeHeirs treats its first content object as the root
	 * package.
	 */
	private XMIResourceImpl visitorModel = new XMIResourceImpl();
	/**
	 * Defaults used until createVisitor, the command-line arguments or the interactive prompts
	 * replace them; they are read when a build or write method runs, not when set.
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
     * Orders concrete classes before interfaces (isInterface maps to 1, so a class against an
     * interface gives -1), then by name, with named classes before unnamed ones. Example:
     * interface Node against class Leaf gives 1 - 0 = 1, so Leaf sorts first; classes Bar and Foo
     * compare by name, so Bar comes first. Every generated dispatch chain and every alternative
     * index in the binary format follows this order, so changing it changes the binary layout.
     */
    Comparator classSorter = new Comparator() {
        public int compare(Object o1, Object o2) {
            EClass class1 = (EClass)o1;
            EClass class2 = (EClass)o2;
            int interface1 = class1.isInterface() ? 1 : 0;
            int interface2 = class2.isInterface() ? 1 : 0;
            int result = interface1 - interface2; 
            if (result != 0) {
                return result;
            }
            String name1 = class1.getName();
            String name2 = class2.getName();
            if (name1 != null && name2 != null) {
                return name1.compareTo(name2);
            }
            else if (name1 != null) {
                return -1;
            }
            else if (name2 != null) {
                return 1;
            }
            else {
                return 0;
            }
        }
    };
	
	/**
	 * Opens the model file and loads it into visitorModel with an empty option map, closing the
	 * stream in the finally block even when loading throws. I/O errors are only printed, never
	 * rethrown, so the caller goes on and only the printed status from isLoaded tells whether the
	 * load worked.
	 */
	public void loadModel() {
		try {
			FileInputStream fis;
			fis = new FileInputStream(modelFilename);
			try {
				visitorModel.load(fis, new HashMap());
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			System.err.println (e.getMessage());
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
		// isLoaded stays false when load threw; the steps after this method run regardless.
		if (visitorModel.isLoaded()) {
			System.out.println ("load completed successfully.");
		} else {
			System.out.println ("load failed.");
		}
	}
	
	
	// traverse the ecore model to collect the classes and their inheritance relations
	private void computeHeirs() {
	    // An EcoreSwitch whose two cases walk the tree: caseEPackage recurses into subpackages
	    // before its own classifiers, and caseEClass records the class. Data types and enums have
	    // no case here, so they are not recorded anywhere.
	    new EcoreSwitch() {

            public Object caseEPackage(EPackage node) {
                EList subpackages = node.getESubpackages();
                for (Iterator i = subpackages.iterator(); i.hasNext(); ) {
                    doSwitch((EPackage)i.next());
                }
                EList classifiers = node.getEClassifiers();
                for (Iterator i = classifiers.iterator(); i.hasNext(); ) {
                    doSwitch((EClassifier)i.next());
                }
                return node;
            }

            // Unnamed classes are skipped entirely, and so are unnamed supertypes, so neither
            // appears in any map or set. Each named direct supertype is linked both ways through
            // addInheritance.
            public Object caseEClass(EClass node) {
                if (node.getName() == null) {
                    return node;
                }
                modelClasses.add(node);
                EList superTypes = node.getESuperTypes();
                for (Iterator i = superTypes.iterator(); i.hasNext(); ) {
                    EClass superType = (EClass)i.next();
                    if (superType.getName() == null) {
                        continue;
                    }
                    addInheritance(node, superType);
                }
                // Makes every named class a key even when nothing extends it; buildVisitor emits a
                // match/eval/action triple per key, and baseClasses is derived from this key set.
                if (!inheritedBy.containsKey(node)) {
                    inheritedBy.put(node, new HashSet<EClass>());
                }
                return node;
            }
	        
	    }.doSwitch((EObject) visitorModel.getContents().get(0));
		
		// Base classes are every key of inheritedBy minus every class that has a supertype.
		// Example: A, B extends A and C extends B give keys {A, B, C} and heirs {B, C}, so
		// baseClasses is [A].
		baseClasses.addAll(inheritedBy.keySet());
		baseClasses.removeAll(inheritsFrom.keySet());
		
		// The list is sorted through an array and refilled because Arrays.sort needs an array;
		// sorting makes the output independent of HashMap iteration order.
		EClass[] baseArray = baseClasses.toArray(new EClass[] {});
		Arrays.sort(baseArray, classSorter);
		baseClasses.clear();
		for (EClass baseClass : baseArray) 
		    baseClasses.add(baseClass);
		// heirs is sorted the same way so per-class code appears in a fixed order.
		heirs = inheritsFrom.keySet().toArray(new EClass[] {});
		Arrays.sort(heirs, classSorter);
	}
	
    /**
     * Builds the text of a Compare class that copies the visitor's subclass-first dispatch and
     * adds compare and diff entry points; the lines go to theCompare.
     */
    private void buildCompare() {
        theCompare.add("// Top Down EMF Model Compare Algorithm");
        theCompare.add("// ");
        // The header records the model file as the raw path of its file URI, so spaces and other
        // reserved characters appear percent-encoded.
        theCompare.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
        theCompare.add("// ");
        theCompare.add("// built with the EMF Model Visitor Creator");
        theCompare.add("// ");
        theCompare.add("// Author: Chris Sample, Pat Example");
        theCompare.add("// ");
        theCompare.add("// (C) Example Software 2008, All Rights Reserved");
        theCompare.add("\n\n");
        theCompare.add("package " + visitorPackage + ";\n\n");
        theCompare.add("public class Compare" + " {\n");

      theCompare.add("  public List<IDifference> compare(org.eclipse.emf.ecore.EObject e1, org.eclipse.emf.ecore.EObject e2, java.util.LinkedList<IDifference> diffs) {");
        theCompare.add("    diff(e1, e2, diffs);");
        theCompare.add("  }\n");

      // The generated diff walks two lists in step when both are non-null and of equal size,
      // comparing element by element; two identical references, such as two nulls, pass silently,
      // while any other mismatch throws IncomparableException with both lists.
      theCompare.add("  public Object diff(org.eclipse.emf.common.util.EList e1, org.eclipse.emf.common.util.EList e2, List<IDifference> diffs) {");
      theCompare.add("    if (e1 != null && e2 != null && e1.size() == e2.size()) {");
      theCompare.add("      java.util.Iterator<org.eclipse.emf.ecore.EObject> i1 = e1.iterator();");
      theCompare.add("      java.util.Iterator<org.eclipse.emf.ecore.EObject> i2 = e2.iterator();");
      theCompare.add("      while (i1.hasNext()) {");
      theCompare.add("        compare((org.eclipse.emf.ecore.EObject)i1.next(), (org.eclipse.emf.ecore.EObject)i2.next(), diffs);");
      theCompare.add("      }");
      theCompare.add("    } else if (e1 != e2) {");
      theCompare.add("      throw new IncomparableException(e1, e2);");
      theCompare.add("    }");
      theCompare.add("  }\n");
      
        // One match/eval/action triple per key of inheritedBy, in classSorter order; classes whose
        // long name is null are skipped.
        EClass[] ancestors = inheritedBy.keySet().toArray(new EClass[] {});
        Arrays.sort(ancestors, classSorter);
        for (EClass elementClass : ancestors) {
            String longName = longEClassName(elementClass);
            if (longName != null) {
                theCompare.add("  protected Object match(" + longName + " e)" + " {");
                theCompare.add("    if (e == null) return null;");
                theCompare.add("    Object result = null;");
                // The generated match tries each direct subclass in sorted order and keeps the
                // first non-null result, so a class's own eval runs only when no subclass match
                // returned a value.
                EClass[] subclasses = inheritedBy.get(elementClass).toArray(new EClass[] {});
                Arrays.sort(subclasses, classSorter);
                for (EClass elementSubClass : subclasses) {
                    String longEClassName = longEClassName(elementSubClass);
                    if (longEClassName != null) {
                        theCompare.add("    if (result == null && e instanceof " + longEClassName + ")");
                        theCompare.add("      result = match((" + longEClassName + ")e);");
                    }
                }
                theCompare.add("    if (result == null) {");
                theCompare.add("      pushFrame();");
                theCompare.add("      result = eval(e);");
                theCompare.add("      popFrame();");
                theCompare.add("    }");
                theCompare.add("    return result;");
                theCompare.add("  }\n");
                theCompare.add("  protected Object eval(" + longName +" e) {");
                theCompare.add("    return action(e);");
                theCompare.add("  }\n");
                theCompare.add("  protected Object action(" + longName + " e) {");
                // The frame is fetched only when the class declares references, so classes without
                // them get no local variable in the generated code.
                if (!elementClass.getEReferences().isEmpty()) {
                    theCompare.add("    java.util.Map<String, Object> frame = topFrame();");
                }
                // getEReferences lists only references declared on this class, not inherited ones;
                // each stores the visit result of its getter under the reference name. The getter
                // name capitalizes the first letter in the English locale, so "index" becomes
                // "Index" even where the default locale would give a dotted capital I.
                for (Object o : elementClass.getEReferences()) {
                  EReferenceImpl eri = (EReferenceImpl) o;
                  String name = eri.getName();
                  String eriName = name.substring(0,1).toUpperCase(Locale.ENGLISH).concat(name.substring(1));
                  if (eri.isMany()) {
                    theCompare.add("    frame.put(\""+name+"\", visit(e.get" + eriName + "()));");
                  } else {
                    theCompare.add("    frame.put(\""+name+"\", visit(e.get" + eriName + "()));");
                  }
                }
                theCompare.add("    return null;");
                theCompare.add("  }\n");
            }
        }
        // The EObject fallback sends lists to the EList match, then tries supertypes recorded for
        // a model class whose long name is EObject's, then each base class, so a model object
        // reaches its root class's match and descends from there to its most specific subclass.
        theCompare.add("  protected Object match(org.eclipse.emf.ecore.EObject e) {");
        theCompare.add("    if (e == null) return null;");
        theCompare.add("    Object result = null;");
        theCompare.add("    if (e instanceof org.eclipse.emf.common.util.EList)");
        theCompare.add("      result = match((org.eclipse.emf.common.util.EList)e);");
        for (EClass objectClass : heirs) {
            String longEClassName = longEClassName(objectClass);
            if (longEClassName != null && longEClassName.equals(E_OBJECT_CLASS)) {
                EClass[] subClasses = inheritsFrom.get(objectClass).toArray(new EClass[] {});
                Arrays.sort(subClasses, classSorter);
                for (EClass subType : subClasses) {
                    String className = longEClassName(subType);
                    if (className != null) {
                        theCompare.add("    if (result == null && e instanceof " + className + ")");
                        theCompare.add("      result = match((" + className + ")e);");
                    }
                }
            }
        }
        for (EClass subType : baseClasses) {
            String className = longEClassName(subType);
            if (className == null) {
                continue;
            }
            theCompare.add("    if (result == null && e instanceof " + className + ")");
            theCompare.add("      result = match((" + className + ")e);");
        }
        theCompare.add("    if (result == null) {");
        theCompare.add("      pushFrame();");
        theCompare.add("      result = eval(e);");
        theCompare.add("      popFrame();");
        theCompare.add("    }");
        theCompare.add("    return result;");
        theCompare.add("  }\n");
        theCompare.add("  protected Object eval(org.eclipse.emf.ecore.EObject e) {");
        theCompare.add("    return action(e);");
        theCompare.add("  }\n");
        theCompare.add("  protected Object action(org.eclipse.emf.ecore.EObject e) {");
        theCompare.add("    return null;");
        theCompare.add("  }\n");
        
        // Lists get their own frame; action returns a LinkedList with one match result per
        // element, recursing into nested lists and skipping elements that are neither EObjects nor
        // ELists.
        theCompare.add("  protected Object match(org.eclipse.emf.common.util.EList e) {");
        theCompare.add("    if (e == null) return null;");
        theCompare.add("    pushFrame();");
        theCompare.add("    Object result = eval(e);");
        theCompare.add("    popFrame();");
        theCompare.add("    return result;");
        theCompare.add("  }\n");
        theCompare.add("  protected Object eval(org.eclipse.emf.common.util.EList e) {");
        theCompare.add("    return action(e);");
        theCompare.add("  }\n");
        theCompare.add("  protected Object action(org.eclipse.emf.common.util.EList e) {");
        theCompare.add("    final java.util.LinkedList<Object> list = new java.util.LinkedList<Object>();");
        theCompare.add("    for (Object o : e) {");
        theCompare.add("      if (o instanceof org.eclipse.emf.ecore.EObject)");
        theCompare.add("        list.add(match((org.eclipse.emf.ecore.EObject)o));");
        theCompare.add("      else if (o instanceof org.eclipse.emf.common.util.EList)");
        theCompare.add("        list.add(match((org.eclipse.emf.common.util.EList)o));");
        theCompare.add("    }");
        theCompare.add("    return list;");
        theCompare.add("  }");
        theCompare.add("}");
    }
  
	/**
	 * Builds the base visitor: every public visit goes through match, which tries subclasses
	 * before running eval and action on a fresh frame. Here action returns null, so for an object
	 * of class C extends B extends A, match(A) descends to match(C), evaluates C, gets null, and
	 * then evaluates B and A in turn, each on its own frame.
	 */
	private void buildVisitor() {
		theVisitor.add("// Top Down EMF Model Visitor");
		theVisitor.add("// ");
		theVisitor.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
		theVisitor.add("// ");
		theVisitor.add("// built with the EMF Model Visitor Creator");
		theVisitor.add("// ");
		theVisitor.add("// Author: Chris Sample, Pat Example");
		theVisitor.add("// ");
		theVisitor.add("// (C) Example Software 2010, All Rights Reserved");
		theVisitor.add("\n\n");
		theVisitor.add("package " + visitorPackage + ";\n\n");
		theVisitor.add("public class " + visitorClassName + " {\n");
		// Frames map reference names to visit results and live on this stack; frameIndex points at
		// the frame of the innermost match still running and is -1 when none is.
		theVisitor.add("  protected final java.util.ArrayList<java.util.Map<String, Object>> stack = new java.util.ArrayList<java.util.Map<String, Object>>(30);\n");
        theVisitor.add("  protected int frameIndex = -1;");
        // popFrame returns the innermost frame and steps back; when the outermost frame is popped
        // the whole stack is cleared, so frames are reused only within one top-level visit.
        theVisitor.add("  protected final java.util.Map<String, Object> popFrame() {");
        theVisitor.add("    java.util.Map<String, Object> result = stack.get(frameIndex--);");
        theVisitor.add("    if (frameIndex < 0) stack.clear();");
        theVisitor.add("    return result;");
        theVisitor.add("  }\n");
        theVisitor.add("  protected final void pushFrame(java.util.Map<String, Object> frame) { stack.add(++frameIndex, frame); }\n");
        // pushFrame reuses a slot left by an earlier call at the same depth by clearing its map.
        // Example: a push at depth 0 appends slot 0, a nested push appends slot 1, its pop leaves
        // slot 1 in place, and the next nested push finds frameIndex + 1 = 1 below size 2 and
        // clears that map. A frame returned by popFrame can therefore be emptied by a later push
        // at its depth, so callers that keep it must copy it.
        theVisitor.add("  protected final void pushFrame() {");
        theVisitor.add("    if (frameIndex+1 == stack.size()) {");
        theVisitor.add("      pushFrame(new java.util.TreeMap<String, Object>());");
        theVisitor.add("    } else if (stack.get(frameIndex+1) == null) {");
        theVisitor.add("      stack.set(++frameIndex, new java.util.TreeMap<String, Object>());");
        theVisitor.add("    } else {");
        theVisitor.add("      stack.get(++frameIndex).clear();");
        theVisitor.add("    }");
        theVisitor.add("  }\n");
        // topFrame is valid only between a pushFrame and its popFrame, which is why action can
        // read it: match pushes just before calling eval.
        theVisitor.add("  protected final java.util.Map<String, Object> topFrame() {");
        theVisitor.add("    return stack.get(frameIndex);");
        theVisitor.add("  }\n");
        // The public entry points pick the EObject or EList overload by the argument's
        // compile-time type.
        theVisitor.add("  public Object visit(org.eclipse.emf.ecore.EObject e) {");
        theVisitor.add("    return match(e);");
        theVisitor.add("  }\n");
        theVisitor.add("  public Object visit(org.eclipse.emf.common.util.EList e) {");
        theVisitor.add("    return match(e);");
        theVisitor.add("  }\n");
        // Each key of inheritedBy gets a match trying its direct subclasses, an eval delegating to
        // action, and an action filling the frame; overload resolution in the generated code picks
        // the method for the most specific static type.
        EClass[] ancestors = inheritedBy.keySet().toArray(new EClass[] {});
        Arrays.sort(ancestors, classSorter);
        for (EClass elementClass : ancestors) {
            String longName = longEClassName(elementClass);
            if (longName != null) {
                theVisitor.add("  protected Object match(" + longName + " e)" + " {");
                theVisitor.add("    if (e == null) return null;");
                theVisitor.add("    Object result = null;");
                EClass[] subclasses = inheritedBy.get(elementClass).toArray(new EClass[] {});
                Arrays.sort(subclasses, classSorter);
                for (EClass elementSubClass : subclasses) {
                    String longEClassName = longEClassName(elementSubClass);
                    if (longEClassName != null) {
                        theVisitor.add("    if (result == null && e instanceof " + longEClassName + ")");
                        theVisitor.add("      result = match((" + longEClassName + ")e);");
                    }
                }
                theVisitor.add("    if (result == null) {");
                theVisitor.add("      pushFrame();");
                theVisitor.add("      result = eval(e);");
                theVisitor.add("      popFrame();");
                theVisitor.add("    }");
                theVisitor.add("    return result;");
                theVisitor.add("  }\n");
                theVisitor.add("  protected Object eval(" + longName +" e) {");
                theVisitor.add("    return action(e);");
                theVisitor.add("  }\n");
                theVisitor.add("  protected Object action(" + longName + " e) {");
                if (!elementClass.getEReferences().isEmpty()) {
                    theVisitor.add("    java.util.Map<String, Object> frame = topFrame();");
                }
                // Both branches emit the same call: a many-valued getter returns an EList and
                // binds to visit(EList) at compile time, while a single one binds to
                // visit(EObject).
                for (Object o : elementClass.getEReferences()) {
                  EReferenceImpl eri = (EReferenceImpl) o;
                  String name = eri.getName();
                  String eriName = name.substring(0,1).toUpperCase(Locale.ENGLISH).concat(name.substring(1));
                  if (eri.isMany()) {
                    theVisitor.add("    frame.put(\""+name+"\", visit(e.get" + eriName + "()));");
                  } else {
                    theVisitor.add("    frame.put(\""+name+"\", visit(e.get" + eriName + "()));");
                  }
                }
                theVisitor.add("    return null;");
                theVisitor.add("  }\n");
            }
        }
        // Same fallback as in the compare class: lists, then supertypes recorded for a class named
        // like EObject, then the base classes.
        theVisitor.add("  protected Object match(org.eclipse.emf.ecore.EObject e) {");
        theVisitor.add("    if (e == null) return null;");
        theVisitor.add("    Object result = null;");
        theVisitor.add("    if (e instanceof org.eclipse.emf.common.util.EList)");
        theVisitor.add("      result = match((org.eclipse.emf.common.util.EList)e);");
        for (EClass objectClass : heirs) {
            String longEClassName = longEClassName(objectClass);
            if (longEClassName != null && longEClassName.equals(E_OBJECT_CLASS)) {
                EClass[] subClasses = inheritsFrom.get(objectClass).toArray(new EClass[] {});
                Arrays.sort(subClasses, classSorter);
                for (EClass subType : subClasses) {
                    String className = longEClassName(subType);
                    if (className != null) {
                        theVisitor.add("    if (result == null && e instanceof " + className + ")");
                        theVisitor.add("      result = match((" + className + ")e);");
                    }
                }
            }
        }
        // Base classes are tried last and in sorted order; an object whose class derives from two
        // base classes is handled by the first that matches.
        for (EClass subType : baseClasses) {
            String className = longEClassName(subType);
            if (className == null) {
                continue;
            }
            theVisitor.add("    if (result == null && e instanceof " + className + ")");
            theVisitor.add("      result = match((" + className + ")e);");
        }
        theVisitor.add("    if (result == null) {");
        theVisitor.add("      pushFrame();");
        theVisitor.add("      result = eval(e);");
        theVisitor.add("      popFrame();");
        theVisitor.add("    }");
        theVisitor.add("    return result;");
        theVisitor.add("  }\n");
        theVisitor.add("  protected Object eval(org.eclipse.emf.ecore.EObject e) {");
        theVisitor.add("    return action(e);");
        theVisitor.add("  }\n");
        theVisitor.add("  protected Object action(org.eclipse.emf.ecore.EObject e) {");
        theVisitor.add("    return null;");
        theVisitor.add("  }\n");
        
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
	 * Builds Action<visitor>, whose action for each class with supertypes first runs the action of
	 * each direct supertype, then the inherited visitor action that fills the frame with this
	 * class's own references, and returns e. Returning the non-null e makes the subclass-first
	 * match stop at the most specific class, while the supertype chain still puts every inherited
	 * reference into the frame. An ancestor reached through two supertype paths has its action run
	 * once per path.
	 */
	private void buildActionVisitor() {
		theActionVisitor.add("// Action Visitor Subclass");
		theActionVisitor.add("// ");
		theActionVisitor.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
		theActionVisitor.add("// ");
		theActionVisitor.add("// for the visitor class: " + visitorClassName);
		theActionVisitor.add("// ");
		theActionVisitor.add("// built with the EMF Model Visitor Creator");
		theActionVisitor.add("// ");
		theActionVisitor.add("// Author: Chris Sample");
		theActionVisitor.add("// ");
		theActionVisitor.add("// (C) Example Software 2005, All Rights Reserved");
		theActionVisitor.add("\n\n");
		theActionVisitor.add("package " + visitorPackage + ";\n\n");
		theActionVisitor.add("public class Action" + visitorClassName + " extends " + visitorClassName + " " + "{\n");

		for (EClass elementClass : heirs) {
			// Supertypes are sorted so their actions run in classSorter order.
			EClass[] superClasses = inheritsFrom.get(elementClass).toArray(new EClass[] {});
            Arrays.sort(superClasses, classSorter);
			String longEClassName = longEClassName(elementClass);
			if (longEClassName != null) {
				theActionVisitor.add("  protected Object action (" + longEClassName + " e) {");
				for (EClass superClass : superClasses) {
					String superEClassName = longEClassName(superClass);
					theActionVisitor.add("    action((" + superEClassName + ")e);");
				}
				theActionVisitor.add("    super.action(e);");
				theActionVisitor.add("    return e;");
				theActionVisitor.add("  }\n");
			}
		}
		
		theActionVisitor.add("}");
	}
	
    /**
     * Builds a one-method interface that maps a package name, given as the nsPrefix string the
     * generated code passes, to its EFactory; the duplicator, zipper and both decoders obtain
     * factories only through it.
     */
    private void buildModelFactoryAdaptor() {
        theModelFactoryAdaptor.add("// ModelFactoryAdaptor Subclass");
        theModelFactoryAdaptor.add("// ");
        theModelFactoryAdaptor.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
        theModelFactoryAdaptor.add("// ");
        theModelFactoryAdaptor.add("// for the visitor class: " + visitorClassName);
        theModelFactoryAdaptor.add("// ");
        theModelFactoryAdaptor.add("// built with the EMF Model Visitor Creator");
        theModelFactoryAdaptor.add("// ");
        theModelFactoryAdaptor.add("// Author: Pat Example");
        theModelFactoryAdaptor.add("// ");
        theModelFactoryAdaptor.add("// (C) Example Software 2005-2010, All Rights Reserved");
        theModelFactoryAdaptor.add("\n\n");
        theModelFactoryAdaptor.add("package " + visitorPackage + ";\n\n");
        theModelFactoryAdaptor.add("public interface " + "ModelFactoryAdaptor" + " {\n");
        theModelFactoryAdaptor.add("  org.eclipse.emf.ecore.EFactory getFactory(String thePackage);");
        theModelFactoryAdaptor.add("}");
    }

    /**
     * Builds a Duplicator on top of the action visitor that deep-copies a model. For each concrete
     * class with a supertype, eval creates an empty object through the factory, lets the action
     * chain visit the references, and fills the copy from the frame. Concrete classes without
     * supertypes get no override here and fall back to the visitor's eval.
     */
    private void buildDuplicator() {
		theDuplicator.add("// Duplicator Subclass");
		theDuplicator.add("// ");
		theDuplicator.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
		theDuplicator.add("// ");
		theDuplicator.add("// for the visitor class: " + visitorClassName);
		theDuplicator.add("// ");
		theDuplicator.add("// built with the EMF Model Visitor Creator");
		theDuplicator.add("// ");
		theDuplicator.add("// Author: Pat Example");
		theDuplicator.add("// ");
		theDuplicator.add("// (C) Example Software 2005-2010, All Rights Reserved");
		theDuplicator.add("\n\n");
		theDuplicator.add("package " + visitorPackage + ";\n\n");
		theDuplicator.add("public class Duplicator" + " extends " + "Action" + visitorClassName + " {\n");
		
		// Without a factory adaptor getFactory throws, so the no-argument constructor only suits
		// subclasses that override getFactory.
		theDuplicator.add("  protected ModelFactoryAdaptor factoryAdaptor;\n");
		theDuplicator.add("  public Duplicator(ModelFactoryAdaptor factoryAdaptor) {");
		theDuplicator.add("    this.factoryAdaptor = factoryAdaptor;");
		theDuplicator.add("  }\n");

		theDuplicator.add("  public Duplicator() {");
		theDuplicator.add("    this(null);");
		theDuplicator.add("  }\n");
		
        theDuplicator.add("  protected org.eclipse.emf.ecore.EFactory getFactory(String thePackage){");
        theDuplicator.add("    if (factoryAdaptor != null)");
        theDuplicator.add("      return factoryAdaptor.getFactory(thePackage);");
        theDuplicator.add("    throw new java.lang.RuntimeException(\"no factory adaptor given\");");
        theDuplicator.add("  }\n");

        // copies maps each original to its copy and is checked first, so an object shared by
        // several parents or reached through a cycle is copied once.
        theDuplicator.add("  protected java.util.Map copies = new java.util.HashMap();\n");

        for (EClass elementClass : heirs) {
		    if (elementClass.isAbstract() || elementClass.isInterface()) {
		        continue;
		    }
            EPackage ePackage = elementClass.getEPackage();
            String capitalizedPackageName = capitalize(ePackage.getName());
			String longEClassName = longEClassName(elementClass);
			if (longEClassName != null) {
				theDuplicator.add("  protected Object eval (" + longEClassName + " e)" + " " + "{");
				String longEPackageName = longEPackageName(ePackage);
                theDuplicator.add("    " + longEClassName + " result = ");
				theDuplicator.add("      ("+longEClassName+")copies.get(e);");
				theDuplicator.add("    if (result != null)");
				theDuplicator.add("      return result;");
				theDuplicator.add("    result = ");
				// The factory is looked up by the package's nsPrefix and cast to the interface
				// named by nsPrefix, the capitalized package name and "Factory". Example: a
				// package named core with nsPrefix mm.core and class Port gives
				// ((mm.core.CoreFactory)getFactory("mm.core")).createPort().
				theDuplicator.add("      (("+longEPackageName+"."+capitalizedPackageName+"Factory)getFactory(\""+longEPackageName+"\"))");
				theDuplicator.add("      .create" + elementClass.getName() + "();");
				// The copy is registered before super.eval visits the children, so a child that
				// refers back to e receives this copy instead of starting a second one.
				theDuplicator.add("    copies.put(e, result);");
				// super.eval runs the action chain, which stores in the current frame the value
				// match returned for each reference, that is, the child's copy; topFrame still
				// points at e's frame because every nested match has popped its own.
				theDuplicator.add("    super.eval(e);");
				theDuplicator.add("    java.util.Map frame = topFrame();");
                if (!elementClass.getEAllReferences().isEmpty()) {
                    theDuplicator.add("    // references");
                    // getEAllReferences includes inherited references, matching the keys the
                    // supertype actions put into the frame; single values are set after a cast,
                    // many-valued ones appended from the list the EList action built.
                    for (EReference child : new ArrayList<EReference>(elementClass.getEAllReferences())) {
                        String refType = longEClassName(child.getEType());
                        String name = child.getName();
                        String capName = capitalize(name);
                        if (!child.isMany()) {
                            theDuplicator.add("    result.set" + capName + "((" + refType + ")frame.get(\"" + name + "\"));");
                        } else {
                            theDuplicator.add("    result.get" + capName + "()");
                            theDuplicator.add("    .addAll((java.util.List)frame.get(\"" + name + "\"));");
                        }
                    }
                }
                if (!elementClass.getEAllAttributes().isEmpty()) {
                    theDuplicator.add("    // attributes");
                    // Attributes are copied by value from the original; boolean attributes are
                    // read through their is-getter, and many-valued ones appended to the copy's
                    // list.
                    for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
                        String name = capitalize(attribute.getName());
                        if (attribute.isMany()) {
                            theDuplicator.add("    result.get" + name + "().addAll(e." + getAttributeMethod(attribute, name) + "());");
                        } else {
                            theDuplicator.add("    result.set" + name + "(e." + getAttributeMethod(attribute, name) + "());");
                        }
                    }
                }
                theDuplicator.add("    return result;");
                theDuplicator.add("  }\n");
			}
		}
		
		theDuplicator.add("}");
	}	
	
    /**
     * Builds a standalone Zipper that merges two model trees of the same shape and equal attribute
     * values into a new tree, failing with NoMatchException as soon as a pair differs. Generated
     * per-class zip methods create a fresh object and fill each field from zipAny on the two
     * originals' fields.
     */
    private void buildZipper() {
        theZipper.add("// Zipper Subclass");
        theZipper.add("// ");
        theZipper.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
        theZipper.add("// ");
        theZipper.add("// for the visitor class: " + visitorClassName);
        theZipper.add("// ");
        theZipper.add("// built with the EMF Model Visitor Creator");
        theZipper.add("// ");
        theZipper.add("// Author: Pat Example");
        theZipper.add("// ");
        theZipper.add("// (C) Example Software 2005-2010, All Rights Reserved");
        theZipper.add("\n\n");
        theZipper.add("package " + visitorPackage + ";\n\n");
        theZipper.add("public class Zipper" + " {\n");
        
        theZipper.add("  protected ModelFactoryAdaptor factoryAdaptor;\n");
        theZipper.add("  public Zipper(ModelFactoryAdaptor factoryAdaptor) {");
        theZipper.add("    this.factoryAdaptor = factoryAdaptor;");
        theZipper.add("  }\n");

        theZipper.add("  public Zipper() {");
        theZipper.add("    this(null);");
        theZipper.add("  }\n");
        
        theZipper.add("  protected org.eclipse.emf.ecore.EFactory getFactory(String thePackage){");
        theZipper.add("    if (factoryAdaptor != null)");
        theZipper.add("      return factoryAdaptor.getFactory(thePackage);");
        theZipper.add("    throw new java.lang.RuntimeException(\"no factory adaptor given\");");
        theZipper.add("  }\n");

        // NoMatchException carries the two values that failed to match so a caller can see where
        // the trees differ.
        theZipper.add("  public static class NoMatchException extends RuntimeException {");
        theZipper.add("    public final Object e1, e2;");
        theZipper.add("    public NoMatchException(Object e1, Object e2) {");
        theZipper.add("      this.e1 = e1;");
        theZipper.add("      this.e2 = e2;");
        theZipper.add("    }");
        theZipper.add("  }\n");
        
        // defaultZip is the last resort for any element pair without a usable zip method; it
        // throws, so subclasses override it to accept mismatches.
        theZipper.add("  public Object defaultZip(Object e1, Object e2) {");
        theZipper.add("    throw new NoMatchException(e1, e2);");
        theZipper.add("  }\n");

        // zipAny for elements looks up a zip method declared on Zipper for the pair's interface
        // types and invokes it reflectively. getDeclaredMethod sees only methods declared in
        // Zipper itself and throws NoSuchMethodException when none fits, so such pairs, and pairs
        // whose nested zip failed, end in defaultZip.
        theZipper.add("  public Object zipAny(com.norlator.muttcn.kernel.Element e1, com.norlator.muttcn.kernel.Element e2) {");
        theZipper.add("    java.lang.reflect.Method zipMethod;");
        // Two null elements match and give null. If only one side is null the pair goes straight
        // to defaultZip.
        theZipper.add("    if (e1 == null && e2 == null) return null;");
        theZipper.add("    if (e1 != null && e2 != null) {");
        theZipper.add("      try {");
        // getInterface maps each runtime class to its model interface, so zip(Foo, Foo) is found
        // for two FooImpl objects; the generator emits zip only for two arguments of the same
        // class.
        theZipper.add("        Class[] parameterTypes = { getInterface(e1.getClass()), getInterface(e2.getClass()) };");
        theZipper.add("        zipMethod = Zipper.class.getDeclaredMethod(\"zip\", parameterTypes);");
        theZipper.add("        if (zipMethod != null) {");
        theZipper.add("          return zipMethod.invoke(this, e1, e2);");
        theZipper.add("        }");
        theZipper.add("        return zipAny((Object)e1, (Object)e2);");
        theZipper.add("      }");
        theZipper.add("      catch (NoMatchException e) {");
        theZipper.add("        // ignore");
        theZipper.add("      }");
        theZipper.add("      catch (SecurityException e) {");
        theZipper.add("        // ignore");
        theZipper.add("      }");
        theZipper.add("      catch (NoSuchMethodException e) {");
        theZipper.add("        // ignore");
        theZipper.add("      }");
        theZipper.add("      catch (IllegalArgumentException e) {");
        theZipper.add("        // ignore");
        theZipper.add("      }");
        theZipper.add("      catch (IllegalAccessException e) {");
        theZipper.add("        // ignore");
        theZipper.add("      }");
        theZipper.add("      catch (ClassCastException e) {");
        theZipper.add("        // ignore");
        theZipper.add("      }");
        // A NoMatchException thrown inside a nested zip arrives wrapped by Method.invoke and is
        // dropped here so defaultZip raises one for this outer pair; other runtime exceptions are
        // unwrapped and rethrown, and checked ones are wrapped in RuntimeException.
        theZipper.add("      catch (java.lang.reflect.InvocationTargetException e) {");
        theZipper.add("        if (e.getTargetException() instanceof NoMatchException) {");
        theZipper.add("          // ignore");
        theZipper.add("        }");
        theZipper.add("        else if (e.getTargetException() instanceof RuntimeException) {");
        theZipper.add("          throw (RuntimeException)e.getTargetException();");
        theZipper.add("        }");
        theZipper.add("        else {");
        theZipper.add("          throw new RuntimeException(e.getTargetException());");
        theZipper.add("        }");
        theZipper.add("      }");
        theZipper.add("    }");
        theZipper.add("    return defaultZip(e1, e2);");
        theZipper.add("  }\n");
        

        // Anonymous classes are replaced by their superclass, then the first implemented interface
        // whose simple name is a prefix of the class's simple name is returned. Example: FooImpl
        // implementing Foo and Notifier yields Foo; a class with no such interface is returned
        // unchanged.
        theZipper.add("  private Class getInterface(Class c) {");
        theZipper.add("    while (c.isAnonymousClass()) {");
        theZipper.add("      c = c.getSuperclass();");
        theZipper.add("    }");
        theZipper.add("    for (Class interfaceType : c.getInterfaces()) {");
        theZipper.add("      if (c.getSimpleName().startsWith(interfaceType.getSimpleName())) {");
        theZipper.add("        return interfaceType;");
        theZipper.add("      }");
        theZipper.add("    }");
        theZipper.add("    return c;");
        theZipper.add("  }\n");
        
        // Leaf values such as attributes merge only when equal or both null; the first value is
        // then kept.
        theZipper.add("  private Object zipAny(Object o1, Object o2) {");
        theZipper.add("    if (equals(o1, o2)) {");
        theZipper.add("      return o1;");
        theZipper.add("    }");
        theZipper.add("    else {");
        theZipper.add("      throw new NoMatchException(o1, o2);");
        theZipper.add("    }");
        theZipper.add("  }\n");
        
        theZipper.add("  private boolean equals(Object o1, Object o2) {");
        theZipper.add("    if (o1 == null) return o2 == null;");
        theZipper.add("    else return o1.equals(o2);");
        theZipper.add("  }\n");
        
        // Lists must have equal size and are zipped position by position into a new LinkedList.
        theZipper.add("  public java.util.List<com.norlator.muttcn.kernel.Element> zipAny(java.util.List<com.norlator.muttcn.kernel.Element> e1, java.util.List<com.norlator.muttcn.kernel.Element> e2) {");
        theZipper.add("    if (e1.size() != e2.size()) {");
        theZipper.add("      throw new NoMatchException(e1, e2);");
        theZipper.add("    }");
        theZipper.add("    java.util.LinkedList<com.norlator.muttcn.kernel.Element> result = new java.util.LinkedList();");
        theZipper.add("    for (java.util.Iterator<com.norlator.muttcn.kernel.Element> ");
        theZipper.add("          i1 = e1.iterator(), ");
        theZipper.add("          i2 = e2.iterator(); i1.hasNext(); ) {");
        theZipper.add("      result.add((com.norlator.muttcn.kernel.Element)zipAny(i1.next(), i2.next()));");
        theZipper.add("    }");
        theZipper.add("    return result;");
        theZipper.add("  }\n");

        // Maps must have equal size; each key of e1 is zipped with e2's value for the same key, so
        // a key absent from e2 pairs a value with null and fails through defaultZip.
        theZipper.add("  public java.util.Map<String, com.norlator.muttcn.kernel.Element> zipAny(java.util.Map<String, com.norlator.muttcn.kernel.Element> e1, java.util.Map<String, com.norlator.muttcn.kernel.Element> e2) {");
        theZipper.add("    if (e1.size() != e2.size()) {");
        theZipper.add("      throw new NoMatchException(e1, e2);");
        theZipper.add("    }");
        theZipper.add("    java.util.HashMap<String, com.norlator.muttcn.kernel.Element> result = new java.util.HashMap();");
        theZipper.add("    for (String key : e1.keySet()) {");
        theZipper.add("      result.put(key, (com.norlator.muttcn.kernel.Element)zipAny(e1.get(key), e2.get(key)));");
        theZipper.add("    }");
        theZipper.add("    return result;");
        theZipper.add("  }\n");

        // As in the duplicator, only concrete classes with a supertype get a zip method; the
        // result is always a new object and both inputs are only read.
        for (EClass elementClass : heirs) {
            if (elementClass.isAbstract() || elementClass.isInterface()) {
                continue;
            }
            EPackage ePackage = elementClass.getEPackage();
            String capitalizedPackageName = capitalize(ePackage.getName());
            String longEClassName = longEClassName(elementClass);
            if (longEClassName != null) {
                theZipper.add("  protected Object zip (" + longEClassName + " e1, " + longEClassName + " e2) {");
                String longEPackageName = longEPackageName(ePackage);
                theZipper.add("    " + longEClassName + " result;");
                theZipper.add("    result = ");
                theZipper.add("      (("+longEPackageName+"."+capitalizedPackageName+"Factory)getFactory(\""+longEPackageName+"\"))");
                theZipper.add("      .create" + elementClass.getName() + "();");
                if (!elementClass.getEAllReferences().isEmpty()) {
                    theZipper.add("    // references");
                    for (EReference child : new ArrayList<EReference>(elementClass.getEAllReferences())) {
                        String refType = longEClassName(child.getEType());
                        String name = child.getName();
                        String capName = capitalize(name);
                        if (!child.isMany()) {
                            // Single references are zipped through the overload matching the
                            // getter's static type and cast back; many-valued ones are appended
                            // from the zipped list.
                            theZipper.add("    result.set" + capName + "((" + refType + ")zipAny(e1.get" + capName + "(), e2.get" + capName + "()));");
                        } else {
                            theZipper.add("    result.get" + capName + "()");
                            theZipper.add("    .addAll((java.util.List)zipAny(e1.get" + capName + "(), e2.get" + capName + "()));");
                        }
                    }
                }
                if (!elementClass.getEAllAttributes().isEmpty()) {
                    theZipper.add("    // attributes");
                    // Single attribute results are cast to the boxed name from
                    // mapAttributeTypeName, for example Integer for EInt, so the setter receives a
                    // value it can unbox.
                    for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
                        String name = capitalize(attribute.getName());
                        String attributeMethod = getAttributeMethod(attribute, name);
                        String attributeType = mapAttributeTypeName(attribute.getEType().getName());
                        if (attribute.isMany()) {
                            theZipper.add("    result.get" + name + "()");
                            theZipper.add("    .addAll((java.util.List)zipAny(e1." + attributeMethod + "(), e2." + attributeMethod + "()));");
                        } else {
                            theZipper.add("    result.set" + name + "((" + attributeType + ")zipAny(e1." + attributeMethod + "(), e2." + attributeMethod + "()));");
                        }
                    }
                }
                theZipper.add("    return result;");
                theZipper.add("  }\n");
            }
        }
        
        theZipper.add("}");
    }   
	
	/**
	 * Builds LightFactory, an EFactoryImpl implementing the factory interface of every package
	 * that owns a concrete class with a supertype, plus a plain field-backed implementation class
	 * per such class. Packages are collected in a set and sorted by name so the implements clause
	 * comes out in a fixed order.
	 */
	private void buildLightFactory() {
		theFactory.add("// LightFactory class");
		theFactory.add("// ");
		theFactory.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
		theFactory.add("// ");
		theFactory.add("// built with the EMF Model Visitor Creator");
		theFactory.add("// ");
		theFactory.add("// Author: Pat Example");
		theFactory.add("// ");
		theFactory.add("// (C) Example Software 2005-2007, All Rights Reserved");
		theFactory.add("\n\n");
		theFactory.add("package " + visitorPackage + ";\n\n");
		StringBuffer factories = new StringBuffer();
		HashSet<EPackage> packages = new HashSet<EPackage>();
		for (EClass elementClass : heirs) {
		    if (elementClass.isAbstract() || elementClass.isInterface())
		        continue;
			String longEClassName = longEClassName(elementClass);
			if (longEClassName != null) {
			    packages.add(elementClass.getEPackage());
			}
		}
		EPackage[] packageArr = packages.toArray(new EPackage[] {});
	    Arrays.sort(packageArr, new Comparator<EPackage>() {

            public int compare(EPackage p1, EPackage p2) {
                return p1.getName().compareTo(p2.getName());
            }
	        
	    });
		for (EPackage p : packageArr) {
		    if (factories.length() > 0) {
                factories.append(", ");
		    }
		    factories.append(p.getNsPrefix() + "." + capitalize(p.getName()) + "Factory");
		}
		// With no packages the class header ends in its opening brace at once; otherwise
		// "implements" follows and each factory name gets a comma except the last, which gets the
		// brace. Example: packages a and b with nsPrefixes p.a and p.b give "p.a.AFactory," then
		// "p.b.BFactory {".
		theFactory.add("public class LightFactory extends org.eclipse.emf.ecore.impl.EFactoryImpl "+(packages.size()>0?"":" {\n"));
		if (packages.size() > 0) {
  		theFactory.add("  implements");
	        int position = 1;
    	    for (EPackage p : packageArr) {
  	            theFactory.add("    " + p.getNsPrefix() + "." + capitalize(p.getName()) + "Factory" + (position < packageArr.length ? "," : " {\n"));
  	            position++;
    	    }
		}
		// Each implemented factory interface gets a package getter that delegates to that
		// factory's eINSTANCE.
		for (EPackage p : packageArr) {
		    String factoryClass = p.getNsPrefix() + "." + capitalize(p.getName()) + "Factory";
		    String packageClass = capitalize(p.getName()) + "Package";
		    theFactory.add("  public " + p.getNsPrefix() + "." + packageClass + " " + "get" + packageClass + "() {");
		    theFactory.add("    return " + factoryClass + ".eINSTANCE.get" + packageClass + "();");
		    theFactory.add("  }\n");
		}
		// Base class for the light implementations: a bare BasicEObjectImpl with its own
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
        for (EClass elementClass : heirs) {
		    if (elementClass.isAbstract() || elementClass.isInterface()) {
		        continue;
		    }
			String longEClassName = longEClassName(elementClass);
			if (longEClassName == null) {
			    continue;
			}
			String className = elementClass.getName();
		    theFactory.add("  public static class " + className + "LightImpl " + "extends LightModelElementImpl " + "implements " + longEClassName + " {");
			// signatures collects the signature of every accessor emitted for this class, so an
			// operation with the same signature is not emitted a second time as a duplicate
			// method.
			Set<String> signatures = new HashSet<String>();
	        if (!elementClass.getEAllReferences().isEmpty()) {
	            theFactory.add("    // references");
	            for (EReference child : new ArrayList<EReference>(elementClass.getEAllReferences())) {
	                String refType = longEClassName(child.getEType());
	                String name = child.getName();
	                String capName = capitalize(name);
	                if (!child.isMany()) {
	                    signatures.addAll(addSingleFieldToFactoryClass(name, capName, refType));
	                } else {
	                    signatures.addAll(addListFieldToFactoryClass(name, capName));
	                }
	            }
	        }
	        if (!elementClass.getEAllAttributes().isEmpty()) {
	            theFactory.add("    // attributes");
	            for (EAttribute attribute : new ArrayList<EAttribute>(elementClass.getEAllAttributes())) {
	                String name = attribute.getName();
	                String capName = capitalize(name);
	                // Attributes always get a single field with getter and setter, typed by the
	                // data type's long name, for example int for EInt.
	                String refType = longEClassName(attribute.getEAttributeType());
                    signatures.addAll(addSingleFieldToFactoryClass(name, capName, refType));
	            }
	        }
	        if (!elementClass.getEAllOperations().isEmpty()) {
	            theFactory.add("    // operations");
	            // Operations from all supertypes are added after the accessors, each checked
	            // against the collected signatures.
	            for (EOperation operation : new ArrayList<EOperation>(elementClass.getEAllOperations())) {
	                addOperationToFactoryClass(operation, signatures);
	            }
	        }
			theFactory.add("  }\n");
			// Each concrete class gets create<Name>, the method name the generated duplicator and
			// decoders call on a package factory.
			theFactory.add("  public " + longEClassName + " create" + className + "() {");
			theFactory.add("    return new " + className + "LightImpl();");
			theFactory.add("  }\n");
		}
		theFactory.add("}");
	}

    /**
     * Builds a signature without parameter names in the same format the accessor helpers return,
     * so an operation "String getName()" matches the accessor's signature and is skipped.
     * Many-valued parameters are typed as EList; an operation that passes the check gets a body
     * that throws UnsupportedOperationException.
     */
    private void addOperationToFactoryClass(EOperation operation, Set<String> signatures) {
        String name = operation.getName();
        String refType = longEClassName(operation.getEType());
        StringBuffer header = new StringBuffer(); 
        StringBuffer sig = new StringBuffer(); 
        sig.append(refType + " " + name + "(");
        header.append("public " + refType + " " + name + "(");
        StringBuffer parameters = new StringBuffer();
        for (EParameter parameter : new ArrayList<EParameter>(operation.getEParameters())) {
            if (parameters.length() > 0) {
                parameters.append(", ");
                sig.append(", ");
            }
            String type;
            if (parameter.isMany()) {
                type = E_LIST_CLASS;
            }
            else {
                type = longEClassName(parameter.getEType());
            }
            parameters.append(type + " " + parameter.getName());
            sig.append(type);
        }
        sig.append(")");
        if (signatures.contains(sig.toString())) {
            return;
        }
        header.append(parameters);
        header.append(") {");
        theFactory.add("    " + header);
        theFactory.add("      throw new UnsupportedOperationException();");
        theFactory.add("    }\n");
    }

    /**
     * Emits a list field initialized to a BasicEList with a getter and no setter, and returns that
     * getter's signature.
     */
    private Set<String> addListFieldToFactoryClass(String name, String capName) {
        HashSet<String> result = new HashSet<String>();
        theFactory.add("    protected org.eclipse.emf.common.util.EList " + name + " = new " + BASIC_E_LIST_CLASS + "();\n");
        theFactory.add("    public org.eclipse.emf.common.util.EList get" + capName + "() {");
        theFactory.add("      return this." + name + ";");
        theFactory.add("    }\n");
        result.add("org.eclipse.emf.common.util.EList get" + capName + "()");
        return result;
    }

    /**
     * Emits a field with setter and getter and returns both signatures. Example: name owner,
     * capName Owner and type x.Owner give "void setOwner(x.Owner)" and "x.Owner getOwner()".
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
        result.add("" + refType + " get" + capName + "()");
        return result;
    }   
	
	/**
	 * Builds SAXEncoder on top of the action visitor, writing a model as SAX events in the element
	 * layout buildDTD declares. Abstract classes wrap their subclass's element in one named after
	 * themselves, and concrete classes write each field inside a wrapper element. A second or
	 * later visit to the same object writes an empty element with a ref attribute instead of
	 * repeating it.
	 */
	private void buildSAXEncoder() {
	    theSAXEncoder.add("// SAXEncoder Subclass");
	    theSAXEncoder.add("// ");
	    theSAXEncoder.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
	    theSAXEncoder.add("// ");
	    theSAXEncoder.add("// for the visitor class: " + visitorClassName);
	    theSAXEncoder.add("// ");
	    theSAXEncoder.add("// built with the EMF Model Visitor Creator");
	    theSAXEncoder.add("// ");
	    theSAXEncoder.add("// Author: Pat Example");
	    theSAXEncoder.add("// ");
	    theSAXEncoder.add("// (C) Example Software 2005-2010, All Rights Reserved");
	    theSAXEncoder.add("\n\n");
	    theSAXEncoder.add("package " + visitorPackage + ";\n\n");
	    theSAXEncoder.add("public class SAXEncoder" + " extends " + "Action" + visitorClassName + " {\n");

	    theSAXEncoder.add("  protected com.norlator.util.SAXEmitter sax;\n");
	    theSAXEncoder.add("  public SAXEncoder(org.xml.sax.ContentHandler handler) {");
	    theSAXEncoder.add("    this.sax = new com.norlator.util.SAXEmitter(handler);");
	    theSAXEncoder.add("  }\n");

	    // Values are added as CDATA-typed attributes with no namespace, using the value's
	    // toString.
	    theSAXEncoder.add("  protected void addAttribute(org.xml.sax.helpers.AttributesImpl attrs, String name, Object value) {");
	    theSAXEncoder.add("    attrs.addAttribute(\"\", name, name, \"CDATA\", value.toString());");
	    theSAXEncoder.add("  }\n");

        // getLocator returns null here, so elements carry no source location unless a subclass
        // overrides it.
        theSAXEncoder.add("  protected de.jaltalio.cs.uebb.tools.message.Locator getLocator(org.eclipse.emf.ecore.EObject e) {");
        theSAXEncoder.add("    return null;");
        theSAXEncoder.add("  }\n");
        
        // The first visit to an object numbers it "0", "1", "2" and so on in visiting order;
        // TDOMDecoder numbers the objects it creates in the same order, which is how a ref
        // attribute finds its target.
        theSAXEncoder.add("  protected java.util.Map<org.eclipse.emf.ecore.EObject, String> id = new java.util.HashMap();");
        theSAXEncoder.add("  protected java.util.Map<String, org.eclipse.emf.ecore.EObject> ref = new java.util.HashMap();");
        theSAXEncoder.add("  protected int currentId;");
        theSAXEncoder.add("  protected String addReference(org.eclipse.emf.ecore.EObject e) {");
        theSAXEncoder.add("    String nextId = String.valueOf(currentId++);");
        theSAXEncoder.add("    id.put(e, nextId);");
        theSAXEncoder.add("    ref.put(nextId, e);");
        theSAXEncoder.add("    return nextId;");
        theSAXEncoder.add("  }\n");

        // Every model class, interfaces included, gets encode and encodeDocument, in classSorter
        // order.
        EClass[] classes = modelClasses.toArray(new EClass[] {});
        Arrays.sort(classes, classSorter);
	    for (EClass elementClass : classes) {
		    String longEClassName = longEClassName(elementClass);
		    if (longEClassName != null) {
		        theSAXEncoder.add("  public void encode(" + longEClassName + " e) {");
		        theSAXEncoder.add("    match(e);");
	            theSAXEncoder.add("  }\n");

		        theSAXEncoder.add("  public void encodeDocument(" + longEClassName + " e) {");
	            theSAXEncoder.add("    sax.startDocument();");
		        theSAXEncoder.add("    encode(e);");
	            theSAXEncoder.add("    sax.endDocument();");
	            theSAXEncoder.add("  }\n");
		        
		        // Interfaces have no element of their own in the DTD, so they get only the two
		        // entry points, which dispatch through the visitor's match.
		        if (elementClass.isInterface()) {
		            continue;
		        }
		        String classname = elementClass.getName();
		        // An abstract class appears in the DTD as an element containing a choice of its
		        // subclasses, so its match opens that element and lets the visitor dispatch to the
		        // subclass inside it.
		        if (elementClass.isAbstract()) {
	                theSAXEncoder.add("  protected Object match(" + longEClassName + " e) {");
	                theSAXEncoder.add("    sax.start(\"" + classname + "\", null, getLocator(e));");
	                theSAXEncoder.add("    super.match(e);");
                    theSAXEncoder.add("    sax.end(\"" + classname + "\", getLocator(e));");
		            theSAXEncoder.add("    return e;");
	                theSAXEncoder.add("  }\n");
		            continue;
		        }
                // The DTD lets a field of this class hold only this class's element, so an
                // object of a subclass is written as this element instead of being dispatched.
                theSAXEncoder.add("  protected Object match(" + longEClassName + " e) {");
                theSAXEncoder.add("    return eval(e);");
                theSAXEncoder.add("  }\n");
                theSAXEncoder.add("  protected Object eval(" + longEClassName + " e) {");
                theSAXEncoder.add("    org.xml.sax.helpers.AttributesImpl attrs = new org.xml.sax.helpers.AttributesImpl();");
                // A repeated object is written as an empty element whose ref names its earlier
                // number; only the first visit writes the content.
                theSAXEncoder.add("    String reference = id.get(e);");
                theSAXEncoder.add("    if (reference != null) {");
                theSAXEncoder.add("      addAttribute(attrs, \"ref\", reference);");
                theSAXEncoder.add("      sax.empty(\"" + classname + "\", attrs, null);");
                theSAXEncoder.add("      return e;");
                theSAXEncoder.add("    }");
                // The number is assigned before the children are written, so a child that refers
                // back to this object becomes a ref element.
                theSAXEncoder.add("    reference = addReference(e);");
                theSAXEncoder.add("    sax.start(\"" + classname + "\", attrs, getLocator(e));");
                List<EReference> references = new ArrayList<EReference>(elementClass.getEAllReferences());
                // Each reference is wrapped in an element named Class_Reference, written only when
                // its getter returns non-null; an empty many-valued list still yields an empty
                // wrapper.
                for (EReference reference : references) {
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
                List<EAttribute> attributes = new ArrayList<EAttribute>(elementClass.getEAllAttributes());
                // EInt, EBoolean and EFloat attributes are always written because their getters
                // return primitives; other attributes only when non-null. Many-valued attribute
                // lists are copied before iterating.
                for (EAttribute attribute : attributes) {
                    String attributename = capitalize(attribute.getName());
                    String condition;
                    if (isPrimitive(attribute)) {
                        condition = "true";
                    } else {
                        condition = "e.get" + attributename + "() != null";
                    }
                    theSAXEncoder.add("    if (" + condition + ") {");
                    theSAXEncoder.add("      sax.start(\"" + classname + "_" + attributename + "\", null, null);");
                    String attributeMethod = getAttributeMethod(attribute, attributename);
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
                // Annotations go last, as the DTD's optional EAnnotations element: each writes its
                // source string and then every referenced object through match.
                theSAXEncoder.add("    org.eclipse.emf.common.util.EList annotations = e.getEAnnotations();");
                theSAXEncoder.add("    if (annotations != null && !annotations.isEmpty()) {");
                theSAXEncoder.add("      sax.start(\"EAnnotations\", null, null);");
                theSAXEncoder.add("      for (org.eclipse.emf.ecore.EAnnotation annotation : new java.util.ArrayList<org.eclipse.emf.ecore.EAnnotation>(annotations)) {");
                theSAXEncoder.add("        sax.start(\"EAnnotation\", null, null);");
                theSAXEncoder.add("        sax.encode(annotation.getSource());");
                theSAXEncoder.add("        for (Object o : annotation.getReferences()) {");
                theSAXEncoder.add("          match((org.eclipse.emf.ecore.EObject)o);");
                theSAXEncoder.add("        }");
                theSAXEncoder.add("        sax.end(\"EAnnotation\", null);");
                theSAXEncoder.add("      }");
                theSAXEncoder.add("      sax.end(\"EAnnotations\", null);");
                theSAXEncoder.add("    }");
                theSAXEncoder.add("    sax.end(\"" + classname + "\", getLocator(e));");
	            theSAXEncoder.add("    return e;");
                theSAXEncoder.add("  }\n");
		    }
		}
		
		theSAXEncoder.add("}");
	}   
    
    /**
     * Only the exact data type names EInt, EBoolean and EFloat count as primitive; the encoders
     * then skip the null check and read the value into a primitive variable.
     */
    private boolean isPrimitive(EAttribute attribute) {
        String name = attribute.getEAttributeType().getName();
        if (name.equals("EInt") || name.equals("EBoolean") || name.equals("EFloat")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether getAttributeMethod uses the is-prefixed getter.
     */
    private boolean isBoolean(EAttribute attribute) {
        String name = attribute.getEAttributeType().getName();
        return name.equals("EBoolean");
    }
    
    /**
     * True for a non-empty string whose first character may start a Java identifier and whose
     * other characters may continue one. Example: "a1" passes, "1a" and "" fail; reserved words
     * such as "class" pass because only characters are checked.
     */
    private boolean isJavaIdentifier(String source) {
        if (source.length() == 0) return false;
        if (!Character.isJavaIdentifierStart(source.charAt(0))) return false;
        for (int i = 1; i < source.length(); i++) {
            if (!Character.isJavaIdentifierPart(source.charAt(i))) return false;
        }
        return true;
    }
    
    /**
     * Builds the DTD in three parts: a parameter entity per class, fixed elements for Java values
     * and annotations, and one element per non-interface class with wrapper elements for its
     * fields. An interface's entity is a choice of its direct non-interface subclasses, so a field
     * typed by an interface accepts any of them.
     */
    private void buildDTD() {
        EClass[] classes = modelClasses.toArray(new EClass[] {});
        Arrays.sort(classes, classSorter);
        Map<EClass, String> entityDef = new HashMap<EClass, String>();
	    for (EClass elementClass : classes) {
		    String longEClassName = longEClassName(elementClass);
		    if (longEClassName == null)
		        continue;
		    String classname = elementClass.getName();
		    StringBuffer content = new StringBuffer();
		    if (elementClass.isInterface()) {
	            // Copying the sorted class array and keeping only direct subclasses preserves
	            // classSorter order and drops subclasses outside the model's own package tree.
	            LinkedList<EClass> subclasses = new LinkedList<EClass>(Arrays.asList(classes));
	            subclasses.retainAll(inheritedBy.get(elementClass));
	            for (EClass subclass : subclasses) {
	                if (subclass.isInterface()) {
	                    continue;
	                }
	                if (content.length() != 0) {
	                    content.append("|");
	                }
	                content.append("%");
	                content.append(subclass.getName());
	                content.append(";");
	            }
	            // An interface with no non-interface subclass gets no entity.
	            if (content.length() > 0) {
	                entityDef.put(elementClass, "<!ENTITY % " + classname + " '(" + content + ")'>");
	            }
		    } else {
		        // Both branches give a class an entity that expands to its own element name, so
		        // %Foo; stands for (Foo).
		        if (elementClass.isAbstract()) {
	                content.append(classname);
		        } else {
	                content.append(classname);
		        }
                if (content.length() > 0) {
                    entityDef.put(elementClass, "<!ENTITY % " + classname + " '(" + content + ")'>");
                }
		    }
		}
        
        // Entity definitions are emitted in the order Graph.topologicalSort gives for
        // inheritsFrom, then those of classes outside that graph in sorted class order. Classes
        // that got no definition are skipped.
        List<EClass> sortedClasses = new Graph<EClass>(inheritsFrom).topologicalSort();
        for (EClass elementClass : sortedClasses) {
            String def = entityDef.get(elementClass);
            if (def != null) {
                theDTD.add(def);
            }
        }
        for (EClass elementClass : classes) {
            String def = entityDef.get(elementClass);
            if (def != null && !sortedClasses.contains(elementClass)) {
                theDTD.add(def);
            }
        }
        theDTD.add("");

        // The JavaObject choice lists the twelve value kinds in the order the binary decoder
        // numbers them, 0 for String up to 11 for Set.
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
        
        // An annotation's content is its source string followed by any number of objects typed by
        // a non-interface base class. Example: base classes A and B give <!ELEMENT EAnnotation
        // (String, (%A;|%B;)*)>.
        StringBuffer baseClassesContent = new StringBuffer();
        for (EClass baseClass : baseClasses) {
            if (baseClass.isInterface()) {
                continue;
            }
            if (baseClassesContent.length() > 0) {
                baseClassesContent.append("|");
            }
            baseClassesContent.append("%");
            baseClassesContent.append(baseClass.getName());
            baseClassesContent.append(";");
        }
        theDTD.add("<!ELEMENT EAnnotation (String, (" + baseClassesContent + ")*)>");
        theDTD.add("");
        // Interfaces get no element; abstract classes get a choice of their direct non-interface
        // subclass entities, which becomes EMPTY when there are none.
        for (EClass elementClass : classes) {
            String longEClassName = longEClassName(elementClass);
            if (longEClassName == null || elementClass.isInterface()) {
                continue;
            }
            String classname = elementClass.getName();
            StringBuffer content = new StringBuffer();
            if (elementClass.isAbstract()) {
                // As for interface entities, only direct subclasses among the model's own classes
                // take part, in sorted order.
                LinkedList<EClass> subclasses = new LinkedList<EClass>(Arrays.asList(classes));
                subclasses.retainAll(inheritedBy.get(elementClass));
                for (EClass subclass : subclasses) {
                    if (subclass.isInterface()) {
                        continue;
                    }
                    if (content.length() != 0) {
                        content.append("|");
                    }
                    content.append("%");
                    content.append(subclass.getName());
                    content.append(";");
                }
            } else {
                // A concrete class's content is a sequence of optional wrapper elements,
                // references first, then attributes, then EAnnotations. Example: class Foo with
                // single reference bar to Bar and attribute name of type EString gives Foo_Bar
                // with (%Bar;), Foo_Name with (String) and <!ELEMENT Foo
                // (Foo_Bar?,Foo_Name?,EAnnotations?)>.
                List<EReference> references = new ArrayList<EReference>(elementClass.getEAllReferences());
                for (EReference reference : references) {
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
                    if (reference.isMany()) {
                        referenceContent.append("*");
                    }
                    // Each wrapper element is preceded by a tdom processing instruction marking it
                    // private; a many-valued reference's content is starred.
                    theDTD.add("<?tdom private " + classname + "_" + referencename + "?>");
                    theDTD.add("<!ELEMENT " + classname + "_" + referencename + " " + referenceContent + ">");
                }
                List<EAttribute> attributes = new ArrayList<EAttribute>(elementClass.getEAllAttributes());
                for (EAttribute attribute : attributes) {
                    String attributename = capitalize(attribute.getName());
                    if (content.length() != 0) {
                        content.append(",");
                    }
                    content.append(classname + "_" + attributename);
                    content.append("?");
                    String name = attribute.getEAttributeType().getName();
                    String attributeContent;
                    // A data type name with a leading E names the matching fixed element, for
                    // example EInt becomes Int; any other name becomes #PCDATA. Many-valued
                    // attributes are starred.
                    if (name.startsWith("E")) {
                        attributeContent = name.substring(1);
                    } else {
                        attributeContent = "#PCDATA";
                    }
                    theDTD.add("<?tdom private " + classname + "_" + attributename + "?>");
                    theDTD.add("<!ELEMENT " + classname + "_" + attributename + " (" + attributeContent + ")" + (attribute.isMany() ? "*" : "") + ">");
                }
                if (content.length() != 0) {
                    content.append(",");
                }
                content.append("EAnnotations?");
            }
            String elementContent = content.length() == 0 ? "EMPTY" : "(" + content + ")";
            theDTD.add("<!ELEMENT " + classname + " " + elementContent + ">");
            // Only concrete classes carry the optional ref attribute the SAX encoder writes for
            // repeated objects.
            if (!elementClass.isAbstract()) {
                theDTD.add("<!ATTLIST " + classname + " ref CDATA #IMPLIED>");
            }
        }
    }
    
    /**
     * Builds BinaryEncoder on top of the action visitor, writing a model through the encoding
     * stream in the exact order BinaryDecoder reads it. Each object is prefixed by a
     * back-reference flag, each optional value by a presence flag, and each choice between
     * subclasses by a ranged index; any change here must be mirrored in buildBinaryDecoder.
     */
    private void buildBinaryEncoder() {
        theBinaryEncoder.add("// BinaryEncoder Subclass");
        theBinaryEncoder.add("// ");
        theBinaryEncoder.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
        theBinaryEncoder.add("// ");
        theBinaryEncoder.add("// for the visitor class: " + visitorClassName);
        theBinaryEncoder.add("// ");
        theBinaryEncoder.add("// built with the EMF Model Visitor Creator");
        theBinaryEncoder.add("// ");
        theBinaryEncoder.add("// Author: Pat Example");
        theBinaryEncoder.add("// ");
        theBinaryEncoder.add("// (C) Example Software 2005-2007, All Rights Reserved");
        theBinaryEncoder.add("\n\n");
        theBinaryEncoder.add("package " + visitorPackage + ";\n\n");
        theBinaryEncoder.add("public class " + "BinaryEncoder" + " extends " + "Action" + visitorClassName + " {\n");

        theBinaryEncoder.add("  protected " + ENCODING_OUTPUT_STREAM_CLASS + " out;\n");
        theBinaryEncoder.add("  public BinaryEncoder(" +ENCODING_OUTPUT_STREAM_CLASS+ " out) {");
        theBinaryEncoder.add("    this.out = out;");
        theBinaryEncoder.add("  }\n");

        // Objects are numbered from 0 in first-visit order, matching the order in which
        // BinaryDecoder registers the objects it creates.
        theBinaryEncoder.add("  protected java.util.Map<org.eclipse.emf.ecore.EObject, Integer> id = new java.util.HashMap();");
        theBinaryEncoder.add("  protected int currentId;");
        theBinaryEncoder.add("  protected int addReference(org.eclipse.emf.ecore.EObject e) {");
        theBinaryEncoder.add("    int nextId = currentId++;");
        theBinaryEncoder.add("    id.put(e, nextId);");
        theBinaryEncoder.add("    return nextId;");
        theBinaryEncoder.add("  }\n");

        // Choice<visitor> returns alternative after matching; it stays -1 unless a subclass sets
        // it during match, and a null object gives -1 without visiting.
        theBinaryEncoder.add("  public static class Choice" + visitorClassName + " extends " + visitorClassName + " {");
        theBinaryEncoder.add("    int alternative;");
        theBinaryEncoder.add("    public int getAlt(org.eclipse.emf.ecore.EObject e) {");
        theBinaryEncoder.add("      alternative = -1;");
        theBinaryEncoder.add("      if (e != null) match(e);");
        theBinaryEncoder.add("      return alternative;");
        theBinaryEncoder.add("    }");
        theBinaryEncoder.add("  }\n");
        
        // Every model class, interfaces included, gets encode and encodeOptional in classSorter
        // order; interfaces then stop, since they have no tag or layout.
        EClass[] classes = modelClasses.toArray(new EClass[] {});
        Arrays.sort(classes, classSorter);
        for (EClass elementClass : classes) {
            String longEClassName = longEClassName(elementClass);
            if (longEClassName != null) {
                theBinaryEncoder.add("  public void encode(" + longEClassName + " e) {");
                theBinaryEncoder.add("    match(e);");
                theBinaryEncoder.add("  }\n");

                // encodeOptional writes a presence flag and then the value, the pair a
                // decodeElement call with optional set to true reads.
                theBinaryEncoder.add("  protected void encodeOptional(" + longEClassName + " e) {");
                theBinaryEncoder.add("    writeBoolean(e != null);");
                theBinaryEncoder.add("    if (e != null) {");
                theBinaryEncoder.add("      encode(e);");
                theBinaryEncoder.add("    }");
                theBinaryEncoder.add("  }\n");

                if (elementClass.isInterface()) {
                    continue;
                }
                // The tag index comes from the DTD class in the xml subpackage of the visitor
                // package; encodeDocument writes it so the decoder can check the document's root
                // class.
                theBinaryEncoder.add("  public static int TAG_INDEX_" + elementClass.getName()
                    + " = " + visitorPackage + ".xml.DTD.dtd.createDocument_" + elementClass.getName() 
                    + "((" + visitorPackage + ".xml.Element_" + elementClass.getName() 
                    + ")null).getTagIndex();\n");
                // A document starts with the 8-byte checksum written through a DataOutputStream,
                // then the tag index, then the root without a presence flag. BinaryDecoder reads
                // the long through a DataInputStream and rejects a stream whose checksum differs
                // from its DTD's.
                theBinaryEncoder.add("  public void encodeDocument(" + longEClassName + " e, long checksum) throws java.io.IOException {");
                theBinaryEncoder.add("    final java.io.DataOutputStream crcOut = new java.io.DataOutputStream(out);");
                theBinaryEncoder.add("    crcOut.writeLong(checksum);");
                theBinaryEncoder.add("    writeInt(TAG_INDEX_" + elementClass.getName() + ");");
                theBinaryEncoder.add("    encode(e);");
                theBinaryEncoder.add("  }\n");

                if (elementClass.isAbstract()) {
                    // Alternatives are the direct non-interface subclasses in classSorter order,
                    // the same list and order BinaryDecoder uses. Example: abstract Shape with
                    // Circle and Square writes writeInt(0, 0, 1) for a Circle and writeInt(1, 0,
                    // 1) for a Square.
                    LinkedList<EClass> subclasses = new LinkedList<EClass>(Arrays.asList(classes));
                    subclasses.retainAll(inheritedBy.get(elementClass));
                    int numOfAlts = 0;
                    for (EClass subclass : subclasses) {
                        if (subclass.isInterface()) {
                            continue;
                        }
                        numOfAlts++;
                    }
                    theBinaryEncoder.add("  protected Object match(" + longEClassName + " e) {");
                    if (numOfAlts > 1) {
                        int altIndex = 0;
                        for (EClass subclass : subclasses) {
                            if (subclass.isInterface()) {
                                continue;
                            }
                            String longsubclassname = longEClassName(subclass);
                            theBinaryEncoder.add("    if (e instanceof " + longsubclassname + ") {");
                            theBinaryEncoder.add("      writeInt(" + altIndex + ", 0, " + (numOfAlts-1) +");");
                            theBinaryEncoder.add("      match((" + longsubclassname + ")e);");
                            theBinaryEncoder.add("      return e;");
                            theBinaryEncoder.add("    }");
                            altIndex++;
                        }
                        // An object matching none of the listed subclasses throws.
                        theBinaryEncoder.add("    throw new java.lang.RuntimeException(\"unknown alternative for \"+e.getClass());");
                    } else {
                        // With at most one alternative no index is written; the decoder then
                        // decodes the single subclass directly.
                        theBinaryEncoder.add("    super.match(e);");
                        theBinaryEncoder.add("    return e;");
                    }
                    theBinaryEncoder.add("  }\n");
                    continue;
                }
                // BinaryDecoder reads the layout of the declared class, so an object of a subclass
                // is written here with this class's layout instead of being dispatched further.
                theBinaryEncoder.add("  protected Object match(" + longEClassName + " e) {");
                theBinaryEncoder.add("    return eval(e);");
                theBinaryEncoder.add("  }\n");
                theBinaryEncoder.add("  protected Object eval(" + longEClassName + " e) {");
                // A repeated object is written as flag true followed by its number; a new one as
                // flag false followed by its fields, numbered before the fields so back-references
                // inside them resolve.
                theBinaryEncoder.add("    Integer reference = id.get(e);");
                theBinaryEncoder.add("    boolean isref = (reference != null);");
                theBinaryEncoder.add("    if (isref) {");
                theBinaryEncoder.add("      // ref");
                theBinaryEncoder.add("      writeBoolean(true);");
                theBinaryEncoder.add("      writeInt(reference);");
                theBinaryEncoder.add("    } else {");
                theBinaryEncoder.add("      reference = addReference(e);");
                theBinaryEncoder.add("      // ref");
                theBinaryEncoder.add("      writeBoolean(false);");
                List<EReference> references = new ArrayList<EReference>(elementClass.getEAllReferences());
                for (EReference reference : references) {
                    String name = reference.getName();
                    String referencename = capitalize(name);
                    // Single references use encodeOptional; many-valued ones write a presence
                    // flag, the size and each element encoded as the reference type without its
                    // own presence flag.
                    if (!reference.isMany()) {
                        theBinaryEncoder.add("      encodeOptional(e.get" + referencename + "());");
                    } else {
                        theBinaryEncoder.add("      org.eclipse.emf.common.util.EList " + name + " = e.get" + referencename + "();");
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
                List<EAttribute> attributes = new ArrayList<EAttribute>(elementClass.getEAllAttributes());
                for (EAttribute attribute : attributes) {
                    String name = attribute.getName();
                    String attributename = capitalize(name);
                    String condition;
                    String type;
                    // Primitive attributes use the lower-case primitive type and always write
                    // presence true; other attributes write presence only when non-null. Example:
                    // an EInt attribute count gives int count = e.getCount() followed by
                    // writeBoolean(true) and encode(count); an EString attribute name writes false
                    // when it is null.
                    if (isPrimitive(attribute)) {
                        condition = "true";
                        type = primitiveTypeName(attribute);
                    } else {
                        condition = name + " != null";
                        type = mapAttributeTypeName(attribute.getEType().getName());
                    }
                    if (!attribute.isMany()) {
                        String attributeMethod = getAttributeMethod(attribute, attributename);
                        theBinaryEncoder.add("      " + type + " " + name + " = e." + attributeMethod + "();");
                        theBinaryEncoder.add("      if (" + condition + ") {");
                        theBinaryEncoder.add("        writeBoolean(true);");
                        theBinaryEncoder.add("        encode(" + name + ");");
                        theBinaryEncoder.add("      } else {");
                        theBinaryEncoder.add("        writeBoolean(false);");
                        theBinaryEncoder.add("      }");
                    } else {
                        // Many-valued attributes write presence, size and each element cast to the
                        // element type.
                        theBinaryEncoder.add("      org.eclipse.emf.common.util.EList " + name + " = e.get" + attributename + "();");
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
                { // optional EAnnotations
                    // Annotations are written only when the list is present and non-empty, as a
                    // presence flag, a count and each annotation.
                    theBinaryEncoder.add("      org.eclipse.emf.common.util.EList eAnnotations = e.getEAnnotations();");
                    theBinaryEncoder.add("      if (eAnnotations != null && !eAnnotations.isEmpty()) {");
                    theBinaryEncoder.add("        writeBoolean(true);");
                    theBinaryEncoder.add("        writeInt(eAnnotations.size());");
                    theBinaryEncoder.add("        for (java.util.Iterator i = eAnnotations.iterator(); i.hasNext(); ) {");
                    theBinaryEncoder.add("          encode((org.eclipse.emf.ecore.EAnnotation)i.next());");
                    theBinaryEncoder.add("        }");
                    theBinaryEncoder.add("      } else {");
                    theBinaryEncoder.add("        writeBoolean(false);");
                    theBinaryEncoder.add("      }");
                }
                theBinaryEncoder.add("    }");
                theBinaryEncoder.add("    return e;");
                theBinaryEncoder.add("  }\n");
            }
        }
        
        // Untyped values carry an alternative index in 0 to 11 matching the decoder's JavaObject
        // switch. Boxed values use the object alternatives: Integer writes 2 (IntegerObject),
        // Float 5 (FloatObject) and Boolean 8 (BooleanObject); any other type throws.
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

        // Model objects are routed through visit so they take the usual subclass dispatch.
        theBinaryEncoder.add("  protected void encode(org.eclipse.emf.ecore.EObject e) {");
        theBinaryEncoder.add("    visit(e);");
        theBinaryEncoder.add("  }\n");

        // Annotations are caught here before the generic dispatch and written with their own
        // layout.
        theBinaryEncoder.add("  protected Object match(org.eclipse.emf.ecore.EObject e) {");
        theBinaryEncoder.add("    if (e == null) return null;");
        theBinaryEncoder.add("    if (e instanceof org.eclipse.emf.ecore.EAnnotation) {");
        theBinaryEncoder.add("      encode((org.eclipse.emf.ecore.EAnnotation)e);");
        theBinaryEncoder.add("      return e;");
        theBinaryEncoder.add("    }");
        theBinaryEncoder.add("    return super.match(e);");
        theBinaryEncoder.add("  }\n");
        
        // An annotation is its source string, the number of references, and each reference as an
        // object of a non-interface base class; the base-class index is written only when there
        // are at least two such classes. Example: base classes A and B write writeInt(0, 0, 1)
        // before an A.
        theBinaryEncoder.add("  public void encode(org.eclipse.emf.ecore.EAnnotation e) {");
        theBinaryEncoder.add("    encode(e.getSource());");
        theBinaryEncoder.add("    org.eclipse.emf.common.util.EList references = e.getReferences();");
        theBinaryEncoder.add("    writeInt(references.size());");
        theBinaryEncoder.add("    for (java.util.Iterator i = references.iterator(); i.hasNext(); ) {");
        theBinaryEncoder.add("      Object o = i.next();");
        { // one alternative per non-interface base class
            int num = 0;
            List<EClass> realBaseClasses = new LinkedList<EClass>();
            for (EClass baseClass : baseClasses) {
                if (baseClass.isInterface()) {
                    continue;
                }
                realBaseClasses.add(baseClass);
            }
            int size = realBaseClasses.size();
            for (EClass baseClass : realBaseClasses) {
                String longEClassName = longEClassName(baseClass);
                theBinaryEncoder.add("      if (o instanceof " + longEClassName + ") {");
                if (size > 1) {
                    theBinaryEncoder.add("        writeInt(" + (num) + ", 0, " + (size - 1)+ ");");
                }
                num++;
                theBinaryEncoder.add("        encode((" + longEClassName + ")o);");
                theBinaryEncoder.add("        continue;");
                theBinaryEncoder.add("      }");
            }
        }
        theBinaryEncoder.add("      throw new RuntimeException(\"don't know how to encode \"+o.getClass());");
        theBinaryEncoder.add("    }");
        theBinaryEncoder.add("  }\n");
        
        // An EList writes its size, then its elements through the visitor's list action.
        theBinaryEncoder.add("  protected void encode(org.eclipse.emf.common.util.EList e) {");
        theBinaryEncoder.add("    writeInt(e.size());");
        theBinaryEncoder.add("    visit(e);");
        theBinaryEncoder.add("  }\n");
        
        // Lists and sets write their size, then each element with its alternative index; a map
        // writes its size, then key and value per entry.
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
        
        // Text, floats and big numbers are all written as strings, floats via String.valueOf and
        // big numbers via toString, which the decoder parses back.
        theBinaryEncoder.add("  protected void encodeMixed(String content) {");
        theBinaryEncoder.add("    writeString(content);");
        theBinaryEncoder.add("  }\n");
        
        theBinaryEncoder.add("  protected void encode(String e) {");
        theBinaryEncoder.add("    encodeMixed(e);");
        theBinaryEncoder.add("  }\n");
        
        theBinaryEncoder.add("  protected void encode(Boolean e) {");
        theBinaryEncoder.add("    writeBoolean(e);");
        theBinaryEncoder.add("  }\n");
        
        theBinaryEncoder.add("  protected void encode(boolean e) {");
        theBinaryEncoder.add("    writeBoolean(e);");
        theBinaryEncoder.add("  }\n");
        
        theBinaryEncoder.add("  protected void encode(int e) {");
        theBinaryEncoder.add("    writeInt(e);");
        theBinaryEncoder.add("  }\n");
        
        theBinaryEncoder.add("  protected void encode(Integer e) {");
        theBinaryEncoder.add("    writeInt(e);");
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

        theBinaryEncoder.add("  protected void encodeOptional(org.eclipse.emf.ecore.EObject e) {");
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

        theBinaryEncoder.add("  protected void encodeOptional(org.eclipse.emf.common.util.EList e) {");
        theBinaryEncoder.add("    writeBoolean(e != null);");
        theBinaryEncoder.add("    if (e != null) {");
        theBinaryEncoder.add("      encode(e);");
        theBinaryEncoder.add("    }");
        theBinaryEncoder.add("  }\n");

        // Each write wraps IOException in RuntimeException so generated visitor methods need no
        // throws clause; booleans are ints ranged 0 to 1.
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
	 * Example: an EBoolean attribute named Abstract gives isAbstract, an EString attribute Name
	 * gives getName.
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

	/**
	 * Drops the leading E and lower-cases the rest: EInt gives int, EBoolean boolean, EFloat
	 * float; it is applied only after isPrimitive has matched.
	 */
	private String primitiveTypeName(EAttribute attribute) {
	    return attribute.getEAttributeType().getName().substring(1).toLowerCase();
	}

	/**
	 * Builds TDOMDecoder, a subclass of a class named Visitor, which turns a parsed document tree
	 * back into model objects. All visit methods talk through the result field: a class visit sets
	 * result to the new object before visiting its children, each field visit reads that object
	 * from result, visits its child to get the value in result, and restores result to the object.
	 */
	private void buildTDOMDecoder() {
	    theTDOMDecoder.add("// Top Down EMF Model TDOMDecoder");
	    theTDOMDecoder.add("// ");
	    theTDOMDecoder.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
	    theTDOMDecoder.add("// ");
	    theTDOMDecoder.add("// built with the EMF Model Visitor Creator");
	    theTDOMDecoder.add("// ");
	    theTDOMDecoder.add("// Author: Pat Example");
	    theTDOMDecoder.add("// ");
	    theTDOMDecoder.add("// (C) Example Software 2010, All Rights Reserved");
	    theTDOMDecoder.add("\n\n");
	    theTDOMDecoder.add("package " + visitorPackage + ";\n\n");
	    theTDOMDecoder.add("import " + visitorPackage + ".xml.*;\n");
	    theTDOMDecoder.add("public class " + "TDOMDecoder" + " extends " + "Visitor" + " {\n");
	    theTDOMDecoder.add("  protected ModelFactoryAdaptor factoryAdaptor;\n");
	    theTDOMDecoder.add("  public TDOMDecoder(ModelFactoryAdaptor factoryAdaptor) {");
	    theTDOMDecoder.add("    this.factoryAdaptor = factoryAdaptor;");
	    theTDOMDecoder.add("  }\n");

	    theTDOMDecoder.add("  protected org.eclipse.emf.ecore.EFactory getFactory(String thePackage){");
	    theTDOMDecoder.add("    if (factoryAdaptor != null)");
	    theTDOMDecoder.add("      return factoryAdaptor.getFactory(thePackage);");
	    theTDOMDecoder.add("    throw new java.lang.RuntimeException(\"no factory adaptor given\");");
	    theTDOMDecoder.add("  }\n");
	    
	    // elements maps the number of each created object to the object so a later ref attribute
	    // can return it.
	    theTDOMDecoder.add("  protected java.util.Map<Integer, Object> elements = new java.util.TreeMap();\n");
	    theTDOMDecoder.add("  protected Object result;\n");
        theTDOMDecoder.add("  protected int currentId;\n");
	    // Value elements parse the text of their first content node; a Boolean is true only for
	    // "true" ignoring case, and any other text gives false.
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
	    // Lists and sets collect the result of each JavaObject child in document order.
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
	    // The map is placed in result before the children are visited so each MapEntry visit finds
	    // it there; result is set back to the map afterwards because the entries overwrite it.
	    theTDOMDecoder.add("  public void visit(Element_Map e) {");
	    theTDOMDecoder.add("    java.util.HashMap current = new java.util.HashMap();");
	    theTDOMDecoder.add("    result = current;");
	    theTDOMDecoder.add("    super.visit(e);");
	    theTDOMDecoder.add("    result = current;");
	    theTDOMDecoder.add("  }\n");
	    // A map entry reads the map from result, visits key then value, stores the pair and
	    // restores result to the map.
	    theTDOMDecoder.add("  public void visit(Element_MapEntry e) {");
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
	    
	    // EAnnotations expects the annotated object in result, as left by the class visit, and
	    // appends each annotation to its list.
	    theTDOMDecoder.add("  public void visit(Element_EAnnotations e) {");
	    theTDOMDecoder.add("    org.eclipse.emf.ecore.EModelElement current = (org.eclipse.emf.ecore.EModelElement)result;");
	    theTDOMDecoder.add("    java.util.List list = current.getEAnnotations();");
	    theTDOMDecoder.add("    int len = e.countElems_1_EAnnotation();");
	    theTDOMDecoder.add("    for (int i = 0; i < len; i++) {");
	    theTDOMDecoder.add("      visit(e.getElem_1_EAnnotation(i));");
	    theTDOMDecoder.add("      list.add(result);");
	    theTDOMDecoder.add("    }");
	    theTDOMDecoder.add("    result = current;");
	    theTDOMDecoder.add("  }\n");
	    // An annotation's source comes from its String child and its references from the elements
	    // after it.
	    theTDOMDecoder.add("  public void visit(Element_EAnnotation e) {");
	    theTDOMDecoder.add("    org.eclipse.emf.ecore.EAnnotation current =");
	    theTDOMDecoder.add("      ecoreFactory.createEAnnotation();");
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

        EClass[] classes = modelClasses.toArray(new EClass[] {});
        Arrays.sort(classes, classSorter);
	    for (EClass elementClass : classes) {
	        String longEClassName = longEClassName(elementClass);
	        if (longEClassName != null) {
	            String classname = elementClass.getName();
	            if (!elementClass.isInterface()) {
	                // Every non-interface class, abstract ones included, gets a decode entry point
	                // that visits the element and casts result.
	                theTDOMDecoder.add("  public " + longEClassName + " decode(Element_" + classname + " e) {");
	                theTDOMDecoder.add("    visit(e);");
	                theTDOMDecoder.add("    return (" + longEClassName + ")result;");
	                theTDOMDecoder.add("  }\n");
	            }
	            if (elementClass.isAbstract() || elementClass.isInterface()) {
	                continue;
	            }
                EPackage ePackage = elementClass.getEPackage();
                String capitalizedPackageName = capitalize(ePackage.getName());
                String longEPackageName = longEPackageName(ePackage);
	            theTDOMDecoder.add("  public void visit(Element_" + classname + " e) {");
                // A ref attribute points to an object created earlier; Integer.parseInt throws on
                // non-numeric text.
                theTDOMDecoder.add("    String ref = e.getAttr_ref().getValue();");
                theTDOMDecoder.add("    if (ref != null) {");
                theTDOMDecoder.add("      result = elements.get(Integer.parseInt(ref));");
                theTDOMDecoder.add("      return;");
                theTDOMDecoder.add("    }");
                theTDOMDecoder.add("    " + longEClassName + " current = ");
                // A new object is created through the package factory and numbered before its
                // children are visited, so ref elements inside it can already resolve to it.
                theTDOMDecoder.add("    ((" + longEPackageName + "." + capitalizedPackageName + "Factory)getFactory(\"" + longEPackageName + "\"))");
                theTDOMDecoder.add("    .create" + elementClass.getName() + "();");
	            theTDOMDecoder.add("    result = current;");
                theTDOMDecoder.add("    elements.put(currentId++, result);");
	            theTDOMDecoder.add("    super.visit(e);");
	            theTDOMDecoder.add("    result = current;");
	            theTDOMDecoder.add("  }\n");
	            
	             List<EReference> references = new ArrayList<EReference>(elementClass.getEAllReferences());
                // Each reference wrapper casts result to the object being filled; a many-valued
                // one visits every child of the reference type and appends it, a single one visits
                // its child and sets the value.
                for (EReference reference : references) {
                    String referencename = capitalize(reference.getName());
                    theTDOMDecoder.add("  public void visit(Element_" + classname + "_" + referencename + " e) {");
                    theTDOMDecoder.add("    " + longEClassName + " current = (" + longEClassName + ")result;");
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
                
                List<EAttribute> attributes = new ArrayList<EAttribute>(elementClass.getEAllAttributes());
                // Many-valued attributes read children named after the data type without its
                // leading E, for example Int for EInt; single ones cast the visited value to the
                // boxed type from mapAttributeTypeName.
                for (EAttribute attribute : attributes) {
                    String attributename = capitalize(attribute.getName());
                    theTDOMDecoder.add("  public void visit(Element_" + classname + "_" + attributename + " e) {");
                    theTDOMDecoder.add("    " + longEClassName + " current = (" + longEClassName + ")result;");
                    String attributeTypeName = mapAttributeTypeName(attribute.getEType().getName());
                    if (attribute.isMany()) {
                        String attributeElementName = attribute.getEType().getName().substring(1);
                        theTDOMDecoder.add("    java.util.List list = current.get" + attributename + "();");
                        theTDOMDecoder.add("    int len = e.countElems_1_" + attributeElementName + "();");
                        theTDOMDecoder.add("    for (int i = 0; i < len; i++) {");
                        theTDOMDecoder.add("      visit(e.getElem_1_" + attributeElementName + "(i));");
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
	    }
	    theTDOMDecoder.add("}");
	}
	
	/**
	 * Builds BinaryDecoder, a subclass of a class named Visitor that reads the stream
	 * BinaryEncoder writes, field by field in the same order. Each decodeElement method takes an
	 * optional flag: when true it first reads a presence flag and returns null when that flag is
	 * false.
	 */
	private void buildBinaryDecoder() {
        theBinaryDecoder.add("// Top Down EMF Model BinaryDecoder");
        theBinaryDecoder.add("// ");
        theBinaryDecoder.add("// created from model: " + (new File(modelFilename)).toURI().getRawPath());
        theBinaryDecoder.add("// ");
        theBinaryDecoder.add("// built with the EMF Model Visitor Creator");
        theBinaryDecoder.add("// ");
        theBinaryDecoder.add("// Author: Pat Example");
        theBinaryDecoder.add("// ");
        theBinaryDecoder.add("// (C) Example Software 2010, All Rights Reserved");
        theBinaryDecoder.add("\n\n");
        theBinaryDecoder.add("package " + visitorPackage + ";\n\n");
        theBinaryDecoder.add("import " + visitorPackage + ".xml.*;\n");
        theBinaryDecoder.add("public class " + "BinaryDecoder" + " extends " + "Visitor" + " {\n");
        theBinaryDecoder.add("  protected ModelFactoryAdaptor factoryAdaptor;\n");
        theBinaryDecoder.add("  protected "+DECODING_INPUT_STREAM_CLASS+" in;\n");
        theBinaryDecoder.add("  public BinaryDecoder(ModelFactoryAdaptor factoryAdaptor, "+DECODING_INPUT_STREAM_CLASS+" in) {");
        theBinaryDecoder.add("    this.factoryAdaptor = factoryAdaptor;");
        theBinaryDecoder.add("    this.in = in;");
        theBinaryDecoder.add("  }\n");
        theBinaryDecoder.add("  protected org.eclipse.emf.ecore.EFactory getFactory(String thePackage){");
        theBinaryDecoder.add("    if (factoryAdaptor != null)");
        theBinaryDecoder.add("      return factoryAdaptor.getFactory(thePackage);");
        theBinaryDecoder.add("    throw new java.lang.RuntimeException(\"no factory adaptor given\");");
        theBinaryDecoder.add("  }\n");
        // Maps the number of each object created so far to the object, for back-references.
        theBinaryDecoder.add("  protected java.util.Map<Integer, Object> elements = new java.util.HashMap();\n");
        theBinaryDecoder.add("  protected int currentId;\n");
        
        // The checksum is read as a big-endian long through a DataInputStream over the same
        // stream.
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
        
        // A boolean is a ranged int 0 to 1.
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
        theBinaryDecoder.add("    return readString();");
        theBinaryDecoder.add("  }\n");
        
        // The alternative numbers follow the DTD's JavaObject choice, 0 for String up to 11 for
        // Set; any other number throws.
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
        theBinaryDecoder.add("    return readInt();");
        theBinaryDecoder.add("  }\n");
        
        // Primitive int, float and boolean cannot be null, so a false presence flag throws instead
        // of returning.
        theBinaryDecoder.add("  public final int decodeElement_Int(boolean optional) {");
        theBinaryDecoder.add("    if (optional && !readBoolean()) { throw new RuntimeException(\"optional int\"); }");
        theBinaryDecoder.add("    return readInt();");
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
        theBinaryDecoder.add("    return readBoolean();");
        theBinaryDecoder.add("  }\n");
        
        theBinaryDecoder.add("  public final boolean decodeElement_Boolean(boolean optional) {");
        theBinaryDecoder.add("    if (optional && !readBoolean()) { throw new RuntimeException(\"optional boolean\"); }");
        theBinaryDecoder.add("    return readBoolean();");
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
        // Java evaluates arguments left to right, so the key is decoded before the value, as the
        // encoder wrote them.
        theBinaryDecoder.add("      current.put(decodeElement_JavaObject(false), decodeElement_JavaObject(false));");
        theBinaryDecoder.add("    }");
        theBinaryDecoder.add("    return current;");
        theBinaryDecoder.add("  }\n");
        
        theBinaryDecoder.add("  private static final org.eclipse.emf.ecore.EcoreFactory ecoreFactory = ");
        theBinaryDecoder.add("    new org.eclipse.emf.ecore.impl.EcoreFactoryImpl();\n");
        
        // Annotations are appended to the annotated object's own list, which is also returned.
        theBinaryDecoder.add("  public final org.eclipse.emf.common.util.EList decodeElement_EAnnotations(boolean optional, org.eclipse.emf.ecore.EModelElement annotated) {");
        theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
        theBinaryDecoder.add("    org.eclipse.emf.common.util.EList list = annotated.getEAnnotations();");
        theBinaryDecoder.add("    int len = readInt();");
        theBinaryDecoder.add("    for (int i = 0; i < len; i++) {");
        theBinaryDecoder.add("      list.add(decodeElement_EAnnotation(false));");
        theBinaryDecoder.add("    }");
        theBinaryDecoder.add("    return list;");
        theBinaryDecoder.add("  }\n");
        
        theBinaryDecoder.add("  public final org.eclipse.emf.ecore.EAnnotation decodeElement_EAnnotation(boolean optional) {");
        theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
        theBinaryDecoder.add("    org.eclipse.emf.ecore.EAnnotation current =");
        theBinaryDecoder.add("      ecoreFactory.createEAnnotation();");
        theBinaryDecoder.add("    current.setSource(decodeElement_String(false));");
        theBinaryDecoder.add("    java.util.List references = current.getReferences();");
        theBinaryDecoder.add("    int len = readInt();");
        theBinaryDecoder.add("    for (int i = 0; i < len; i++) {");
        theBinaryDecoder.add("      references.add(decodeElement_Element(false));");
        theBinaryDecoder.add("    }");
        theBinaryDecoder.add("    return current;");
        theBinaryDecoder.add("  }\n");

        // Interfaces are skipped since they have no element; every other class gets a tag index
        // and a document entry point.
        EClass[] classes = modelClasses.toArray(new EClass[] {});
        Arrays.sort(classes, classSorter);
        for (EClass elementClass : classes) {
            String longEClassName = longEClassName(elementClass);
            if (longEClassName != null) {
                String classname = elementClass.getName();
                if (elementClass.isInterface()) {
                    continue;
                }
                theBinaryDecoder.add("  public static final int TAG_INDEX_" + classname + " = " + "DTD.dtd.createDocument_" + classname + "((Element_" + classname + ")null).getTagIndex();\n");
                // A document is checked against the DTD checksum and the root tag index before the
                // root object is decoded without a presence flag.
                theBinaryDecoder.add("  public final " + longEClassName + " decodeDocument_" + classname + "() {");
                theBinaryDecoder.add("    if (DTD.dtd.getChecksum() != readLong()) {");
                theBinaryDecoder.add("      throw new RuntimeException(\"dtd checksum error\");");
                theBinaryDecoder.add("    }");
                theBinaryDecoder.add("    if (readInt() != TAG_INDEX_" + classname + ") {");
                theBinaryDecoder.add("      throw new RuntimeException(\"wrong document tag\");");
                theBinaryDecoder.add("    }");
                theBinaryDecoder.add("    return decodeElement_" + classname + "(false);");
                theBinaryDecoder.add("  }\n");
                // Abstract classes read a subclass index only when there are at least two
                // non-interface subclasses. Example: abstract Shape with Circle and Square reads
                // readInt(0, 1) and decodes a Circle for 0; with only Circle it decodes a Circle
                // directly.
                if (elementClass.isAbstract()) {
                    LinkedList<EClass> subclasses = new LinkedList<EClass>(Arrays.asList(classes));
                    subclasses.retainAll(inheritedBy.get(elementClass));
                    int numOfAlts = 0;
                    for (EClass subclass : subclasses) {
                        if (subclass.isInterface()) {
                            continue;
                        }
                        numOfAlts++;
                    }
                    theBinaryDecoder.add("  public final " + longEClassName + " decodeElement_" + classname + "(boolean optional) {");
                    theBinaryDecoder.add("    if (optional && !readBoolean()) { return null; }");
                    if (numOfAlts == 1) {
                        for (EClass subclass : subclasses) {
                            if (subclass.isInterface()) {
                                continue;
                            }
                            String subclassname = subclass.getName();
                            theBinaryDecoder.add("    return decodeElement_" + subclassname + "(false);");
                            break;
                        }
                    } else {
                        theBinaryDecoder.add("    int alt = readInt(0, " + (numOfAlts-1) + ");");
                        theBinaryDecoder.add("    switch (alt) {");
                        int altIndex = 0;
                        for (EClass subclass : subclasses) {
                            if (subclass.isInterface()) {
                                continue;
                            }
                            String subclassname = subclass.getName();
                            theBinaryDecoder.add("    case " + (altIndex) + ":");
                            theBinaryDecoder.add("      return decodeElement_" + subclassname + "(false);");
                            altIndex++;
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
                // After the presence flag comes the reference flag: when true the object was sent
                // earlier and is looked up by number.
                theBinaryDecoder.add("    if (readBoolean()) { // is reference");
                theBinaryDecoder.add("      " + longEClassName + " result = (" + longEClassName + ")elements.get(readInt());");
                theBinaryDecoder.add("      return result;");
                theBinaryDecoder.add("    }");
                theBinaryDecoder.add("    " + longEClassName + " current = ");
                theBinaryDecoder.add("    ((" + longEPackageName + "." + capitalizedPackageName + "Factory)getFactory(\"" + longEPackageName + "\"))");
                theBinaryDecoder.add("    .create" + elementClass.getName() + "();");
                // The new object is numbered before its fields are read, matching the encoder, so
                // back-references inside it resolve.
                theBinaryDecoder.add("    elements.put(currentId++, current);");
                
                List<EReference> references = new ArrayList<EReference>(elementClass.getEAllReferences());
                for (EReference reference : references) {
                    String referencename = capitalize(reference.getName());
                    EClass referenceType = reference.getEReferenceType();
                    String referenceTypeName = referenceType.getName();
                    // Many-valued references read a presence flag, then a count, and append that
                    // many elements in stream order while the loop counts down; single ones decode
                    // with a presence flag.
                    if (reference.isMany()) {
                        theBinaryDecoder.add("    if (readBoolean()) {");
                        theBinaryDecoder.add("      java.util.List list = current.get" + referencename + "();");
                        theBinaryDecoder.add("      for (int i = readInt(); i-->0; ) {");
                        theBinaryDecoder.add("        list.add(decodeElement_" + referenceTypeName + "(false));");
                        theBinaryDecoder.add("      }");
                        theBinaryDecoder.add("    }");
                    } else {
                        theBinaryDecoder.add("    current.set" + referencename + "(decodeElement_" + referenceTypeName + "(true));");
                    }
                }
                
                List<EAttribute> attributes = new ArrayList<EAttribute>(elementClass.getEAllAttributes());
                for (EAttribute attribute : attributes) {
                    String attributename = capitalize(attribute.getName());
                    // The data type name without its leading E names the decode method, for
                    // example EString gives decodeElement_String and EInt gives decodeElement_Int.
                    String attributeTypeName = attribute.getEType().getName();
                    if (attributeTypeName.startsWith("E")) {
                        attributeTypeName = attributeTypeName.substring(1);
                    }
                    if (attribute.isMany()) {
                        theBinaryDecoder.add("    if (readBoolean()) {");
                        theBinaryDecoder.add("      java.util.List list = current.get" + attributename + "();");
                        theBinaryDecoder.add("      for (int i = readInt(); i-->0; ) {");
                        theBinaryDecoder.add("        list.add(decodeElement_" + attributeTypeName + "(false));");
                        theBinaryDecoder.add("      }");
                        theBinaryDecoder.add("    }");
                    } else {
                        theBinaryDecoder.add("    current.set" + attributename + "(decodeElement_" + attributeTypeName + "(true));");
                    }
                }
                // Annotations close the object, with a presence flag, as the encoder writes them
                // last.
                theBinaryDecoder.add("    decodeElement_EAnnotations(true, current);");
                theBinaryDecoder.add("    return current;");
                theBinaryDecoder.add("  }\n");
            }
        }
        
        theBinaryDecoder.add("}");
    }
	
	/**
	 * Maps an Ecore data type name to a boxed or object Java type usable in casts and generics.
	 * Examples: EJavaObject gives Object, EIntegerObject gives Integer, EInt Integer, EMap
	 * java.util.Map, and any other name just loses its first letter, so EString gives String.
	 */
	private String mapAttributeTypeName(String name)	{
        if (name.endsWith("Object")) {
            if (name.equals("EJavaObject")) {
                return "Object";
            }
            return name.substring(1, name.length() - "Object".length());
        } else if (name.equals("EInt")) {
            return "Integer";
        } else if (name.equals("EFloat")) {
            return "Float";
        } else if (name.equals("EBoolean")) {
            return "Boolean";
        } else if (name.equals("EMap")) {
            return "java.util.Map";
        } else if (name.equals("EList")) {
            return "java.util.List";
        } else if (name.equals("ESet")) {
            return "java.util.Set";
        } else if (name.equals("EBigInteger")) {
            return "java.math.BigInteger";
        } else if (name.equals("EBigDecimal")) {
            return "java.math.BigDecimal";
        } else {
            return name.substring(1);
        }
    }
	
	/**
	 * Upper-cases the first character in the English locale so accessor names do not depend on the
	 * default locale; an empty name throws StringIndexOutOfBoundsException.
	 */
	private String capitalize(String name) {
	    return name.substring(0,1).toUpperCase(Locale.ENGLISH).concat(name.substring(1));
	}
	
	/**
	 * Prints each line to standard output.
	 */
	private void writeVisitorToScreen(List<String> visitor) {
		Iterator<String> it;
		for (it = visitor.iterator(); it.hasNext(); ) {
			System.out.println (it.next());
		}
	}
	
	/**
	 * One kind per generated file; writeVisitorToFile uses it only to choose the file name.
	 */
	public enum FileKind {
	    VISITOR, ACTION_VISITOR, DUPLICATOR, ZIPPER, LIGHT_FACTORY,
	    SAX_ENCODER, BINARY_ENCODER, DTD, TDOM_DECODER, BINARY_DECODER, 
	    MODEL_FACTORY_ADAPTOR
	}
	
	/**
	 * The target is the canonical save path, then the package with dots turned into directories,
	 * then the kind's file name. Example: save path gen, package a.b and visitor class
	 * ModelVisitor give gen/a/b/ModelVisitor.java resolved to an absolute path, and the DTD goes
	 * to gen/a/b/ModelVisitor.dtd.
	 */
	private void writeVisitorToFile(List<String> visitor, FileKind vt) throws java.io.IOException {
		String fileName = null;
		switch (vt) {
        case VISITOR:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + visitorClassName + ".java";
            break;
        case ACTION_VISITOR:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + "Action" + visitorClassName + ".java";
            break;
        case DUPLICATOR:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + "Duplicator.java";
            break;
        case ZIPPER:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + "Zipper.java";
            break;
        case LIGHT_FACTORY:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + "LightFactory.java";
            break;
        case SAX_ENCODER:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + "SAXEncoder.java";
            break;
        case BINARY_ENCODER:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + "BinaryEncoder.java";
            break;
        case DTD:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + visitorClassName + ".dtd";
            break;
        case TDOM_DECODER:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + "TDOMDecoder.java";
            break;
        case BINARY_DECODER:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + "BinaryDecoder.java";
            break;
        case MODEL_FACTORY_ADAPTOR:
            fileName = new File(visitorSavepath).getCanonicalPath() + File.separator + visitorPackage.replace(".", File.separator) + File.separator + ("ModelFactoryAdaptor")+".java";
            break;
		}
		File visitorFile = new File(fileName);
        // Missing parent directories are created first; an existing file is overwritten by the
        // FileWriter.
        if (!visitorFile.exists()) {
            visitorFile.getParentFile().mkdirs();
            visitorFile.createNewFile();
        }
        // Each list element becomes one line with the platform line separator, written in the
        // default charset.
        PrintWriter pw = new PrintWriter(new FileWriter(visitorFile));
		for (String visitorLine : visitor) {
			pw.println(visitorLine);
		}
		pw.flush();
		pw.close();
		System.out.println((vt == FileKind.VISITOR?"visitor":"action visitor") + " class successfully written to\n"+visitorFile);
	}

	/**
	 * Joins every line with no separator, prints the result once and closes the given stream.
	 */
	private void writeVisitorToOutputStream(List<String> visitor, OutputStream o) {
		PrintWriter pw = new PrintWriter(o);
		StringBuffer theVisitorAsOneLine = new StringBuffer();
		for (String visitorLine : visitor) {
			theVisitorAsOneLine.append(visitorLine);
		}
		pw.println(theVisitorAsOneLine);
		pw.flush();
		pw.close();
		System.out.println("visitor class successfully written.");
	}	
	
	/**
	 * Runs loading, class analysis and the visitor build, then writes only the visitor to a file.
	 * Fields and lists are never reset, so a second call on the same instance appends to the
	 * earlier output; use a new instance per model.
	 */
	public void createVisitor(String modelFilename, String visitorFilename, String visitorPackage) throws java.io.IOException {
		this.modelFilename = modelFilename;
		this.visitorClassName = visitorFilename;
		this.visitorPackage = visitorPackage;
		loadModel();
		computeHeirs();
		buildVisitor();
		writeVisitorToFile(theVisitor, FileKind.VISITOR);
	}
	
	/**
	 * The stream variant keeps the current visitor class name.
	 */
	public void createVisitor(String modelFilename, String visitorPackage, OutputStream out) {
		this.modelFilename = modelFilename;
		this.visitorPackage = visitorPackage;
		loadModel();
		computeHeirs();
		buildVisitor();
		writeVisitorToOutputStream(theVisitor, out);
	}
	
	/**
	 * Turns a classifier into the Java type name the generated code uses, or null when package,
	 * nsPrefix or name is missing; callers skip nulls. For the ecore package a leading E is
	 * dropped: EBigInteger gives java.math.BigInteger, EIntegerObject Integer, EString String,
	 * EInt int, and EBoolean falls through to lower case as boolean. Other packages give nsPrefix,
	 * a dot and the name, for example mm.core.Port.
	 */
	private String longEClassName(EClassifier e) {
        if (e.getEPackage() == null || e.getEPackage().getNsPrefix() == null || e.getName() == null) {
            return null;
        }
        else if (e.getEPackage().getNsPrefix().equals("ecore")) {
            if (e.getName().startsWith("E")) {
            	String base = e.getName().substring(1);
            	if (base.equals("Map")) {
            		return ("java.util").concat(".").concat(base);
            	}
            	if (base.equals("Object")) {
            		return E_OBJECT_CLASS;
            	}
                if (base.endsWith("Object")) {
                    if (base.equals("JavaObject")) {
                        return "Object";
                    }
                    return base.substring(0, base.length()-"Object".length());
                    
                }
            	if (base.startsWith("Big")) {
            		return ("java.math").concat(".").concat(base);
            	}
            	if (base.equals("Integer")) {
                    return "int";
                }
                if (base.equals("String")) {
                    return "String";
                }
            	return base.toLowerCase();
            }
            else {
                return ("org.eclipse.emf.ecore").concat(".").concat(e.getName());                
            }
        }
        else {
        	return (e.getEPackage().getNsPrefix()).concat(".").concat(e.getName());
        }
	}
	
	/**
	 * The nsPrefix doubles as the Java package name of a package's generated classes.
	 */
	private String longEPackageName(EPackage e) {
		return e.getNsPrefix();
	}

	/**
	 * With "-help" prints usage and exits; otherwise args[0] is the model file and args[1] the
	 * class name, so a single argument other than -help throws ArrayIndexOutOfBoundsException, and
	 * a third and fourth argument set the save path and package.
	 */
	private void automaticModelCreation(String[] args) {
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
		} else {
			modelFilename = args[0];
			visitorClassName = args[1];
			if (args.length >= 3) {
				visitorSavepath = args[2];
			}
			if (args.length >= 4) {
				visitorPackage = args[3];
			}
		}
	}
	
	/**
	 * Each prompt keeps the current value when the answer is empty; an IOException stops the
	 * questions and leaves the remaining values unchanged.
	 */
	private void interactiveModelCreation() {
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String answer;
		try {
			System.out.println ("name of the emf model file?\n(default is "+modelFilename+") :");
			answer = input.readLine();
			if (!answer.equals("")) 
				modelFilename = answer;
			
			System.out.println ("name of the package the visitor belongs to?\n(default is "+visitorPackage+") :");
			answer = input.readLine();
			if (!answer.equals("")) 
				visitorPackage = answer;

			System.out.println ("savepath for the visitor?\n(default is "+visitorSavepath+") :");
			answer = input.readLine();
			if (!answer.equals(""))
				visitorSavepath = answer;

			System.out.println ("filename to save the visitor to (=classname)?\n(default is "+visitorClassName+") :");
			answer = input.readLine();
			if (!answer.equals("")) 
				visitorClassName = answer;
		}
		catch (IOException e) {
			System.out.println("IOException: " + e.getMessage());
		}
	}		
	
	/**
	 * Loads the model, computes the class relations, builds the visitor and the files derived from
	 * it, and writes them in order; the first IOException skips every write after it.
	 */
	public static void main(String[] args) {
		ModelVisitorCreator mvc = new ModelVisitorCreator();
		
		System.out.println (" *** Top Down Visitor Creator for EMF Models ***\n\n");
		if (args.length == 0) {
			mvc.interactiveModelCreation();
		} else {
			mvc.automaticModelCreation(args);
		}
		System.out.println ("\nloading model from file ...");
		mvc.loadModel();
		System.out.println ("computing inheritance information ...");
		mvc.computeHeirs();
		System.out.println ("building the visitor & the action visitor subclass ...");
		mvc.buildVisitor();
		mvc.buildActionVisitor();
        mvc.buildModelFactoryAdaptor();
        mvc.buildDuplicator();
        mvc.buildZipper();
        mvc.buildSAXEncoder();
        mvc.buildBinaryEncoder();
        mvc.buildDTD();
        mvc.buildTDOMDecoder();
        mvc.buildBinaryDecoder();
        try {
			mvc.writeVisitorToFile(mvc.theVisitor, FileKind.VISITOR);
			mvc.writeVisitorToFile(mvc.theActionVisitor, FileKind.ACTION_VISITOR);
			mvc.writeVisitorToFile(mvc.theModelFactoryAdaptor, FileKind.MODEL_FACTORY_ADAPTOR);
			mvc.writeVisitorToFile(mvc.theDuplicator, FileKind.DUPLICATOR);
            mvc.writeVisitorToFile(mvc.theZipper, FileKind.ZIPPER);
            mvc.writeVisitorToFile(mvc.theSAXEncoder, FileKind.SAX_ENCODER);
            mvc.writeVisitorToFile(mvc.theBinaryEncoder, FileKind.BINARY_ENCODER);
            mvc.writeVisitorToFile(mvc.theDTD, FileKind.DTD);
            mvc.writeVisitorToFile(mvc.theTDOMDecoder, FileKind.TDOM_DECODER);
            mvc.writeVisitorToFile(mvc.theBinaryDecoder, FileKind.BINARY_DECODER);
		} catch (java.io.IOException e) {
			System.err.println ("I/O Exception: " + e.getMessage());
		}
	}


	public String getModelFilename() {
		return modelFilename;
	}


	/**
	 * Setters only change what later loadModel, build and write calls read.
	 */
	public void setModelFilename(String modelFilename) {
		this.modelFilename = modelFilename;
	}


	public String getVisitorClassName() {
		return visitorClassName;
	}


	public void setVisitorClassName(String visitorFilename) {
		this.visitorClassName = visitorFilename;
	}


	public XMIResourceImpl getVisitorModel() {
		return visitorModel;
	}
	/**
	 * loadModel loads into whichever resource is set here, so replace it before loading.
	 */
	public void setVisitorModel(XMIResourceImpl visitorModel) {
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
	 * Records the link in both directions, creating each set on first use; the sets drop a
	 * repeated supertype. The local heirs shadows the heirs array field.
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
