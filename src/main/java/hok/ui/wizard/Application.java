/*
 * Runs the workbench on a new display until it exits, then maps a restart request to the restart
 * exit code and anything else to a normal exit. The stop method closes a running workbench on the
 * display's own thread.
 */
package hok.ui.wizard;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// Runs even when the workbench throws, so the display is always released.
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// The workbench is closed only if the display is not disposed when the UI thread runs
		// this.
		display.syncExec(() -> {
			if (!display.isDisposed())
				workbench.close();
		});
	}
}
