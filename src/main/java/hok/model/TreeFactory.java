/*
 * Builds the wizard's selection trees of TreeElement nodes from an ontology model: one from a root
 * class down its direct subclasses, and one from a root object property down its direct
 * subproperties. Each node keeps the entity's label, comment and local name. Both walks recurse
 * depth first and pass a list of the entities on the current path, so an entity that repeats on
 * its own path becomes a leaf.
 */
package hok.model;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * This crates the trees for the predicate and concept selection.
 */
public class TreeFactory{

	public static final String ROOT_CONCEPT = "ProblemConcept";
	// This is the name of the predicate realizing the designProblem stored in the ontModel.
	public static final String ROOT_PREDICATE = "constrains";

	private OntModel ontmodel;
	
	public TreeFactory(OntModel model) throws OntElementNotFoundException{
		if ( model == null )
			throw new OntElementNotFoundException("The Ontology Model must not be null!");
		this.ontmodel = model; 
	}
	
	public ITreeNode generateConceptTree( String rootConceptString ) throws OntElementNotFoundException{
		OntClass ontclass = ontmodel.getOntClass(rootConceptString);
		if ( ontclass == null )
			throw new OntElementNotFoundException("The root concept " + rootConceptString + " does not exist!");
		// The root node has no parent. generateChildConcepts then adds a second node for the same
		// class beneath it, and the subclasses hang from that node.
		ITreeNode rootElement = populateElement( ontclass, null );
		generateChildConcepts( ontclass, rootElement, new ArrayList<OntClass>(), 0 );
		return rootElement;
	}
	
	// The occurs list holds the classes on the current path to prevent endless recursion on cycles.
	private void generateChildConcepts(OntClass curClass, ITreeNode parentModel, List<OntClass> occurs, int depth) {
		ITreeNode curElement = populateElement( curClass, parentModel );
		parentModel.addChild(curElement);
		
		// For example, if A is over B and B is over A, the walk makes A, then B, then A again; A
		// is already on the path, so that last A stays a leaf.
		if ( curClass.canAs( OntClass.class ) && !occurs.contains(curClass)){
	        for( ExtendedIterator iterator = curClass.listSubClasses(true); iterator.hasNext(); ){
	           OntClass subClass = (OntClass)iterator.next();
	           // Subclasses from the ontology language's own vocabulary get no node.
	           if (subClass.isOntLanguageTerm()) continue;
	           // A class is on the list only while its subclasses are walked, so a class reachable
	           // by two separate paths appears under both.
	           occurs.add(curClass);
	           generateChildConcepts(subClass, curElement, occurs, depth + 1);
	           occurs.remove(curClass);
	        }
		}
	}
	private ITreeNode populateElement( OntClass curClass, ITreeNode parent ){
	   	TreeElement modelElement = new TreeElement(parent);
	   	modelElement.setLabel( curClass.getLabel(null) );
		modelElement.setComment( curClass.getComment(null) );
		// The local name is the string that ends up in a ConstraintRow and then in the SPARQL
		// query.
		modelElement.setElement( curClass.getLocalName() );
		return modelElement;
    }
	private ITreeNode populateElement( OntProperty curP, ITreeNode parent ){
	   	TreeElement modelElement = new TreeElement(parent);
	   	modelElement.setLabel( curP.getLabel(null) );
		modelElement.setComment( curP.getComment(null) );
		modelElement.setElement( curP.getLocalName() );
		return modelElement;
    }
	
	public ITreeNode generatePredicateTree( String rootPredicateString ) throws OntElementNotFoundException{
		ObjectProperty objProp = ontmodel.getObjectProperty(rootPredicateString);
		if ( objProp == null )
			throw new OntElementNotFoundException("The root object property " + rootPredicateString + " does not exist!");
		ITreeNode rootElement = populateElement( objProp, null );
		generateChildConcepts( objProp, rootElement, new ArrayList<OntProperty>(), 0 );
		return rootElement;		
	}
	
	private void generateChildConcepts( OntProperty curProp, ITreeNode parentModel, List<OntProperty> occurs, int depth ) {
		ITreeNode curElement = populateElement( curProp, parentModel );
		parentModel.addChild( curElement );
		
		// A subproperty that is not an object property still gets a node but is not expanded.
		// Unlike the class walk, language terms are not skipped here.
		if ( curProp.canAs( ObjectProperty.class ) && !occurs.contains(curProp) ){
	        for( ExtendedIterator iterator = curProp.listSubProperties(true); iterator.hasNext(); ){
	        	OntProperty subProp = (OntProperty) iterator.next();
	           occurs.add(curProp);
	           generateChildConcepts(subProp, curElement, occurs, depth + 1);
	           occurs.remove(curProp);
	        }
		}
	}
}
