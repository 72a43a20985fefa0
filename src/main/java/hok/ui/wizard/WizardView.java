package hok.ui.wizard;

import hok.model.ConstraintCellModifier;
import hok.model.ConstraintModel;
import hok.model.ConstraintRow;
import hok.model.ModelMediator;
import hok.model.OntElementNotFoundException;
import hok.model.QueryCreationFailedException;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * This view presents a constraint description model on which the user can switch constraints.
 */
public class WizardView extends ViewPart {


	//ID of the view
	public static final String ID = "RCPDPWizard.view";
	//the tableViewer
	private TableViewer viewer;
	//the instruction label
	private Label label = null;
	//the model
	private ConstraintModel constraintmodel = new ConstraintModel();
	//mediater to query models, get information about elements in the models and hold the models
	private ModelMediator modelMediator;
	//buttons 
	private Button button_add;
	private Button button_suggest;
	private Button button_delete;
	//holds images
	private static ImageRegistry imageRegistry = new ImageRegistry();

	private static final String CHECKED_IMAGE = "checked.gif";
	private static final String UNCHECKED_IMAGE = "unchecked.gif";
	private static final String ADD_IMAGE = "add.gif";
	private static final String REMOVE_IMAGE = "remove.gif";
	private static final String SUGGEST_IMAGE = "suggest.gif";

	/**
	 * COLUMN_NAMES, COLUMN_ALIGNMENT and COLUMN_WIDTH are parallel arrays. createColumns reads all
	 * three by the same index up to COLUMN_NAMES.length, so the other two need at least as many
	 * entries.
	 */
	private static final String[] COLUMN_NAMES = { " ", "Predicate Constraint",
			"Concept Constraint" };

	// Column definitions
	private static final int[] COLUMN_ALIGNMENT = { SWT.LEFT, SWT.LEFT,
			SWT.LEFT };
	private static final int[] COLUMN_WIDTH = { 30, 200, 200 };

	/**
	 * The logger
	 */
	private Log log=LogFactory.getLog(WizardView.class);

	/**
	 * The constructor.
	 */
	public WizardView() {
		// Created here so it exists before createPartControl wires the dialogs and the suggest
		// button to it.
		modelMediator = new ModelMediator();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {		
		//the composant uses the entire surface, but doesn't hog whitespace
		GridData gridData = new GridData(GridData.FILL,
				GridData.BEGINNING, true, false);

		//arrange the components in lines
		final GridLayout layout = new GridLayout();
		// Two columns: the labels, the table and the suggest button span both, while the add and
		// delete buttons share one row.
		layout.numColumns = 2;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;

		// container for the the text, the buttons and the table
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(layout);
		top.setLayoutData(gridData);

		createLabels(top);

		createTableViewer(top);
		
		createButtons(top);
		
		// Runs after createTableViewer so the content provider is already listening to the model,
		// and the new row reaches the table through viewer.add. The view therefore starts with one
		// empty constraint row.
		constraintmodel.addConstraint();
	}

	/**
	 * Adds a new constraint
	 */
	private void addNewConstraint() {
		constraintmodel.addConstraint();
	}

	/**
	 * Remove all selected constraints from the model
	 */
	private void removeSelectedConstraints() {
		//get all constraints
		Vector<ConstraintRow> selection = constraintmodel.getConstraints();
		//remove the selected ones, walking a copy since removeConstraint changes the vector
		for(ConstraintRow row:selection.toArray(new ConstraintRow[0])){
			// "Selected" here means the checkbox in the first column (isSelected), not the
			// highlighted table rows.
			if(row.isSelected()){
				constraintmodel.removeConstraint(row);
			}
		}
		viewer.getTable().setRedraw(true);
	}
	
	/**
	 * Creates the labels
	 * 
	 * @param top container for this component
	 */
	private void createLabels(Composite top) {
		//create the layout
		GridData grData = new GridData();
		grData.horizontalSpan = 2;
		
		//create the title label
		label= new Label(top, SWT.WRAP);
		label.setText("Design Pattern Wizard");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.HEADER_FONT));
		label.setLayoutData(grData);
		
		//create the instruction label
		label = new Label(top, SWT.WRAP);
		label.setText("Please describe the design problem. \n"
				+ "A problem description has the form: The solution <constrains> <something>");
		grData = new GridData();
		grData.horizontalSpan = 2;
		grData.verticalIndent = 5;
		label.setLayoutData(grData);		
	}

	/**
	 * This will create the components for the views table
	 * 
	 * @param top top-level container
	 */
	private void createTableViewer(Composite top) {
		// viewer creates an editable table
		viewer = new TableViewer(top, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		// set own content provider
		viewer.setContentProvider(new ViewContentProvider());
		// set the model
		viewer.setInput(constraintmodel);
		// set own label provider
		ViewLabelProvider labelProvider = new ViewLabelProvider();
		viewer.setLabelProvider(labelProvider);

		// set modifier
		viewer.setCellModifier(new ConstraintCellModifier(this));

		// Partitioning of the table
		viewer.setColumnProperties(getColumnNames());

		createColumns(viewer.getTable());

		// make headers visible and hide lines
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(false);

		// create the editors
		final CheckboxCellEditor checkeditor = new CheckboxCellEditor(viewer
				.getTable());
		//first dialogbox
		DialogCellEditor predicateEditor = new DialogCellEditor(viewer.getTable()) {				
			//opens the dialog box
			protected Object openDialogBox(Control cellEditorWindow) {
				//open a dialog box and initialize it
				ConstraintDialog dialog = new ConstraintDialog(getSite().getShell(), ConstraintDialog.DialogType.PredicateType);
				dialog.setTreeModel(modelMediator.getPredicateTree());
				dialog.open();
				//set the selected element as value
				if(dialog.getReturnCode()==Window.OK){
					// On cancel the value is left unchanged, so the cell keeps its previous value.
					setValue(dialog.getSelectedElement());
				}
				System.out.println(getValue());
				return getValue();
			}
		};
		//second dialogbox
		DialogCellEditor conceptEditor = new DialogCellEditor(viewer.getTable()) {
			//opens the dialog box
			protected Object openDialogBox(Control cellEditorWindow) {
				//open a dialog box and initialize it
				ConstraintDialog dialog = new ConstraintDialog(getSite().getShell(), ConstraintDialog.DialogType.ConceptType);
				dialog.setTreeModel(modelMediator.getConceptTree());
				dialog.open();
				//set the selected element as value
				if(dialog.getReturnCode()==Window.OK){
					setValue(dialog.getSelectedElement());
				}
				System.out.println(getValue());
				return getValue();
			}
		};
		// The editor order must match the column order in COLUMN_NAMES: index 0 is the checkbox, 1
		// the predicate dialog, 2 the concept dialog.
		viewer.setCellEditors(new CellEditor[] { checkeditor, predicateEditor, conceptEditor});
		
		//set layout information
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalSpan = 1;
		gridData.horizontalSpan = 2;
		gridData.minimumHeight = 50;
		// Preferred height 130 pixels, but the table never shrinks below 50.
		gridData.heightHint = 130;
		viewer.getTable().setLayoutData(gridData);
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				// The buttons follow whether the model has any rows, not what is highlighted. The
				// state is only refreshed on a selection change, so before the first one both
				// buttons stay enabled.
				if(constraintmodel.isEmpty()){
					button_delete.setEnabled(false);
					button_suggest.setEnabled(false);
				}
				else{
					button_delete.setEnabled(true);
					button_suggest.setEnabled(true);
				}
			}
			
		});
	}
	
	private void createButtons(Composite top){
		// add button
		button_add = new Button(top, SWT.WRAP);
		button_add
				.setText("Add Constraint");
		button_add.setImage(imageRegistry.get(ADD_IMAGE));
		button_add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNewConstraint();
			}
		});

		// delete button
		button_delete = new Button(top, SWT.WRAP);
		button_delete
				.setText("Delete Selected Constraints");
		button_delete.setImage(imageRegistry.get(REMOVE_IMAGE));
		button_delete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedConstraints();
			}
		});

		//suggest button
		button_suggest = new Button(top, SWT.WRAP);
		button_suggest.setText("Suggest Pattern");
		button_suggest.setImage(imageRegistry.get(SUGGEST_IMAGE));
		button_suggest.addSelectionListener(new SelectionAdapter(){
			
			public void widgetSelected(SelectionEvent e) {
				ResultDialog dialog = new ResultDialog(getSite().getShell());
				// The dialog opens either way. If the query throws, the exception is logged and no
				// pattern model is set on the dialog.
				try {
					//get the constraint model
					Vector<ConstraintRow> constraints = constraintmodel.getConstraints();
					//query the model and set the resulting pattern model
					dialog.setPatternModel(modelMediator.queryModel(constraints));
				} catch (QueryCreationFailedException e1) {
					log.fatal(e1);
				} catch (OntElementNotFoundException e1) {
					log.fatal(e1);
				}
				dialog.open();
			}
			
		});
		//set layout information
		GridData grData = new GridData();
		grData.horizontalSpan = 2;
		// Spanning both columns on a row of its own, right-aligned.
		grData.horizontalAlignment=SWT.END;
		button_suggest.setLayoutData(grData);
	}
	
	private String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	/**
	 * The column properties are these same names, so a name's position in this list equals its
	 * column index and its cell editor slot.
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

	/**
	 * Creates the columns to present the information from the model.
	 * 
	 * @param table to which the columns belong
	 */
	private void createColumns(Table table) {
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn column = new TableColumn(table, getColumnAlignment()[i],
					i);
			column.setText(getColumnNames()[i]);
			column.setWidth(getColumnWidth()[i]);
		}
	}

	/**
	 * Updates the UI.
	 */
	class ViewContentProvider implements IStructuredContentProvider, IConstraintViewer {
		/**
		 * Moves the change listener from the old model to the new one, so only the current input
		 * drives viewer updates.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput != null)
				((ConstraintModel) newInput).addChangeListener(this);
			if (oldInput != null)
				((ConstraintModel) oldInput).removeChangeListener(this);
		}

		/**
		 * Detaches from the field, not from whatever input was last passed in.
		 */
		public void dispose() {
			constraintmodel.removeChangeListener(this);
		}

		public Object[] getElements(Object parent) {
			// The parent argument is ignored; rows always come from the view's own model.
			return constraintmodel.getConstraints().toArray();
		}

		public void addConstraint(ConstraintRow constraint) {
			viewer.add(constraint);
		}

		public void removeConstraint(ConstraintRow constraint) {
			viewer.remove(constraint);
		}

		public void updateConstraint(ConstraintRow constraint) {
			viewer.update(constraint, null);
		}
	}

	/**
	 * Gives text and images for the table cells.
	 */
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public String getColumnText(Object obj, int index) {
			String result = "";
			ConstraintRow constraint = (ConstraintRow) obj;
			switch (index) {
			case 0:
				// checkbox: return empty String
				break;
			case 1:
				result = constraint.getPredicateConstraint();
				break;
			case 2:
				result = constraint.getConceptConstraint();
				break;
			default:
				break;
			}
			return result;
		}

		public Image getColumnImage(Object obj, int index) {
			// Only the checkbox column gets an image, chosen from the row's selected flag. Its
			// text is empty.
			return index == 0 ? getImage(((ConstraintRow) obj).isSelected())
					: null;
		}

		private Image getImage(boolean isApproved) {
			String image = isApproved ? CHECKED_IMAGE : UNCHECKED_IMAGE;
			return imageRegistry.get(image);
		}
	}

	static {
		// This runs once when the class loads, before any view builds its buttons, so the registry
		// lookups in createButtons find these images. The paths are relative to the plug-in
		// through Activator.
		String iconPath = "icons/";
		imageRegistry.put(CHECKED_IMAGE, Activator.getImageDescriptor(iconPath
				+ CHECKED_IMAGE));
		imageRegistry.put(UNCHECKED_IMAGE, Activator
				.getImageDescriptor(iconPath + UNCHECKED_IMAGE));
		imageRegistry.put(ADD_IMAGE, Activator
				.getImageDescriptor(iconPath + ADD_IMAGE));
		imageRegistry.put(REMOVE_IMAGE, Activator
				.getImageDescriptor(iconPath + REMOVE_IMAGE));
		imageRegistry.put(SUGGEST_IMAGE, Activator
				.getImageDescriptor(iconPath + SUGGEST_IMAGE));
	}

	/**
	 * Does nothing.
	 */
	public void setFocus() {
	}

	/**
	 * @return the constraintmodel
	 */
	public ConstraintModel getConstraintmodel() {
		return constraintmodel;
	}

}
