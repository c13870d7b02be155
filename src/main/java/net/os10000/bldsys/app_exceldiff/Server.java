/*
 * Entry point that takes two file names from the command line, or from the GUI when there are not
 * exactly two arguments, and runs the comparison. If the JVM's maximum heap is under 1,000,000,000
 * bytes, it instead starts a new java process on the jar with a 1200 MB heap and the same two
 * names, then waits for it to finish.
 */
package net.os10000.bldsys.app_exceldiff;

import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_properties.Properties;

/**
 * Produce differences between two given EXCEL files and store them in file "diff.xls".
 *
 */

public class Server {

    public static void main (String [ ] args) {
        Properties.load ("app_exceldiff.properties");
        Logger my_logger = new Logger ("ExcelDiff Application");
        // Only exactly two arguments skip the GUI; any other count, including three, asks for both
        // files.
        boolean ask = (args.length != 2);
        if (ask) {
            my_logger.logln ("I do not have two files as arguments ...");
            my_logger.logln ("Fetching file names through GUI ...");
            args = GUI.get_files (my_logger);
        }
        Runtime runtime = Runtime.getRuntime ();
        // max memory that VM will use
        long memory = runtime.maxMemory ();
        // maxMemory is in bytes; a 512 MB heap limit is about 537 million bytes, below the
        // threshold, so the restart path is taken.
        if (memory < 1000000000) {
            my_logger.logln ("I do not have enough memory to use the Jakarta POI library ...");
            my_logger.logln ("Attempting to re-start myself with 1.2gb memory: java -Xmx1200m -jar app_exceldiff-bin.jar " + args [0] + " " + args [1]);
            String [] cmdarray = new String [6];
            cmdarray [0] = "java";
            cmdarray [1] = "-Xmx1200m";
            cmdarray [2] = "-jar";
            // The jar name is relative, so it is resolved against the current working directory.
            cmdarray [3] = "app_exceldiff-bin.jar";
            cmdarray [4] = args [0];
            cmdarray [5] = args [1];
            try {
                Process process = runtime.exec (cmdarray);
                process.waitFor ();
                int value = process.exitValue ();
                my_logger.logln ("The call has exited with value " + value);
                // Only a zero exit ends this process; otherwise main logs the error and returns
                // without running the comparison itself.
                if (value == 0) {
                    my_logger.msleep (1000);
                    System.exit (0);
                } else {
                    my_logger.logln ("Error: the exit value should be 0!");
                }
            } catch (Exception e) {
                my_logger.log_stacktrace (e);
            }
        } else {
            my_logger.logln ("At least 1gb of memory is available.");
            Diff.run (my_logger, args [0], args [1]);
        }
    }

}
