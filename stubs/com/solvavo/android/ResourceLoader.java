/* Stand-in for the app platform's resource loader: app resources (appType 3) are files in the app folder, a.a().j(). */
package com.solvavo.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {
    /** The named file of the app folder, or null when it is absent. */
    public static InputStream openStream(String name) {
        try {
            return new FileInputStream(new File(a.a().j(), name));
        } catch (IOException e) {
            return null;
        }
    }
}
