package hok.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A node of the concept or predicate tree. It holds the ontology element's local name, label and
 * comment.
 */
public class TreeElement implements ITreeNode {

	private ITreeNode parent;
	/**
	 * Keeps the insertion order, and a child added twice is held once.
	 */
	private Set<ITreeNode> children = new LinkedHashSet<ITreeNode>();
	private String label;
	private String comment;
	private String element;

	public TreeElement(ITreeNode parent) {
		this.parent = parent;
	}

	public Set<ITreeNode> getChildren(ITreeNode model) {
		return children;
	}

	public ITreeNode getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public void addChild(ITreeNode model) {
		children.add(model);
	}

	public void removeChild(ITreeNode model) {
		children.remove(model);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Returns the local name of the ontology element.
	 * @return String
	 */
	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}
}
