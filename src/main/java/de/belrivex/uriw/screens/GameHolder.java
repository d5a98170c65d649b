/*
 * Declares what a holder must provide: a damage label at a position, applying a troop action's
 * damage, lookup of houses and units by id, and handling destroyed houses and removed units.
 */
package de.belrivex.uriw.screens;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.RTSTroopAction;

public interface GameHolder {
    void addDamageLabel(float dx, float dy, String text);

    void dealDamage(RTSTroopAction action);

    UrImpWar getGame();

    House getHouse(long targetId);

    RTSTroopAction getUnit(Long id);

    void handleDestroyHouse(House h);

    void removeUnit(RTSTroopAction troop);
}
