/*
 * Generates the abstract inner class for one choice group of an element's content model; the class
 * extends TypedChoice and sits inside the element's class. init must run before finish, since init
 * creates nodeClass. finish adds a SAX lookahead case for each tag in optionalDirector. Decoding
 * switches on an int read from zero up to the choice size minus one. setDirectors hands each child
 * container the director for the alternative at the same index.
 */
package de.jaltalio.cs.uebb.tools.tdom;

import de.jaltalio.cs.uebb.tools.dtd.Element;
import de.jaltalio.cs.uebb.tools.format.java.Formatter;
import de.jaltalio.cs.uebb.tools.metajava.GeneratedConstructor;
import de.jaltalio.cs.uebb.tools.metajava.GeneratedMethod;

import java.lang.reflect.Modifier;
import java.util.Iterator;

import zeta.format.Format;

//Template for choice container classes
   
class ChoiceTemplate extends ContainerTemplate {
    
    private final Element.Content.CP.Choice choice;
    
    private final int numbering;
    
    public ChoiceTemplate(ContainerTemplate parentContainer, Element.Content.CP.Choice choice, int numbering) {
      
      super(parentContainer);
      this.choice = choice;
      this.numbering = numbering;
    }
    
    
    public void init() {
      // The name joins the parent's inner-container prefix, "Choice_" and the numbering, so prefix
      // "P_" and numbering 2 give "P_Choice_2".
      nodeClass = elementTemplate.nodeClass.
        addInnerClass(Modifier.PUBLIC + Modifier.STATIC + Modifier.ABSTRACT,
          parentContainer.innerContainerPrefix + "Choice_" + numbering,
                      TypedChoice.class);
      super.init();
    }
    
    
    public void finish() {
      for(final Iterator i = optionalDirector.iterator(); i.hasNext(); ) {
        String tag = (String)i.next();
        // The flag is true exactly for tags that are absent from mandatoryDirector.
        addLookaheadSAXStatement(tag, !mandatoryDirector.contains(tag));
      }
      super.finish();
    }

    
    protected String getVisiteeName() {
      return "choice";
    }
    
    protected GeneratedConstructor generateTypedConstructor() {
      GeneratedConstructor typedConstructor
        = super.generateTypedConstructor();
      // The typed constructor takes the index of the chosen alternative and passes it on to the
      // superclass constructor.
      typedConstructor.addParameter(int.class, "altIndex");
      typedConstructor.addStatement(Formatter.statementFormat(Formatter.methodInvocation("super", literal("altIndex"))));
      return typedConstructor;
    }
    
    protected GeneratedConstructor generateUntypedConstructor() {
      return null;
    }
    
    protected GeneratedMethod generateEncodeMethod() {
      return null;
    }
  
    public void generateDecodeStatement(Format[] cases) {
      // For a choice of three alternatives, the generated code reads an int bounded by 0 and 2 and
      // switches on it; if no case returns, the null return after the switch is reached.
      decodeMethod.addStatement(Formatter.switchStatement(
        Formatter.methodInvocation(literal("in"), "readInt",
          literal(String.valueOf(0)), literal(String.valueOf(choice.size() - 1)))
        , cases));
      decodeMethod.addStatement(Formatter.returnStatement(Formatter.nullFormat));
    }
    
    protected void generateParseSAXAction() {
      // When nothing matches, the generated parser returns null if the stream is an
      // ExtendedSAXEventStream with robust matching on, and throws a TDOMException holding the
      // stream head otherwise.
      addParseSAXStatement(statement("if (in instanceof #1 && ((#1)in).isRobustMatching()) {" +
              "   return null; } else {" +
              "   throw new #0(in.headToString()); }")
		   .toFormat(literal(nodeClass.referTo(TDOMException.class)),
			     literal(nodeClass.referTo(ExtendedSAXEventStream.class))));
    }
    
    protected void setDirectors(final ContentParserGenerator.Rule rule) {
	    final ContentParserGenerator.Choice choice = 
	      (ContentParserGenerator.Choice)(Object)internalSetDirectors(rule);
	    // Children are walked from last to first, and child i receives choice.alts[i], so children
	    // and alternatives must line up by index.
	    for(int i = children.size(); i-- > 0; )
	      ((ContainerTemplate)children.get(i)).setDirectors(choice.alts[i]);
	  }
  }
