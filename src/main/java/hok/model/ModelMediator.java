package hok.model;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.reasoner.dig.DIGReasoner;
import com.hp.hpl.jena.reasoner.dig.DIGReasonerFactory;
import com.hp.hpl.jena.vocabulary.ReasonerVocabulary;

import java.io.InputStream;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @uml.dependency   supplier="PatternModel"
 */
public class ModelMediator{
	
	/**
	 * Default only; initOntModel replaces it with the ontology.path value.
	 */
	private String ontPath = "/dpIntentOntology_v0.5.4.owl";
	private static final String TEMPLATE_URL = "tpl/sparql";
	private static final String ONT_BASE_URI = "http://www.ontology-owner.example/DesignpatternsIntentOntology.owl#";
	/**
	 * Default only; initReasoner replaces it with the reasoner.url value.
	 */
	private String digUrl = "http://localhost:8081";
	public static final String RESOURCE_PATH = "config";
	public static final String REASONER_URL = "reasoner.url";
	public static final String ONT_PATH = "ontology.path";
	private ITreeNode conceptTree;
	private ITreeNode predicateTree;
	private OntModel ontModel;
	private Log log = LogFactory.getLog(ModelMediator.class);
	private SparqlContext context;
	private StringTemplateGroup group;
	/**
	 * getBundle throws MissingResourceException when no bundle named config exists.
	 */
	ResourceBundle config = ResourceBundle.getBundle(RESOURCE_PATH);


	public ModelMediator(){
		if ( config == null )
			log.error("Config file "+RESOURCE_PATH+" not found!");
		// Must run before initOntModel, which puts digUrl into the reasoner configuration.
		initReasoner();
		initQueryTemplateEngine();
		initOntModel();
		
	}

	private void initReasoner(){
		if (! config.containsKey(REASONER_URL) )
			log.error("Error in config.properties. The URL of the reasoner is not set!");
		// getString throws MissingResourceException for a missing key, so the logged error is
		// followed by that exception.
		digUrl = config.getString(REASONER_URL);
	}

	private void initOntModel(){
		if (! config.containsKey(ONT_PATH) )
			log.error("Error in config.properties. The path to the ontology is not set!");
		ontPath = config.getString(ONT_PATH);
		try{
			
			// Create the base ontology model; the ontology document is read into it.
			OntModel base = ModelFactory.createOntologyModel( OntModelSpec.OWL_DL_MEM, null );
	
	//		 used to read the ont document file 
			InputStream ontStream = this.getClass().getResourceAsStream(ontPath);
			
			// Class.getResourceAsStream resolves a path with a leading slash from the classpath
			// root.
			if ( ontStream == null )
				throw new OntElementNotFoundException("The ontology file " + ontPath + " could not be found!");
						
			base.read( ontStream, null );
	
			log.info("Ontology " + ontPath + " loaded.");
		
			// the DIG reasoner is built on top of the base model
			OntModelSpec spec = new OntModelSpec( OntModelSpec.OWL_DL_MEM);
			Resource reasonerConfig = base.createResource();
			// The DIG server address is passed to the reasoner factory through this blank
			// configuration node.
			reasonerConfig.addProperty( ReasonerVocabulary.EXT_REASONER_URL, base.createResource(digUrl) );
			DIGReasoner reasoner = null;
			DIGReasonerFactory rfactory = (DIGReasonerFactory) ReasonerRegistry.theRegistry()
			  															 .getFactory( "http://jena.hpl.hp.com/2003/DIGReasoner" );
			reasoner = ( DIGReasoner ) rfactory.create( reasonerConfig );
			if ( reasoner == null )
				throw new OntElementNotFoundException("No DIG reasoner found!");
					
			spec.setReasoner(reasoner);
			// Queries run against this inference model, so they see what the reasoner derives over
			// the base model.
			ontModel = ModelFactory.createOntologyModel( spec, base );
			TreeFactory treeFactory = new TreeFactory(ontModel);
			// Root names are local names joined to ONT_BASE_URI, e.g. ONT_BASE_URI +
			// "ProblemConcept".
			conceptTree = treeFactory.generateConceptTree(ONT_BASE_URI + TreeFactory.ROOT_CONCEPT);
			predicateTree = treeFactory.generatePredicateTree(ONT_BASE_URI + TreeFactory.ROOT_PREDICATE);
			
		}catch (OntElementNotFoundException e){
			log.fatal("Initialization of model failed!");
			log.fatal(e);
		}
	}
	

	private void initQueryTemplateEngine(){
		// With no root directory, templates are loaded from the classpath by name.
		group = new StringTemplateGroup( "s", (String) null );
		// One context per mediator, and its counter is never reset. A first query with two rows
		// uses ?var0 to ?var3, and the next starts at ?var4.
		context = new SparqlContext();
	}

	

		
	
	
	/**
	 * Returns the root of the concept tree.
	 * @return ITreeNode
	 */
	public ITreeNode getConceptTree() {
		return conceptTree;
	}

	public ITreeNode getPredicateTree(){
		return predicateTree;
	}
	/**
	 * Creates the query string needed by the reasoner to perform the inference mechanism.
	 * @return the SPARQL query generated from the query template and the given constraints.
	 */
	private String createOntQuery(Vector <ConstraintRow> constraints) 
										throws QueryCreationFailedException{

		// returns the StringTemplate instance with name 'tpl/sparql'.
		StringTemplate sparqltemplate = group.getInstanceOf( TEMPLATE_URL );
		if ( sparqltemplate == null )
			throw new QueryCreationFailedException("Could not create the query from the query template!");

		// If you add constraints, you must add them following the 
		// user given order in the query.
		for ( Iterator<ConstraintRow> it = constraints.iterator(); it.hasNext(); ){
			ConstraintRow row = it.next();
			// Rows still showing the predicate placeholder add nothing to the query.
			if (row.getPredicateConstraint().equals(ConstraintModel.INIT_VALUE_PREDICATE))
				continue;
			// Each row gets two fresh variable names.
			String constrVar = context.generateVar();
			String problVar = context.generateVar();
			// Repeated setAttribute calls on one name collect the values in row order. A null
			// value would be dropped and shift the later rows' objects, so a row without a
			// concept sets false, which the template tests.
			sparqltemplate.setAttribute( "objectvar", constrVar);
			sparqltemplate.setAttribute( "problemvar", problVar);
			sparqltemplate.setAttribute( "predicate", row.getPredicateConstraint() );
			sparqltemplate.setAttribute( "object", row.getConceptConstraint().equals(ConstraintModel.INIT_VALUE_CONCEPT)?Boolean.FALSE: row.getConceptConstraint());
		}
		log.info(sparqltemplate.toString());
		return sparqltemplate.toString();
	}

	/**
	 * Executes the query built from the given constraints.
	 * @return A pattern model containing all the patterns that resulted
	 * 			from the query performed on the model.
	 * @param constraints the constraints chosen by the user
	 * @throws OntElementNotFoundException 
	 */
	public PatternModel queryModel(Vector <ConstraintRow> constraints) throws QueryCreationFailedException, OntElementNotFoundException {
		log.info( "Execute Query." );
		String query = createOntQuery(constraints);
		// Guards against a template that renders to nothing.
		if ( query == null || query.equals("") )
			throw new QueryCreationFailedException("The creation of the Sparql query failed!");
		
		PatternModel pModel = new PatternModel();
		// ontModel is null when initOntModel failed.
		if (ontModel == null)
			throw new OntElementNotFoundException("Ontology model has not been initialized!");
		
		QueryExecution qexec = QueryExecutionFactory.create( query, ontModel );
		try{
			ResultSet results = qexec.execSelect();
			PatternElement pElem;
			while ( results.hasNext() ){
				// Each solution becomes one PatternElement; addPattern drops one already
				// contained.
				QuerySolution soln = results.nextSolution();
				pElem = new PatternElement();
				
				RDFNode node = soln.get( SparqlContext.SPARQL_DP_VAR );
				// get the instance representing the design pattern
				if ( node.canAs( Individual.class ) ){
					// use the description of the individual for the info view
					Individual individual = (Individual) node.as( Individual.class );
					// The description is set only when the node is an individual, and only from an
					// English comment.
					pElem.setDescription( individual.getComment( "EN" ) );
				}

				node = soln.get( SparqlContext.SPARQL_DPNAME_VAR );
				
				// get the literal holding the name of the design pattern
				if ( node.canAs( Literal.class ) ){
					Literal literal = (Literal) node.as( Literal.class );
					// The lexical form drops any language tag or datatype.
					pElem.setName( literal.getLexicalForm() );
				}
				pModel.addPattern(pElem);
			}
		}catch (Exception e){
			// Errors during execution are logged, and the patterns read up to that point are still
			// returned.
			log.fatal(e);
			e.printStackTrace();
		}finally{
			log.info("Closing query.");
			// Runs on success and on failure, so the execution is always closed.
			qexec.close();
		}
		return pModel;
	}

	/**
	 * Inner class; the counter keeps query variable names unique for this mediator.
	 */
	class SparqlContext {
		/**
		 * Names under which each solution's pattern individual and name are read.
		 */
		static final String SPARQL_DP_VAR = "?dp";
		static final String SPARQL_DPNAME_VAR = "?name";

		private int count = 0;
		
		public String generateVar(){
			return "?var" + count++;
		}
	}
}
