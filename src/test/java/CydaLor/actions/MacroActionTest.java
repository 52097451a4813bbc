/*
 * Tests MacroAction by driving its real file dialog. Each test compiles a macro into a temporary
 * folder and puts that path on the clipboard. A shell helper then types the path into the dialog,
 * and the test checks what run printed on System.out. One Display and Shell are shared by every
 * test and made once per class. Each test gets a fresh action, initialised with a proxy window
 * built around that shell.
 */
package CydaLor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* Runs MacroAction as the workbench does, picking each file in the real file dialog with xdotool. */
public class MacroActionTest {
    /**
     * The helper waits for the visible dialog, focuses it, opens its location field with ctrl+l
     * and pastes the path. It then presses Return once a second, up to five times, and stops as
     * soon as no visible dialog is found.
     */
    private static final String HELPER =
        "xdotool search --sync --onlyvisible --name 'Macro Class Selection Dialog' windowfocus --sync key ctrl+l sleep 0.3 key ctrl+v;"
        + " for i in 1 2 3 4 5; do sleep 1; xdotool search --onlyvisible --name 'Macro Class Selection Dialog' windowfocus key Return || break; done";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Display display;
    private static Shell shell;
    private MacroAction action;

    @BeforeClass
    public static void openWindow() {
        display = new Display();
        shell = new Shell(display);
    }

    @AfterClass
    public static void closeWindow() {
        display.dispose();
    }

    @Before
    public void createAction() {
        IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IWorkbenchWindow.class},
                (proxy, method, args) -> method.getName().equals("getShell") ? shell : null);
        action = new MacroAction();
        action.init(window);
    }

    /* Picks the file at path in the action's dialog and returns what the action printed. */
    private String pick(String path) throws Exception {
        Clipboard clipboard = new Clipboard(display);
        clipboard.setContents(new Object[] {path}, new Transfer[] {TextTransfer.getInstance()});
        // The helper starts before run, so it is already waiting when the dialog appears.
        // inheritIO lets its errors show in the test output.
        Process helper = new ProcessBuilder("sh", "-c", HELPER).inheritIO().start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush makes each println reach out at once. The finally block restores the console
        // even if run throws, then waits for the helper so it cannot type into a later test's
        // dialog.
        System.setOut(new PrintStream(out, true));
        try {
            action.run(null);
        } finally {
            System.setOut(console);
            helper.waitFor();
            clipboard.dispose();
        }
        // trim drops the println line ending, so "macro ran\n" equals "macro ran".
        return out.toString().trim();
    }

    /* Compiles a default-package class into the temporary folder and returns its class file's path. */
    private String compile(String name, String source) throws Exception {
        File file = new File(folder.getRoot(), name + ".java");
        Files.writeString(file.toPath(), source);
        // The compiler returns 0 only on success, so a bad source fails here rather than inside
        // the dialog.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, file.getPath()));
        return new File(folder.getRoot(), name + ".class").getPath();
    }

    private String macro(String name, String body) throws Exception {
        return compile(name, "public class " + name + " implements Runnable { public void run() { " + body + " } }");
    }

    @Test
    public void runsMacro() throws Exception {
        assertEquals("macro ran", pick(macro("Hello", "System.out.println(\"macro ran\");")));
    }

    @Test
    public void reloadsRecompiledMacro() throws Exception {
        assertEquals("first", pick(macro("Reload", "System.out.println(\"first\");")));
        // Same name and same class-file path both times, so "second" is printed only if the
        // recompiled file is loaded afresh.
        assertEquals("second", pick(macro("Reload", "System.out.println(\"second\");")));
    }

    @Test
    public void printsErrorLines() throws Exception {
        assertTrue(pick(compile("Plain", "public class Plain { }"))
                .endsWith("Class must implement java.lang.Runnable"));
        File text = folder.newFile("notes.txt");
        assertTrue(pick(text.getPath()).endsWith("does not point to a .class or .jar file"));
        File gone = folder.newFile("Gone.class.txt");
        assertTrue(pick(gone.getPath()).startsWith("Error loading Class Gone.class: Class could not be located at"));
        assertTrue(pick(macro("Thrower", "throw new IllegalStateException();"))
                .startsWith("An exception occurred while running loaded class Thrower"));
        String onClasspath = new File(getClass().getResource("/OnClasspath.class").toURI()).getPath();
        // OnClasspath is also on the test classpath, so the expected message reports that the
        // system ClassLoader loaded it.
        assertTrue(pick(onClasspath).contains("was loaded by the system ClassLoader"));
    }
}
