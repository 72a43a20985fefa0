package hok.model;

/**
 * This interface defines the methods for adding and removing listeners
 * to the ITreeNode objects.
 */
public interface ITreeListeners{
	
	
	/**
	 * Each call names the tree node concerned.
	 */
	public void removeListener(ITreeNode model);
	public void addListener(ITreeNode model);
	
}
