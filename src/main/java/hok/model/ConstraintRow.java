package hok.model;

/**
 * This class models the nature of an entry in the Design Problem Table.
 * Attributes: selected, conceptConstraint, predicateConstraint;
 */
public class ConstraintRow {
	/**
	 * Fields start as false and null. Rows made by ConstraintModel.addConstraint get the
	 * placeholder strings instead.
	 */
	private boolean selected;
	/**
	 * Holds a tree element's local name or ConstraintModel.INIT_VALUE_PREDICATE. The same applies
	 * to the concept field.
	 */
	private String predicateConstraint;
	private String conceptConstraint;
	
	/**
	 * Returns the conceptConstraint.
	 * @return String
	 */
	public String getConceptConstraint() {
		return conceptConstraint;
	}

	/**
	 * Sets the conceptConstraint.
	 * @param conceptConstraint The conceptConstraint to set
	 */
	public void setConceptConstraint(String conceptConstraint) {
		this.conceptConstraint = conceptConstraint;
	}

	/**
	 * Returns the predicateConstraint.
	 * @return String
	 */
	public String getPredicateConstraint() {
		return predicateConstraint;
	}

	/**
	 * Sets the predicateConstraint.
	 * @param predicateConstraint The predicateConstraint to set
	 */
	public void setPredicateConstraint(String predicateConstraint) {
		this.predicateConstraint = predicateConstraint;
	}

	/**
	 * Returns the selected.
	 * @return boolean
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Sets the selected.
	 * @param selected -> true if checkbox is clicked, otherwise false.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
