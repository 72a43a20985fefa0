/*
 * Modal dialog in which the user picks one tree node as a predicate or concept constraint, with
 * the DialogType choosing the title, message and row icon. The caller sets the tree with
 * setTreeModel before opening, and createDialogArea builds a TreeViewer over it, or over a small
 * sample tree when none is set. OK starts disabled and is enabled by the first selection of a tree
 * node, which getSelectedElement returns after the dialog closes. Hovering over a row shows a
 * tooltip with the element's comment, and clicking that tooltip selects the row.
 */
package hok.ui.wizard;

import hok.model.ITreeNode;
import hok.model.TreeElement;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class ConstraintDialog extends TitleAreaDialog {

	/**
	 * Keys into the shared image registry; each key also names the icon file icons/<key>.gif that
	 * the static block registers.
	 */
	private static final String CONCEPT_IMAGE = "OWLIndividual";
	private static final String PREDICATE_IMAGE = "OWLObjectProperty";
	
	public enum DialogType {
		PredicateType,
		ConceptType
	}
	
	private DialogType type;
	private ITreeNode treeNode;
	private TreeViewer treeViewer;
	/**
	 * Stays null until the user selects a node, and is kept after the dialog closes so callers can
	 * read it.
	 */
	private ITreeNode selectedElement;
	private ViewLabelProvider labelProvider;
	private static Object[] EMPTY_ARRAY = new Object[0]; 
	/**
	 * The no-argument ImageRegistry binds to the current display, so this class must first be
	 * loaded on the UI thread; images are made from the descriptors when first fetched and are
	 * shared by all dialogs.
	 */
	private static ImageRegistry imageRegistry = new ImageRegistry();
	
	static {
		String iconPath = "icons/";
		imageRegistry.put(CONCEPT_IMAGE, Activator.getImageDescriptor(iconPath + CONCEPT_IMAGE+ ".gif"));
		imageRegistry.put(PREDICATE_IMAGE, Activator.getImageDescriptor(iconPath + PREDICATE_IMAGE + ".gif"));
	}

	protected ConstraintDialog(Shell parentShell, DialogType type) {
		super(parentShell);
		this.type = type;		
	}
	
	protected Control createContents(Composite parent) {
		// The superclass call builds the title area, dialog area and buttons first, so the title
		// and message can only be set after it.
		Control contents = super.createContents(parent);
		
		switch(getType()){
			case PredicateType:
				setTitle("Predicate Constraint");
				setMessage("Choose the constraining predicate from the list!", IMessageProvider.NONE);
				break;
			case ConceptType:
				setTitle("Concept Constraint");
				setMessage("Choose the constraining concept from the list!", IMessageProvider.NONE);
				break;
			default: break;
				
		}
		return contents;
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite)super.createDialogArea(parent);
		treeViewer = new TreeViewer(comp);
		// The viewer applies this level when the input is set, so it must come first: top-level
		// rows start expanded, showing their children but nothing deeper.
		treeViewer.setAutoExpandLevel(2);
		
		treeViewer.setContentProvider(new ViewContentProvider());
		labelProvider = new ViewLabelProvider();
		treeViewer.setLabelProvider(labelProvider);
		// Must precede setInput, since JFace refuses to change hash lookup once an input is set.
		treeViewer.setUseHashlookup(true);
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalSpan = 1;
		gridData.horizontalSpan = 1;
		
		treeViewer.getTree().setLayoutData(gridData);
		treeViewer.getTree().setLinesVisible(true);
			
		if(getTreeModel() == null) {
			treeViewer.setInput(getInitalInput());
		} else {
			treeViewer.setInput(getTreeModel());
		}
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection changes nothing, so OK stays enabled and selectedElement
				// keeps the last node once one has been picked.
				if(event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					Object firstElement = selection.getFirstElement();
					if(firstElement instanceof ITreeNode) {
						ConstraintDialog.this.selectedElement = (ITreeNode) firstElement;
						ConstraintDialog.this.getButton(OK).setEnabled(true);
					}
				}				
			}
		});
		
		
		Listener labelListener = new Listener () {
			public void handleEvent (final Event event) {
				Label label = (Label)event.widget;
				final Shell shell = label.getShell ();
				switch (event.type) {
					case SWT.MouseDown:
						Event e = new Event ();
						e.item = (TreeItem) label.getData ("_TABLEITEM");
						// Assuming table is single select, set the selection as if
						// the mouse down event went through to the table
						treeViewer.getTree().setSelection (new TreeItem [] {(TreeItem) e.item});
						// Programmatic setSelection sends no event, so a Selection event is fired
						// by hand for the tree's listeners to react as to a real click.
						treeViewer.getTree().notifyListeners (SWT.Selection, e);
						shell.dispose ();
						treeViewer.getTree().setFocus();
						break;
					case SWT.MouseExit:
						shell.dispose ();
						break;
				}
			}
		};
		
		Listener tableListener = new Listener () {
			// Current tooltip and its label, null while none is shown; the label listener can
			// dispose the shell without clearing these, hence the isDisposed check on hover.
			Shell tip = null;
			Label label = null;
			public void handleEvent (Event event) {
				switch (event.type) {
					case SWT.Dispose:
					case SWT.KeyDown:
					case SWT.MouseMove: {
						if (tip == null) break;
						tip.dispose ();
						tip = null;
						label = null;
						break;
					}
					case SWT.MouseHover: {
						// Hover coordinates are relative to the tree, so getItem finds the row
						// under the pointer; empty space gives null and no tooltip.
						TreeItem item = treeViewer.getTree().getItem (new Point (event.x, event.y));
						if (item != null) {
							TreeElement elem = (TreeElement) item.getData();
							if (tip != null  && !tip.isDisposed ()) tip.dispose ();
							tip = new Shell (SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
							FillLayout layout = new FillLayout ();
							layout.marginWidth = 2;
							tip.setLayout (layout);
							label = new Label (tip, SWT.NONE);
							label.setData ("_TABLEITEM", item);
							label.setText (elem.getComment());
							label.addListener (SWT.MouseExit, labelListener);
							label.addListener (SWT.MouseDown, labelListener);
							Point size = tip.computeSize (SWT.DEFAULT, SWT.DEFAULT);
							Rectangle rect = item.getBounds(0);
							Point pt = treeViewer.getTree().toDisplay (rect.x, rect.y);
							// Placed 10 pixels right of and below the row's first cell in display
							// coordinates: a cell at (200, 300) puts the tip's corner at (210,
							// 310), sized to fit the comment.
							tip.setBounds (pt.x + 10, pt.y + 10, size.x, size.y);
							tip.setVisible (true);
						}
					}
				}
			}
		};
		
		treeViewer.getTree().addListener (SWT.Dispose, tableListener);
		treeViewer.getTree().addListener (SWT.KeyDown, tableListener);
		treeViewer.getTree().addListener (SWT.MouseMove, tableListener);
		treeViewer.getTree().addListener (SWT.MouseHover, tableListener);
		
		return comp;
	}
	
	/**
	 * Sample tree used when no model is set: a root whose child element carries the grandchild ee;
	 * the root itself is no row, as getElements lists only its children.
	 */
	private ITreeNode getInitalInput() {
		
		TreeElement root = new TreeElement(null);
		root.setElement("root");
		root.setLabel("root");
		TreeElement element = new TreeElement(root);
		element.setElement("element");
		element.setLabel("element");
		root.addChild(element);
		root.addChild(element);
		root.addChild(element);		
		TreeElement grandChild = new TreeElement(element);
		grandChild.setElement("ee");
		grandChild.setLabel("ee");
		element.addChild(grandChild);		
		return root;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		// OK stays disabled until the selection listener sees a tree node, so the dialog cannot
		// end with OK and no selection.
		this.getButton(OK).setEnabled(false);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}
	
	public DialogType getType() {
		return type;
	}

	public void setType(DialogType type) {
		this.type = type;
	}

	public ITreeNode getTreeModel() {
		return treeNode;
	}

	public void setTreeModel(ITreeNode treeNode) {
		this.treeNode = treeNode;
	}


	public ITreeNode getSelectedElement() {
		return selectedElement;
	}
	
	class ViewContentProvider implements ITreeContentProvider {
				
		/**
		 * Asks the node for its own children, passing itself as the argument, and turns them into
		 * an array in the collection's iteration order.
		 */
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof ITreeNode) {
				ITreeNode node = (ITreeNode) parentElement;
				return node.getChildren(node).toArray();
			}
			return EMPTY_ARRAY;
		}

		public Object getParent(Object element) {
			if(element instanceof ITreeNode) {
				return ((ITreeNode) element).getParent();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			if(element instanceof ITreeNode) {
				return ((ITreeNode) element).hasChildren();
			}
			return false;
		}

		/**
		 * Top-level rows are the input's children, so the input node itself is never shown.
		 */
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if(oldInput != null) {
				removeListenerFrom((ITreeNode)oldInput);
			}
			if(newInput != null) {
				addListenerTo((ITreeNode)newInput);
			}
		}
		private void addListenerTo(ITreeNode model) {}

		private void removeListenerFrom(ITreeNode model) {}
	}
	
	class ViewLabelProvider extends LabelProvider {

		/**
		 * Every row gets the same icon, chosen by the dialog type and not by the element.
		 */
		public Image getImage(Object element) {
			switch(getType()) {
				case PredicateType:
					return imageRegistry.get(PREDICATE_IMAGE);
				case ConceptType:
					return imageRegistry.get(CONCEPT_IMAGE);
				default:
					return null;
			}
		}
		public String getText(Object element) {
			// Tree elements show their element string, not their label; anything else falls back
			// to LabelProvider's text.
			if(element instanceof TreeElement)
				return ((TreeElement) element).getElement();
			return super.getText(element);
		}
	}
	
}
