/* Stand-in for the Eclipse platform's org.eclipse.core.boot.BootLoader, which answers only inside a
   running Eclipse platform. Only getOS() is here, worked out from the os.name system property. */
package org.eclipse.core.boot;

public class BootLoader {
    /** The platform's OS name: "win32", "macosx", or os.name in lower case without spaces ("linux", ...). */
    public static String getOS() {
        String name = System.getProperty("os.name").toLowerCase();
        if ( name.startsWith("windows") ) return "win32";
        if ( name.startsWith("mac") ) return "macosx";
        return name.replace(" ", "");
    }
}
