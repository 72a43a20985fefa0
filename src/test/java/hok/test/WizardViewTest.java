/*
 * Builds the wizard view on a plain shell while the reasoner runs, then drives it through its
 * buttons and a cell modifier. Each test checks both the constraint model and the table, so the
 * two must stay in step. The table and buttons are looked up among the children of the shell's
 * first child, so the tests rely on the view placing them in that composite. The reasoner is
 * started before the view is built and stopped after the shell is disposed.
 */
package hok.test;

import hok.model.ConstraintCellModifier;
import hok.model.ConstraintModel;
import hok.model.ConstraintRow;
import hok.model.TreeElement;
import hok.ui.wizard.WizardView;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wizard view as the workbench builds it, on a plain shell; it needs a display (Xvfb in CI)
 * and, for the view's model mediator, the reasoner.
 */
public class WizardViewTest {

	private final SparqlTestCase reasoner = new SparqlTestCase();
	private Shell shell;
	private WizardView view;

	@Before
	public void setup() throws Exception {
		// Must come before createPartControl, since building the view needs the reasoner.
		reasoner.setup();
		shell = new Shell(Display.getDefault());
		view = new WizardView();
		view.createPartControl(shell);
	}

	@After
	public void shutdown() throws InterruptedException {
		shell.dispose();
		reasoner.shutdown();
	}

	@Test
	public void testAddConstraint() {
		// A fresh view holds one row showing the initial values: column 1 is the predicate and
		// column 2 the concept.
		assertEquals(1, table().getItemCount());
		assertEquals(ConstraintModel.INIT_VALUE_PREDICATE, table().getItem(0).getText(1));
		assertEquals(ConstraintModel.INIT_VALUE_CONCEPT, table().getItem(0).getText(2));
		press("Add Constraint");
		assertEquals(2, view.getConstraintmodel().getConstraints().size());
		assertEquals(2, table().getItemCount());
		assertEquals(ConstraintModel.INIT_VALUE_PREDICATE, table().getItem(1).getText(1));
	}

	/**
	 * Ticking the checkbox and choosing tree nodes in the dialogs reach the row and the table;
	 * a value that is no tree node leaves the cell as it was.
	 */
	@Test
	public void testTickAndChooseConstraints() {
		TableItem item = table().getItem(0);
		ConstraintCellModifier modifier = new ConstraintCellModifier(view);
		// The " " property is the checkbox column, and it takes a Boolean.
		modifier.modify(item, " ", Boolean.TRUE);
		modifier.modify(item, "Predicate Constraint", node("varies"));
		modifier.modify(item, "Concept Constraint", node("Behaviour"));
		modifier.modify(item, "Concept Constraint", "typed text");
		ConstraintRow row = view.getConstraintmodel().getConstraints().get(0);
		assertTrue(row.isSelected());
		assertEquals("varies", row.getPredicateConstraint());
		assertEquals("Behaviour", row.getConceptConstraint());
		assertEquals("varies", item.getText(1));
		assertEquals("Behaviour", item.getText(2));
	}

	/**
	 * Every ticked row leaves the model and the table, and the others stay in their order.
	 */
	@Test
	public void testDeleteSelectedConstraints() {
		// Four presses on top of the initial row give five rows, indexed 0 to 4.
		for (int i = 1; i < 5; i++)
			press("Add Constraint");
		ConstraintCellModifier modifier = new ConstraintCellModifier(view);
		for (int i = 0; i < 5; i++)
			modifier.modify(table().getItem(i), "Predicate Constraint", node("p" + i));
		// Ticking rows 1, 2 and 4 should leave p0 and p3, in that order.
		for (int i : new int[] { 1, 2, 4 })
			modifier.modify(table().getItem(i), " ", Boolean.TRUE);
		press("Delete Selected Constraints");
		Vector<ConstraintRow> rows = view.getConstraintmodel().getConstraints();
		assertEquals(2, rows.size());
		assertEquals("p0", rows.get(0).getPredicateConstraint());
		assertEquals("p3", rows.get(1).getPredicateConstraint());
		assertEquals(2, table().getItemCount());
		assertEquals("p0", table().getItem(0).getText(1));
		assertEquals("p3", table().getItem(1).getText(1));
	}

	private static TreeElement node(String element) {
		// A parentless node with only its element set; the tests expect that element to become the
		// cell text.
		TreeElement node = new TreeElement(null);
		node.setElement(element);
		return node;
	}

	private Table table() {
		// If no table is found here, the test fails with an AssertionError.
		for (Control control : ((Composite) shell.getChildren()[0]).getChildren())
			if (control instanceof Table)
				return (Table) control;
		throw new AssertionError("no table");
	}

	private void press(String text) {
		for (Control control : ((Composite) shell.getChildren()[0]).getChildren())
			if (control instanceof Button && ((Button) control).getText().equals(text)) {
				// Sends a bare selection event straight to the button's listeners, with no real
				// click.
				control.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				return;
			}
		throw new AssertionError("no button " + text);
	}
}
