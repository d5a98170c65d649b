/*
 * Callback receiving a ranking type together with its list of ranking entries.
 */
package de.belrivex.uriw.listeners;

import de.belrivex.uriw.pojo.RankingEntry;

import java.util.ArrayList;

public interface RankingResult {
    public void received(String type, ArrayList<RankingEntry> result);
}
