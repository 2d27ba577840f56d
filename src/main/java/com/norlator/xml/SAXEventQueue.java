/*
 * Buffers SAX events in a circular array so that one side can feed them as a ContentHandler while
 * the other reads them as a stream of lookahead, match and consume calls. Reads wait on the
 * monitor with timeouts until an event arrives or done/endDocument marks the end. Writers wait
 * when a fixed-size buffer is full, while size 0 makes the buffer double instead. Prefix bindings
 * are tracked with a scope stack and copied into each queued start element. Event objects come
 * from static per-kind pools and return there on consume, and element lookaheads can first drop
 * whitespace-only text.
 */
package com.norlator.xml;

import de.jaltalio.cs.uebb.tools.tdom.ExtendedSAXEventStream;
import de.jaltalio.cs.uebb.tools.tdom.TDOMException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;

public class SAXEventQueue implements
ContentHandler,
ErrorHandler,
ExtendedSAXEventStream {


/**
 * Returns the bindings in scope at the next start element, after skipping whitespace-only text, or
 * an empty map once the stream has ended. The head is assumed to be a start element.
 */
public synchronized Map<String, String> getPrefixMapping(){
	blockRead();
	patchIgnorableWhitespace();
	if (isDone())
		return new HashMap<String,String>();
	
	assert buffer[first].tag == Event.START;
	return Collections.unmodifiableMap(((StartElement)buffer[first]).prefixMapping);
}

    /**
     * checkForInterrupt tests the thread's interrupt flag only when its counter reaches this
     * value, which happens on every 1001st call.
     */
    private static final int CHECK_CYCLE = 1000;

    /**
     * 0 means unbounded, so the buffer doubles when full. Any other value is a fixed capacity at
     * which writers wait.
     */
    private int size;

    // Buffer layout
    // first: first fill slots contain items in queue (in order)
    // next: next slot available for enqueue()
    private Event[] buffer;

    /**
     * Milliseconds passed to wait, so blocked readers and writers wake and re-check even without a
     * notify.
     */
    private int readTimeout;
    private int writeTimeout;

    /**
     * Index of the head event. next always equals (first + fill) % buffer.length.
     */
    private int first;
    private int next;
    private int fill;
    /**
     * Set by done() or endDocument. The stream counts as finished only once fill is also 0.
     */
    private boolean done;
    /**
     * Once set, enqueue discards every event.
     */
    private boolean sink;
    /**
     * Number of writers and readers currently in wait, used to decide whether notifyAll is needed.
     */
    private int writeLoad;
    private int readLoad;

    protected Locator locator;
    protected ErrorHandler errorHandler;
    
    


  private boolean robustMatching;
    protected HashMap<String,String> prefixMapping=new HashMap<String,String>();
    /**
     * Holds the maps of the enclosing elements. The initializer pushes one empty map so that peek
     * in endPrefixMapping has a scope even at top level.
     */
    protected Stack<HashMap<String,String>> prefixMappingScopes=new Stack<HashMap<String,String>>();
    

    private int checkInterruptCounter = 0;

    private boolean ignoreInappropriateWhitespace=true;


    {
    	// push just once (the top level prefix map)
        prefixMappingScopes.push(new HashMap<String,String>());
    }
    
    
    public SAXEventQueue() {
	this(0,100,100);
    }

    public SAXEventQueue(int size) {
	this(size,100,100);
    }

    public SAXEventQueue(int size, int readTimeout, int writeTimeout) {
	this.size = size;
	// An unbounded queue starts with 16 slots.
	this.buffer = new Event[size == 0 ? 16 : size];
	this.readTimeout = readTimeout;
	this.writeTimeout = writeTimeout;
    }

    /**
     * A nonzero size resizes the buffer to exactly that length. Zero keeps the current array and
     * switches to growing.
     */
    public synchronized void setSize(int size) {
	this.size = size;
	if (size != 0)
	    growBuffer(size);
    }
    private synchronized void growBuffer(int newSize) {

	if(newSize == buffer.length) return;
	Event[] newBuffer = new Event[newSize];
	// The occupied run wraps past the end. For example, with length 8, first 6 and fill 4, slots 6
	// and 7 are copied, then slots 0 and 1, since 6 + 4 - 8 = 2.
	if(first + fill > buffer.length) {
	    System.arraycopy(buffer, first, newBuffer, 0, buffer.length - first);
	    System.arraycopy(buffer, 0, newBuffer, buffer.length - first, first + fill - buffer.length);
	} else {
	    System.arraycopy(buffer, first, newBuffer, 0, fill);
	}
	buffer = newBuffer;
	// The copy unwraps the queue, so the head moves to 0 and the next free slot is fill.
	first = 0;
	next = fill;
    }
    public synchronized void setReadTimeout(int readTimeout) {
	this.readTimeout = readTimeout;
    }

    public synchronized void setWriteTimeout(int writeTimeout) {
	this.writeTimeout = writeTimeout;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
	this.errorHandler = errorHandler;
    }

    public ErrorHandler getErrorHandler() {
	return errorHandler;
    }

    /**
     * Each consume returns its event to the pool. dequeue does not block here because fill is
     * positive.
     */
    public synchronized void clear() {
	while(fill > 0)
	    consume();
    }

    public synchronized void done() {
	done = true;
    }

    public synchronized void sink() {
	sink = true;
    }

    /**
     * The event's line and column are set from the locator's current position at enqueue time,
     * replacing what init(loc) stored, or set to 0 when there is no locator.
     */
    private synchronized void enqueue(Event event) {
	if(sink) return;
	while(fill == buffer.length)
	    if(size == 0)
		growBuffer(buffer.length * 2);
	    else {
		try {
		    writeLoad++;
		    wait(writeTimeout);
		    writeLoad--;
		} catch(InterruptedException e) {
		    writeInterrupted();
		}
	    }
	if ( locator != null) {
	    event.column = locator.getColumnNumber();
	    event.line = locator.getLineNumber();
	} else {
	    event.column = 0;
	    event.line = 0;
	}
	buffer[next] = event;
	next = (next + 1) % buffer.length;
	fill++;
	// Waiting readers are notified only when this fill makes the buffer full. Otherwise they
	// continue when their timed wait expires.
	if(readLoad > 0)
	    if(fill == buffer.length)
		notifyAll();
    }

    /**
     * Moves every event from the other queue into this one, and enqueue restamps their line and
     * column from this queue's locator.
     */
    public synchronized void append(SAXEventQueue queue) {
	while(queue.fill > 0)
	    enqueue(queue.dequeue());
    }

    public synchronized void block() {
	blockRead();
    }

    private void checkForInterrupt() {
	if (checkInterruptCounter >= CHECK_CYCLE) {
	    if (Thread.currentThread().isInterrupted())
		readInterrupted();
	    checkInterruptCounter = 0;
	} else {
	    checkInterruptCounter++;
	}
    }
    
    /**
     * Must run with this queue's monitor held, because wait requires it. The loop ends as soon as
     * an event is present or done is set.
     */
    private void blockRead() {
	while(fill == 0 && ! done) {
	    checkForInterrupt();
	    try {
		readLoad++;
		wait(readTimeout);
		readLoad--;
	    } catch(InterruptedException e) {
		readInterrupted();
	    }
	}
    }

    /**
     * Empty hook. The interruption is otherwise ignored and the wait loop continues.
     */
    protected void readInterrupted() {
    }

    protected void writeInterrupted() {
    }

    /**
     * Returns null once the stream has ended. Waiting writers are notified only after the queue
     * has been drained to empty.
     */
    private synchronized Event dequeue() {
      	blockRead();
	if (isDone())
	    return null;
	Event event = buffer[first];
	first = (first + 1) % buffer.length;
	fill--;
	if(writeLoad > 0)
	    if(fill == 0)
		notifyAll();
	return event;
    }

    public void characters(char[] ch, int start, int length) {
        enqueue(Event.characters(ch,start,length,locator));
    }

    /**
     * Wakes blocked readers so that they see done and stop waiting.
     */
    public synchronized void endDocument() {
	if (readLoad > 0)
	    notifyAll();
	done = true;
    }

    public void startDocument() {}

    public void startPrefixMapping(String prefix, String uri) {
	    prefixMapping.put(prefix,uri);
    }
    
    /**
     * endElement has already popped, so peek yields the map pushed by the enclosing element's
     * start, or the initial empty map at top level.
     */
    public void endPrefixMapping(String prefix) {
 	    // After the element's end the enclosing scope's binding, if any, comes back.
 	    String outer=prefixMappingScopes.peek().get(prefix);
 	    if (outer!=null)
 	        prefixMapping.put(prefix,outer);
 	    else
 	        prefixMapping.remove(prefix);
    }
    

    public void ignorableWhitespace(char[] ch, int start, int length) {}
    
    public void processingInstruction(String target, String data) {}

    public void skippedEntity(String name) {}

    public void setDocumentLocator(Locator locator) {
	this.locator=locator;
    }

    public void startElement(String uri, String name, String qName, Attributes attrs) {
   	// A parser without namespace processing reports an empty URI. For "xs:element" the URI is then
   	// looked up under "xs", and it becomes null if "xs" is unbound.
   	String[] qn = qName.split(":");
   	if (uri.equals("") && qn.length > 1){
   		String prefix = qn[0];
   		uri=prefixMapping.get(prefix);
   	}
    	
        // The event gets the working map, which holds the bindings in scope including those
        // declared just before this element.
        enqueue(Event.startElement(uri,name,qName,attrs,locator,prefixMapping));
        // The current map is saved for endElement, and work continues on a copy, so bindings
        // declared inside this element leave the saved map unchanged.
        prefixMappingScopes.push(prefixMapping);
        prefixMapping=new HashMap<String,String>(prefixMapping);
        
    }

    public void endElement(String uri, String name, String qName) {
    	String[] qn = qName.split(":");
    	if (uri.equals("") && qn.length > 1){
    		String prefix = qn[0];
    		uri=prefixMapping.get(prefix);
    	}
    	
        enqueue(Event.endElement(uri,name,qName,locator));
        // Restores the map that was current before the matching startElement.
        prefixMapping=prefixMappingScopes.pop();
        
    }

    public void warning(SAXParseException exception) throws SAXException {
        if (errorHandler != null)
            errorHandler.warning(exception);
    }

    public void error(SAXParseException exception) throws SAXException {
        if (errorHandler != null)
            errorHandler.error(exception);
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        if (errorHandler != null)
            errorHandler.fatalError(exception);
    }
 
    // EventStream interface implementation

    public synchronized boolean lookaheadCharacters() {
	blockRead();
	if (isDone())
	    return false;
	if(buffer[first].tag == Event.CHARACTERS) return true;
	return false;
    }

    /**
     * A null argument matches anything, so only the non-null names are compared with the head
     * start element.
     */
    public synchronized boolean lookaheadStartElement(String namespaceURI, String localName, String qName) {
	blockRead();
	patchIgnorableWhitespace();
	if (isDone())
	    return false;
	if(buffer[first].tag == Event.START) {
	    StartElement event = (StartElement)buffer[first];
	    if(namespaceURI != null && ! namespaceURI.equals(event.uri)) return false;
	    if(localName != null && ! localName.equals(event.name)) return false;
	    if(qName != null && ! qName.equals(event.qName)) return false;
	    return true;
	}
	return false;
    }

    public boolean lookaheadStartElement(String qName) {
	return lookaheadStartElement(null,null,qName);
    }

    public synchronized Attributes matchStartElement(String namespaceURI, String localName, String qName) throws TDOMException {

	// The attributes are read before consume returns the event to the pool. A reused event gets a
	// fresh AttributesImpl from init, so the returned object stays unchanged.
	if(lookaheadStartElement(namespaceURI,localName,qName)){
	    Attributes atts = getAttributes();
	    consume();
	    return atts;
	}
	else
	    if (!robustMatching){
		// The message prefix has the form systemId:line:column: taken from the head slot.
		String locator="";
		if (buffer[first] != null)
			locator=buffer[first].systemId+":"+buffer[first].line+":"+buffer[first].column+":";
		throw new TDOMException(locator+"expected <"+(qName!=null ? qName : localName) +">, found "+buffer[first]);
	    }
	    else
		return new AttributesImpl();
    }
    
    public Attributes matchStartElement(String qName) throws TDOMException {
	return matchStartElement(null,null,qName);
    }

    public synchronized boolean lookaheadEndElement(String namespaceURI, String localName, String qName) {
	blockRead();
	patchIgnorableWhitespace();
	if (isDone())
	    return false;
	if(buffer[first].tag == Event.END) {
	    EndElement event = (EndElement)buffer[first];
	    if(namespaceURI != null && ! namespaceURI.equals(event.uri)) return false;
	    if(localName != null && ! localName.equals(event.name)) return false;
	    if(qName != null && ! qName.equals(event.qName)) return false;
	   return true;
	}
	return false;
    }

    public synchronized boolean lookaheadEndElement() {
	blockRead();
	patchIgnorableWhitespace();
	if (isDone())
	    return false;
	if (buffer[first].tag == Event.END){
	    return true;
	}
	return false;
    }

    public synchronized void matchEndElement(String namespaceURI, String localName, String qName) throws TDOMException {
	if(lookaheadEndElement(namespaceURI,localName,qName))
	    consume();
	else
	    if (!robustMatching){
			String locator="";
			if (buffer[first] != null)
				locator=buffer[first].systemId+":"+buffer[first].line+":"+buffer[first].column+":";
		    throw new TDOMException(locator+"expected </"+(qName!=null ? qName : localName)+">, found "+buffer[first]);
	    }
    }

    public void matchEndElement(String qName) throws TDOMException {
	matchEndElement(null,null,qName);
    }

    /**
     * Drops leading text events that trim to nothing. For example, "\n  " is skipped, while " x "
     * stops the loop. blockRead after each drop waits until the next head or the end is known.
     */
    protected void patchIgnorableWhitespace(){
    	if (!ignoreInappropriateWhitespace)
    		return;
    	while(!isDone() && buffer[first].tag == Event.CHARACTERS) {
    		String chars=((Characters)buffer[first]).content;
    		if(!chars.trim().equals(""))
    			break;
    		else{
    			dequeue(); // skip the whitespace-only characters event
    			blockRead();
    		}
    	}
    }
    
    public synchronized String consumeCharacters() {
	// The head must be a characters event. Its String content remains valid after the event goes
	// back to the pool.
	Characters event = (Characters)dequeue();
	String content = event.content;
	event.free();
	return content;
    }

    /**
     * Reads the head start element without consuming it, after skipping whitespace-only text, and
     * returns null at the end of the stream.
     */
    public synchronized Attributes getAttributes() {
    	blockRead();
    	patchIgnorableWhitespace();
	if (isDone())
	    return null;
	return ((StartElement)buffer[first]).atts;
    }

    public synchronized String getNamespaceURI() {
    	blockRead();
    	patchIgnorableWhitespace();
	if (isDone())
		return null;
	// The head must be a start or end element, since both carry uri, name and qName.
	return ((Element)buffer[first]).uri;
    }

    public synchronized String getLocalName() {
    	blockRead();
    	patchIgnorableWhitespace();
	if (isDone())
		return null;
	return ((Element)buffer[first]).name;
    }

    public synchronized String getQualifiedName() {
    	blockRead();
    	patchIgnorableWhitespace();
	if (isDone())
		return null;
	return ((Element)buffer[first]).qName;
    }

    public synchronized void consume() {
	Event e=dequeue();
	if (e!=null)
		e.free();
    }

    /**
     * Position of the head event. Missing ids fall back to the live locator, and any exception
     * from it is ignored.
     */
    public synchronized de.jaltalio.cs.uebb.tools.message.Locator getStartLocator() {

    	blockRead();
    	if (isDone() || locator==null)
    		return null;

    	String systemId=buffer[first].systemId;
    	String publicId=buffer[first].publicId;
    	try {
			if (publicId==null)
				publicId=locator.getPublicId();
			if (systemId==null)
				systemId=locator.getSystemId();
    	}
    	catch (Exception e) {}
    	return new de.jaltalio.cs.uebb.tools.message.Locator(publicId,systemId,buffer[first].line,buffer[first].column);
	}

    /**
     * The end of a construct is taken as the start position of the next queued event, or as the
     * live locator's position once the stream has ended.
     */
    public synchronized de.jaltalio.cs.uebb.tools.message.Locator getEndLocator(de.jaltalio.cs.uebb.tools.message.Locator start) {

    	blockRead();
    	if (start!=null){
	    	if (isDone()) // no more content
	    		return start.setEnd(locator.getLineNumber(),locator.getColumnNumber());
	    	else
	    		return start.setEnd(buffer[first].line,buffer[first].column);
    	}
    	return null;
	}
    
    public synchronized String headToString(){
    	blockRead();
	if (isDone())
	    return "";
	return "" + buffer[first];
    }

    /**
     * Lists the fill queued events in order from first, wrapping around the end of the array.
     */
    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("{");
	boolean comma = false;
	for(int i = 0; i < fill; i++) {
	    if(comma)
		sb.append(", ");
	    sb.append(buffer[(first + i) % buffer.length]);
	    comma = true;
	}
	sb.append("}");
	return sb.toString();
    }

  /**
   * Pools are static and shared by every queue. Each stack is locked on its own while an event is
   * taken or returned.
   */
  private static class Event {

      // All events should be reusable to keep number of objects low

      public static final int CHARACTERS = 0;
      public static final int START = 1;
      public static final int END = 2;

      public static final int TAGS = 3;
      private static final Stack freeList[] = new Stack[TAGS];

      static {
	  for(int i=TAGS; i-- > 0; )
	      freeList[i] = new Stack();
      }

      public int tag;
      public String publicId; // public id for the document containing this event
      public String systemId; // system id for the document containing this event
      /**
       * -1 until an init call sets a position.
       */
      public int line=-1;
      public int column=-1;

      /**
       * After free, the caller must not use the event, because a factory can pop it and overwrite
       * its fields.
       */
      public void free() {
	  synchronized (freeList[tag]) {
	      freeList[tag].push(this);
	  }
      }

      public void init(int line, int column){
    	  this.line=line;
    	  this.column=column;
      }
      
      public void init(String publicId, String systemId, int line, int column){
    	  init(line, column);
    	  this.publicId=publicId;
    	  this.systemId=systemId;
      }
      
      /**
       * With a null locator the ids and position stay as they were, which for a pooled event are
       * the values from its earlier use.
       */
      public void init(Locator loc) {
    	  if (loc != null)
    		  init(loc.getPublicId(),loc.getSystemId(),loc.getLineNumber(),loc.getColumnNumber());
      }
      
      /**
       * Takes an event from the pool for its kind, or creates one when that pool is empty, and
       * then fills it.
       */
      public static Characters characters(char[] ch, int start, int length,Locator loc) {
    	  Characters event;
    	  synchronized (freeList[CHARACTERS]) {
    		  if(freeList[CHARACTERS].isEmpty())
    			  event = new Characters();
    		  else
    			  event = (Characters)freeList[CHARACTERS].pop();
    	  }
    	  event.init(ch,start,length);
    	  event.init(loc);
    	  return event;
      }

      public static StartElement startElement(String uri, String name, String qName, Attributes atts, Locator loc,HashMap<String,String> prefixMapping) {
    	  StartElement event;
    	  synchronized (freeList[START]) {
    		  if(freeList[START].isEmpty())
    			  event = new StartElement();
    		  else
    			  event = (StartElement)freeList[START].pop();
    	  }
    	  event.init(uri,name,qName,atts,prefixMapping);
    	  event.init(loc);

    	  return event;
      }

      public static EndElement endElement(String uri, String name, String qName, Locator loc) {
    	  EndElement event;
    	  synchronized (freeList[END]) {
    		  if(freeList[END].isEmpty())
    			  event = new EndElement();
    		  else
    			  event = (EndElement)freeList[END].pop();
    	  }
    	  event.init(uri,name,qName);
    	  event.init(loc);

    	  return event;
      }

  }

  private static class Characters extends Event {

      public String content;

      public Characters() {
	  super();
	  tag = CHARACTERS;
      }

      public void init(char[] ch, int start, int length) {
	  // The chars are copied into a String because a SAX parser may reuse the array after the
	  // callback returns.
	  this.content = new String(ch,start,length);
      }

      public String toString() {
	  return content;
      }

  }

 private abstract static class Element extends Event {

      public String uri;
      public String name;
      public String qName;
  }

  private static class StartElement extends Element {

      public Attributes atts;
      private Map<String, String> prefixMapping ;

      public StartElement() {
	  super();
	  tag = START;
      }

      public void init(String uri, String name, String qName, Attributes atts,Map<String, String> prefixMapping) {
	  this.uri = uri;
	  this.name = name;
	  this.qName = qName;
	  // The attributes and bindings are copied, since the parser may reuse its Attributes object
	  // and the queue's working map keeps changing.
	  this.atts = new AttributesImpl(atts);
	  this.prefixMapping=new HashMap<String,String>(prefixMapping);
      }

      public String toString() {
	  StringBuffer sb = new StringBuffer();
	  sb.append("<");
	  sb.append(qName);
	  for(int i=0; i < atts.getLength(); i++) {
	      sb.append(" ");
	      sb.append(atts.getQName(i));
	      sb.append(" = '");
	      sb.append(atts.getValue(i));
	      sb.append("'");
	  }
	  sb.append(">");
	  return sb.toString();
      }
  }

  private static class EndElement extends Element {

      public EndElement() {
	  super();
	  tag = END;
      }

      public void init(String uri, String name, String qName) {
	  this.uri = uri;
	  this.name = name;
	  this.qName = qName;
      }

      public String toString() {
	  return "</" + qName + ">";
      }

  }

  protected void finalize() throws Throwable {
    // The pools are static, so finalizing any queue empties them for all queues.
    for (int i=0; i < Event.freeList.length; i++) {  //free all pooled objects
      synchronized (Event.freeList[i]) {
        Event.freeList[i].clear();
      }
    }
    super.finalize();
  }
  
  public synchronized boolean isDone(){
    // True only when the end has been signalled and no events remain.
    if ( (fill == 0) && done ) return true; else return false;
  }

  public void setIgnoreInappropriateWhitespace(boolean ignoreInappropriateWhitespace) {
	this.ignoreInappropriateWhitespace = ignoreInappropriateWhitespace;
  }

  /**
   * When set, match calls that fail do not throw.
   */
  public void setRobustMatching(boolean robustMatching){
	  this.robustMatching = robustMatching;
  }
  
  public boolean isRobustMatching(){
	  return this.robustMatching;
  }
  
}
