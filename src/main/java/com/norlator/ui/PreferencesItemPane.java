package com.norlator.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel for a single Preferences item,
 * not beeing a preferences group.
 * <p>
 * A preference item consists of a document item
 * with name, description, type and value. Therefore an item should have a
   name, a value, a type, and perhaps a description.
 */

class PreferencesItemPane extends JPanel
  implements ActionListener, DocumentListener
{
  /**
   * Text area for description text field.
   */
  protected JTextArea _descArea;
  /**
   * This panel holds the value fields. This panel does
   * not use a flow layout, but a box layout.
   */
  protected JPanel _valuePane;
  /**
   * Field for value input if the type is plain text.
   */
  protected JTextField _valueField;
  /**
   * Field for choice input if the type is boolean.
   */
  protected JCheckBox _valueCheck;
  /**
   * Field for value input if the type is a list box.
   */
  protected JComboBox _valueBox;
  /**
   * Field for several choices if the type is a list of alternatives
   */
  protected ButtonGroup _valueButtons;
  /**
   * Whether the whole item is enabled. Stored here so it can be applied
   * to the value fields when they are built.
   */
  protected boolean _enabled;
  /**
   * item name
  */
  protected Node _nameNode;
  /**
   * item description.
  */
  protected Node _descNode;
  /**
   * item type
  */
  protected Node _typeNode;
  /**
   * item value
  */
  protected Node _valueNode;
  /**
   * the default value. not evaluated.
  */
  protected Node _defaultNode;

  /**
   * Error Dialog
  */
  private ErrorDialog _ed = new ErrorDialog();

  /**
   * Constructor for one item.
   * Expect a 'preference_item' element. The value field is chosen
     by the item type.
   * @param item the document tree node
  */
  public PreferencesItemPane( Node item )
  {
    // The value widgets are created before parseItem runs, because parseItem calls setEnabled,
    // which touches every one of them and the button group.
    _descArea           = new JTextArea();
    _valuePane          = new JPanel();
    _valueField         = new JTextField();
    _valueCheck         = new JCheckBox();
    _valueBox           = new JComboBox();
    _valueButtons       = new ButtonGroup();

    // The default is true; parseItem may clear it before any value field reads it.
    _enabled            = true;

    // LayoutManager

    this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
    // The border and value fields below read the nodes parseItem sets, so a missing type or value
    // element leaves a null that fails when it is dereferenced.
    _valuePane.setLayout( new BoxLayout( _valuePane, BoxLayout.Y_AXIS ) );

    // Load data from document

    this.parseItem( item );

    // Add GUI components

    // set the item border

    this.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), _nameNode == null ? "" : _nameNode.getNodeValue() ), BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ), this.getBorder() ) );

    // add the item description

    this.add( _descArea );
    _descArea.setEditable( false );
    _descArea.setLineWrap( true );
    _descArea.setWrapStyleWord( true );
    // The read-only description takes the pane background so it reads as text.
    _descArea.setBackground( this.getBackground() );
    // Left alignment keeps the description and the value pane flush in the vertical box.
    _descArea.setAlignmentX( 0 );

    // A description is optional; without one the area stays empty.
    if ( _descNode != null )
      _descArea.setText( _descNode.getNodeValue() );

    // add the item value pane; use a box layout

    this.add( _valuePane );
    _valuePane.setAlignmentX( 0 );

    // add the value fields

    if ( _typeNode.getNodeName().equals( "plain" ) )
    {
      _valueField.setText( _valueNode.getNodeValue() );
      // The field width is clamped to 150..300 px. A preferred width of 80 gives 150, and 420
      // gives 300. The maximum adds 10 px and fixes the height, so BoxLayout does not stretch the
      // field.
      int width = Math.min( Math.max( 150, _valueField.getPreferredSize().width ), 300 );
      _valueField.setMaximumSize( new Dimension( width + 10, _valueField.getPreferredSize().height ) );
      // The document listener writes each keystroke into the node; the action listener writes
      // again on Enter.
      _valueField.getDocument().addDocumentListener( this );
      _valueField.addActionListener( this );
      _valueField.setEnabled( _enabled );
      _valuePane.add( _valueField );
    }

    else if ( _typeNode.getNodeName().equals( "boolean" ) )
    {
      // Only the exact string "true" checks the box; any other value, including "TRUE", leaves it
      // unchecked.
      _valueCheck.setSelected( _valueNode.getNodeValue().equals( "true" ) );
      _valueCheck.addActionListener( this );
      _valueCheck.setEnabled( _enabled );
      _valuePane.add( _valueCheck );
    }

    else if ( _typeNode.getNodeName().equals( "list" ) )
    {
      // Each element child of the list type gives one entry, its text; that element must contain
      // text.
      NodeList nl = _typeNode.getChildNodes();
      for ( int i = 0 ; i < nl.getLength() ; i++ )
      {
        Node n = nl.item( i );
        if ( n.getNodeType() == Node.ELEMENT_NODE )
        {
          String v = n.getFirstChild().getNodeValue();
          _valueBox.addItem( v );
          if ( v.equals( _valueNode.getNodeValue() ) )
            _valueBox.setSelectedItem( v );
        }
      }

      // Capping the size at its preferred size keeps BoxLayout from widening the combo box to the
      // pane width.
      _valueBox.setMaximumSize( _valueBox.getPreferredSize() );
      _valueBox.setMaximumRowCount( 10 );
      // The listener is added after the entries are filled in, so selecting the stored value while
      // building does not write back into the node.
      _valueBox.addActionListener( this );
      _valueBox.setEnabled( _enabled );
      _valuePane.add( _valueBox );
    }

    else if ( _typeNode.getNodeName().equals( "choice" ) )
    {
      NodeList nl = _typeNode.getChildNodes();
      for ( int i = 0 ; i < nl.getLength() ; i++ )
      {
        Node n = nl.item( i );
        if ( n.getNodeType() == Node.ELEMENT_NODE )
        {
          String v = n.getFirstChild().getNodeValue();
          // A radio button's action command defaults to its label, which actionPerformed writes as
          // the new value.
          JRadioButton rb = new JRadioButton( v );
          rb.addActionListener( this );
          rb.setEnabled( _enabled );
          // The group makes the buttons mutually exclusive; if no option equals the stored value,
          // none is selected.
          _valueButtons.add( rb );
          _valuePane.add( rb );

          if ( v.equals( _valueNode.getNodeValue() ) )
            rb.setSelected( true );
        }
      }
    }

    else
    {
      // An unsupported type gets no value widget, and updateValue leaves it alone.
      _ed.internalError( "got an unsupported type: " + _typeNode.getNodeName(), this );
    }
  }

  /**
   * Scan the children of a preference_item element into the
   * name, description, type, value and default nodes.
   * @param item the document tree node
  */
  protected void parseItem( Node item )
  {
    // If the access rights are set to "rw",
    // the panel is enabled,
    // otherwise the panel is disabled.

    NamedNodeMap as = item.getAttributes();
    // An "rw" access_rights attribute enables the item, and no later attribute overrides it.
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

    NodeList nl = item.getChildNodes();
    for ( int i = 0 ; i < nl.getLength() ; i++ )
    {
      Node n = nl.item( i );
      if ( n.getNodeType() == Node.ELEMENT_NODE )
      {
        if ( n.getNodeName().equals( "name" ) )
        {
          // The text child is kept rather than the element, so it is null for an empty element. A
          // repeated element overwrites the earlier one.
          _nameNode = n.getFirstChild();
        }

        else if ( n.getNodeName().equals( "description" ) )
        {
          _descNode = n.getFirstChild();
        }

        else if ( n.getNodeName().equals( "type" ) )
        {
          // Nested type definitions is not allowed, because there is
          // only one type at a time. So, do not use recursion, only look
          // at the element children; the last one is taken as the type.

          NodeList l = n.getChildNodes();
          // Only direct element children are looked at; with several, the last one becomes the
          // type.
          for ( int j = 0 ; j < l.getLength() ; j++ )
          {
            Node n2 = l.item( j );
            if ( n2.getNodeType() == Node.ELEMENT_NODE )
              _typeNode = n2;
          }
        }

        else if ( n.getNodeName().equals( "value" ) )
        {
          if ( n.getFirstChild() == null )
            n.appendChild( n.getOwnerDocument().createTextNode( "" ) );
          _valueNode = n.getFirstChild();
        }

        else if ( n.getNodeName().equals( "default" ) )
        {
          _defaultNode = n.getFirstChild();
        }

        else
        {
          // Unknown children are reported, but parsing goes on.
          _ed.internalError( "got an unsupported element node " + n, this );
        }
      }
    }
  }

  /**
   * Enable or disable the item pane. The item and all its
   * value fields are enabled/disabled.
   * @param b true enables the item, false disables
  */
  public void setEnabled( boolean b )
  {
    // Unlike the group pane, this applies at once to every value widget, including those never
    // added to the pane.
    super.setEnabled( b );
    _enabled = b;
    _valueField.setEnabled( _enabled );
    _valueBox.setEnabled( _enabled );
    _valueCheck.setEnabled( _enabled );
    Enumeration buttons = _valueButtons.getElements();
    while ( buttons.hasMoreElements() )
      ( (JRadioButton)buttons.nextElement() ).setEnabled( _enabled );
  }

  /**
   * Update the value of this panel.
  */
  public void updateValue( )
  {
    if ( _typeNode.getNodeName().equals( "plain" ) )
    {
      // setText fires a remove and then an insert event, so the node briefly holds "" and then the
      // same text again.
      _valueField.setText( _valueNode.getNodeValue() );
    }

    else if ( _typeNode.getNodeName().equals( "boolean" ) )
    {
      _valueCheck.setSelected( _valueNode.getNodeValue().equals( "true" ) );
    }

    else if ( _typeNode.getNodeName().equals( "list" ) )
    {
      // For a non-editable combo box, a value not among the entries leaves the selection
      // unchanged. A change fires an action event that writes the value back.
      _valueBox.setSelectedItem( _valueNode.getNodeValue() );
    }

    else if ( _typeNode.getNodeName().equals( "choice" ) )
    {
      Enumeration elements = _valueButtons.getElements();
      while ( elements.hasMoreElements() )
      {
        JRadioButton rb = (JRadioButton)elements.nextElement();
        // The first button whose label equals the value is selected; with no match the previous
        // selection stays.
        if ( rb.getText().equals( _valueNode.getNodeValue() ) )
        {
          rb.setSelected( true );
          break;
        }
      }
    }
  }

  /**
   * DocumentListener Interface.
   * Is actually never calles for non styled documents.
   * @param e the DocumentEvent
   */
  public void changedUpdate( DocumentEvent e )
  {}
  /**
   * If we have entered a new value, update the value node in the xml-tree.
   * @param e the DocumentEvent
   */
  public void insertUpdate( DocumentEvent e )
  {
    // Only the text field's document is registered, and this check ignores events from any other
    // document.
    if ( e.getDocument() == _valueField.getDocument() )
    {
      _valueNode.setNodeValue( _valueField.getText() );
    }
  }
  /**
   * If we have removed a character, update the value node in the
   * xml-tree. Pass events to above's method.
   * @param e the DocumentEvent
   */
  public void removeUpdate( DocumentEvent e )
  { insertUpdate( e ); }


  /**
   * Changes where reported by an ActionListener.
   * Take them to write them in the xml-tree.
   * @param e the ActionEvent
   */
  public void actionPerformed( ActionEvent e )
  {


    // The widget type of the source decides how the value is written.
    Object src = e.getSource();

    if ( src instanceof JTextField )
    {
      _valueNode.setNodeValue( ( (JTextField)src ).getText() );
    }
    else if ( src instanceof JCheckBox )
    {
      if ( ( (JCheckBox)src ).isSelected() )
        _valueNode.setNodeValue( "true" );
      else
        _valueNode.setNodeValue( "false" );
    }
    else if ( src instanceof JComboBox )
    {
      // The entries are Strings, so the cast holds; with no selection null is written.
      _valueNode.setNodeValue( (String)( (JComboBox)src ).getSelectedItem() );
    }
    else if ( src instanceof JRadioButton )
    {
      _valueNode.setNodeValue( e.getActionCommand() );
    }
  }
}
