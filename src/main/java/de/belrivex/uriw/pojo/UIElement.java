/*
 * Stores a position in dx and dy. It sorts higher Y first, then higher X. Example: (5, 10) sorts
 * before (9, 4).
 */
package de.belrivex.uriw.pojo;

public class UIElement implements Comparable, UIElementIntf {

	public float dx, dy;

	public int compareTo(Object o) {
		// Throws ClassCastException if o does not implement UIElementIntf.
		UIElementIntf c = (UIElementIntf) o;
		if (compareY() > c.compareY()) return -1;
		if (compareY() < c.compareY()) return 1;
		if (compareX() > c.compareX()) return -1;
		if (compareX() < c.compareX()) return 1;
		return 0;
	}

	public float compareX() {
		return dx;
	}

	public float compareY() {
		return dy;
	}

	public float getX() {
		return dx;
	}

	public float getY() {
		return dy;
	}

}
