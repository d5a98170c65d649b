/*
 * Integer type codes that RTSTroopAction maps to animation letters. None of them equals -1 or -2,
 * which RTSTroopAction uses for projectiles and its fixed-animation type.
 */
package de.belrivex.uriw.pojo;

public class Troop {
    public final static int TYPE_MOB100 = 7;
    public final static int TYPE_MOB101 = 1;
    public final static int TYPE_MOB102 = 2;
    public final static int TYPE_MOB103 = 3;
    public final static int TYPE_MOB104 = 4;
    public final static int TYPE_MOB105 = 5;
    public final static int TYPE_MOB106 = 6;
    public static final int TYPE_RANGED = 103;
    public static final int TYPE_MAGE = 102;
    public static final int TYPE_DEFENDER = 101;
    public static final int TYPE_BERSERK = 100;
}
