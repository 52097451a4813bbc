package CydaLor.actions;

import CydaLor.classloader.MacroClassLoader;

import java.io.File;
import java.net.MalformedURLException;

import org.eclipse.core.boot.BootLoader;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
*
* Prompts the user for a class file, loads the class file into the JVM, creates
* an instance of this class, and invokes its run method.

**/
public class MacroAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;
	/**
	 * Holds the last macro instance, keeping its class and loader reachable until the next
	 * successful cast replaces it.
	 */
	private Runnable loadedMacro = null;

	private static final String DIALOG_TITLE = "Macro Class Selection Dialog";
	private static final String DIALOG_MESSAGE = "Please select the class file you wish to run.";
	private static final String DIALOG_INITIAL_VALUE = "";
	
	/**
	* The constructor.
	*/
	public MacroAction() {
	}


	/**
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		String inputClassPath = null;
		String classToLoad = null;
		String classLocation = null;
		File selectedFile = null;
		
		// window is set in init; run before init would fail here.
		FileDialog dialog = new FileDialog(this.window.getShell(), 
							SWT.OPEN);
		dialog.setText(DIALOG_TITLE);
		
	
		inputClassPath = dialog.open();  


		// check for null or empty path
		if ( inputClassPath == null || inputClassPath.equals("") )
		    return;
		  

		//  verify that path is to a class file
		selectedFile = new File(inputClassPath);
		if ( !selectedFile.exists() ) {
		    printErrorMsg(inputClassPath, "Error: The specified file (", ") does not exist");
		    return;
		}
		if ( selectedFile.isDirectory() ) {
		    printErrorMsg(inputClassPath, "Error: The specified path (", ") is a directory and therefore does not point to a class file");
		    return;
		}
		// Only checks that ".class" appears somewhere in the name; a ".jar" file fails this test
		// despite the message below.
		if ( selectedFile.getName().indexOf(".class") < 0 ) {
		    printErrorMsg(inputClassPath, "Error: The specified path (", ") does not point to a .class or .jar file");
		    return;
		}

		/* Extract class name and location from the file path */
		classToLoad = getClassNameFromPath(selectedFile.getName());
		classLocation = selectedFile.getParent();

		try {
			// PART 1: Load class into the JVM.
			// A fresh MacroClassLoader is created for every run, so the selected class
			// can be reloaded without restarting Eclipse.
			
			ClassLoader loader = new MacroClassLoader(classLocation, this.getClass().getClassLoader());
			// The name has no package prefix, so only a class in the default package whose file
			// sits directly in classLocation is found.
			Class klass = loader.loadClass(classToLoad);
			
			// PART 2: Create an instance of this class. The newly created instance needs to be cast to
			// a Runnable interface so that we can call the run method, which all of our macros must contain.
			// If the loaded class is not of type Runnable, we can not do anything.
			this.loadedMacro = (Runnable)klass.newInstance();
			
			// The parent loader is consulted first, so a class also on the Eclipse classpath comes
			// back from the plugin loader; equal loaders mean this run would not pick up a changed
			// class file.
			if ( this.getClass().getClassLoader() == loadedMacro.getClass().getClassLoader() ) {
			    printErrorMsg(classToLoad, "Error: Class",
			    		new StringBuffer("was loaded by the system ClassLoader rather than by our custom ClassLoader!\n")
			    			.append("Make sure that class ").append(classToLoad)
			    			.append(" does not reside on the Eclipse classpath!").toString());
			    return;
			}
			
		} catch (ClassCastException e) {
			// Thrown by the cast on the new instance, so the constructor has already run by the
			// time this is reported.
			printErrorMsg(classToLoad, "Class must implement java.lang.Runnable" );
			return;
		} catch (ClassNotFoundException e) {
			printErrorMsg(classToLoad, new StringBuffer("Class could not be located at ").append(classLocation).toString() );
			return;
		} catch (IllegalAccessException e) {
			printErrorMsg(classToLoad, "ClassLoader threw an IllegalAccessException" );
			return;
		} catch (InstantiationException e) {
			printErrorMsg(classToLoad, "ClassLoader threw an InstantiationException" );
			return;
		} catch (MalformedURLException e) {
			printErrorMsg(classToLoad, "ClassLoader threw a MalformedURLException" );
			return;
		}
		// Kept apart from the loading block so a failure inside the macro is reported as a run
		// error, not a load error.
		try {
			// 	PART 3: Finally, call the loaded class's run method.
			this.loadedMacro.run();
			
		} catch (Exception e) {
			printErrorMsg(classToLoad, "An exception occurred while running loaded class", "");
			e.printStackTrace();
		}
	}// end run()
	
	/* Simple method for printing out nice error messages, when the macro could not be loaded */
	private void printErrorMsg(String className, String errorMsg) {
		System.out.println(new StringBuffer("Error loading Class ").append(className)
								.append(": ").append(errorMsg).toString() );
	}
	
	/* Alternative method for printing out nice error messages.
	// This version allows the programmer to build an error message up as two Strings, with the class path embedded */
	private void printErrorMsg(String className, String preErrorMsg, String postErrorMsg) {
		// String.valueOf turns a null prefix into the text "null" instead of failing.
		System.out.println(new StringBuffer(String.valueOf(preErrorMsg)).append(" ").append(className).append(" ").append(postErrorMsg).toString() );
	}
	
	/* Derives the class name from a file path by stripping the directory and the extension */
	private String getClassNameFromPath(String path) {
	    String separator = null;
	    
	    /* Linux uses forward slashes (/) as file separators,
	    // other platforms are assumed to use backslashes (\).
	    */
	    if ( BootLoader.getOS().equals("linux") )
	        separator = "/";
	    else
	        separator = "\\";
 	    
	    
		int lastSeparatorIndex = path.lastIndexOf(separator);
		int lastDotIndex = path.lastIndexOf(".");
		
		// A dot at index 0 or one before the last separator yields null, e.g. ".class" gives null
		// while "Foo.class" gives "Foo".
		if ( lastDotIndex > 0 && lastDotIndex > lastSeparatorIndex ) {
		    // With no separator, lastSeparatorIndex is -1, so the substring starts at 0.
		    return path.substring(lastSeparatorIndex+1, lastDotIndex);
		} else {
		    return null;
		}
	}
	
	/**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}


	/**
	 * We can use this method to dispose of any system
	 * resources we previously allocated.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * We will cache window object in order to
	 * be able to provide parent shell for the file dialog.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
