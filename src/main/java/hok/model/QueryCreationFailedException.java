/*
 * Checked exception that ModelMediator throws when the SPARQL query cannot be built from its
 * template.
 */
package hok.model;

public class QueryCreationFailedException extends Exception {

	
	private static final long serialVersionUID = -3463761591767741218L;

	public QueryCreationFailedException(String message) {
		super(message);
	}

}
