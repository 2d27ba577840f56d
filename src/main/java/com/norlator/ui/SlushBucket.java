/*
 * A modal dialog that lets the user move leaves of a tree model into an ordered list and reorder
 * them, returning that list. show(...) resets the static result code and stores the tree model,
 * then constructs the dialog, whose constructor blocks in setVisible(true) until OK, Cancel or
 * window close hides it; after that getSelected() reads the list. The button handlers in
 * actionPerformed all edit the shared SelectedListModel, which notifies the JList of every change.
 * Cancel and close empty the list, so getValue() is the way to tell OK from the other exits.
 */
package com.norlator.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SlushBucket extends JDialog implements ActionListener
{
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    private JButton addButton = new JButton(">");
    private JButton addAllButton = new JButton(">>");
    private JButton removeButton = new JButton("<");
    private JButton removeAllButton = new JButton("<<");
    private JButton upButton = new JButton("Up");
    private JButton downButton = new JButton("Down");

    /**
     * Result code of the last dialog: -1 after show starts and after a window close, otherwise the
     * JOptionPane constant of the pressed button.
     */
    private static int value = -1;
    private JList list;
    /**
     * Static so the static getSelected() can read it after the constructor has returned; each new
     * dialog replaces it.
     */
    private static SelectedListModel selected;
    private JTree tree;
    /**
     * Must be set before a dialog is constructed, because the constructor builds the JTree from it
     * and SelectedListModel.append walks it.
     */
    private static TreeModel treeModel;

    public SlushBucket(Frame owner, String title, String subject)
    {
       // No preselection, so the selected list starts empty.
       this(owner, title, subject, null);
    }

    public SlushBucket(Frame owner, String title, String subject, Object[] preselected)
    {
	// The third argument makes the dialog modal, which is why the setVisible(true) at the end of
	// this constructor blocks.
	super(owner, title, true);

	Container content = getContentPane();
	content.setLayout(new BorderLayout());

        JPanel contentPanel = new JPanel();
	GridBagLayout gridbag = new GridBagLayout();
	contentPanel.setLayout(gridbag);
	GridBagConstraints c = new GridBagConstraints();
	// The same constraints object is reused for every cell, so this padding applies to all of
	// them; later cells only overwrite the fields they set.
	c.ipadx = 10;
	c.ipady = 10;
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	content.add(contentPanel);

	// Tree
	JLabel aLabel = new JLabel("Available " + subject);

	// Grid layout: column 0 holds the tree, 1 the add/remove buttons, 2 the selected list, 3 the
	// up/down buttons; row 0 holds the labels and row 1 the panes.
	c.gridx = 0;
	c.gridy = 0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.FIRST_LINE_START;
	c.weightx = 1;
	gridbag.setConstraints(aLabel, c);
	contentPanel.add(aLabel);

	tree = new JTree(treeModel);
	JScrollPane treePanel = new JScrollPane(tree);
        treePanel.setPreferredSize(new Dimension(250, 300));

	c.gridx = 0;
	c.gridy = 1;
	c.fill = GridBagConstraints.BOTH;	
	c.anchor = GridBagConstraints.LAST_LINE_START;
	c.weightx = 1;
	gridbag.setConstraints(treePanel, c);
	contentPanel.add(treePanel);

	// Button panel
	JPanel selectionButtonPanel = new JPanel();
	selectionButtonPanel.setLayout(new BorderLayout());

	addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Caps ">" at the maximum size reported by ">>", so the two stacked buttons can share a
        // width in the vertical BoxLayout.
        addButton.setMaximumSize(addAllButton.getMaximumSize());

	addAllButton.setAlignmentX(Component.CENTER_ALIGNMENT);

	removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        removeButton.setMaximumSize(removeAllButton.getMaximumSize());

	removeAllButton.setAlignmentX(Component.CENTER_ALIGNMENT);

	JPanel selectionButtonInner = new JPanel();
	selectionButtonInner.setLayout(new BoxLayout(selectionButtonInner, BoxLayout.Y_AXIS));
	selectionButtonInner.add(Box.createVerticalGlue());
	selectionButtonInner.add(Box.createVerticalStrut(20));
	selectionButtonInner.add(addButton);
	selectionButtonInner.add(Box.createVerticalStrut(2));
	selectionButtonInner.add(removeButton);
	selectionButtonInner.add(Box.createVerticalStrut(10));
	selectionButtonInner.add(addAllButton);
	selectionButtonInner.add(Box.createVerticalStrut(2));
	selectionButtonInner.add(removeAllButton);
	selectionButtonInner.add(Box.createVerticalGlue());

	addButton.addActionListener(this);
	addAllButton.addActionListener(this);
	removeButton.addActionListener(this);
	removeAllButton.addActionListener(this);

	selectionButtonPanel.add(selectionButtonInner, BorderLayout.CENTER);

	// gridy is still 1 from the tree cell, so this button column shares the row of the two panes.
	c.gridx = 1;
	c.fill = GridBagConstraints.VERTICAL;
	c.anchor = GridBagConstraints.CENTER;
	c.weightx = 0;
	gridbag.setConstraints(selectionButtonPanel, c);
	contentPanel.add(selectionButtonPanel);

	// Selection
	JLabel sLabel = new JLabel("Selected " + subject);

	c.gridx = 2;
	c.gridy = 0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.FIRST_LINE_END;
	c.weightx = 1;
	gridbag.setConstraints(sLabel, c);
	contentPanel.add(sLabel);

	selected = new SelectedListModel(preselected);
	list = new JList(selected);
	// The list takes the tree's font so both panes render entries alike.
	list.setFont(tree.getFont());
	JScrollPane listPanel = new JScrollPane(list);
        listPanel.setPreferredSize(new Dimension(250, 300));

	c.gridx = 2;
	c.gridy = 1;
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.LAST_LINE_END;
	c.weightx = 1;
	// weighty is set only here, but it stays 1 for the up/down column placed later because the
	// constraints object is reused.
	c.weighty = 1;
	gridbag.setConstraints(listPanel, c);
	contentPanel.add(listPanel);

	// OK/Cancel
	JPanel okCancelButtonPanel = new JPanel();
	okCancelButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        JPanel okCancelButtonInner = new JPanel(new GridLayout(1, 2, 5, 0));
        okCancelButtonInner.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

	okCancelButtonInner.add(cancelButton);
	okCancelButtonInner.add(okButton);

	okCancelButtonPanel.add(okCancelButtonInner);

	content.add(okCancelButtonPanel, BorderLayout.SOUTH);

	cancelButton.addActionListener(this);
	okButton.addActionListener(this);

	// Up/Down
	JPanel upDownButtonPanel = new JPanel();
	upDownButtonPanel.setLayout(new BorderLayout());

	upButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        upButton.setMaximumSize(downButton.getMaximumSize());

	downButton.setAlignmentX(Component.CENTER_ALIGNMENT);	

	JPanel upDownButtonInner = new JPanel();
	upDownButtonInner.setLayout(new BoxLayout(upDownButtonInner, BoxLayout.Y_AXIS));
	upDownButtonInner.add(Box.createVerticalGlue());
	upDownButtonInner.add(Box.createVerticalStrut(20));
	upDownButtonInner.add(upButton);
	upDownButtonInner.add(Box.createVerticalStrut(2));
	upDownButtonInner.add(downButton);
	upDownButtonInner.add(Box.createVerticalGlue());

	upButton.addActionListener(this);
	downButton.addActionListener(this);

	upDownButtonPanel.add(upDownButtonInner, BorderLayout.CENTER);

	c.gridx = 3;
	c.fill = GridBagConstraints.VERTICAL;
	c.anchor = GridBagConstraints.CENTER;
	c.weightx = 0;
	gridbag.setConstraints(upDownButtonPanel, c);
	contentPanel.add(upDownButtonPanel);

	// Pressing Enter in the dialog triggers OK.
	getRootPane().setDefaultButton(okButton);

	pack();

	// Closing is left to the listener below, which records -1 and empties the list instead of just
	// hiding.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

	addWindowListener(new WindowAdapter()
    	{
	    public void windowClosing(WindowEvent we)
            {
		SlushBucket.setValue(-1);
		clearAndHide();
                // Runs after the dialog is hidden, so show() then returns an empty array.
                selected.removeAll();
	    }
        });
	
	// Centres the dialog over the owner; for an owner at x=100 with width 800 and a dialog 600
	// wide, x = 100 + (400 - 300) = 200. The owner must be non-null here.
	setLocation(owner.getLocation().x + (owner.getSize().width/2 - getSize().width/2),
		    owner.getLocation().y + (owner.getSize().height/2 - getSize().height/2));

        // show dialog (blocking)
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
	Object src = e.getSource();

	if (src == okButton)
        {
	    setValue(JOptionPane.OK_OPTION);
	    clearAndHide();
	}
	else if (src == cancelButton)
        {
	    setValue(JOptionPane.CANCEL_OPTION);
	    clearAndHide();
            selected.removeAll();
	}
	else if (src == addButton)
        {
	    // Null when nothing in the tree is selected.
	    TreePath paths[] = tree.getSelectionPaths();

	    if (paths != null)
            {
		for (int i = 0; i < paths.length; i++)
               {
		    // append adds only leaves, so choosing an inner node adds all leaves below it; entries
		    // already in the list are not checked, so adding one twice yields two entries.
		    selected.append(paths[i].getLastPathComponent());
		}
	    }
	}
	else if (src == removeButton)
        {
	    Object elements[] = list.getSelectedValues();

	    if (elements != null)
            {		
		for (int i = 0; i < elements.length; i++)
                {
		    selected.remove(elements[i]);
		}
	    }	 
	}
	else if (src == addAllButton)
        {
            // Walking from the root appends every leaf of the tree in depth-first order.
            selected.append(treeModel.getRoot());
	}
	else if (src == removeAllButton)
        {
	    selected.removeAll();
	}
	else if (src == upButton)
        {
	    Object elements[] = list.getSelectedValues();
	    
	    if (elements != null)
            {
		// newPos records where each selected item ends up; idx holds the current indices in
		// ascending order, matching elements.
		int newPos[] = new int[elements.length];
		int idx[] = list.getSelectedIndices();

		for (int i = 0; i < elements.length; i++)
                {
		    // An item stays put when the item above it in the selection ended directly above it,
		    // keeping a block that is stuck at the top intact: with indices 0 and 1, the first
		    // returns 0 and the second stays at 1; with 2 and 3 they move to 1 and 2.
		    if (i > 0 && newPos[i-1] == idx[i] - 1)
		    {
			newPos[i] = idx[i];
		    }
		    else
		    {
			newPos[i] = selected.moveUp(elements[i]);
		    }
		}

		// Reselecting the moved items lets repeated clicks keep moving the same block.
		list.setSelectedIndices(newPos);
	    }
	}
	else if (src == downButton)
        {
	    Object elements[] = list.getSelectedValues();

	    if (elements != null)
            {
		int newPos[] = new int[elements.length];

		int idx[] = list.getSelectedIndices();

		// Walks from the bottom so a block at the end stays intact: with 5 items and indices 3 and
		// 4, index 4 cannot move and returns 4, so index 3 also stays.
		for (int i = elements.length; i-- > 0;)
                {
		    if (i < elements.length - 1 && newPos[i+1] == idx[i] + 1)
		    {
			newPos[i] = idx[i];
		    }
		    else
		    {
			newPos[i] = selected.moveDown(elements[i]);
		    }
		}

		list.setSelectedIndices(newPos);
	    }
	}
    }

    /**
     * Backs the JList with an ArrayList and fires the matching list event after each change so the
     * list view refreshes.
     */
    private class SelectedListModel extends AbstractListModel
    {
	ArrayList list  = new ArrayList();

        public SelectedListModel(Object[] preselected)
        {
            if (preselected != null)
            {
                init(preselected);
            }
        }

        /**
         * Clears first, then adds each item and fires one added event per index.
         */
        public void init(Object[] choice)
        {
            removeAll();

            for (int i=0; i<choice.length; i++)
            {
                list.add(choice[i]);
                fireIntervalAdded(this, i, i);
            }
        }

	/**
	 * Depth-first: children are appended before the node is tested, and only leaves go into the
	 * list, so an inner node contributes just its leaf descendants.
	 */
	public void append(Object choice)
        {
	    for (int i = 0; i < treeModel.getChildCount(choice); i++)
            {
		append(treeModel.getChild(choice, i));
	    }

	    if (treeModel.isLeaf(choice))
            {
		int pos = list.size();
		list.add(choice);
		fireIntervalAdded(this, pos, pos);	   
	    }
	}

	/**
	 * Swaps the item with its predecessor and returns its new index; at index 0 it returns 0
	 * unchanged, and for an item not in the list indexOf gives -1, which is returned as is.
	 */
	public int moveUp(Object choice)
        {
	    int pos = list.indexOf(choice);

	    if (pos > 0)
            {
		int targetPos = pos - 1;
		Object swapElem = getElementAt(targetPos);
		list.set(targetPos, choice);
		list.set(pos, swapElem);
		fireContentsChanged(this, targetPos, pos);

		return targetPos;
	    }
            else
            {
		return pos;
	    }
	}

	/**
	 * Swaps the item with its successor and returns its new index; the last item returns its own
	 * index.
	 */
	public int moveDown(Object choice)
        {
	    int pos = list.indexOf(choice);

	    if (pos < (list.size()-1))
            {
		int targetPos = pos + 1;
		Object swapElem = getElementAt(targetPos);
		list.set(targetPos, choice);
		list.set(pos, swapElem);

		fireContentsChanged(this, pos, targetPos);

		return targetPos;
	    }
            else
            {
		return pos;
	    }
	}

	/**
	 * Removes the first entry equal to choice, since indexOf finds the lowest index.
	 */
	public void remove(Object choice)
        {
	    int pos = list.indexOf(choice);
	    list.remove(pos);
	    fireIntervalRemoved(this, pos, pos);
	}

	public void removeAll()
        {
	    // An empty list fires no event.
	    if (!list.isEmpty())
            {
		int lastPos = list.size()-1;
		list.clear();
		fireIntervalRemoved(this, 0, lastPos);
	    }
	}

	public Object getElementAt(int index)
        {
	    return list.get(index);
	}

	public int getSize()
        {
	    return list.size();
	}

	Object[] toArray()
        {
	    return list.toArray();
	}
    }

    /**
     * Returns the list after the modal dialog has closed; after Cancel or a window close this
     * array is empty.
     */
    public static Object[] show(Frame owner, String title, String subject, TreeModel available)
    {
        setValue(-1);
        setTreeModel(available);
	
	new SlushBucket(owner, title, subject);

        return getSelected();
    }

    public static Object[] show(Frame owner, String title, String subject, TreeModel available, Object[] preselected)
    {
	setValue(-1);
        setTreeModel(available);

        new SlushBucket(owner, title, subject, preselected);

        return getSelected();
    }

    /**
     * Get the value of the field value.
     * It is either
     * OK_OPTION,
     * CANCEL_OPTION or
     * ERROR_OPTION.
     *
     * @return  Returns the value of value
     */
    public static int getValue()
    {
        // Window close and the start of show() leave -1 here.
        return value;
    }

    private static void setValue(int v)
    {
        value = v;
    }

    /**
     * Get the value of the tree model object.
     *
     * @return  Returns the value of tree model
     */
    public static TreeModel getTreeModel()
    {
        return treeModel;
    }

    /**
     * show() calls this itself; set it before constructing a SlushBucket directly.
     */
    public static void setTreeModel(TreeModel model)
    {
        treeModel = model;
    }

    /**
     * Unset the dialog after use.
     *
     */
    public void clearAndHide()
    {
        // Hiding the modal dialog releases the constructor blocked in setVisible(true), which lets
        // show() go on to getSelected().
        this.setVisible(false);
        dispose();
    }

    /**
     * Returns the list of selected elements.
     * Must be called after show(...) returned
     *
     * @return  Returns the list of selected elements
     */
    public static Object[] getSelected()
    {
        // Reads the model of the most recently constructed dialog.
        return selected.toArray();
    }
}
