/*
 * Shows a PatternModel's patterns in a two-column table of name and description, with an icon
 * before each name. The caller sets the model with setPatternModel before open; createTableViewer
 * passes it to the viewer as input, while the content provider reads the field directly. The only
 * button is Close, registered under the CANCEL id.
 */
package hok.ui.wizard;

import hok.model.PatternElement;
import hok.model.PatternModel;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ResultDialog extends TitleAreaDialog {

	/**
	 * COLUMN_NAMES, COLUMN_ALIGNMENT and COLUMN_WIDTH are indexed together by column, so all three
	 * need the same length; the loop count comes from COLUMN_NAMES alone.
	 */
	private static final String[] COLUMN_NAMES = { "Design Pattern",
			"Description" };

	private static final int[] COLUMN_ALIGNMENT = { SWT.LEFT, SWT.LEFT };

	private static final int[] COLUMN_WIDTH = new int[] { 150, 500 };

	private static final String PATTERN_ICON = "sunny.gif";

	/**
	 * Bound to the current display when the class is first loaded, so that must happen on the UI
	 * thread; shared by every instance.
	 */
	private static ImageRegistry imageRegistry = new ImageRegistry();

	static {
		String iconPath = "icons/";
		imageRegistry.put(PATTERN_ICON, Activator
				.getImageDescriptor(iconPath + PATTERN_ICON));
	}

	private TableViewer viewer;
	private PatternModel patternModel;

	public ResultDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle("Suitable Design Pattern(s)");
		setMessage(
				"The following Design Patterns solve the given problem description!",
				IMessageProvider.NONE);
		return contents;
	}

	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);
		createTableViewer(contents);
		return contents;
	}

	public void setPatternModel(PatternModel patternModel) {
		this.patternModel = patternModel;
	}

	private void createTableViewer(Composite contents) {
		viewer = new TableViewer(contents, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalSpan = 1;
		gridData.horizontalSpan = 1;

		viewer.getTable().setLayoutData(gridData);
		viewer.getTable().setLinesVisible(true);

		viewer.setColumnProperties(getColumnNames());
		createColumns(viewer.getTable());

		viewer.getTable().setHeaderVisible(true);

		viewer.setContentProvider(new ViewContentProvider());
		// The content provider ignores this input and reads the field, so the field must be set
		// before the dialog area is created.
		viewer.setInput(patternModel);
		ViewLabelProvider labelProvider = new ViewLabelProvider();
		viewer.setLabelProvider(labelProvider);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Close carries the CANCEL id, so open returns the cancel code however the dialog is
		// closed.
		createButton(parent, CANCEL, IDialogConstants.CLOSE_LABEL, true);
	}

	private String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	/**
	 * Arrays.asList gives a fixed-size view over COLUMN_NAMES, so set on the list changes the
	 * shared static names.
	 */
	public List getColumnNamesAsList() {
		return Arrays.asList(COLUMN_NAMES);
	}

	private int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	private int[] getColumnAlignment() {
		return COLUMN_ALIGNMENT;
	}

	private int[] getColumnWidth() {
		return COLUMN_WIDTH;
	}

	private void createColumns(Table table) {
		for (int i = 0; i < getColumnCount(); i++) {
			// The index argument inserts each column at position i, so columns appear in array
			// order: Design Pattern 150 pixels wide, then Description 500.
			TableColumn column = new TableColumn(table, getColumnAlignment()[i],
					i);
			column.setText(getColumnNames()[i]);
			column.setWidth(getColumnWidth()[i]);
		}
	}

	class ViewContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// Rows are the model's patterns in list order.
			return patternModel.getPatterns().toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		
		public Image getColumnImage(Object element, int columnIndex) {
			// Only the name column gets the icon.
			if (columnIndex == 0)
				return imageRegistry.get(PATTERN_ICON);
			return null;
		}

		public String getColumnText(Object obj, int columnIndex) {
			String result = "";
			// Each row must be a PatternElement; a column index other than 0 or 1 gives an empty
			// string.
			PatternElement element = (PatternElement) obj;
			switch (columnIndex) {
			case 0:
				result = element.getName();
				break;
			case 1:
				result = element.getDescription();
				break;
			}
			return result;
		}
	}

}
