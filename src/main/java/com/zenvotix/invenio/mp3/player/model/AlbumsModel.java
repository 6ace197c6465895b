/*
 * Holds an album's name and a count, and treats two albums as equal when their names match, so the
 * count plays no part in equality or hashing.
 */
package com.zenvotix.invenio.mp3.player.model;

public class AlbumsModel {

	public String name;
	public int count;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AlbumsModel that = (AlbumsModel) o;

		// Equality looks only at name, so albums named "Blue" with counts 3 and 7 are equal and a
		// HashSet keeps just one of them.
		return name.equals(that.name);
	}

	@Override
	public int hashCode() {
		// The hash comes from name alone, which matches equals: equal albums always have the same
		// hash.
		return name.hashCode();
	}

}
