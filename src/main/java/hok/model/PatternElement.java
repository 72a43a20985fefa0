package hok.model;

import java.util.Objects;

/**
 * A design pattern found by a query: its name and its description.
 */
public class PatternElement {

	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Patterns with the same name and description are equal, so PatternModel holds each once.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof PatternElement))
			return false;
		PatternElement other = (PatternElement) obj;
		return Objects.equals(name, other.name)
				&& Objects.equals(description, other.description);
	}

	public int hashCode() {
		return Objects.hash(name, description);
	}
}
