/* Stand-in for the Eclipse workbench, the host that loads the plug-in. It opens a Shell, creates each
   action of plugin.xml from its class attribute, hands it a window with init(window), and shows a
   button, labelled as the action, that calls run(action) on that instance each time it is pressed. */
package org.eclipse.workbench;

import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Workbench {
    public static void main(String[] args) throws Exception {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Workbench");
        shell.setLayout(new RowLayout());
        // This window answers only getShell(); every other method gives null, unlike a real
        // workbench window.
        IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(Workbench.class.getClassLoader(),
                new Class[] {IWorkbenchWindow.class},
                (proxy, method, methodArgs) -> method.getName().equals("getShell") ? shell : null);

        NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Workbench.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("action");
        for ( int i = 0; i < actions.getLength(); i++ ) {
            Element element = (Element) actions.item(i);
            IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate)
                    Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance();
            delegate.init(window);
            Action action = new Action(element.getAttribute("label")) {};
            Button button = new Button(shell, SWT.PUSH);
            button.setText(action.getText());
            button.addListener(SWT.Selection, event -> delegate.run(action));
        }

        shell.pack();
        shell.open();
        while ( !shell.isDisposed() ) {
            if ( !display.readAndDispatch() ) display.sleep();
        }
        display.dispose();
    }
}
