package com.norlator.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A status line: a text on the left and, while a progress is shown, a progress bar on the right.
 * Worker threads may call the IStatusBar methods; each change is carried out on the event
 * dispatch thread.
 */
public class StatusBar extends JComponent implements IStatusBar
{
    private JLabel statusLabel = new JLabel("");
    private JProgressBar progressBar = new JProgressBar();

    public StatusBar()
    {
        setLayout(new BorderLayout(5, 0));
        add(statusLabel, BorderLayout.CENTER);
        add(progressBar, BorderLayout.EAST);
        progressBar.setVisible(false);
    }

    public void showStatus(final String msg)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                statusLabel.setText(msg);
            }
        });
    }

    /**
     * Shows the progress bar, empty, counting from 0 to totalSize.
     */
    public void showProgress(final int totalSize)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                progressBar.setMaximum(totalSize);
                progressBar.setValue(0);
                progressBar.setVisible(true);
                revalidate();
            }
        });
    }

    public void incProgress(final int inc)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                progressBar.setValue(progressBar.getValue() + inc);
            }
        });
    }

    /**
     * Clears the text and hides the progress bar.
     */
    public void reset()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                statusLabel.setText("");
                progressBar.setValue(0);
                progressBar.setVisible(false);
                revalidate();
            }
        });
    }
}
