package com.norlator.ui;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the preferences document management.
 */
public class PreferencesHandler
{
  /**
   * Return the preference value as String.
   * The application and preference item of the reference must be separated
   * by a dot.
   * @param prefrngc preferences referenced by nodes
   * @param ref the reference as string
   * @return the preference value
   * @throws DOMException if the preference retrieval failed
   */
  public static String getPreference ( Preferences prefrngc, String ref ) throws DOMException
  {
    try
    {
      // The node returned is the value element's text child; an empty value element reads as "".
      return getPreferenceNode( prefrngc, ref ).getNodeValue();
    }
    catch ( DOMException dome )
    {
      throw dome;
    }
  }

  /**
   * Return the Node associated with a preference item, thus returns the aggregated
   * value of an item.
   * @param prefrngc the prefernces to search in
   * @param ref the string reference a specific preference (application.item)
  */
  public static Node getPreferenceNode( Preferences prefrngc, String ref ) throws DOMException
  {
    Node pd = prefrngc.getRootNode();
    Vector treePath = new Vector();
    // "app.item.sub" becomes [app, item, sub]; StringTokenizer drops empty tokens, so "app..item"
    // gives the same path as "app.item".
    StringTokenizer elements = new StringTokenizer( ref, "." );

    // Split elements of the path into a Vector.
    while ( elements.hasMoreElements() )
    {
      treePath.addElement( elements.nextToken() );
    }

    // Only a Document root is searched; any other root type ends in the not-found exception below.
    if ( pd.getNodeType() == Node.DOCUMENT_NODE )
    {
      Node n = ((Document)pd).getDocumentElement();

      // for the first time, we need the application element only
      if ( n.getNodeType() == Node.ELEMENT_NODE )
      {
        // Exactly one application element must exist anywhere in the document; none or several
        // both end in the not-found exception.
        NodeList nl = ((Element)n).getElementsByTagName( "application" );

        if ( nl.getLength() == 1 )
        {
          // Check whether this is the application we are searching for
          Node np = nl.item( 0 );
          NodeList appnl = np.getChildNodes();
          for ( int i = 0 ; i < appnl.getLength() ; i++ )
          {
            Node appc = appnl.item( i );
            // The first path token must equal the text of the application's name child; that name
            // element needs a text child.
            if ( ( appc.getNodeType() == Node.ELEMENT_NODE ) &&
                 ( appc.getNodeName().equals( "name" ) ) &&
                 ( !treePath.isEmpty() && appc.getFirstChild().getNodeValue().equals( treePath.firstElement() ) ) )
            {
              // If so, throw away app name, and continue
              treePath.removeElementAt( 0 );
              // With only an application name in ref the path is now empty, and
              // no preference item can be found.
              if ( treePath.isEmpty() )
              {
                throw new DOMException( DOMException.NOT_FOUND_ERR, "preference item tag not found " + ref );
              }
              n = parsePreferencesTree( np, treePath );
              return n;
            }
          }
        }
      }
    }
    // At this point, no element was found for the right application.
    // This means that the path is wrong.
    throw new DOMException( DOMException.NOT_FOUND_ERR, "application tag not found " + ref );
  }


  /**
   * Return one specific Node.
   * @param domnd the node whose preference items are searched
   * @param treePath the path identifying a specific preference item
   * @return the node associated with an item
   * @throws DOMException if the node was not found
  */
  private static Node parsePreferencesTree( Node domnd, Vector treePath ) throws DOMException
  {
    // Each step matches one token against direct preference_item children only; a missing token
    // throws from getChildPrefernceItem.
    Node n = getChildPrefernceItem( domnd, (String)treePath.firstElement() );

    // The path Vector is consumed in place. For [item, sub]: item is found, removed, and the call
    // repeats with [sub].
    if ( treePath.size() != 1 )
    {
      treePath.removeElementAt( 0 );
      return parsePreferencesTree( n, treePath );
    }
    else
    {
      // On the last token, the first child of the first value element is returned. It is the live
      // text node, so setNodeValue on it writes into the document.
      if ( n.getNodeType() == Node.ELEMENT_NODE )
      {
        NodeList nl = ((Element)n).getChildNodes();
        for ( int i = 0 ; i < nl.getLength() ; i++ )
        {
          Node nx = nl.item( i );
          if ( ( nx.getNodeType() == Node.ELEMENT_NODE ) &&
               ( nx.getNodeName().equals( "value" ) ) )
          {
            if ( nx.getFirstChild() == null )
              nx.appendChild( nx.getOwnerDocument().createTextNode( "" ) );
            return nx.getFirstChild();
          }
        }
      }
    }
    // The message shows the remaining path, which is then just the last token.
    throw new DOMException( DOMException.NOT_FOUND_ERR, "parsing failed for " + treePath );
  }

  /**
   * Search the children of a node for a preference_item element in the document.
   * Search for a preference_item which has the very same name as the childitem.
   * Throws DOMException if no such prefrence item was found.
   * @param n the node whose children are searched
   * @param childitem name of the child item to search for
  */
  private static Node getChildPrefernceItem( Node n, String childitem ) throws DOMException
  {
    // Only direct children are searched; with duplicate names the first one in document order
    // wins.
    if ( n.getNodeType() == Node.ELEMENT_NODE )
    {
      NodeList nl = ((Element)n).getChildNodes();
      for ( int i = 0 ; i < nl.getLength() ; i++ )
      {
        Node np = nl.item( i );
        if  // search for the 'preference_item' element
          (
            ( np.getNodeType() == Node.ELEMENT_NODE ) &&
            ( np.getNodeName().equals( "preference_item" ) )
          )
        {
          // confirm the item name
          NodeList npnl = ((Element)np).getChildNodes();
          for ( int k = 0 ; k < npnl.getLength() ; k++ )
          {
            Node npc = npnl.item( k );
            if ( ( npc.getNodeType() == Node.ELEMENT_NODE ) &&
                 ( npc.getNodeName().equals( "name" ) ) &&
                 ( npc.getTextContent().equals( childitem ) ) )
            {
              return np;
            }
          }
        }
      }
    }
    throw new DOMException( DOMException.NOT_FOUND_ERR, "preference item tag not found " + childitem );
  }

}
