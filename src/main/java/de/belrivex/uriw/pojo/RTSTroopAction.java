/*
 * Animates one battlefield unit as a scene2d Image, or a projectile when its type is -1. Each
 * frame act adds delta to actionTimer and runs a string state machine (spawn, idle, walk, att,
 * hit, die). It fades a spawned unit in, steers toward a house (negative target) or a unit
 * (positive target) or a move point, and starts an attack when circles overlap. run, reached
 * through findPath, picks where to go and may choose a target. draw and getTextureRegion build an
 * animation key from the type letter, the direction digit and the action, then look it up in
 * game.aniCache.
 */
package de.belrivex.uriw.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.screens.GameHolder;
import de.belrivex.uriw.screens.MissionScreen;

public class RTSTroopAction extends Image implements Runnable {
    /**
     * Seconds since the current action began. Changing action resets it. It also picks the
     * animation frame and, while spawning, the fade-in alpha.
     */
    private float actionTimer;
    /**
     * One of eight 45-degree sectors, 0 to 7. Sector 0 faces +x, and the sectors count
     * counter-clockwise as Vector2.angle does.
     */
    private int direction;
    private long id;
    private boolean isIdle2;
    public long target = 0; // 0-NONE; >0 - UNIT; <0 - HOUSE
    /**
     * Scratch vector that act reuses across frames. The chase code first stores the target point
     * in it, then the unit direction that the following frames walk along.
     */
    Vector2 tx = new Vector2();
    /**
     * Scratch circles for overlap tests. They are reused so that no Circle is allocated each
     * frame.
     */
    Circle c1 = new Circle();
    Circle c2 = new Circle();
    /**
     * Damage per hit, 50 by default. The Enemy constructor replaces it with the enemy's own
     * damage.
     */
    private int damage = 50;
    /**
     * Stops findPath from entering run again before run clears it. attack and moveUnit reset it so
     * that a new order is always planned.
     */
    private boolean isPathFinding = false;
    public Enemy enemy;
    private final UrImpWar game;
    private final GameHolder screen;
    /**
     * Move destination, in centre coordinates. It is only followed while target is 0.
     */
    private float targetX;
    private float targetY;
    /**
     * Launch point of a projectile. act interpolates from here toward targetTroop.
     */
    private float orgX;
    private float orgY;
    private String action;
    public RTSTroopAction targetTroop;

    /**
     * Builds a projectile of type -1 with a fresh Enemy to hold its type. It starts at (x, y)
     * aimed at targetTroop.
     */
    public RTSTroopAction(GameHolder screen, float x, float y, RTSTroopAction targetTroop) {
        enemy = new Enemy();
        game = screen.getGame();
        this.screen = screen;
        setWidth(64);
        setHeight(64);
        orgX = x;
        orgY = y;
        setTroopType(-1);
        setX(x);
        setY(y);
        this.targetTroop = targetTroop;
        action = "idle";
    }

    /**
     * Builds a unit from an Enemy in the spawn state, so act fades it in over its first second.
     */
    public RTSTroopAction(GameHolder screen, Enemy enemy) {
        this.enemy = enemy;
        setX(enemy.getX());
        setY(enemy.getY());
        game = screen.getGame();
        this.screen = screen;
        action = "spawn";
        setWidth(64);
        setHeight(64);
        damage = enemy.getDamage();
    }

    /**
     * The sign of target chooses the victim: negative means the house with id -target, positive
     * means a unit. Example: a house at 80 health takes damage 50, drops to 30 and shows "-50".
     * The next hit brings it to -20 and destroys it.
     */
    private void dealDamage() {
        if (target < 0) {
            House house = screen.getHouse(-target);
            if (house != null) {
                if (house.health > 0) {
                    house.health -= damage;
                    screen.addDamageLabel(house.getX() + house.width / 2, house.getY() + house.height, "-" + damage);
                }
                // Checked after the subtraction so that the killing hit destroys the target in the
                // same call. The target then clears so the attacker stops.
                if (house.health < 1) {
                    screen.handleDestroyHouse(house);
                    target = 0;
                }
            }
        } else if (target > 0) {
            RTSTroopAction unit = screen.getUnit(target);
            if (unit != null) {
                if (unit.enemy.health > 0) {
                    unit.enemy.health -= damage;
                    screen.addDamageLabel(unit.getCenterX(), unit.getY() + unit.getHeight(), "-" + damage);
                }
                if (unit.enemy.health < 1) {
                    unit.die();
                    target = 0;
                } else if (unit.action.startsWith("idle")) {
                    unit.getHit();
                }
            }
        }
    }

    private int getDirection() {
        return direction;
    }

    /**
     * Damage lands 0.5 s after the attack starts. The delayed run fires from a later super.act
     * call on this actor.
     */
    private void startAttack() {
        setAction("att");
        actionTimer = 0;
        addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                dealDamage();
            }
        })));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        actionTimer += delta;
        // Projectile path. For half a second it flies toward targetTroop. After that it is parked
        // off screen at x = -100 and screen.dealDamage is called on every later frame.
        if (getTroopType() == -1) {
            if (actionTimer > 0.5) {
                setX(-100);
                screen.dealDamage(this);
            } else {
                if (targetTroop == null) {
                    setX(-100);
                    Gdx.app.log("Urland", "Target for shot is gone");
                } else {
                    // actionTimer * 2 goes from 0 to 1 over 0.5 s. Example: orgX 100, target x
                    // 300, t 0.25 gives 100 + 200 * 0.5 + 16 = 216. The +16 offset applies to x
                    // only.
                    setX(orgX + (targetTroop.getX() - orgX) * actionTimer * 2 + 16);
                    setY(orgY + (targetTroop.getY() - orgY) * actionTimer * 2);
                    Vector2 c = new Vector2(targetTroop.getX() - orgX, targetTroop.getY() - orgY);
                    float angle = c.angle();
                    // The 45-degree sectors are centred on multiples of 45. For example an angle
                    // of 100 falls below 112.5 and gives direction 2. An angle of exactly 337.5
                    // fails every test and reaches the final else, which gives 0.
                    if (angle < 22.5 || angle > 337.5) {
                        setDirection(0);
                    } else {
                        if (angle < 67.5)
                            setDirection(1);
                        else if (angle < 112.5) {
                            setDirection(2);
                        } else if (angle < 157.5) {
                            setDirection(3);
                        } else if (angle < 202.5) {
                            setDirection(4);
                        } else if (angle < 247.5) {
                            setDirection(5);
                        } else if (angle < 292.5) {
                            setDirection(6);
                        } else if (angle < 337.5) {
                            setDirection(7);
                        } else
                            setDirection(0);
                    }
                }
            }
        } else {
            // Alpha follows actionTimer from 0 to 1. After one second the unit turns idle.
            if ("spawn".equals(getAction())) {
                if (actionTimer > 1) {
                    actionTimer = 0;
                    setAction("idle");
                } else {
                    this.setColor(1, 1, 1, actionTimer);
                }
            } else if (!"idle".equals(getAction()) && (!"att".equals(getAction()) || screen.getUnit(target) != null || screen.getHouse(-target) != null)) {
                if (target != 0 && actionTimer >= 1) {
                    float attackRadius = 30;
                    if (target < 0) {
                        House house = screen.getHouse(-target);
                        if (house != null && house.health >= 1) {
                            tx.set(house.dx + house.width / 2, house.dy + house.height / 2);
                            // A house is hit from its edge: the radius is half its smaller side.
                            // Units keep the 30 px default.
                            attackRadius = Math.min(house.width, house.height) / 2;
                        } else {
                            setAction("idle");
                            target = 0L;
                        }
                    } else {
                        RTSTroopAction unit = screen.getUnit(target);
                        if (unit == null || unit.enemy.health < 1) {
                            setAction("idle");
                            target = 0L;
                        } else {
                            tx.set(unit.getCenterX(), unit.getCentery());
                        }
                    }
                    // The lookups above may have cleared the target and set idle, so this skips
                    // the overlap test in that case.
                    if (!("idle".equals(action) || "die".equals(action))) {
                        c1.set(getCenterX(), getCentery(), 30);
                        c2.set(tx.x, tx.y, attackRadius);
                        // The circles overlap when the centres are closer than 30 + attackRadius.
                        // Example: attacking a unit, centres 50 px apart, 50 < 60, so the attack
                        // starts.
                        if (Intersector.overlaps(c1, c2)) {
                            startAttack();
                        } else {
                            setAction("walk");
                            // tx becomes the unit direction from this unit to the target. The
                            // frames of the next second walk along it.
                            tx.sub(getCenterX(), getCentery());
                            tx.nor();
                            float angle = tx.angle();
                            if (angle < 22.5 || angle > 337.5) {
                                setDirection(0);
                            } else {
                                if (angle < 67.5)
                                    setDirection(1);
                                else if (angle < 112.5) {
                                    setDirection(2);
                                } else if (angle < 157.5) {
                                    setDirection(3);
                                } else if (angle < 202.5) {
                                    setDirection(4);
                                } else if (angle < 247.5) {
                                    setDirection(5);
                                } else if (angle < 292.5) {
                                    setDirection(6);
                                } else if (angle < 337.5) {
                                    setDirection(7);
                                } else
                                    setDirection(0);
                            }
                        }
                        actionTimer = 0;
                    }
                } else if (target != 0 && actionTimer < 1 && action.equals("walk")) {
                    // Speed is 64 px/s across and 48 px/s up or down. Walking straight up covers
                    // 48 px in one second.
                    setX(getX() + (tx.x * delta * 64f));
                    setY(getY() + (tx.y * delta * 48f));
                }
            } else {
                // Idle units, or attackers whose target vanished, ask run for a new plan.
                // isPathFinding keeps this from re-entering.
                findPath();
            }
            // An attack with no target left falls back to idle.
            if (target == 0 && action.equals("att")) {
                setAction("idle");
            }
            // Point walking from moveUnit, used only when there is no target.
            if (target == 0 && action.equals("walk")) {
                tx.set(targetX, targetY);
                tx.sub(getCenterX(), getCentery());
                // The circle radius is the distance walkable this frame. If the destination lies
                // inside it, tx is zeroed, which forces the arrival branch below.
                c1.set(getCenterX(), getCentery(), (64f * delta));
                if (c1.contains(targetX, targetY)) {
                    tx.set(0, 0);
                } else {
                    // Normalised only when longer than 1, so a remaining distance under 1 px is
                    // walked as it is.
                    if (tx.len() > 1.f) tx.nor();
                    setX(getX() + (tx.x * delta * 64f));
                    setY(getY() + (tx.y * delta * 48f));
                }
                // Arrival snaps the unit so that getCenterX equals targetX and getCentery (Y + 10)
                // equals targetY.
                if (tx.len() < .5f) {
                    setAction("idle");
                    setX(targetX - getWidth() / 2);
                    setY(targetY - 10);
                    tx.set(0, 0);
                } else {
                    // The angle does not depend on length, so an unnormalised tx gives the same
                    // direction.
                    float angle = tx.angle();
                    if (angle < 22.5 || angle > 337.5) {
                        setDirection(0);
                    } else {
                        if (angle < 67.5)
                            setDirection(1);
                        else if (angle < 112.5) {
                            setDirection(2);
                        } else if (angle < 157.5) {
                            setDirection(3);
                        } else if (angle < 202.5) {
                            setDirection(4);
                        } else if (angle < 247.5) {
                            setDirection(5);
                        } else if (angle < 292.5) {
                            setDirection(6);
                        } else if (angle < 337.5) {
                            setDirection(7);
                        } else
                            setDirection(0);
                    }
                }
            }
        }
    }

    /**
     * Stores the target id and clears any projectile link. It resets the guard so run plans right
     * away.
     */
    public void attack(float x, float y, long targetid) {
        target = targetid;
        targetTroop = null;
        setAction("att");
        isPathFinding = false;
        findPath();
    }

    /**
     * The die action locks setAction. The actor fades after a 1 s pause and 2 s of fading, and
     * then the screen removes it.
     */
    public void die() {
        if ("die".equals(action)) return; // dying already: one fade, one removal
        action = "die";
        actionTimer = 0;
        addAction(Actions.sequence(Actions.delay(1f), Actions.fadeOut(2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                screen.removeUnit(RTSTroopAction.this);
            }
        })));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // The key is the type letter plus the direction digit. Example: TYPE_RANGED facing 2 gives
        // "r2". MOB100 and MOB105 share "5", MOB101 and MOB106 share "1", and unknown types use
        // "f".
        String troopAnimationString = ((getTroopType() == -1) ? "a" : (getTroopType() == -2) ? "z" : (getTroopType() == Troop.TYPE_RANGED) ? "r" : (getTroopType() == Troop.TYPE_MAGE) ? "w" : (getTroopType() == Troop.TYPE_DEFENDER) ? "d" : (getTroopType() == Troop.TYPE_BERSERK) ? "b" : (getTroopType() == Troop.TYPE_MOB100) ? "5" : (getTroopType() == Troop.TYPE_MOB101) ? "1" : (getTroopType() == Troop.TYPE_MOB102) ? "2" : (getTroopType() == Troop.TYPE_MOB103) ? "3" : (getTroopType() == Troop.TYPE_MOB104) ? "4" : (getTroopType() == Troop.TYPE_MOB105) ? "5" : (getTroopType() == Troop.TYPE_MOB106) ? "1" : "f")
                + Integer.toString(getDirection());
        String troopAnimationName;
        // Spawning reuses the idle frames and walking uses the run frames. Any other action uses
        // its own name, with the idle "2" variant when isIdle2 is set.
        if ("spawn".equals(action)) {
            troopAnimationName = troopAnimationString + "idle";
        } else if ("walk".equals(action)) {
            troopAnimationName = troopAnimationString + "run";
        } else {
            troopAnimationName = troopAnimationString + getAction();
            if ("idle".equals(getAction()) && isIdle2) {
                troopAnimationName += "2";
            }
        }
        if (getTroopType() == -2) troopAnimationName = "z0idle";
        Animation<TextureRegion> troopAnimation = game.aniCache.get(troopAnimationName);
        if (troopAnimation == null) {
            // fall back to the run animation
            troopAnimation = game.aniCache.get(troopAnimationName.substring(0, 2) + "run");
        }


        // Only dying units take the actor colour, so the fade-out shows. Every other state is
        // drawn in opaque white.
        if ("die".equals(action)) batch.setColor(this.getColor());
        else batch.setColor(Color.WHITE);

        try {
            // Type -2 is drawn shifted 32 px to the left.
            if (getTroopType() == -2) {
                batch.draw(troopAnimation.getKeyFrame(getActionTimer()),
                        getX() - 32,
                        getY(),
                        getWidth(), getHeight());
            } else {
                batch.draw(troopAnimation.getKeyFrame(getActionTimer()),
                        getX(),
                        getY(),
                        getWidth(), getHeight());
            }
            // Variant switching happens only at frame 0 of the idle loop. From idle2 after 0.5 s
            // there is a coin flip to return. Otherwise, if an idle2 animation exists, a coin flip
            // after 5 s of idling switches to it and restarts the timer.
            if ("idle".equals(getAction()) && troopAnimation.getKeyFrameIndex(getActionTimer()) == 0) {
                if (isIdle2 && actionTimer > 0.5f) {
                    isIdle2 = MathUtils.randomBoolean();
                } else {
                    if (game.aniCache.containsKey(troopAnimationName + "2") && MathUtils.randomBoolean()) {
                        if (actionTimer > 5) {
                            actionTimer = 0;
                            isIdle2 = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Gdx.app.log("Urland", "Error drawing " + troopAnimationName, e);
        }
        if (this.getColor().a < 1) batch.setColor(1, 1, 1, 1);

        if ("spawn".equals(action)) {

        }
    }

    /**
     * run executes at once on this thread. run itself clears the flag when it ends.
     */
    public void findPath() {
        if (isPathFinding) return;
        isPathFinding = true;
        run();
    }

    public String getAction() {
        return action;
    }

    /**
     * Clamps a negative timer to 0 and stores it, so animations never see negative time.
     */
    public float getActionTimer() {
        if (actionTimer < 0)
            actionTimer = 0;
        return actionTimer;
    }

    public float getCenterX() {
        return getX() + getWidth() / 2;
    }

    /**
     * Returns a point 10 px above the bottom, not the vertical middle. Arrival and overlap tests
     * use it as the unit's anchor.
     */
    public float getCentery() {
        return getY() + 10;
    }

    /**
     * Plays the hit animation for one second, then returns to idle unless the unit died in the
     * meantime.
     */
    public void getHit() {
        if (!"die".equals(action)) {
            action = "hit";
            actionTimer = 0;
            addAction(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (!"die".equals(action)) {
                        setAction("idle");
                        actionTimer = 0;
                    }
                }
            })));
        }
    }

    public long getId() {
        return id;
    }

    /**
     * Builds the same key as draw but has no run fallback. It returns null when the animation is
     * missing or getting the frame throws.
     */
    public TextureRegion getTextureRegion() {
        String troopAnimationString = ((getTroopType() == -1) ? "a" : (getTroopType() == -2) ? "z" : (getTroopType() == Troop.TYPE_RANGED) ? "r" : (getTroopType() == Troop.TYPE_MAGE) ? "w" : (getTroopType() == Troop.TYPE_DEFENDER) ? "d" : (getTroopType() == Troop.TYPE_BERSERK) ? "b" : (getTroopType() == Troop.TYPE_MOB100) ? "5" : (getTroopType() == Troop.TYPE_MOB101) ? "1" : (getTroopType() == Troop.TYPE_MOB102) ? "2" : (getTroopType() == Troop.TYPE_MOB103) ? "3" : (getTroopType() == Troop.TYPE_MOB104) ? "4" : (getTroopType() == Troop.TYPE_MOB105) ? "5" : (getTroopType() == Troop.TYPE_MOB106) ? "1" : "f") + Integer.toString(getDirection());
        String troopAnimationName;
        if ("spawn".equals(action)) {
            troopAnimationName = troopAnimationString + "idle";
        } else if ("walk".equals(action)) {
            troopAnimationName = troopAnimationString + "run";
        } else {
            troopAnimationName = troopAnimationString + getAction();
            if ("idle".equals(getAction()) && isIdle2) {
                troopAnimationName += "2";
            }
        }
        if (getTroopType() == -2) troopAnimationName = "z0idle";
        Animation<TextureRegion> troopAnimation = game.aniCache.get(troopAnimationName);
        if (troopAnimation == null) {
            Gdx.app.log("Urland", "Invalid getTextureregion animation " + troopAnimationName);
        } else {
            try {
                if (getTroopType() == -2)
                    return troopAnimation.getKeyFrame(getActionTimer());
                return troopAnimation.getKeyFrame(getActionTimer());
            } catch (Exception e) {
                Gdx.app.log("Urland", "Error drawing " + troopAnimationName, e);
            }
        }
        return null;
    }

    /**
     * The type is stored on the Enemy, so the first constructor must create enemy before setting
     * it.
     */
    public int getTroopType() {
        return enemy.getType();
    }

    /**
     * Only targetX and targetY are used. Clearing target sends act into the point-walking branch.
     */
    public void moveUnit(long unitId, float x, float y, float targetX, float targetY, long targetid) {
        this.targetX = targetX;
        this.targetY = targetY;
        target = 0L;
        targetTroop = null;
        setAction("walk");
        isPathFinding = false;
        findPath();
    }

    @Override
    public void run() {
        if (screen instanceof MissionScreen) {
            try {
                if (target < 0) {
                    House house = screen.getGame().getMission().findHouse(-target);
                    if (house != null && house.health >= 1) {
                        tx.set(house.dx + house.width / 2, house.dy + 50);
                    } else {
                        setAction("idle");
                        target = 0L;
                    }
                } else if (target > 0) {
                    RTSTroopAction unit = screen.getUnit(target);
                    if (unit == null || unit.enemy.health < 1) {
                        setAction("idle");
                        target = 0L;
                    } else {
                        tx.set(unit.getCenterX(), unit.getCentery());
                    }
                } else {
                    // An idle unit not owned by the player scans the mission's units of other
                    // owners. A 600 px circle against a 5 px circle matches when the centres are
                    // under 605 px apart. The loop does not break, so the last match in the list
                    // wins.
                    if (action.startsWith("idle")) {
                        if (enemy.getOwnerId() != game.getGoogleServices().getPlayerId()) {
                            c1.set(getCenterX(), getCentery(), 600);
                            for (PlayerUnit unit: game.getMission().getUnits()) {
                                if (!(unit.getOwnerId() == enemy.getOwnerId())) {
                                    c2.set(unit.troopAction.getCenterX(), unit.troopAction.getCentery(), 5f);
                                    if (Intersector.overlaps(c1, c2)) {
                                        target = unit.getId();
                                        targetX = c2.x;
                                        targetY = c2.y;
                                        // A timer of 1 makes the next act steer at once, because
                                        // the check is actionTimer >= 1.
                                        actionTimer = 1;
                                        setAction("att");
                                    }
                                }
                            }
                        }
                    }
                    // Runs even after the scan picked a target. act then overwrites tx once it
                    // steers.
                    tx.set(targetX, targetY);
                }
            } catch (Exception e) {
                Gdx.app.log("UrlandIW", e.getMessage(), e);
            }
            // Placed after the catch, so a failed plan still releases the guard.
            isPathFinding = false;
        } else {
            // On other screens MOB101 targets the main building, and MOB102 targets a defense
            // tower or else the main building. The last matching house in the list wins, and other
            // types keep their target.
            if (getTroopType() == Troop.TYPE_MOB101) {
                for (House house: game.getGoogleServices().getHouses()) {
                    if (house.houseType == House.MAINBUILDING) {
                        target = -house.id;
                    }
                }
            } else if (getTroopType() == Troop.TYPE_MOB102) {
                boolean towerFound = false;
                for (House house: game.getGoogleServices().getHouses()) {
                    if (house.houseType == House.DEFENSETOWER) {
                        towerFound = true;
                        target = -house.id;
                    }
                }
                if (!towerFound) {
                    for (House house: game.getGoogleServices().getHouses()) {
                        if (house.houseType == House.MAINBUILDING) {
                            target = -house.id;
                        }
                    }
                }
            }
            // With a target chosen, an idle unit starts walking. The timer of 1 makes act steer on
            // the next frame.
            if (target != 0 && ("idle".equals(action))) {
                actionTimer = 1;
                setAction("walk");
            }
            isPathFinding = false;
        }
    }

    /**
     * die is terminal: no later action can replace it.
     */
    public void setAction(String action) {
        if (!"die".equals(this.action)) {
            this.action = action;
        }
    }

    public void setActionTimer(float actionTimer) {
        this.actionTimer = actionTimer;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTroopType(int type) {
        enemy.setType(type);
    }
}
