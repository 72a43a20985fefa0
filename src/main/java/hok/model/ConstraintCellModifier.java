package hok.model;

import hok.ui.wizard.WizardView;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * The ConstraintCellModifier class realizes the ICellModifier interface.
 * It is used to enable the modification of cell entries in the TableViewer.
 * @uml.dependency   supplier="hok.model.ConstraintRow"
 */
public class ConstraintCellModifier implements ICellModifier {
	/**
	 * The view supplies both the column names that map a property to a column index and the
	 * constraint model that is notified after each edit.
	 */
	private WizardView view;
	
	public boolean canModify(Object element, String property) {
		return true;
	}

	public ConstraintCellModifier(WizardView view){
		this.view = view;
	}
	/**
	 * The element is the ConstraintRow itself. Column 0 yields a Boolean and columns 1 and 2 the
	 * stored strings; an unknown property (index -1) yields an empty string.
	 */
	public Object getValue(Object element, String property) {
		// The name of the property corresponds to the column identifier!
		int columnIndex = view.getColumnNamesAsList().indexOf(property);

		Object result = null;
		ConstraintRow constraint = (ConstraintRow) element;

		switch (columnIndex) {
		case 0 :
			result = new Boolean(constraint.isSelected());
			break;
		case 1 :
			result = constraint.getPredicateConstraint();
			break;
		case 2 :
			result = constraint.getConceptConstraint();
			break;
		default :
			result = "";
		}
		return result;
	}

	public void modify(Object element, String property, Object value) {
		// The name of the property corresponds to the column identifier!
		int columnIndex = view.getColumnNamesAsList().indexOf(property);
		// Unlike getValue, here the element is the TableItem, and the row is taken from its data.
		TableItem item = (TableItem) element;
		ConstraintRow constraint = (ConstraintRow) item.getData();
		switch (columnIndex) {
		case 0 :
			constraint.setSelected(((Boolean) value).booleanValue());
			break;
		case 1 :
			// Only tree selections change the row, and the node's element name is stored. Any
			// other value leaves the cell unchanged.
			if (value instanceof TreeElement){
				TreeElement selectedPredicateElement = (TreeElement) value;
				constraint.setPredicateConstraint( selectedPredicateElement.getElement() );
			}
			break;
		case 2 :
			if (value instanceof TreeElement){
				TreeElement selectedConceptElement = (TreeElement) value;
				constraint.setConceptConstraint( selectedConceptElement.getElement() );
			}
			break;
		}
		// Listeners are notified on every call, even when no field changed.
		view.getConstraintmodel().constraintChanged(constraint);
	}

	


}
