/*
 * Forwards a window's closing event to an IExit, whose doExit() decides what closing does.
 */
package com.norlator.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloser extends WindowAdapter
{

    private IExit exiter;

    public WindowCloser(IExit ex)
    {
        exiter = ex;
    }

    public void windowClosing(WindowEvent we)
    {
        exiter.doExit();
    }
}
