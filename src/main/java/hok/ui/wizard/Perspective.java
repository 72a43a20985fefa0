package hok.ui.wizard;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The only perspective: the wizard view, without the editor area.
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView(WizardView.ID, false, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
	}
}
