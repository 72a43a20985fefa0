package hok.test;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import hok.model.ConstraintModel;
import hok.model.ConstraintRow;
import hok.model.ITreeNode;
import hok.model.ModelMediator;
import hok.model.OntElementNotFoundException;
import hok.model.PatternElement;
import hok.model.PatternModel;
import hok.model.QueryCreationFailedException;
import hok.model.TreeElement;
import hok.model.TreeFactory;
import hok.ui.wizard.Activator;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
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
		try (FileInputStream in = new FileInputStream("config.properties")) {
			config.load(in);
		}
		assertTrue(config.containsKey(REASONER_PATH));
		String reasonerPath = config.getProperty(REASONER_PATH);
		assertNotNull(reasonerPath);
		log.info("Reasoner starting.");
		// As in the plug-in: split on whitespace, with the output discarded so that it never fills a pipe.
		reasonerProcess = new ProcessBuilder(reasonerPath.trim().split("\\s+"))
				.redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();
		waitForReasoner(new URL(config.getProperty(ModelMediator.REASONER_URL)));
		log.info("Reasoner is running...");		
	}

	/**
	 * The mediator talks to the reasoner as soon as it is built, so wait (at most ten seconds)
	 * until the reasoner accepts connections.
	 */
	private void waitForReasoner(URL url) throws IOException {
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket(url.getHost(), url.getPort())) {
				return;
			} catch (IOException e) {
				if (tries == 100 || !reasonerProcess.isAlive())
					throw e;
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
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
		// the root is repeated once below itself, and the subclass hangs below that copy
		assertEquals("CLS2", ((TreeElement) only(only(tmodel))).getLabel());
		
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
		assertEquals("subObjectProperty", ((TreeElement) only(only(tmodel))).getLabel());
		
		
		
	}
	
	/**
	 * The trees of the shipped ontology, built through the reasoner, reach the sub-subclasses
	 * and sub-sub-properties.
	 */
	@Test
	public void testModelMediatorTrees() {
		ModelMediator modelMediator = new ModelMediator();
		ITreeNode concepts = only(modelMediator.getConceptTree());
		assertEquals(Arrays.asList("Structure", "Creation", "Behaviour"), elements(concepts));
		assertEquals(Arrays.asList("Request", "ObjectState", "Algorithm"), elements(child(concepts, "Behaviour")));
		ITreeNode predicates = only(modelMediator.getPredicateTree());
		assertEquals(Arrays.asList("limits"), elements(child(predicates, "creates")));
		assertEquals(Arrays.asList("encapsulates"), elements(child(predicates, "varies")));
	}

	/**
	 * A pattern is found through a sub-property of the chosen predicate and a subclass of the
	 * chosen concept, and each pattern is listed once.
	 */
	@Test
	public void testModelMediator() throws QueryCreationFailedException, OntElementNotFoundException {
		ModelMediator modelMediator = new ModelMediator();
		assertNotNull(modelMediator);
		PatternModel pModel = modelMediator.queryModel(rows("varies", "Behaviour"));
		assertNotNull(pModel);
		assertEquals(Arrays.asList("Command", "State", "Strategy"), names(pModel));
		assertNotNull(pModel.getPatterns().get(0).getDescription());
		// Bridge solves two problems that both match, and is still listed once
		pModel = modelMediator.queryModel(rows("constrains", "Structure"));
		assertEquals(Arrays.asList("Adapter", "Bridge", "Composite"), names(pModel));
	}

	/**
	 * A row whose concept is still the placeholder constrains only its predicate, and the next
	 * row's concept stays on that next row.
	 */
	@Test
	public void testPlaceholderConcept() throws QueryCreationFailedException, OntElementNotFoundException {
		ModelMediator modelMediator = new ModelMediator();
		PatternModel pModel = modelMediator.queryModel(
				rows("decouples", ConstraintModel.INIT_VALUE_CONCEPT, "varies", "Implementation"));
		assertEquals(Arrays.asList("Bridge"), names(pModel));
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
	public void shutdown() throws InterruptedException {
		// Null when setup failed before exec returned, so there is nothing to destroy.
		if(reasonerProcess!= null) {
			reasonerProcess.destroy();
			// the next test's reasoner needs the port
			reasonerProcess.waitFor();
			log.info("Reasoner stopped!");
		}
	}

	/** Rows of (predicate, concept) pairs. */
	private static Vector<ConstraintRow> rows(String... constraints) {
		Vector<ConstraintRow> rows = new Vector<ConstraintRow>();
		for (int i = 0; i < constraints.length; i += 2) {
			ConstraintRow row = new ConstraintRow();
			row.setPredicateConstraint(constraints[i]);
			row.setConceptConstraint(constraints[i + 1]);
			rows.add(row);
		}
		return rows;
	}

	private static List<String> names(PatternModel pModel) {
		List<String> names = new ArrayList<String>();
		for (PatternElement pattern : pModel.getPatterns())
			names.add(pattern.getName());
		Collections.sort(names);
		return names;
	}

	/** The node's single child, e.g. the copy of the root that the tree factory adds below it. */
	private static ITreeNode only(ITreeNode root) {
		assertEquals(1, root.getChildren(root).size());
		return root.getChildren(root).iterator().next();
	}

	private static ITreeNode child(ITreeNode parent, String element) {
		for (ITreeNode child : parent.getChildren(parent))
			if (((TreeElement) child).getElement().equals(element))
				return child;
		throw new AssertionError(element + " is not below " + ((TreeElement) parent).getElement());
	}

	private static List<String> elements(ITreeNode parent) {
		List<String> elements = new ArrayList<String>();
		for (ITreeNode child : parent.getChildren(parent))
			elements.add(((TreeElement) child).getElement());
		return elements;
	}
}
