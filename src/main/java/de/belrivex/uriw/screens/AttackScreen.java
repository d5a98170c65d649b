/*
 * Declares an empty class with no fields or methods of its own.
 */
package de.belrivex.uriw.screens;

public class AttackScreen {
}
