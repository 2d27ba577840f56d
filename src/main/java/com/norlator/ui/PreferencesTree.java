package com.norlator.ui;

import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree view for a preferences document.
 */
public class PreferencesTree extends JTree
{
  /**
   * Construct a preferences tree view.
   */
  public PreferencesTree( )
  {
    // Font
    this.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );

    // Tree look
    this.setRootVisible( false );
    // The root is hidden, so handles on the top-level nodes are the only way to expand them.
    this.setShowsRootHandles( true );
    // The "Angled" line style is a look-and-feel client property; looks that do not know it ignore
    // it.
    this.putClientProperty( "JTree.lineStyle", "Angled" );
    this.setCellRenderer( new PreferencesTreeCellRenderer() );
    this.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
  }


  /**
   * Expand the given path and, recursively, all paths below it.
   */
  protected void expandFullTree( TreePath tp, TreeModel tm )
  {
    // Each node is expanded before its children; the recursion depth equals the tree depth, and tm
    // must be this tree's model.
    this.expandPath( tp );

    Object np = tp.getLastPathComponent();
    for ( int i = 0; i < tm.getChildCount( np ) ; i++)
    {
            Object o = tm.getChild( np, i );
            TreePath ntp = tp.pathByAddingChild( o );
            expandFullTree( ntp, tm );
    }
  }

}
