package com.norlator.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * Test helper: works the dialogs a test opens from a timer, so that a modal dialog's show
 * returns. Each step waits for a showing dialog whose title starts with the step's title, then
 * runs on the event thread; the steps run one after another, in order.
 */
final class DialogDriver
{
    private final String title;

    private final Consumer<Window> action;

    private DialogDriver(final String title, final Consumer<Window> action)
    {
        this.title = title;
        this.action = action;
    }

    static DialogDriver step(final String title, final Consumer<Window> action)
    {
        return new DialogDriver(title, action);
    }

    static DialogDriver click(final String title, final String button)
    {
        return step(title, w -> press(w, button));
    }

    /** Starts the steps; stop the timer when the test is done. */
    static Timer start(final DialogDriver... steps)
    {
        final Deque<DialogDriver> left = new ArrayDeque<DialogDriver>(Arrays.asList(steps));
        final Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (final Window w : Window.getWindows())
            {
                if (!left.isEmpty() && w.isShowing() && w instanceof Dialog
                    && ((Dialog) w).getTitle().startsWith(left.peek().title))
                {
                    // run later, so that a step that opens a nested modal dialog does not block
                    // the timer; one step a tick
                    final DialogDriver s = left.poll();
                    SwingUtilities.invokeLater(() -> s.action.accept(w));
                    return;
                }
            }
        });
        timer.start();
        return timer;
    }

    static void press(final Container c, final String text)
    {
        ((AbstractButton) find(c, AbstractButton.class, text)).doClick();
    }

    /**
     * The first component of the type under c whose text (button, label or text component) is
     * the given one, or the first of the type if text is null; null if there is none.
     */
    static <T extends Component> T find(final Component c, final Class<T> type, final String text)
    {
        if (type.isInstance(c) && (text == null || text.equals(textOf(c))))
        {
            return type.cast(c);
        }
        if (c instanceof Container)
        {
            for (final Component child : ((Container) c).getComponents())
            {
                final T found = find(child, type, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(final Component c)
    {
        if (c instanceof AbstractButton)
        {
            return ((AbstractButton) c).getText();
        }
        if (c instanceof JLabel)
        {
            return ((JLabel) c).getText();
        }
        return c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
    }
}
