package hok.model;

/**
 * This exception is thrown during the ontology model initialization
 *
 */
public class OntElementNotFoundException extends Exception {

	
	private static final long serialVersionUID = 1775954999062461693L;

	/**
	 * Thrown for a missing ontology file, reasoner, model, root class or root property.
	 */
	public OntElementNotFoundException(String arg0) {
		super(arg0);
	}

}
