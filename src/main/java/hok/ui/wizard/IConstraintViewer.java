package hok.ui.wizard;

import hok.model.ConstraintRow;

/**
 * Interface for viewers that are notified about added, removed and updated constraints
 *
 */
public interface IConstraintViewer {

	/**
	 * Each call passes the single row that was added, removed or changed.
	 */
	public void addConstraint(ConstraintRow constraint);
	
	public void removeConstraint(ConstraintRow constraint);
	
	public void updateConstraint(ConstraintRow constraint);
}
