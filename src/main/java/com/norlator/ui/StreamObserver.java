/*
 * Redirects System.err into a dialog window. observStdErr connects a pipe, starts a StreamObserver
 * thread on the reading end and then replaces System.err with a PrintStream over the writing end.
 * The constructor builds and shows the dialog on the caller's thread; run() then appends each line
 * read from the pipe to the dialog's styled document until the stream ends or reading fails.
 */
package com.norlator.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class StreamObserver extends Thread
{
    /**
     * Reading end of the pipe whose writing end becomes System.err.
     */
    private PipedInputStream pipeIn = null;
    private DefaultStyledDocument document = new DefaultStyledDocument();
    private SimpleAttributeSet defaultAttrSet = new SimpleAttributeSet();
    private JTextPane errorText = null;


    private StreamObserver(String title, PipedInputStream pi)
    {
        pipeIn = pi;

        // Every appended line gets this style: black Serif text indented 50 points from the left.
        StyleConstants.setForeground(defaultAttrSet, Color.black);
        StyleConstants.setFontFamily(defaultAttrSet, "Serif");
        StyleConstants.setLeftIndent(defaultAttrSet, 50);

        errorText = new JTextPane(document);
        errorText.setEditable(false);
        errorText.setBackground(SystemColor.window);
        errorText.setPreferredSize(new Dimension(500, 300));

        JScrollPane sp = new JScrollPane(errorText);
        sp.setPreferredSize(new Dimension(500, 300));
        sp.invalidate();

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.add(sp, BorderLayout.CENTER);

        // A JDialog is not modal by default, so setVisible returns and the constructor finishes.
        JDialog dialog = new JDialog();
        dialog.setTitle(title);
        dialog.setSize(500, 300);
        Container content = dialog.getContentPane();
        content.setLayout(new BorderLayout());
        content.add(sp, BorderLayout.CENTER);

        dialog.setVisible(true);
    }

    public static void observStdErr(String title)
    {
        try
        {
            // The reading end is connected before System.err is replaced, so nothing written right
            // after this call is lost.
            PipedOutputStream po = new PipedOutputStream();
            PipedInputStream pi = new PipedInputStream(po);

            new StreamObserver(title, pi).start();

            // From here on, writes to System.err go into the pipe rather than the console.
            System.setErr(new PrintStream(po));
        }
        catch (IOException ioe)
        {
            // On failure System.err is left unchanged and the error is reported in a dialog
            // instead.
            new ErrorDialog().exceptionError("Can not open a PipedInputStream for redirection of the standard error output stream", ioe, StreamObserver.class);
        }
    }

    public void run()
    {
        try
        {
            // Writers to the pipe block while its buffer is full until this loop reads.
            InputStreamReader isr = new InputStreamReader(pipeIn);
            LineNumberReader lnr = new LineNumberReader(isr);

            String errString = new String();

            while (true)
            {
                // Blocks until a full line arrives; null means the stream has ended, which ends
                // the thread.
                String line = lnr.readLine();
                if (line == null)
                {
                    break;
                }
                // readLine strips the line terminator, so a newline is added back before the text
                // is appended at the end of the document.
                errString = line + "\n";

                try
                {
                    // just leave the bad location exception out
                    document.insertString(document.getLength(), errString, defaultAttrSet);
                }
                catch (BadLocationException e)
                {
                }
            }
        }
        catch (IOException ioe)
        {
            // Reached when reading the pipe fails. The loop stops and no further stderr output is
            // shown.
            new ErrorDialog().exceptionError("Can not open a PipedInputStream for redirection of the standard error output stream", ioe, this);
        }
    }
}
