package hok.model;

import java.util.Set;

/**
 * This interface determines the structure of the TreeElement objects.
 */
public interface ITreeNode{

	
	public Set<ITreeNode> getChildren(ITreeNode model);
	public ITreeNode getParent();
	public boolean hasChildren();
	/**
	 * TreeFactory builds a child with its parent, then attaches it here.
	 */
	public void addChild(ITreeNode model);
	public void removeChild(ITreeNode model);
	
}
