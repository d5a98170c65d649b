/*
 * Contract for positioned, sortable elements: compareX and compareY supply the sort keys.
 */
package de.belrivex.uriw.pojo;

public interface UIElementIntf extends Comparable {
	public float compareX();
	public float compareY();
	public float getX();
	public float getY();
}
