package de.belrivex.uriw.screens;

/**
 * Asked in turn by StagedScreen.onBackPressed until one returns true.
 */
public interface BackListener {

    /**
     * @return whether the event was handled
     */
    public boolean onBackPressed();
}
