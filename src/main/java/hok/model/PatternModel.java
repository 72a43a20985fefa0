package hok.model;

import java.util.Vector;

/*
 * This class represents the model containing the patterns returned by a query.
 * @uml.dependency   supplier="PatternElement"
 */
public class PatternModel {
	/**
	 * Initial capacity only.
	 */
	private final int COUNT = 10;
	/**
	 * this just stores the patterns
	 */
	private Vector<PatternElement> patterns = new Vector<PatternElement>(COUNT);
	/*
	 * Name:		addPattern()
	 * Purpose: 	add a given pattern if does not already exists. Thus, patterns shall not exist two times in a pModel.
	 * In: 		PatternElement pElem
	 * Returns	nothing
	 * Global Vars	patterns
	 */
	public void addPattern(PatternElement pElem){
		// contains() relies on PatternElement.equals, so duplicates are judged by that method.
		if (! patterns.contains(pElem))
			patterns.add(pElem);
	}


	public Vector<PatternElement> getPatterns() {
		// Returns the vector itself, not a copy.
		return patterns;
	}

}
