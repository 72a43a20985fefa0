package hok.test;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import hok.model.ConstraintRow;
import hok.model.ITreeNode;
import hok.model.ModelMediator;
import hok.model.OntElementNotFoundException;
import hok.model.PatternModel;
import hok.model.QueryCreationFailedException;
import hok.model.TreeElement;
import hok.model.TreeFactory;
import hok.ui.wizard.Activator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests for tree generation and the model mediator. Each test runs with an external reasoner
 * process that is started before it and destroyed after it.
 */
public class SparqlTestCase {

	// -------------- Static Fields -------------------
	
	public static final String RESOURCE_PATH = "config";
	public static final String REASONER_PATH = "reasoner.execstring";
	//--------------- Fields -------------------------
	
	// the ontology model
	private OntModel model;
	
	// the factory generating the concept and predicate trees
	private TreeFactory factory;
	private Log log = LogFactory.getLog(Activator.class);
	private Process reasonerProcess;
	
	
	
	// ---------------------- test methods --------------
	
		
	@Test
	public void testGenerateSparqlAST() {
		
	}
	
	
	// ------------------- helper methods ----------------------------
	
	@Before
	public void setup() throws Exception {
		// The reasoner is launched before the model is built. A missing config key or a failing
		// command aborts setup, so the test never runs.
		startReasoner();
		
		model  = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
		factory = new TreeFactory(model);
	}
	
	private void startReasoner() throws IOException {
						
		Properties config = new Properties();
		// The path is relative to the working directory, not the class path, so tests must run
		// where config.properties sits.
		config.load(new FileInputStream("config.properties"));
		assertTrue(config.containsKey(REASONER_PATH));
		String reasonerPath = config.getProperty(REASONER_PATH);
		assertNotNull(reasonerPath);
		log.info("Reasoner starting.");
		// Runtime.exec splits this string on whitespace into the command and its arguments.
		reasonerProcess = Runtime.getRuntime().exec(reasonerPath);
		log.info("Reasoner is running...");		
	}
	
	@Test
	public void testGenerateOntConcepts() throws OntElementNotFoundException {
		log.info("*** testGenerateOntConcepts() ***");
		assertNotNull(model);
		OntClass cls = model.createClass("ProblemConcept");
		assertNotNull(cls);
		cls.addLabel("ProblemConcept", "EN");
		cls.addComment("ProblemConcept", "EN");
		
		OntClass cls2 = model.createClass("CLS2");
		cls2.addLabel("CLS2", "EN");
		cls2.addComment("CLS2", "EN");
		// This makes CLS2 the only subclass of ProblemConcept in the fresh in-memory model.
		cls2.setSuperClass(cls);
		
		ITreeNode tmodel = factory.generateConceptTree("ProblemConcept");
		assertNotNull(tmodel);
		assertNotNull(tmodel.getChildren(tmodel));
		Set<ITreeNode> tlist = tmodel.getChildren(tmodel);
		for (ITreeNode element : tlist) {
			log.info(((TreeElement)element).getLabel());
		}
		assertTrue(tmodel.getChildren(tmodel) instanceof Set<?>);
		
	}
	
	
	
	@Test
	public void testGenerateOntProperties() throws OntElementNotFoundException {
		log.info("*** testGenerateOntProperties() ***");
		assertNotNull(model);
		ObjectProperty opr = model.createObjectProperty("constrains");
		opr.addLabel("constrains", "EN");
		
		ObjectProperty opr2 = model.createObjectProperty("subObjectProperty");
		opr2.addLabel("subObjectProperty", "EN");
		// This makes subObjectProperty the only subproperty of constrains in the fresh model.
		opr2.setSuperProperty(opr);
		
		ITreeNode tmodel = factory.generatePredicateTree("constrains");
		
		assertNotNull(tmodel);
		assertNotNull(tmodel.getChildren(tmodel));
		Set<ITreeNode> tlist = tmodel.getChildren(tmodel);
		for (ITreeNode element : tlist) {
			System.out.println(((TreeElement)element).getLabel());
		}
		assertTrue(tmodel.getChildren(tmodel) instanceof Set<?>);
		
		
		
	}
	
	@Test
	public void testModelMediator() throws QueryCreationFailedException, OntElementNotFoundException {
		ModelMediator modelMediator = new ModelMediator();
		assertNotNull(modelMediator);
		PatternModel pModel = modelMediator.queryModel(new Vector<ConstraintRow>());
		assertNotNull(pModel);
		
	}
	/**
	 * Passes only if queryModel throws QueryCreationFailedException for an empty constraint list.
	 */
	@Test(expected=QueryCreationFailedException.class)
	public void testModelMediatorException() throws QueryCreationFailedException, OntElementNotFoundException {
		ModelMediator modelMediator = new ModelMediator();
		modelMediator.queryModel(new Vector<ConstraintRow>());
		
	}
	
	@After
	public void shutdown() {
		// Null when setup failed before exec returned, so there is nothing to destroy.
		if(reasonerProcess!= null) {
			reasonerProcess.destroy();
			log.info("Reasoner stopped!");
		}
	}
}
