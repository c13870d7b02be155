package net.os10000.bldsys.lib_properties;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Load a properties file from the working directory into the system properties.
 *
 */

public class Properties {

    public static void load (String fileName) {
        // A missing or unreadable file leaves the system properties as they are.
        try {
            FileInputStream in = new FileInputStream (fileName);
            try {
                System.getProperties ().load (in);
            } finally {
                in.close ();
            }
        } catch (IOException e) {
        }
    }

}
