/*
 * The launch arguments and a one-element exit array are captured by the advisor's postStartup,
 * whose worker thread stores Example's result and then queues the workbench close onto the display
 * thread with asyncExec. That close lets createAndRunWorkbench return, the finally block disposes
 * the display, and start returns the stored status.
 */
package com.bea.workshop.webservices.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Starts a workbench and, once it is up, runs the example's commands in a thread of their own, as
 * the IDE's user and other plug-ins would; then closes the workbench and exits with their status.
 */
public class ExampleApplication implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        final String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        final Display display = PlatformUI.createDisplay();
        // Stays 1 if createAndRunWorkbench returns before run has stored a result.
        final int[] exit = { 1 };
        try {
            PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                public String getInitialWindowPerspectiveId() {
                    return "org.eclipse.ui.resourcePerspective";
                }

                public void postStartup() {
                    new Thread(() -> {
                        exit[0] = new Example(System.out).run(args);
                        display.asyncExec(() -> PlatformUI.getWorkbench().close());
                    }, "example").start();
                }
            });
        }
        finally {
            display.dispose();
        }
        return exit[0];
    }

    public void stop() {
    }
}
