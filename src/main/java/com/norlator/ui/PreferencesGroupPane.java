package com.norlator.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel for one group node defined in a preferences document.
 * <p>
 * A group consists of a name (and perhaps a description) and a list of
 * preference item elements.
 */

class PreferencesGroupPane extends JPanel
{
  /**
   * The head pane contains group properties, for example the group name.
   */
  protected JPanel _headPane;
  /**
   * Panel for preferences items.
  */
  protected JPanel _groupPane;
  /**
   * Whether the whole group is enabled.
   * Item panes built while it is false are disabled.
   */
  protected boolean _enabled;

  /**
   * List of contained preferences item panes.
   */
  protected Vector _prefItemMembers;


  /**
   * Error Dialog
  */
  private ErrorDialog _ed = new ErrorDialog();

  /**
   * Create a group panel from a document tree node.
   * Expect a node with name 'group'. Its 'preference_item' children without
     nested items are scanned into sub-panels.
   * @param group the document tree node
   */
  PreferencesGroupPane( Node group )
  {
    _headPane = new JPanel();
    _groupPane = new JPanel();
    // The group starts enabled, so a group element with no attributes gives enabled item panes.
    _enabled = true;
    _prefItemMembers = new Vector();

    this.setOpaque( true );
    this.setLayout( new BorderLayout() );
    this.add( _headPane, BorderLayout.NORTH );
    // The horizontal scrollbar is never shown, so item panes are laid out to the viewport width
    // and only scroll vertically.
    this.add( new JScrollPane( _groupPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ), BorderLayout.CENTER );
    _headPane.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
    _headPane.setLayout( new BoxLayout( _headPane, BoxLayout.X_AXIS ) );
    _groupPane.setLayout( new BoxLayout( _groupPane, BoxLayout.Y_AXIS ) );

    // If the access rights are set to "rw",
    // the panel is enabled,
    // otherwise the panel is disabled.

    NamedNodeMap as = group.getAttributes();
    // An access_rights="rw" attribute enables the group and ends the scan; without it, any
    // attribute disables the group.
    for ( int i = 0 ; i < as.getLength() ; i++ )
    {
      Node a = as.item( i );
      if ( ( a.getNodeName().equals( "access_rights" ) ) &&
           ( a.getNodeValue().equals( "rw" ) ) )
      {
        this.setEnabled( true );
        break;
      }
      else
        this.setEnabled( false );
    }

    NodeList nl = group.getChildNodes();
    for ( int i = 0 ; i < nl.getLength() ; i++ )
    {
      Node n = nl.item( i );
      if ( n.getNodeType() == Node.ELEMENT_NODE )
      {
        if ( n.getNodeName().equals( "name" ) )
        {
          JLabel name = new JLabel( n.getTextContent() );
          Color foregndcolor = name.getForeground();
          Color backgndcolor = name.getBackground();
          // Foreground and background are swapped to show the name inverted; setOpaque is needed,
          // since a JLabel does not paint its background otherwise.
          name.setForeground( backgndcolor );
          name.setBackground( foregndcolor );
          name.setOpaque( true );
          // Top alignment keeps the label and the description level in the horizontal box.
          name.setAlignmentY( 0 );
          _headPane.add( name );
          _headPane.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
        }

        else if ( n.getNodeName().equals( "description" ) )
        {
          JTextArea desc = new JTextArea( n.getTextContent() );
          desc.setEditable( false );
          desc.setLineWrap( true );
          desc.setWrapStyleWord( true );
          // Taking the panel background makes the read-only description look like text, not an
          // input field.
          desc.setBackground( this.getBackground() );
          desc.setAlignmentY( 0 );
          _headPane.add( desc );
        }

        else if ( n.getNodeName().equals( "preference_item" ) )
        {
          // getElementsByTagName searches all descendants, so only items with no nested
          // preference_item at any depth get a pane; the others are skipped without an error.
          NodeList l = ((Element) n).getElementsByTagName( "preference_item" );
          if ( l.getLength() == 0 )
          {

            JPanel itemPane = new PreferencesItemPane( n );
            _prefItemMembers.addElement( itemPane );
            // The group flag only reaches panes as they are built; setEnabled on the group stores
            // the flag and leaves existing panes as they are.
            if ( _enabled == false )
              ((PreferencesItemPane) itemPane).setEnabled( _enabled );

            _groupPane.add( itemPane );
          }
        }
        else
        {
          // Unknown elements are reported, but construction goes on with the remaining children.
          _ed.internalError( "got an unsupported element node " + n, this );
        }
      }
    }
  }

  /**
   * Store whether the group pane is enabled. Item panes built afterwards
   * are disabled if it is not.
   * @param b true enables the group, false disables
  */
  public void setEnabled( boolean b )
  {
    // Only the flag is stored; the Swing enabled state of this panel is not changed.
    _enabled = b;
  }

  /**
   * Update the pane with changes made in the preferences document
   */
  public void update()
  {
    // Each pane reloads its widgets from its value node, in the order the items appear in the
    // document.
    for ( int i = 0 ; i < _prefItemMembers.size() ; i++ )
    {
      PreferencesItemPane itemPanel = (PreferencesItemPane)_prefItemMembers.elementAt( i );
      itemPanel.updateValue();
    }
  }
}
