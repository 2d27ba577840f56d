package de.jaltalio.cs.uebb.tools.tdom;

import de.jaltalio.cs.uebb.tools.dtd.Element;
import de.jaltalio.cs.uebb.tools.format.java.Formatter;
import de.jaltalio.cs.uebb.tools.metajava.EnvironmentClass;
import de.jaltalio.cs.uebb.tools.metajava.GeneratedBlock;
import de.jaltalio.cs.uebb.tools.metajava.GeneratedClass;
import de.jaltalio.cs.uebb.tools.metajava.GeneratedConstructor;
import de.jaltalio.cs.uebb.tools.metajava.GeneratedField;
import de.jaltalio.cs.uebb.tools.metajava.GeneratedMethod;
import de.jaltalio.cs.uebb.tools.metajava.MetaClass;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zeta.format.Format;

//Template for abstract element classes

  class AbstractElementTemplate extends NodeTemplate

    implements ToplevelTemplate{

    private final Element element;

    private final String name; // null for the abstract base element

    private final boolean hasDoc;

    private final MetaClass superClass;

    private GeneratedMethod visitMethod;

    private GeneratedMethod matchMethod;

    private GeneratedMethod parseMethod;

    private GeneratedMethod decodeMethod;

    private final Map visitorTypecases = new HashMap();

    private GeneratedField parseTable;

    private GeneratedBlock parseTableInitializer;

    private GeneratedField decodeTable;

    private GeneratedBlock decodeTableInitializer;

    DocumentTemplate documentTemplate;

    private GeneratedMethod transformMethod;

    

    /** Creates an abstract element template for the given package template. */

    public AbstractElementTemplate(final PackageTemplate packageTemplate){

      // The root abstract element: no DTD element, so name is null, no document, and it extends
      // the package's base class.
      this(packageTemplate, null, false, EnvironmentClass.wrap(packageTemplate.getBaseClass()));

    }

    /** Creates an abstract element template for the given package template, DTD element, document flag, and super class. */

    public AbstractElementTemplate(final PackageTemplate packageTemplate, final Element element, final boolean hasDoc,

				   final MetaClass superClass){

      super(packageTemplate);

      this.element = element;

      // name is null exactly when element is null; much of init() and finish() branches on this.
      this.name = element != null ? element.getName() : null;

      this.hasDoc = hasDoc;

      this.superClass = superClass;

      // Without hasDoc, documentTemplate stays null and getDocumentTemplate() returns null.
      if (hasDoc) documentTemplate = new DocumentTemplate(packageTemplate, this);

    }



    /** Initializes this abstract element template and creates a corresponding generatedclass. */

    protected void init(){

      // The class is generated first, so nodeClass is set when super.init() runs.
      nodeClass = generateElementClass();

      super.init();

      // Only the root creates the parse and decode tables. Named elements get a TAG_INDEX field
      // instead.
      if (name == null){

	generateParseTable();

	generateDecodeTable();

      } else {

	if (hasDoc) documentTemplate.init();

	addTagIndexField();

      }

    }

    protected void finish(){

      final DTDTemplate dtdTemplate = packageTemplate.getDTDTemplate();



      // generate visit methods and add to package's visitor template.

      visitMethod = packageTemplate.getVisitorTemplate().addVisitMethod(nodeClass, "element");

      // The switch is built from visitorTypecases as it stands now, so every addVisitorTypecase()
      // call must precede finish().
      generateVisitMethod(visitMethod, "visit");

      matchMethod = packageTemplate.getVisitorTemplate().addMatchMethod(nodeClass, "element");

      generateVisitMethod(matchMethod, "match");

      transformMethod = packageTemplate.getVisitorTemplate().addTransformMethod(nodeClass, "element", null);

      generateTransformMethod(transformMethod);

      if (element == null){

      	packageTemplate.getVisitorTemplate().addAbstractElementMethods(nodeClass, "element");

      }

      // generate parse method

      if (name != null){

	dtdTemplate.implementContentModel(this);

	// Registers this tag in the root template's parse table. That needs the root's init() to have
	// run, since only it creates parseTableInitializer.
	packageTemplate.getAbstractElementTemplate().initializeParseTable(name, nodeClass);



	parseMethod = generateParseMethod();



	// add content case to parse method building

	addLookaheadSAXStatement(statement("if (in.lookaheadStartElement(#0)) return true;")

				 .toFormat(Formatter.stringFormat(name)));

    // In the generated parser, explicit records whether this element's own start tag was matched.
    // It is passed on to parseAndClose() for subtypes.
    addParseSAXStatement(statement("boolean explicit = false ;").toFormat());

	addParseSAXStatement(statement("if (in.lookaheadStartElement(#0)) {" +

				       "  in.matchStartElement(#0);" +

				       "  explicit = true ;" +

				       "}")

			     .toFormat(Formatter.stringFormat(name)));



	// add subtype case to parse method building

	for(Iterator i = packageTemplate.getSuperClasses().entrySet().iterator(); i.hasNext(); ){

	  Map.Entry entry = (Map.Entry)i.next();

	  // Keys whose mapped super element is this name are direct subtypes; their tag name is the
	  // key.
	  if (entry.getValue().equals(name)){

	    final ToplevelTemplate subClass =

	      packageTemplate.getElementTemplate((String)entry.getKey());

	    // Lookahead also succeeds when any direct subtype's lookahead does.
	    addLookaheadSAXStatement(statement("if (#0.lookahead(in, false)) return true;")

				     .toFormat(literal(nodeClass.referTo(subClass.getToplevelClass()))));

        addParseSAXStatement(statement("if (#0.lookahead(in, false)) " +

					   "  return parseAndClose(#0.parse(in), in, explicit, #1);")

				     .toFormat(literal(nodeClass.referTo(subClass.getToplevelClass())),

					       Formatter.stringFormat(name)));

	  }

	}



	// generate creation methods

	if (hasDoc){

	  // Creation methods exist only for elements that have a document template.
	  documentTemplate.finish();

	  dtdTemplate.addTypedCreationMethod(this);

	  dtdTemplate.addDOMCreationMethod(this);

	  dtdTemplate.addSAXCreationMethod(this);

      dtdTemplate.addDecodeCreationMethod(this);

	}



	// generate specialized parse-DOM method

	generateParseDOMMethod();



	super.finish();



      } else {



      	// Only the root template gets a decode method.
      	decodeMethod = generateDecodeMethod();



      }

    }

    

    void addTagIndexField(){

      final GeneratedField tagIndexField =

	nodeClass.addField(Modifier.STATIC + Modifier.FINAL, int.class, "TAG_INDEX");

      // TAG_INDEX is the element's index in the DTD; the generated visit and transform switches
      // dispatch on it.
      tagIndexField.setInitializer(Formatter.literal(packageTemplate.getDTD().getElementIndex(name)));

    }



    /** Returns the generated class for this abstract element template. */

    public GeneratedClass getToplevelClass(){

      return nodeClass;

    }

    

    /** Returns the name of this abstract element template as an XML element type name. */

    public String getName(){

      return name;

    }

    

    /** Returns the document template of this element template. */

    public DocumentTemplate getDocumentTemplate(){

      return documentTemplate;

    }



    /** Generates the TypedElement class and returns a corresponding GeneratedClass object. */

    private GeneratedClass generateElementClass(){

      final GeneratedClass elementClass =

    	packageTemplate.getMetaPackage().addClass(Modifier.PUBLIC + Modifier.ABSTRACT,

							  name == null ? "Element" : ("Element_" + name),

						  superClass);

      final GeneratedConstructor typedConstructor = elementClass.addConstructor(0);

      typedConstructor.addParameter(String.class, "tagName");

      typedConstructor.addStatement(statement("super(tagName) ;").toFormat());

      final GeneratedConstructor untypedConstructor = elementClass.addConstructor(0);

      untypedConstructor.addParameter(org.w3c.dom.Element.class, "domElement");

      untypedConstructor.addStatement(statement("super(domElement) ;").toFormat());

      return elementClass;

    }



    /** Adds a case for visiting an element with the given element template to the typecases

	of the given visitee template, and propagates it to the super element template. */

    public void addVisitorTypecase(final ElementTemplate elementTemplate, ToplevelTemplate visiteeTemplate){

      // Element templates are grouped by the visitee template they arrived through; one switch
      // case is generated per group.
      List batch = (List)visitorTypecases.get(visiteeTemplate);

      if (batch == null){

	batch = new ArrayList();

	visitorTypecases.put(visiteeTemplate, batch);

      }

      batch.add(elementTemplate);

      // Forwards upward with this template as visitee, so each super template groups elements by
      // its direct child. Recursion ends at the root, whose name is null.
      if (name != null){

	packageTemplate.getSuperElementTemplate(name).addVisitorTypecase(elementTemplate, this);

      }

    }



    /**  Generates a switch on the element's tag index in the given visit method that dispatches

	 each visitee case to the given sub method. */

    private void generateVisitMethod(GeneratedMethod visitMethod, String subMethodName){

      VisitorTemplate visitorTemplate = packageTemplate.getVisitorTemplate();

      final Format elementFormat = literal(visitMethod.getParameters()[0].getName());

      final List cases = new ArrayList();

      for(Iterator i = visitorTypecases.entrySet().iterator(); i.hasNext(); ){

	final Map.Entry entry = (Map.Entry)i.next();

	final ToplevelTemplate visiteeTemplate = (ToplevelTemplate)entry.getKey();

	final List batch = (List)entry.getValue();

	final Format className = visitorTemplate.referTo(visiteeTemplate.getToplevelClass());

	final Format[] tags = new Format[batch.size()];

	// Fills from the end; the label order within a case has no effect.
	for(int j = tags.length; j-- > 0; ){

	  tags[j] = Formatter.fieldSelection(visitorTemplate.referTo(((ElementTemplate)batch.get(j)).nodeClass),

					     "TAG_INDEX");

	}

	// All tags of one batch share one case, which casts the element to the visitee class, calls
	// the sub method, then breaks.
	cases.add(Formatter.caseFormat(tags,

				       Format.beneath(Formatter.statementFormat(Formatter.methodInvocation(subMethodName,

													   Formatter.castExpression(className,

																    literal("element")))),

						      Formatter.statementFormat(Formatter.breakFormat))));

      }

      // add statement for visiting the element

      visitMethod.addStatement(Formatter.switchStatement(Formatter.methodInvocation(elementFormat, "getTagIndex"),

							 (Format[])cases.toArray(new Format[cases.size()])));

    }

    

    /**  Generates the transform method. */

    private void generateTransformMethod(GeneratedMethod visitMethod){

      VisitorTemplate visitorTemplate = packageTemplate.getVisitorTemplate();

      final Format elementFormat = literal(visitMethod.getParameters()[0].getName());

      final List cases = new ArrayList();

      for(Iterator i = visitorTypecases.entrySet().iterator(); i.hasNext(); ){

	final Map.Entry entry = (Map.Entry)i.next();

	final ToplevelTemplate visiteeTemplate = (ToplevelTemplate)entry.getKey();

	final List batch = (List)entry.getValue();

	final Format className = visitorTemplate.referTo(visiteeTemplate.getToplevelClass());

	final Format[] tags = new Format[batch.size()];

	for(int j = tags.length; j-- > 0; ){

	  tags[j] = Formatter.fieldSelection(visitorTemplate.referTo(((ElementTemplate)batch.get(j)).nodeClass),

					     "TAG_INDEX");

	}

	// Each case returns directly. Tags not listed fall through to returning the element unchanged.
	cases.add(Formatter.caseFormat(tags,

				       statement("return transform((#0)#1);")

				       .toFormat(className, elementFormat)

				       ));

      }

      // add statement for visiting the element

      visitMethod.addStatement(Formatter.switchStatement(Formatter.methodInvocation(elementFormat, "getTagIndex"),

							 (Format[])cases.toArray(new Format[cases.size()])));

      // add exit statement

      visitMethod.addStatement(statement("return #0;").toFormat(elementFormat));

    }

    /** Generates the parse(...) method associated with this final element. */

    private GeneratedMethod generateParseMethod(){

      final GeneratedMethod parseMethod =

	nodeClass.addMethod(Modifier.STATIC, TypedContent.class, "parse");

	parseMethod.addParameter(ContentMapping.class, "content");

      parseMethod.addExceptionType(TDOMException.class);

      // Both generated parse methods are named "parse" and differ only in parameter type,
      // ContentMapping versus DOM Element.
      parseMethod.addStatement(statement("return parseAbstract(DTD.dtd, parseTable, extractElement(content));")

			       .toFormat());

      return parseMethod;

    }



    /** Generates the parse(...) method associated with this final element. */

    private GeneratedMethod generateParseDOMMethod(){

      final GeneratedMethod parseDOMMethod =

	nodeClass.addMethod(Modifier.STATIC, TypedContent.class, "parse");

	parseDOMMethod.addParameter(org.w3c.dom.Element.class, "dom");

      parseDOMMethod.addExceptionType(TDOMException.class);

      parseDOMMethod.addStatement(statement("return parseAbstract(DTD.dtd, parseTable, dom) ;")

				  .toFormat(literal(nodeClass.referTo(org.w3c.dom.Element.class))));

      return parseDOMMethod;

    }

    /** Generates the decode() method associated with this final element. */

    private GeneratedMethod generateDecodeMethod(){

      final GeneratedMethod decodeMethod =

	nodeClass.addMethod(Modifier.STATIC, TypedContent.class, "decode");

	decodeMethod.addParameter(DecodingInputStream.class, "in");

      decodeMethod.addExceptionType(IOException.class);

      // The generated decode reads an element index and calls the closure stored at that slot. The
      // index must be one registered through initializeDecodeTable().
      decodeMethod.addStatement(statement("return decodeTable[in.readInt()].newInstance(in);")

			       .toFormat());

      return decodeMethod;

    }



    /** Generates a class field parseTable which contains mappings from tag names associated

	with this element to parse closures (returned by getParseClosure()) and

	generates the fragment of mapping initialization code. */

    private void generateParseTable(){

      parseTable = nodeClass.addField(Modifier.STATIC + Modifier.FINAL,

				      HashMap.class, "parseTable");

      parseTable.setInitializer(expression("new java.util.HashMap()").toFormat());

      parseTableInitializer = nodeClass.addBlock(Modifier.STATIC);

    }



    /** Generates a class field decodeTable which contains mappings from element indices to decode closures 

	(returned by getDecodeClosure()), sized to the number of elements in the DTD, and

	generates the fragment of table initialization code. */

    private void generateDecodeTable(){

      decodeTable = nodeClass.addField(Modifier.STATIC + Modifier.FINAL,

				 TypedContent.DecodingConstructor [].class, "decodeTable");

      // One slot per DTD element. For example, a DTD with 12 elements gives slots 0 to 11.
      decodeTable.setInitializer(expression("new #0[#1]")

				 .toFormat(literal(nodeClass.referTo(TypedContent.DecodingConstructor.class)),

					   literal(String.valueOf(packageTemplate.getDTD().countElements()))));

      decodeTableInitializer = nodeClass.addBlock(Modifier.STATIC);

    }

   

    /** Adds statement to parseTableInitializer that maps the given tag to the given implementation

	for the purpose of parsing. */

    public void initializeParseTable(String tagName, MetaClass implClass){

      // The tag name is emitted as a string literal key, which maps to the implementing class's
      // parse closure.
      parseTableInitializer.addStatement(statement("parseTable.put(#0, #1.getParseClosure());")

					 .toFormat(Formatter.stringFormat(tagName),

						     literal(nodeClass.referTo(implClass))));

    }



    /** Adds statement to decodeTableInitializer that assigns the tag with the given index

	the implementation for the purpose of decoding. */

    public void initializeDecodeTable(int tag, MetaClass implClass){

      decodeTableInitializer.addStatement(statement("decodeTable[#0] = #1.getDecodeClosure();")

					  .toFormat(literal(String.valueOf(tag)),

						      literal(nodeClass.referTo(implClass))));

    }



    /** Adds the fallback statement to the parse method: returns null under robust matching,

	throws a TDOMException otherwise. */



    protected void generateParseSAXAction(){

      // Under robust matching the generated parser returns null instead of throwing with a
      // description of the stream head.
      addParseSAXStatement(statement("if (in instanceof #1 && ((#1)in).isRobustMatching()) {" +

              "   return null; } else {" +

              "   throw new #0(in.headToString()); }")

		   .toFormat(literal(nodeClass.referTo(TDOMException.class)),

			     literal(nodeClass.referTo(ExtendedSAXEventStream.class))));

    }

  }
