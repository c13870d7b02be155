package net.os10000.bldsys.app_exceldiff;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import net.os10000.bldsys.lib_logger.Logger;

/**
 *
 * Select two files and compute their difference.
 *
 */

public class GUI {
    
    //
    // Declarations
    //
    
    private volatile boolean done = false;

    private Logger logger;

    private OKB okButton;
    private File filePanel0;
    private File filePanel1;
    /**
     * Indexed by panel id 0 or 1. An entry stays null if no file is chosen for that panel.
     */
    private String res[] = new String[2];
    
    private JFrame frame = null;
    
    private static Class cls = GUI.class;

    //
    // All event handlers require a "global" object here to keep them informed about what is going on ...
    //
    
    public static GUI g = null;
    
    public void set_done (boolean value) {
        done = value;
    }
    
    public void set_fn (int id, String fileName) {
        // Only the two panel ids are accepted. Any other id is logged and dropped.
        if (0 <= id && id <= 1) {
            res[id] = fileName;
        } else {
            logger.logln ("Error: illegal attempt to set file " + id + ".");
        }
    }

    //
    // File selection panel.
    //

    @SuppressWarnings ("serial")
    public static class File
        extends JPanel
        implements ActionListener
    {

        // The chooser starts in the working directory.
        final JFileChooser fileChooser = new JFileChooser (System.getProperty ("user.dir"));
        GUI g;
        int id;
        JButton button;
        JLabel fileNameLabel;

        @Override
        public void actionPerformed (ActionEvent e) {
            if (e.getSource () == button) {
                int result = fileChooser.showOpenDialog (this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    java.io.File selected = fileChooser.getSelectedFile ();
                    // The absolute path is stored, so a relaunch or a later change of directory
                    // still finds the file.
                    String fileName = selected.getAbsolutePath ();
                    fileNameLabel.setText (fileName);
                    g.set_fn (id, fileName);
                } else {
                    g.logger.logln ("File selection has been cancelled by user.");
                }
            }
        }

        public File (GUI g, int id) {
            Border border = BorderFactory.createEtchedBorder (EtchedBorder.LOWERED);
            setBorder (border);
            this.g = g;
            this.id = id;
            add (new JLabel ("File " + id + ":"));
            fileNameLabel = new JLabel ("...");
            fileNameLabel.setPreferredSize (new Dimension (600, 12));
            add (fileNameLabel);
            button = new JButton ("Choose File");
            add (button);
            button.addActionListener (this);
        }
    }
        
    //
    // OK button.
    //

    @SuppressWarnings ("serial")
    public static class OKB
        extends JPanel
        implements ActionListener
    {

        GUI g;
        JButton button;

        @Override
        public void actionPerformed (ActionEvent e) {
            if (e.getSource () == button) {
                // OK is accepted even when a file has not been chosen, so get_files can return
                // null entries.
                g.set_done (true);
            }
        }

        public OKB (GUI g) {
            this.g = g;
            button = new JButton ("Create 'diff.xls'.");
            add (button);
            button.addActionListener (this);
        }
    }

    //
    // Use a GUI to browse for the files.
    //
    
    public void createAndShowGUI () {
        // We know that Swing is used, so we decorate all frames properly
        JFrame.setDefaultLookAndFeelDecorated (true);

        // Everything gets collected into one JPanel @ see below.
        JPanel contentPane = new JPanel ();
        contentPane.setOpaque (true);
        contentPane.setLayout (new BoxLayout (contentPane, BoxLayout.Y_AXIS));

        // Add the filePanel(0).
        filePanel0 = new File (this, 0);
        contentPane.add (filePanel0);

        // Add the filePanel(1).
        filePanel1 = new File (this, 1);
        contentPane.add (filePanel1);

        // Add and connect the OK button.
        okButton = new OKB (this);
        contentPane.add (okButton);

        // Create a frame to just contain one JPanel.
        frame = new JFrame ("ExcelDiff");
        // Closing the window ends the whole JVM instead of returning from get_files.
        frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
        frame.setContentPane (contentPane);

        // Calling pack() leads to a correctly render frame.
        frame.pack ();
        frame.setVisible (true);
    }

    public GUI (Logger logger) {
        this.logger = logger;
        done = false;
    }
    
    //
    // Use a GUI to browse for two file-names and return those.
    // This code is only good for a single use!
    //
    
    public static String[] get_files (Logger logger) {
        // The single static instance is replaced here and cleared at the end, which is why only
        // one call at a time works.
        g = new GUI (logger);
        try {
            // Schedule a job for the Swing event-dispatching thread:
            // creating and showing this GUI.
            SwingUtilities.invokeAndWait (new Runnable () {
                public void run () {
                    g.createAndShowGUI ();
                }
            });
        } catch (Exception e) {
            logger.log_stacktrace (e);
        }
        // The caller's thread polls every 100 ms until OK sets done.
        while (!g.done) {
            logger.msleep (100);
        }
        String res[] = g.res;
        // The frame is disposed, so the program can end once main returns.
        g.frame.dispose ();
        g.frame = null;
        g = null;
        logger.logln ("Returning file0=" + res[0]);
        logger.logln ("Returning file1=" + res[1]);
        return res;
    }
    
}
