package com.norlator.ui;

import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tree model over a preferences document: the root is the application element, the nodes are
 * the preference_item elements that hold further preference_items (the groups). Single items are
 * left out; they are shown in the group panes. The model is not editable and never changes, so
 * it fires no events.
 */
public class PreferencesTreeModel implements TreeModel
{
  protected Node _root;

  /**
   * @param application the application element of a preferences document
   */
  public PreferencesTreeModel( Node application )
  {
    _root = application;
  }

  public Object getRoot()
  {
    return _root;
  }

  public Object getChild( Object parent, int index )
  {
    return getGroups( (Node)parent ).elementAt( index );
  }

  public int getChildCount( Object parent )
  {
    return getGroups( (Node)parent ).size();
  }

  public boolean isLeaf( Object node )
  {
    return getChildCount( node ) == 0;
  }

  public int getIndexOfChild( Object parent, Object child )
  {
    return getGroups( (Node)parent ).indexOf( child );
  }

  public void valueForPathChanged( TreePath path, Object newValue )
  {}

  public void addTreeModelListener( TreeModelListener l )
  {}

  public void removeTreeModelListener( TreeModelListener l )
  {}

  /**
   * The preference_item children of n that hold preference_items themselves, in document order.
   */
  protected Vector getGroups( Node n )
  {
    Vector groups = new Vector();
    NodeList nl = n.getChildNodes();
    for ( int i = 0 ; i < nl.getLength() ; i++ )
    {
      Node c = nl.item( i );
      if ( ( c.getNodeType() == Node.ELEMENT_NODE ) &&
           ( c.getNodeName().equals( "preference_item" ) ) &&
           ( ((Element) c).getElementsByTagName( "preference_item" ).getLength() > 0 ) )
      {
        groups.addElement( c );
      }
    }
    return groups;
  }
}
