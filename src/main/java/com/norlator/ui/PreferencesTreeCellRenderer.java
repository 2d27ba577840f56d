/*
 * Renders preference tree cells by starting from the default label. For a DOM node named
 * preference_item it shows the text of its name element and sets a tooltip, which a later
 * description element replaces. Other values come back as the default renders them, and labels
 * among them have their tooltip cleared.
 */
package com.norlator.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Renderer for preferences document tree nodes.
 */
public class PreferencesTreeCellRenderer extends DefaultTreeCellRenderer
{

  public Component getTreeCellRendererComponent
  (
    JTree tree,
    Object value,
    boolean sel,
    boolean expanded,
    boolean leaf,
    int row,
    boolean hasFocus
  )
  {
    Component r = super.getTreeCellRendererComponent
                  (
                    tree,
                    value,
                    sel,
                    expanded,
                    leaf,
                    row,
                    hasFocus
                  );

    if ( ! ( r instanceof JLabel ) )
      { return r; }

    ( (JLabel)r ).setToolTipText( null );

    // The same renderer label serves every cell, so the clear above keeps an item's tooltip from
    // showing on later cells.
    if ( ! ( value instanceof Node ) )
      { return r; }

    if ( !  ( (Node)value ).getNodeName().equals( "preference_item" ) )
      { return r; }

    NodeList children = ( (Node)value ).getChildNodes();
    for ( int i = 0 ; i < children.getLength() ; i++ )
    {
      // This runs inside the loop, so an item with no child nodes keeps its default icon.
      JLabel lab = (JLabel)r;
      lab.setIcon( null );
      lab.setBackground( Color.red );
      Node child  = children.item( i );
      if ( child.getNodeType() == Node.ELEMENT_NODE )
        if ( child.getNodeName().equals( "name" ) )
        {
          // The name element's text content is used.
          String cn = child.getTextContent();
          lab.setText( cn );
          // Example: a name element holding "Proxy" gives the text "Proxy" and the tooltip
          // "Preferences for Proxy ".
          String tp = "Preferences for " + cn;
          lab.setToolTipText( tp + " " );
          // Registering the tree for tooltips makes it ask the renderer for each cell's text. A
          // description after the name replaces the name's tooltip.
          ToolTipManager.sharedInstance().registerComponent( tree );
        }
        if ( child.getNodeType() == Node.ELEMENT_NODE )
        if ( child.getNodeName().equals( "description" ) )
        {
          String td = child.getTextContent();
          lab.setToolTipText( td + " " );
          ToolTipManager.sharedInstance().registerComponent( tree );
        }
    }
    return r;
  }

}
