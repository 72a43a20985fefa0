package hok.model;

import hok.ui.wizard.IConstraintViewer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class represented the table model, e.g. it stores the data
 * to be viewed.
 * @uml.dependency   supplier="hok.model.ConstraintRow"
 */
public class ConstraintModel {
	/**
	 * Initial capacity only; the vector grows past ten rows.
	 */
	private final int COUNT = 10;
	/**
	 * Stores the ConstraintRows.
	 */
	private Vector<ConstraintRow> constraints = new Vector<ConstraintRow>(COUNT);

	/**
	 * Creates a set of IConstraintViewer objects.
	 */
	private Set<IConstraintViewer> changeListeners = new HashSet<IConstraintViewer>();

	/**
	 * Stores the value for mouse clicks initializing the concept input field.
	 */
	public static final String INIT_VALUE_CONCEPT = "<concept constraint>";

	
	/**
	 * Stores the value for mouse clicks initializing the predicate input field.
	 */
	public static final String INIT_VALUE_PREDICATE = "<predicate constraint>";


	/**
	 * Returns the constraints.
	 * @return Vector
	 */
	public Vector<ConstraintRow> getConstraints() {
		// Returns the vector itself, so changes made through it reach no listener.
		return constraints;
	}


	/**
	 * A new constraint is added. The listeners will be informed
	 * about the new constraint.
	 */
	public void addConstraint(){
		ConstraintRow constraint = new ConstraintRow();
		// New rows start with placeholder strings. createOntQuery skips a row whose predicate is
		// still the placeholder, and sends a placeholder concept as false.
		constraint.setConceptConstraint(INIT_VALUE_CONCEPT);
		constraint.setPredicateConstraint(INIT_VALUE_PREDICATE);
		// Rows are appended, so the query follows the order in which rows were added.
		constraints.add(constraints.size(), constraint);
		// call the listeners
		for (Iterator<IConstraintViewer> it = this.changeListeners.iterator(); it.hasNext();) {
			// The row is already in the list when listeners hear of it.
			IConstraintViewer viewer = it.next();
			viewer.addConstraint(constraint);
		}
	}

	/**
	 * Removes the given row from the table model and informs the listeners.
	 * @param constraint ConstraintRow
	 */
	public void removeConstraint(ConstraintRow constraint){
		// call the listeners
		for (Iterator<IConstraintViewer> it = this.changeListeners.iterator(); it.hasNext();) {
			// Listeners run before the row leaves the list, so they can still find it there. An
			// absent row still notifies them, and the remove then does nothing.
			IConstraintViewer viewer = it.next();
			viewer.removeConstraint(constraint);
		}
		// remove the constraint
		constraints.remove(constraint);
	}

	/**
	 * Informs the listeners about the changed constraints.
	 * @param constraint ConstraintRow
	 */
	public void constraintChanged(ConstraintRow constraint){
		// call the listeners
		for (Iterator<IConstraintViewer> it = this.changeListeners.iterator(); it.hasNext();) {
			// HashSet gives no fixed order in which listeners are called.
			IConstraintViewer viewer = it.next();
			viewer.updateConstraint(constraint);
		}
	}
	/**
	 * Remove the listener from the table model.
	 * @param viewer IConstraintViewer
	 */
	public void removeChangeListener(IConstraintViewer viewer){
		changeListeners.remove(viewer);
	}
	/**
	 * Add the listener to the table model.
	 * @param viewer IConstraintViewer
	 */
	public void addChangeListener(IConstraintViewer viewer){
		// The set keeps one entry per viewer, so adding it twice still notifies it once.
		changeListeners.add(viewer);
	}

	/**
	 * Checks if the model contains no constraints.
	 * @return boolean
	 */
	public boolean isEmpty(){
		return constraints.isEmpty();
	}
}
