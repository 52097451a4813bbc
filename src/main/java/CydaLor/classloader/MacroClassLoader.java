package CydaLor.classloader;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/* Custom URL Class Loader is used here.
(1) To load classes from a directory that is not on the Eclipse classpath.
(2) To circumvent Java's default behavior of loading classes only once. By creating our own
    version of Java's URLClassLoader we can repeatably load and run classes without ever
    having to restart the application.
*/
public class MacroClassLoader extends URLClassLoader {
    /**
     * When true, finalize reports each loader being collected, showing that old macro classes are
     * released.
     */
    static final boolean DEBUG = false;
    
    public MacroClassLoader(String classLocation, ClassLoader parent) throws MalformedURLException {
		super( new URL[] {new URL(
				new StringBuffer("file:").append(classLocation.charAt(0) == '/' ? "//" : "///")
											.append(classLocation.replace('\\', '/'))
											.append("/").toString() )}, parent);
    }
    
    protected void finalize() {
        if ( DEBUG ) System.out.println("MacroClassLoader Destroyed!");
    }
}
