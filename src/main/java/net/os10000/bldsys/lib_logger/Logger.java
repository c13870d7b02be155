package net.os10000.bldsys.lib_logger;

/**
 * Write log lines to standard output, each tagged with the logger's name.
 *
 */

public class Logger {

    private String name;

    public Logger (String name) {
        this.name = name;
    }

    public void logln (String line) {
        System.out.println ("[" + name + "] " + line);
    }

    public void log_stacktrace (Exception e) {
        logln (e.toString ());
        e.printStackTrace (System.out);
    }

    public void msleep (long ms) {
        try {
            Thread.sleep (ms);
        } catch (InterruptedException e) {
        }
    }

    //
    // Never return, so that the last lines stay readable until the user ends the program.
    //

    public void loop_indefinitely () {
        while (true) {
            msleep (1000);
        }
    }

}
