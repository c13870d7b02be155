/*
 * Runs GUI.get_files on a helper thread, because the call blocks until OK is clicked. Meanwhile
 * the test thread waits for the ExcelDiff frame, fills the name fields through GUI.g.set_fn and
 * clicks the button on the event thread. It then checks the returned names and that the frame is
 * gone.
 */
package net.os10000.bldsys.app_exceldiff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import net.os10000.bldsys.lib_logger.Logger;

import org.junit.Test;

//
// Job 2: needs a display (the README runs the tests under xvfb-run).
//

public class GUITest {

    /**
     * Written by the caller thread and read only after join, which makes the write visible to the
     * test thread.
     */
    private String[] result;

    /**
     * Depth-first search through nested containers for the first button with exactly this label;
     * returns null if there is none.
     */
    private JButton find_button (Container container, String text) {
        for (Component component : container.getComponents ()) {
            if (component instanceof JButton && text.equals (((JButton) component).getText ())) {
                return (JButton) component;
            }
            if (component instanceof Container) {
                JButton button = find_button ((Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private Frame shown_frame () {
        for (Frame frame : Frame.getFrames ()) {
            if (frame.isShowing () && "ExcelDiff".equals (frame.getTitle ())) {
                return frame;
            }
        }
        return null;
    }

    @Test (timeout = 30000)
    public void get_files_returns_the_chosen_names_once_ok_is_clicked () throws Exception {
        Thread caller = new Thread () {
            public void run () {
                result = GUI.get_files (new Logger ("GUITest"));
            }
        };
        caller.start ();
        // Spins until the frame shows; the 30-second timeout ends the test if it never does.
        while (shown_frame () == null) {
            Thread.sleep (50);
        }
        final JButton ok = find_button (shown_frame (), "Create 'diff.xls'.");
        GUI.g.set_fn (0, "/data/old.xls");
        GUI.g.set_fn (1, "/data/new.xls");
        GUI.g.set_fn (2, "/data/other.xls");
        SwingUtilities.invokeAndWait (new Runnable () {
            public void run () {
                ok.doClick ();
            }
        });
        caller.join ();
        // Three names were set, but only the first two come back.
        assertArrayEquals (new String[] { "/data/old.xls", "/data/new.xls" }, result);
        assertNull (shown_frame ());
        // Disposed, not just hidden, so the event thread lets the program end.
        for (Frame frame : Frame.getFrames ()) {
            assertFalse ("ExcelDiff".equals (frame.getTitle ()) && frame.isDisplayable ());
        }
    }

}
