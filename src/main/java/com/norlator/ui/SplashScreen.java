/*
 * An undecorated window that shows a splash image centred on the screen with a status bar laid
 * over its bottom-left corner. The status and progress calls of IStatusBar are forwarded to that
 * StatusBar, so startup code can report progress through the window. If the image does not load,
 * no icon is set and the window keeps its default location.
 */
package com.norlator.ui;

import com.norlator.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.OverlayLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class SplashScreen extends JWindow implements IStatusBar
{
    // ************************************************************
    // S T A T U S B A R
    // ************************************************************
    protected StatusBar statusBar = new StatusBar();


    public SplashScreen(String splashImageName)
    {
        // May return null; the centring and icon below are then skipped.
        ImageIcon splashImage = Util.loadIconResource(splashImageName);
        JLabel splashButton = new JLabel("");

        if (splashImage != null)
        {
            int imgWidth = splashImage.getIconWidth();
            int imgHeight = splashImage.getIconHeight();

            // center this window on the screen
            Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the image on the screen: a 480x300 image on a 1920x1080 screen gives (720,
            // 390).
            setLocation(scrSize.width/2 - imgWidth/2 ,
                        scrSize.height/2 - imgHeight/2);

            splashButton.setIcon(splashImage);
        }

        // Limits the bar to 480x20; the bottom-left alignment places it along the lower edge in
        // the OverlayLayout.
        statusBar.setMaximumSize(new Dimension(480,20));
        statusBar.setOpaque(false);
        statusBar.setBorder(new EmptyBorder(5,5,5,5));
        statusBar.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        statusBar.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel splashPanel = new JPanel();
        splashPanel.setLayout(new BorderLayout());
        splashPanel.setBorder(new LineBorder(Color.black));
        splashPanel.add(splashButton, BorderLayout.SOUTH);
        splashPanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        splashPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Shows a wait cursor while the pointer is over the window.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


        JLayeredPane layeredPane = new JLayeredPane();
        this.getContentPane().add(layeredPane);
        // OverlayLayout stacks both children in the same area, positioned by their X and Y
        // alignment values.
        layeredPane.setLayout(new OverlayLayout(layeredPane));
        layeredPane.add(splashPanel, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(statusBar, JLayeredPane.DEFAULT_LAYER);
        // Paints the status bar above the image panel.
        layeredPane.moveToFront(statusBar);

        pack();
    }

    public void showStatus(String s)
    {
        statusBar.showStatus(s);
    }

    public void showProgress(int percent)
    {
        statusBar.showProgress(percent);
    }

    public void incProgress(int percent)
    {
        statusBar.incProgress(percent);
    }

    public void reset()
    {
        statusBar.reset();
    }

    /**
     * Returns the inner StatusBar rather than this window.
     */
    public IStatusBar getStatusBar()
    {
        return statusBar;
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
    }
}
