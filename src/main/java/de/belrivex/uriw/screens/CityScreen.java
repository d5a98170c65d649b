/*
 * Runs the city view of the game on libGDX: it draws the tile world, houses, flags, units and
 * combat in world space under an OrthographicCamera, then a lighting pass, then a scene2d stage of
 * buttons, labels and tutorial actors on top. Taps reach tap() through a GestureDetector;
 * depending on the current mode, tap() picks a build flag, a unit spot, a unit or a house and
 * passes the choice to the game services object. render() drives each frame: it updates tower and
 * unit targeting, rebuilds and sorts orderedElements, and draws them in several passes. A numbered
 * tutorialStep gates most buttons, and onStart() must run before init() or tutorialStep(), because
 * both use actors that onStart() creates. Combat state lives in units, shoot and the two
 * per-building maps; startCombat() fills it and endCombat() clears it.
 */
package de.belrivex.uriw.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.component.BuildingDialog;
import de.belrivex.uriw.component.OpenBuildingDialog;
import de.belrivex.uriw.component.SkewImage;
import de.belrivex.uriw.component.StaminaViewer;
import de.belrivex.uriw.component.TutorialBubble;
import de.belrivex.uriw.component.UrButton;
import de.belrivex.uriw.pojo.Building;
import de.belrivex.uriw.pojo.CombatPlay;
import de.belrivex.uriw.pojo.Enemy;
import de.belrivex.uriw.pojo.Flag;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.PlayerUnit;
import de.belrivex.uriw.pojo.RTSTroopAction;
import de.belrivex.uriw.pojo.UIElementIntf;
import de.belrivex.uriw.pojo.Unit;
import de.belrivex.uriw.pojo.World;
import de.belrivex.uriw.util.GestureCallback;
import de.belrivex.uriw.util.UrlandGestureListener;
import de.belrivex.uriw.util.ValueFormatter;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CityScreen extends StagedScreen implements GestureCallback, GameHolder {

	static final boolean DEBUG = false;

	private TextureRegion arrowRegion;

	private Texture arrowTexture;

	protected float centerX;

	protected float centerY;

	private Group combatGroup;

	private Label combatLabel;

	public CombatPlay combatPlay;

	/**
	 * Set by removeUnit when the last enemy falls and by handleDestroyHouse when the main building
	 * falls. render calls endCombat at the start of the next frame, before any loop reads the
	 * combat maps.
	 */
	private boolean doEndCombat;

	private Image hammer;

	private RepeatAction hammerAction;

	/**
	 * selectHouse sets this to 1.0 and render subtracts delta every frame. While it stays
	 * positive, the selected house gets an additive overlay, so the glow fades out over about one
	 * second.
	 */
	private float highlight;

	private Label levelLabel;

	private FrameBuffer lightBuffer;

	private TextureRegion lightBufferRegion;

	private Label nameLabel;

	private Label oreLabel;

	/**
	 * Non-null while the player picks a spot for this unit. In that mode tap only tests the yellow
	 * flags, and isSelected uses this field to give the unit a yellow cursor.
	 */
	private PlayerUnit placeUnit;

	private Label plombLabel;

	private Label posLabel;

	private Label stoneLabel;

	private Image tutorialArrow;

	protected TutorialBubble tutorialBubble;

	private Image tutorialHead;

	private Group wantBuildGroup;

	private Group wantPlaceGroup;

	/**
	 * Non-null while in build mode. tap then only tests the blue flags and consumes every other
	 * tap.
	 */
	private Building wantToBuild;

	private Label woodLabel;

	/**
	 * A scratch shape reused for every range test in render. Each use calls set first, so no value
	 * carries over between towers or units.
	 */
	protected Circle circle = new Circle();

	/**
	 * Rebuilt each frame from houses, flags, active player units, combat enemies and visible deco
	 * images, then sorted. The sprite, overlay, bar and lighting passes all walk this same sorted
	 * list.
	 */
	protected List<UIElementIntf> orderedElements = new LinkedList<UIElementIntf>();
	/**
	 * 0 means no tutorial is running and 1 to 31 is the current step. Any positive value makes the
	 * button handlers refuse actions that do not belong to the step, through stickToTutorial.
	 */
	private int tutorialStep = 0;
	/**
	 * Id of the last tapped house, 0 until one is tapped. openBuilding looks the house up by this
	 * id, and the highlight overlay is drawn only on the house with this id.
	 */
	private long selectedHouse = 0;
	/**
	 * Blue build markers from build() or yellow unit-spot markers from placeUnit(). abortBuild and
	 * abortPlace both empty the list, so the two kinds never mix.
	 */
	protected List<Flag> flags = new LinkedList<Flag>();
	/**
	 * Maps a defense tower id to the seconds left before it may fire again. render removes the
	 * entry when the time runs out, so a missing entry means the tower is ready.
	 */
	private Map<Long, Float> buildingWaitTimer = new HashMap<Long, Float>();
	/**
	 * Maps a defense tower id to the key in units of the troop it is currently shooting at.
	 */
	private Map<Long, Long> buildingTarget = new HashMap<Long, Long>();
	/**
	 * Holds the troop actions of active player units, keyed by unit id, and of combat enemies,
	 * keyed from 100000 upward by startCombat. endCombat and refreshUnits clear it, and render
	 * recreates missing player entries on the next frame.
	 */
	private Map<Long, RTSTroopAction> units = new HashMap<Long, RTSTroopAction>();
	/**
	 * Tower projectiles in flight. render acts and draws them, and dealDamage removes each one as
	 * it lands.
	 */
	private List<RTSTroopAction> shoot = new LinkedList<RTSTroopAction>();
    /**
     * Path overlay textures keyed "1" to "15", loaded in the constructor and drawn over floor
     * tiles in render.
     */
    protected Map<String, Texture> path = new HashMap<String, Texture>();

	/**
	 * Elapsed time driving the cursor animations
	 */
	private float cursorTimer = 0;
	protected OrthographicCamera camera;
	private final UrlandGestureListener ugl;
	/**
	 * An invisible actor whose Y moves up 25 and back down over one second. render adds that Y to
	 * the height of the pickup icons so they bob.
	 */
	protected Actor resmover;
	private final InputMultiplexer inputMultiplexer;
	private final SpriteBatch batch;
	private final ShapeRenderer shapeRenderer;
	private int width;
	private int height;

	private final Texture tex_wood, tex_stone, tex_ore;
	private final Image tr_ore, tr_wood, tr_stone, tr_plomb;
	private final Texture lightSprite;
	private final Animation<TextureRegion> greenFlag;
	private final Animation<TextureRegion> blueFlag;
	private final Animation<TextureRegion> yellowFlag;

    private final UrButton missionsButton;

	protected Image unassignButton;
    private final TextureAtlas numberMap;
    private final Group shieldGroup;
    private final Label shieldLabel;

	public CityScreen(UrImpWar war) {
		super(war);
		// The viewport is fixed at 1600 world units tall and its width follows the screen aspect.
		// For example, a 1920x1080 screen gives an aspect of about 1.78 and a width of about 2844.
		float aspect = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
		camera = new OrthographicCamera(1600 * aspect, 1600);
		camera.setToOrtho(false, 1600 * aspect, 1600);
		ugl = new UrlandGestureListener(this);
		resmover = new Actor();
		resmover.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, 25, 0.5f, Interpolation.sine),
				Actions.moveBy(0, -25, 0.5f, Interpolation.sine))));
		inputMultiplexer = new InputMultiplexer();
		// The stage is added before the gesture detector, so UI actors see a touch before it can
		// become a world tap.
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(new GestureDetector(ugl));
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		// The world is measured in tiles 256 pixels wide and 192 tall. A world 10 tiles wide and 8
		// tall therefore limits gestures to 2560 by 1536.
		ugl.setMaxX(war.getGoogleServices().getWorld().getMaxX() * 256);
		ugl.setMaxY(war.getGoogleServices().getWorld().getMaxY() * 192);
		width = Gdx.graphics.getWidth();
		height = Gdx.graphics.getHeight();

		tex_wood = war.getManager().get("data/res_wood.png", Texture.class);
		tex_stone = war.getManager().get("data/res_stone.png", Texture.class);
		tex_ore = war.getManager().get("data/res_ore.png", Texture.class);
		tr_ore = new Image(tex_ore);
		tr_wood = new Image(tex_wood);
		tr_stone = new Image(tex_stone);
		tr_plomb = new Image(war.getManager().get("data/plomb.png", Texture.class));

		// This texture is loaded straight from the file rather than through the asset manager that
		// supplies the other textures here.
		lightSprite = new Texture(Gdx.files.internal("data/light.png"));

		TextureAtlas flagPack = war.getManager().get("data/flags.pack", TextureAtlas.class);
		// Each flag animation has nine frames at 0.2 seconds, so one loop lasts 1.8 seconds.
		// build() uses the blue flags and placeUnit() uses the yellow ones.
		greenFlag = new Animation(0.2f, flagPack.findRegion("flagge gr\u00fcn0000"), flagPack.findRegion("flagge gr\u00fcn0001"), flagPack
				.findRegion("flagge gr\u00fcn0002"), flagPack.findRegion("flagge gr\u00fcn0003"), flagPack.findRegion("flagge gr\u00fcn0004"), flagPack
				.findRegion("flagge gr\u00fcn0005"), flagPack.findRegion("flagge gr\u00fcn0006"), flagPack.findRegion("flagge gr\u00fcn0007"), flagPack
				.findRegion("flagge gr\u00fcn0008"));
		greenFlag.setPlayMode(Animation.PlayMode.LOOP);
		blueFlag = new Animation(0.2f, flagPack.findRegion("flagge dunkelblau0000"), flagPack.findRegion("flagge dunkelblau0001"), flagPack
				.findRegion("flagge dunkelblau0002"), flagPack.findRegion("flagge dunkelblau0003"), flagPack
				.findRegion("flagge dunkelblau0004"), flagPack.findRegion("flagge dunkelblau0005"), flagPack
				.findRegion("flagge dunkelblau0006"), flagPack.findRegion("flagge dunkelblau0007"), flagPack
				.findRegion("flagge dunkelblau0008"));
		blueFlag.setPlayMode(Animation.PlayMode.LOOP);
		yellowFlag = new Animation(0.2f, flagPack.findRegion("flagge gelb0000"), flagPack.findRegion("flagge gelb0001"), flagPack
				.findRegion("flagge gelb0002"), flagPack.findRegion("flagge gelb0003"), flagPack.findRegion("flagge gelb0004"), flagPack
				.findRegion("flagge gelb0005"), flagPack.findRegion("flagge gelb0006"), flagPack.findRegion("flagge gelb0007"), flagPack
				.findRegion("flagge gelb0008"));
		yellowFlag.setPlayMode(Animation.PlayMode.LOOP);

		// idx runs from 1 to 15. Values below 10 get three leading zeros (7 gives
		// "data/path0007.png") and the rest get two (12 gives "data/path0012.png"), so every
		// number has four digits.
		for (int idx = 1; idx < 16; idx++) {
			if (idx < 10) {
				path.put(Integer.toString(idx), war.getManager().get("data/path000" + idx + ".png", Texture.class));
			} else {
				path.put(Integer.toString(idx), war.getManager().get("data/path00" + idx + ".png", Texture.class));
			}
		}

        // Created once here and never added in onStart. render adds it to the stage or removes it
        // each frame, depending on how many missions there are.
        missionsButton = new UrButton(war, war.getManager().get("data/missions.png", Texture.class), new Runnable() {
            @Override
            public void run() {
                missionsPressed();
            }
        });
        missionsButton.setScale(0.5f);
        missionsButton.setPosition(50, 800);

        unassignButton = new Image(war.getManager().get("data/unassign.png", Texture.class));

        numberMap = war.getManager().get("data/numbers.pack", TextureAtlas.class);

        // Built once like the missions button. render shows it only while the protection timestamp
        // has not passed server time.
        shieldGroup = new Group();
        shieldGroup.setPosition(50,1400);
        shieldGroup.addActor(new Image(war.getManager().get("data/shield.png", Texture.class)));
        shieldLabel = new Label("", war.goldFontStyle);
        shieldLabel.setPosition(50,10);
        shieldGroup.addActor(shieldLabel);
	}

    /**
     * Scales the text to twice its size and hands the Label to the addOnTopLabel(Label, x, y)
     * overload. render acts and draws every label in onTopLabels in world coordinates.
     */
    private void addOnTopLabel(String string, float x, float y) {
        final Label label = new Label(string, game.goldFontStyle);
        label.setFontScale(2f);
        addOnTopLabel(label, x, y);
    }

	/**
	 * Tapping the bubble advances only the steps that just explain something: 1 to 4, 6, 8, 10,
	 * 12, 16, 18, 24, 26, 28 and 29. The other steps wait for an action instead: a building placed
	 * (selectBuildingSpot), a fight won (removeUnit), an upgrade (upgradeTrigger), training
	 * (train) or a mission win (notifyMissionWin).
	 */
	private void bubbleTapped() {
		if (tutorialStep == 1) {
			tutorialStep(2);
		} else if (tutorialStep == 2) {
			tutorialStep(3);
		} else if (tutorialStep == 3) {
			tutorialStep(4);
		} else if (tutorialStep == 4) {
			tutorialStep(5);
		} else if (tutorialStep == 6) {
			tutorialStep(7);
		} else if (tutorialStep == 8) {
			tutorialStep(9);
		} else if (tutorialStep == 10) {
			tutorialStep(11);
		} else if (tutorialStep == 12) {
			tutorialStep(13);
		} else if (tutorialStep == 16) {
			tutorialStep(17);
		} else if (tutorialStep == 18) {
			tutorialStep(19);
		} else if (tutorialStep == 24) {
			tutorialStep(25);
		} else if (tutorialStep == 26) {
			tutorialStep(27);
		} else if (tutorialStep == 28) {
			tutorialStep(29);
		} else if (tutorialStep == 29) {
			tutorialStep(30);
		}
	}

	private void chestPressed() {
		game.getGoogleServices().openInventoryDialog();
	}

	/**
	 * Steps 5, 9, 13, 15, 20, 22 and 25 are the build steps; their arrows point at the hammer row
	 * at y 800. At those steps the tutorial actors are hidden and the dialog opens. Any other
	 * positive step is refused, and with no tutorial running the dialog always opens.
	 */
	private void hammerPressed() {
		if (tutorialStep == 5) {
			hideTutorial();
		} else if (tutorialStep == 9) {
			hideTutorial();
		} else if (tutorialStep == 13) {
			hideTutorial();
		} else if (tutorialStep == 15) {
			hideTutorial();
		} else if (tutorialStep == 20) {
			hideTutorial();
		} else if (tutorialStep == 22) {
			hideTutorial();
		} else if (tutorialStep == 25) {
			hideTutorial();
		} else if (tutorialStep > 0) {
			game.getGoogleServices().stickToTutorial();
			return;
		}
		BuildingDialog dialog = new BuildingDialog(game, this);
		dialog.setList(game.getGoogleServices().listPossibleBuildings());
		dialog.show();
	}

	/**
	 * Calling scene2d remove on an actor that is not on the stage does nothing. All three actors
	 * are created in onStart, so this needs onStart to have run.
	 */
	private void hideTutorial() {
		tutorialHead.remove();
		tutorialArrow.remove();
		tutorialBubble.remove();
	}

	/**
	 * Disposes any earlier buffer, then makes one at the current width and height. If creation
	 * throws, the field stays null and render skips the lighting pass. The region is flipped
	 * vertically because frame buffer color textures are stored upside down compared with how
	 * libGDX reads texture regions.
	 */
	private void initLightBuffer() {
		if (lightBuffer != null) {
			lightBuffer.dispose();
		}
		try {
			lightBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
			lightBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			lightBufferRegion = new TextureRegion(lightBuffer.getColorBufferTexture(), 0, 0, width, height);
			lightBufferRegion.flip(false, true);
		} catch (final Exception e) {
			lightBuffer = null;
			Gdx.app.log("UrlandIW", "Error creating FBO with " + width + "," + height);
			Gdx.app.log("UrlandIW", e.getMessage(), e);
		}
	}

	/**
	 * Compares ids rather than object references, so the unit being placed gets the yellow cursor
	 * even when its Enemy instance is a different object.
	 */
	private boolean isSelected(Enemy enemy) {
		return placeUnit != null && placeUnit.getId() == enemy.getId();
	}

	private void mapPressed() {
		// Centres the camera on the middle tile using integer division. For example, a world 9 by
		// 7 tiles gives x = 4*256-128 = 896 and y = 3*192-96 = 480.
		camera.position.set(game.getGoogleServices().getWorld().getMaxX() / 2 * 256 - 128, game.getGoogleServices().getWorld().getMaxY() / 2 * 192 - 96,
				1f);
	}

    private void missionsPressed() {
        // Steps 1 to 29 are refused. Step 30 points its arrow at (150, 800), next to this button
        // at (50, 800), and from step 30 onward, or with no tutorial, the missions open.
        if(tutorialStep > 0 && tutorialStep < 30) {
            game.getGoogleServices().stickToTutorial();
        } else {
            game.getGoogleServices().openMissions();
        }
    }

    private void openBuilding() {
		// Resolves selectedHouse to its House, then to the Building description for its type, and
		// passes both to the dialog.
		House house = game.getGoogleServices().getHouse(selectedHouse);
		Building building = game.getGoogleServices().getBuilding(house.houseType);
		OpenBuildingDialog dialog = new OpenBuildingDialog(game, CityScreen.this, building, house);
		dialog.show();
	}

	private void optionsPressed() {
		game.getGoogleServices().openOptionsDialog();
	}

	private void profilePressed() {
		game.getGoogleServices().openProfileDialog();
	}

	/**
	 * tx and ty are whole-tile indices taken from the tap point. After sending the request and
	 * leaving build mode, each build step moves on by one, matching the steps hammerPressed lets
	 * through.
	 */
	private void selectBuildingSpot(int tx, int ty) {
		game.getGoogleServices().buildHouse(tx, ty, wantToBuild.getHouseType());
		abortBuild();
		if (tutorialStep > 0) {
			if (tutorialStep == 5) {
				tutorialStep(6);
			} else if (tutorialStep == 9) {
				tutorialStep(10);
			} else if (tutorialStep == 13) {
				tutorialStep(14);
			} else if (tutorialStep == 15) {
				tutorialStep(16);
			} else if (tutorialStep == 20) {
				tutorialStep(21);
			} else if (tutorialStep == 22) {
				tutorialStep(23);
			} else if (tutorialStep == 25) {
				tutorialStep(26);
			}
		}

	}

	private void selectHouse(House house) {
		highlight = 1.0f;
		selectedHouse = house.id;
		if (wantToBuild != null) {
			abortBuild();
		}
		abortPlace();
		// A ready house is collected on the spot. Otherwise the building dialog opens after a
		// short pause.
		if (house.action == House.ACTION_READYFORPICKUP) {
			int storageMax = game.getGoogleServices().getStorageMax();
            game.getGoogleServices().pickup(house);
            // Warn if max is reached
            if(house.houseType == House.WOODCUTTER && game.getGoogleServices().getWood() >= storageMax) {
                game.getGoogleServices().maxStorageWarning();
            } else if(house.houseType == House.QUARRY && game.getGoogleServices().getStone() >= storageMax) {
                game.getGoogleServices().maxStorageWarning();
            } else if(house.houseType == House.OREMINE && game.getGoogleServices().getOre() >= storageMax) {
                game.getGoogleServices().maxStorageWarning();
            } else {
                addOnTopLabel("+"+house.level*5, house.dx+house.width/2, house.dy+house.height - 50);
            }
			// The house goes back to idle locally, so the pickup icon disappears at once.
			house.action = House.ACTION_IDLE;
		} else {
			// Open Dialog
			// block Input for 0.5 seconds
			Gdx.input.setInputProcessor(null);
			stage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {

				@Override
				public void run() {
					Gdx.input.setInputProcessor(inputMultiplexer);
					openBuilding();
				}
			})));

		}
	}

	private void selectUnit(RTSTroopAction action) {
		// Leaves build mode and switches to place mode for the tapped unit, so yellow flags appear
		// around the houses.
		abortBuild();
		placeUnit((PlayerUnit) action.enemy);
	}

	private void selectUnitSpot(int tx, int ty) {
		// tx and ty are half-tile indices, and the unit goes to x = tx*128 and y = ty*96+10. For
		// example, a tap at (300, 250) gives (2, 2) and places the unit at (256, 202). Removing
		// the troop action makes render build a fresh one on the next frame.
		units.remove(placeUnit.getId());
		game.getGoogleServices().placeUnit(tx * 128, ty * 96 + 10, placeUnit);
		abortPlace();
	}

	private void swordPressed() {
		// Steps 7, 11, 14, 17, 21, 23 and 31 are the fight steps; their arrows point at this
		// button's row at y 950. At those steps any house still upgrading blocks the fight through
		// waitForFinish. All other positive steps are refused.
		if (tutorialStep > 0) {
			if (tutorialStep == 7 || tutorialStep == 11 || tutorialStep == 14 || tutorialStep == 17 || tutorialStep == 21 || tutorialStep == 23
					|| tutorialStep == 31) {
				// check if a house is upgrading
				for (House he : game.getGoogleServices().getHouses()) {
					if (he.action == House.ACTION_UPGRADE) {
						game.getGoogleServices().waitForFinish();
						return;
					}
				}

				hideTutorial();
			} else {
				game.getGoogleServices().stickToTutorial();
				return;
			}
		}
		// A new enemy is only called when no combat is already running.
		if (combatPlay == null) {
			game.getGoogleServices().callEnemy();
		}
	}

	private void trophyPressed() {
		game.getGoogleServices().openRankingDialog();
	}

	/**
	 * Needs the groups from onStart. Clearing flags here and in abortPlace means the blue and
	 * yellow markers never share the list.
	 */
	public void abortBuild() {
		wantToBuild = null;
		wantBuildGroup.remove();
		flags.clear();
	}

	public void abortPlace() {
		placeUnit = null;
		wantPlaceGroup.remove();
		flags.clear();
	}

	public void addTutorialArrow(float dx, float dy, float angle) {
		tutorialArrow.setX(dx);
		tutorialArrow.setY(dy);
		arrowRegion = new TextureRegion(arrowTexture);
		// Any angle of 180 or more mirrors the finger and drops by 180, so the rotation stays
		// below 180. For example, 180 becomes a mirrored finger with no rotation, and 270 becomes
		// a mirrored finger turned by 90.
		if (angle >= 180) {
			arrowRegion.flip(true, false);
			angle = angle - 180;
		}
		tutorialArrow.setDrawable(new TextureRegionDrawable(arrowRegion));
		tutorialArrow.setRotation(angle);
		tutorialArrow.clearActions();
		// When the remaining angle is not a multiple of 180 the arrow bobs 40 pixels vertically;
		// otherwise it bobs 40 pixels sideways. So 90 and 270 bob up and down, while 0 and 180 bob
		// left and right.
		tutorialArrow.addAction(Actions.forever(Actions.sequence(Actions.moveBy(angle % 180 > 0 ? 0 : 40, angle % 180 > 0 ? 40 : 0, 0.5f,
				Interpolation.sine), Actions.sequence(Actions.moveBy(angle % 180 > 0 ? 0 : -40, angle % 180 > 0 ? -40 : 0, 0.5f,
				Interpolation.sine)))));
		stage.addActor(tutorialArrow);
	}

	public void build(Building wantToBuild) {
		// The number of houses may equal the level but not exceed it. A level 3 player with 3
		// houses may build, but one with 4 is refused.
		if(game.getGoogleServices().getHouses().size() > game.getGoogleServices().getLevel()) {
            game.getGoogleServices().noBuildBecauseLevel();
            return;
        }
		// Each clause is false only when its step and house type match, so the whole test refuses
		// unless one pair fits. Step 9 with a woodcutter passes, and step 9 with a quarry is
		// refused.
		if (tutorialStep > 0) {
			// only the building the current step asks for may be built
			if ((tutorialStep != 5 || wantToBuild.getHouseType() != House.DEFENSETOWER) && (tutorialStep != 9 || wantToBuild.getHouseType() != House.WOODCUTTER)
					&& (tutorialStep != 13 || wantToBuild.getHouseType() != House.DEFENSETOWER)
					&& (tutorialStep != 15 || wantToBuild.getHouseType() != House.QUARRY)
					&& (tutorialStep != 20 || wantToBuild.getHouseType() != House.WAREHOUSE)
					&& (tutorialStep != 22 || wantToBuild.getHouseType() != House.OREMINE)
					&& (tutorialStep != 25 || wantToBuild.getHouseType() != House.BARRACKS)) {
				game.getGoogleServices().stickToTutorial();
				return;
			}
		}
		abortPlace();
		this.wantToBuild = wantToBuild;
		stage.addActor(wantBuildGroup);
		flags.clear();
		// Grid cells hold 0 for free, 1 for a house and 2 for an already flagged neighbour,
		// indexed [row][column]. A house's cell comes from truncating its pixel position: dy 400
		// gives row 2 and dx 530 gives column 2.
		int possibilities[][] = new int[getWorld().getMaxY()][getWorld().getMaxX()];
		for (int cty = 0; cty < getWorld().getMaxY(); cty++) {
			for (int ctx = 0; ctx < getWorld().getMaxX(); ctx++) {
				possibilities[cty][ctx] = 0;
			}
		}
		for (House h : game.getGoogleServices().getHouses()) {
			possibilities[(int) (h.dy / 192f)][(int) (h.dx / 256f)] = 1;
		}
		// Each of the up to eight neighbours of a house cell gets a flag only if it lies inside
		// the world and is still 0. Setting the cell to 2 stops a second flag where two houses
		// share a neighbour.
		for (int cty = 0; cty < getWorld().getMaxY(); cty++) {
			for (int ctx = 0; ctx < getWorld().getMaxX(); ctx++) {
				if (possibilities[cty][ctx] == 1) {
					// Mark everything around x,y as possible build -> touch
					if (cty > 0 && ctx > 0 && possibilities[cty - 1][ctx - 1] == 0) {
						possibilities[cty - 1][ctx - 1] = 2;
						// Flag.create receives the row first, then the column.
						flags.add(Flag.create(blueFlag, cty - 1, ctx - 1));
					}
					if (cty > 0 && possibilities[cty - 1][ctx] == 0) {
						possibilities[cty - 1][ctx] = 2;
						flags.add(Flag.create(blueFlag, cty - 1, ctx));
					}
					if (cty > 0 && ctx < getWorld().getMaxX() - 1 && possibilities[cty - 1][ctx + 1] == 0) {
						possibilities[cty - 1][ctx + 1] = 2;
						flags.add(Flag.create(blueFlag, cty - 1, ctx + 1));
					}
					if (ctx > 0 && possibilities[cty][ctx - 1] == 0) {
						possibilities[cty][ctx - 1] = 2;
						flags.add(Flag.create(blueFlag, cty, ctx - 1));
					}
					if (ctx < getWorld().getMaxX() - 1 && possibilities[cty][ctx + 1] == 0) {
						possibilities[cty][ctx + 1] = 2;
						flags.add(Flag.create(blueFlag, cty, ctx + 1));
					}
					if (cty < getWorld().getMaxY() - 1 && ctx > 0 && possibilities[cty + 1][ctx - 1] == 0) {
						possibilities[cty + 1][ctx - 1] = 2;
						flags.add(Flag.create(blueFlag, cty + 1, ctx - 1));
					}
					if (cty < getWorld().getMaxY() - 1 && possibilities[cty + 1][ctx] == 0) {
						possibilities[cty + 1][ctx] = 2;
						flags.add(Flag.create(blueFlag, cty + 1, ctx));
					}
					if (cty < getWorld().getMaxY() - 1 && ctx < getWorld().getMaxX() - 1 && possibilities[cty + 1][ctx + 1] == 0) {
						possibilities[cty + 1][ctx + 1] = 2;
						flags.add(Flag.create(blueFlag, cty + 1, ctx + 1));
					}
				}
			}
		}
	}

	@Override
	public void dealDamage(RTSTroopAction action) {
		shoot.remove(action);
		Enemy enemy = action.targetTroop.enemy;
		enemy.setHealth(enemy.getHealth() - 20);
		action.targetTroop.getHit();
		if (enemy.getHealth() < 1) {
			action.targetTroop.die();
		}
	}

	public void endCombat() {
		// Resets every piece of combat state at once and hides the enemy counter. render calls it
		// through doEndCombat at the start of a frame.
		doEndCombat = false;
		units.clear();
		combatPlay = null;
		shoot.clear();
		buildingTarget.clear();
		buildingWaitTimer.clear();
		combatGroup.remove();
	}

	@Override
	public OrthographicCamera getCamera() {
		return camera;
	}

	@Override
	public UrImpWar getGame() {
		return game;
	}

	@Override
	public House getHouse(long houseId) {
		return game.getGoogleServices().getHouse(houseId);
	}

    public TextureRegion getLv(Integer level) {
        // Looks up the atlas region named "lv" plus the level, for example "lv3". libGDX
        // findRegion returns null when no region has that name.
        return numberMap.findRegion("lv"+level);
    }

    @Override
	public RTSTroopAction getUnit(Long targetId) {
		return units.get(targetId);
	}

	@Override
	public World getWorld() {
		return game.getGoogleServices().getWorld();
	}

	@Override
	public void handleDestroyHouse(House house) {
		// Only losing the main building matters here: the player drops a level and combat ends on
		// the next frame.
		if (house.houseType == House.MAINBUILDING) {
			// Loose 1 lvl
			game.getGoogleServices().looseLevel();
			doEndCombat = true;
		}
	}

	/**
	 * Works out the tutorial step from the player's level and house count, and from other progress
	 * at levels 5 and 7. At level 5 with 5 houses it picks 20 if any house is above level 1, else
	 * 18. At level 7 it picks 24 with 7 houses, then 31 if pve is above 0, then 28 with at least
	 * two player units, else 26.
	 */
	public void init() {
		if (UrImpWar.doDebug) {
			Gdx.app.log("UrlandIW", "Detecting Tutorial Step");
		}
		if (game.getGoogleServices().getLevel() == 1) {
			// find out how far the player is
			if (game.getGoogleServices().getHouses().size() == 1) {
				tutorialStep(1);
			} else {
				tutorialStep(6);
			}
		} else if (game.getGoogleServices().getLevel() == 2) {
			if (game.getGoogleServices().getHouses().size() == 2) {
				tutorialStep(8);
			} else {
				tutorialStep(10);
			}
		} else if (game.getGoogleServices().getLevel() == 3) {
			if (game.getGoogleServices().getHouses().size() == 3) {
				tutorialStep(12);
			} else {
				tutorialStep(14);
			}
		} else if (game.getGoogleServices().getLevel() == 4) {
			if (game.getGoogleServices().getHouses().size() == 4) {
				tutorialStep(15);
			} else {
				tutorialStep(16);
			}
		} else if (game.getGoogleServices().getLevel() == 5) {
			if (game.getGoogleServices().getHouses().size() == 5) {
				boolean lvl2 = false;
				for (House house : game.getGoogleServices().getHouses()) {
					if (house.level > 1) {
						lvl2 = true;
					}
				}
				if (lvl2) {
					tutorialStep(20);
				} else {
					tutorialStep(18);
				}
			} else {
				tutorialStep(21);
			}
		} else if (game.getGoogleServices().getLevel() == 6) {
			if (game.getGoogleServices().getHouses().size() == 6) {
				tutorialStep(22);
			} else {
				tutorialStep(23);
			}
		} else if (game.getGoogleServices().getLevel() == 7) {
			if (game.getGoogleServices().getHouses().size() == 7) {
				tutorialStep(24);
			} else if (game.getGoogleServices().getPve() > 0) {
				tutorialStep(31);
			} else if(game.getGoogleServices().getPlayerUnits().size() >= 2) {
				tutorialStep(28);
			} else {
				tutorialStep(26);
			}
		} else if(game.getGoogleServices().getLevel() > 7) {
			tutorialStep = 0;
		}
	}

	public void notifyMissionWin() {
		// A mission win moves on only from step 30, the step that pointed at the missions button.
		if(tutorialStep == 30) {
			tutorialStep(31);
		}
	}

	@Override
	public void onEnd() {
		super.onEnd();
	}

	@Override
	public void onStart() {
		super.onStart();
		ugl.setMaxX(game.getGoogleServices().getWorld().getMaxX() * 256);
		ugl.setMaxY(game.getGoogleServices().getWorld().getMaxY() * 192);
		camera.position.set(game.getGoogleServices().getWorld().getMaxX() / 2 * 256 - 128, game.getGoogleServices().getWorld().getMaxY() / 2 * 192 - 96,
				1f);
		initLightBuffer();
		// The multiplexer is reattached here because selectHouse may have left input detached, or
		// another screen may own it.
		if (Gdx.input.getInputProcessor() != inputMultiplexer) {
			Gdx.input.setInputProcessor(inputMultiplexer);
		}

		// Create skinless UI

		stage.clear();
		Image blackBack = new Image(game.getManager().get("data/black.png", Texture.class));
		blackBack.setSize(stage.getWidth(), 100);
		blackBack.setPosition(0, stage.getHeight() - 100);
		blackBack.setColor(1, 1, 1, 0.6f);
		stage.addActor(blackBack);

		nameLabel = new Label(game.getGoogleServices().getUsername(), game.goldFontStyle);
		nameLabel.setFontScale(2f);
		nameLabel.setPosition(10, stage.getHeight() - 35);
		stage.addActor(nameLabel);
		tr_plomb.setSize(32, 32);
		tr_plomb.setPosition(700, stage.getHeight() - 45);
		stage.addActor(tr_plomb);

		plombLabel = new Label("0", game.goldFontStyle);
		plombLabel.setFontScale(2f);
		plombLabel.setPosition(770, stage.getHeight() - 35);
		stage.addActor(plombLabel);

		levelLabel = new Label("0", game.goldFontStyle);
		levelLabel.setFontScale(2f);
		levelLabel.setPosition(420, stage.getHeight() - 35);
		stage.addActor(levelLabel);

		tr_ore.setSize(32, 32);
		tr_ore.setPosition(10, stage.getHeight() - 90);
		stage.addActor(tr_ore);

		oreLabel = new Label("0", game.goldFontStyle);
		oreLabel.setFontScale(2f);
		oreLabel.setPosition(80, stage.getHeight() - 80);
		stage.addActor(oreLabel);

		tr_wood.setSize(32, 32);
		tr_wood.setPosition(350, stage.getHeight() - 90);
		stage.addActor(tr_wood);

		woodLabel = new Label("0", game.goldFontStyle);
		woodLabel.setFontScale(2f);
		woodLabel.setPosition(420, stage.getHeight() - 80);
		stage.addActor(woodLabel);

		tr_stone.setSize(32, 32);
		tr_stone.setPosition(700, stage.getHeight() - 90);
		stage.addActor(tr_stone);

		stoneLabel = new Label("0", game.goldFontStyle);
		stoneLabel.setFontScale(2f);
		stoneLabel.setPosition(770, stage.getHeight() - 80);
		stage.addActor(stoneLabel);

		posLabel = new Label("", game.goldFontStyle);
		posLabel.setFontScale(2f);
		posLabel.setPosition(400, stage.getHeight() - 130);
		stage.addActor(posLabel);

		arrowTexture = game.getManager().get("data/finger.png", Texture.class);
		arrowRegion = new TextureRegion(arrowTexture);
		// Starts with the unmirrored finger; addTutorialArrow replaces the drawable and its
		// rotation each time it is called.
		tutorialArrow = new Image(arrowRegion);

		UrButton optionsButton = new UrButton(game, game.getManager().get("data/optionimg.png", Texture.class), new Runnable() {

			@Override
			public void run() {
				optionsPressed();
			}
		});
		optionsButton.setPosition(stage.getWidth() - 200, 50);
		stage.addActor(optionsButton);
		UrButton playerButton = new UrButton(game, game.getManager().get("data/p1.png", Texture.class),
				new Runnable() {

					@Override
					public void run() {
						profilePressed();
					}
				});

		playerButton.setPosition(50, 50);
		stage.addActor(playerButton);

		UrButton chestButton = new UrButton(game, game.getManager().get("data/chest.png", Texture.class), new Runnable() {

			@Override
			public void run() {
				chestPressed();
			}
		});
		chestButton.setPosition(290, 50);
		stage.addActor(chestButton);

		UrButton trophyButton = new UrButton(game, game.getManager().get("data/trophy.png", Texture.class), new Runnable() {

			@Override
			public void run() {
				trophyPressed();
			}
		});
		trophyButton.setPosition(stage.getWidth() - 440, 50);
		stage.addActor(trophyButton);

		UrButton mapButton = new UrButton(game, game.getManager().get("data/map.png", Texture.class), new Runnable() {

			@Override
			public void run() {
				mapPressed();
			}
		});
		mapButton.setScale(0.5f);
		mapButton.setPosition(stage.getWidth() - 120, 1100);
		stage.addActor(mapButton);

		UrButton swordButton = new UrButton(game, game.getManager().get("data/sword.png", Texture.class), new Runnable() {

			@Override
			public void run() {
				swordPressed();
			}
		});
		swordButton.setScale(0.5f);
		swordButton.setPosition(stage.getWidth() - 120, 950);
		stage.addActor(swordButton);

		UrButton hammerButton = new UrButton(game, game.getManager().get("data/hammer8.png", Texture.class), new Runnable() {

			@Override
			public void run() {
				hammerPressed();
			}
		});
		hammerButton.setScale(0.5f);
		hammerButton.setPosition(stage.getWidth() - 120, 800);
		stage.addActor(hammerButton);
		StaminaViewer sv = StaminaViewer.getInstance(game);
		sv.setPosition(500, 1300);
		stage.addActor(sv);

		// Tutorial

		tutorialHead = new Image(game.getManager().get("data/p1.png", Texture.class));
		tutorialHead.setSize(300, 300);
		tutorialHead.setPosition(stage.getWidth() - tutorialHead.getWidth(), 400);
		tutorialBubble = new TutorialBubble(game);
		tutorialBubble.setPosition(150, 300);
		tutorialBubble.setWidth(stage.getWidth() - tutorialHead.getWidth() - 100);
		// Taps on the bubble go through bubbleTapped, which advances only the steps that just
		// explain something.
		tutorialBubble.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				bubbleTapped();
			}
		});

		// The banner shown while picking a build flag: build() adds it and abortBuild() removes
		// it, also when its cancel image is tapped.
		wantBuildGroup = new Group();
		wantBuildGroup.setSize(stage.getWidth(), 160);
		wantBuildGroup.setPosition(0, 200);
		Image back = new Image(game.getManager().get("data/black.png", Texture.class));
		back.setSize(wantBuildGroup.getWidth(), wantBuildGroup.getHeight());
		back.setColor(1, 1, 1, 0.6f);
		wantBuildGroup.addActor(back);

		Label placeBuildLabel = new Label(game.getMsg().get("tapFlagBuild"), game.goldFontStyle);
		placeBuildLabel.setPosition(200, 65);
		placeBuildLabel.setFontScale(3f);
		wantBuildGroup.addActor(placeBuildLabel);

		Image cancelButton = new Image(game.getManager().get("data/flag_no.png", Texture.class));
		cancelButton.setPosition(stage.getWidth() - 50 - cancelButton.getWidth(), 80 - cancelButton.getHeight() / 2);
		cancelButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				abortBuild();
			}
		});
		wantBuildGroup.addActor(cancelButton);

		// The banner for picking a unit spot: placeUnit() adds it and abortPlace() removes it. Its
		// unassign image is shown only for units already placed.
		wantPlaceGroup = new Group();
		wantPlaceGroup.setSize(stage.getWidth(), 160);
		wantPlaceGroup.setPosition(0, 200);
		back = new Image(game.getManager().get("data/black.png", Texture.class));
		back.setSize(wantPlaceGroup.getWidth(), wantPlaceGroup.getHeight());
		back.setColor(1, 1, 1, 0.6f);
		wantPlaceGroup.addActor(back);

		placeBuildLabel = new Label(game.getMsg().get("tapFlagPlace"), game.goldFontStyle);
		placeBuildLabel.setPosition(200, 65);
		placeBuildLabel.setFontScale(3f);
		wantPlaceGroup.addActor(placeBuildLabel);

		cancelButton = new Image(game.getManager().get("data/flag_no.png", Texture.class));
		cancelButton.setPosition(stage.getWidth() - 50 - cancelButton.getWidth(), 80 - cancelButton.getHeight() / 2);
		cancelButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				abortPlace();
			}
		});
		wantPlaceGroup.addActor(cancelButton);

        unassignButton.setPosition(50, 80 - unassignButton.getHeight() / 2);
        unassignButton.clearListeners(); // the button outlives the screen's starts: one listener
        unassignButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				unassign();
			}
		});
		wantPlaceGroup.addActor(unassignButton);

		// Rotates 180 degrees over half a second with a sine ease, then back with exp5In, forever.
		// The hammer is never on the stage: render acts it and draws it by hand over each house
		// that is upgrading or repairing.
		hammerAction = Actions.forever(Actions.sequence(Actions.rotateBy(180, 0.5f, Interpolation.sine), Actions.rotateBy(-180, 0.5f,
				Interpolation.exp5In)));
		hammer = new Image(game.getManager().get("data/hammer8.png", Texture.class));
		// The pivot is set before scaling and the -90 degree turn, so the swing rotates around
		// that point of the image.
		hammer.setOrigin(308, 30);
		hammer.setScale(0.25f);
		hammer.rotateBy(-90);
		hammer.addAction(hammerAction);

		// startCombat adds this group and endCombat removes it. render writes the number of
		// enemies left into its centred label.
		combatGroup = new Group();
		combatGroup.setPosition(0, 1300);
		combatLabel = new Label("", game.redFontStyle);
		combatLabel.setWidth(stage.getWidth());
		// centered
		combatLabel.setAlignment(Align.center);
		combatLabel.setPosition(0, 75);
		combatGroup.addActor(combatLabel);
	}

	/**
	 * Spots use a half-tile grid of 128 by 96. A house tile at row cty and column ctx offers
	 * (2cty, 2ctx) and (2cty, 2ctx+1). It also offers (2cty+1, 2ctx), but only when the tile above
	 * in the grid holds a house too.
	 */
	public void placeUnit(PlayerUnit u) {
		abortBuild();
		flags.clear();
		placeUnit = u;
		int possibilities[][] = new int[getWorld().getMaxY()][getWorld().getMaxX()];
		for (int cty = 0; cty < getWorld().getMaxY(); cty++) {
			for (int ctx = 0; ctx < getWorld().getMaxX(); ctx++) {
				possibilities[cty][ctx] = 0;
			}
		}
		for (House h : game.getGoogleServices().getHouses()) {
			possibilities[(int) (h.dy / 192f)][(int) (h.dx / 256f)] = 1;
		}
		for (int cty = 0; cty < getWorld().getMaxY(); cty++) {
			for (int ctx = 0; ctx < getWorld().getMaxX(); ctx++) {
				if (possibilities[cty][ctx] == 1) {
					// Mark the free unit spots of this house
					boolean markTop = true;
					boolean markTopLeft = true;
					boolean markTopRight = true;
					for (PlayerUnit pu : game.getGoogleServices().getPlayerUnits()) {
						// Only units with action 1 take up a spot. A unit at (256, 202) gives
						// (202-10)/96 = 2 and 256/128 = 2, so it fills the first spot of house
						// tile (1, 1).
						if (pu.action == 1) {
							// Unit is available -> check position
							if ((pu.getY() - 10) / 96f == cty * 2 && pu.getX() / 128f == ctx * 2) {
								markTop = false;
							}
							if ((pu.getY() - 10) / 96f == cty * 2 + 1 && pu.getX() / 128f == ctx * 2) {
								markTopLeft = false;
							}
							if ((pu.getY() - 10) / 96f == cty * 2 && pu.getX() / 128f == ctx * 2 + 1) {
								markTopRight = false;
							}
						}
					}
					if (markTop) {
						flags.add(Flag.createSmall(yellowFlag, cty * 2, ctx * 2));
					}
					if (cty < getWorld().getMaxY() - 1 && possibilities[cty + 1][ctx] == 1 && markTopLeft) {
						flags.add(Flag.createSmall(yellowFlag, cty * 2 + 1, ctx * 2));
					}
					if (markTopRight) {
						flags.add(Flag.createSmall(yellowFlag, cty * 2, ctx * 2 + 1));
					}
				}
			}
		}
        // The unassign image appears only when the chosen unit already has action 1.
        unassignButton.setVisible(placeUnit.action == 1);
		stage.addActor(wantPlaceGroup);
	}

	public void refreshUnits() {
		// Dropping every troop action makes render rebuild those of active player units on the
		// next frame from their current data.
		units.clear();
	}

	public void refreshUsername() {
		nameLabel.setText(game.getGoogleServices().getUsername());
	}

	@Override
	public void removeUnit(RTSTroopAction troopAction) {
		if (troopAction.enemy.getOwnerId() == game.getGoogleServices().getPlayerId()) {
			game.getGoogleServices().die(troopAction.enemy);
		}
		units.remove(troopAction.getId());
		combatPlay.getEnemies().remove(troopAction.enemy);
		if (combatPlay.getEnemies().isEmpty()) {
			game.getGoogleServices().winLevel(new Runnable() {

				@Override
				public void run() {
					// fight completed
					if (tutorialStep == 7) {
						tutorialStep(8);
					} else if (tutorialStep == 11) {
						tutorialStep(12);
					} else if (tutorialStep == 14) {
						tutorialStep(15);
					} else if (tutorialStep == 17) {
						tutorialStep(18);
					} else if (tutorialStep == 21) {
						tutorialStep(22);
					} else if (tutorialStep == 23) {
						tutorialStep(24);
					} else if (tutorialStep == 31) {
						tutorialStep(0);
					}
				}
			});
			// The combat is only flagged here. render calls endCombat at the start of the next
			// frame.
			doEndCombat = true;
		}
	}

	@Override
	public void render(float delta) {
		if (doEndCombat) {
			endCombat();
		}
        // Button management
        if(stage.getActors().contains(missionsButton, true)) {
            if(game.getGoogleServices().getMissions().size() < 1) {
                missionsButton.remove();
            }
        } else if(game.getGoogleServices().getMissions() != null && game.getGoogleServices().getMissions().size() > 0) {
            stage.addActor(missionsButton);
        }
        // Shield
        if(stage.getActors().contains(shieldGroup, true)) {
            if(game.getGoogleServices().getProtected() < game.getGoogleServices().getServerTime()) {
                shieldGroup.remove();
            }
        } else if(game.getGoogleServices().getProtected() >= game.getGoogleServices().getServerTime()) {
            stage.addActor(shieldGroup);
        }
        // While protection lasts, the label shows the time left between the protection timestamp
        // and server time.
        if(game.getGoogleServices().getProtected() >= game.getGoogleServices().getServerTime()) {
            shieldLabel.setText(ValueFormatter.formatTimestamp(game.getGoogleServices().getProtected()-game.getGoogleServices().getServerTime()));
        }

		// stage.act also runs the delayed action from selectHouse that reattaches input and opens
		// the building dialog.
		stage.act(delta);
		resmover.act(delta);
		hammer.act(delta);
		cursorTimer += delta;
        // act onTopLabels
        for (int a = onTopLabels.size()-1; a >=0; a--) {
            onTopLabels.get(a).act(delta);
        }

		oreLabel.setText(ValueFormatter.formatAmount(game.getGoogleServices().getOre()));
		woodLabel.setText(ValueFormatter.formatAmount(game.getGoogleServices().getWood()));
		stoneLabel.setText(ValueFormatter.formatAmount(game.getGoogleServices().getStone()));
		plombLabel.setText(Integer.toString(game.getGoogleServices().getPlombium()));
		// Shows the camera's tile position. A camera at (896, 480) shows "3 / 2".
		posLabel.setText((int) (camera.position.x / 256) + " / " + (int) (camera.position.y / 192));
		levelLabel.setText(game.getMsg().format("level", Integer.toString(game.getGoogleServices().getLevel())));
		if (batch != null) {
			// The gesture listener owns the zoom, and the camera copies it each frame before
			// updating.
			camera.zoom = ugl.zoom;
			ugl.act(delta);
			camera.update();
			if (combatPlay != null) {
				combatLabel.setText(game.getMsg().format("enemiesLeft", Integer.toString(combatPlay.getEnemies().size())));
			}
			List<House> worldHouses = game.getGoogleServices().getHouses();
			// orderedElements is cleared and rebuilt only when at least one house exists.
			if (!worldHouses.isEmpty()) {
				orderedElements.clear();
				// Runs backwards because dealDamage removes entries from shoot.
				for (int a = shoot.size() - 1; a >= 0; a--) {
					shoot.get(a).act(delta);
				}
				for (House h : worldHouses) {
					if (buildingWaitTimer.containsKey(h.id)) {
						float timeLeft = buildingWaitTimer.get(h.id) - delta;
						if (timeLeft > 0) {
							buildingWaitTimer.put(h.id, timeLeft);
						} else {
							buildingWaitTimer.remove(h.id);
						}
					}

					// A tower's range is a circle centred on the middle of its base, 50 pixels up,
					// with radius level*128+500. A level 2 tower reaches 756 pixels.
					if (h.houseType == House.DEFENSETOWER && !buildingWaitTimer.containsKey(h.id)) {
						// Make it shoot
						circle.set(h.dx + h.width / 2, h.dy + 50, h.level * 128 + 500);
						if (buildingTarget.containsKey(h.id)) {
							// check if building has acquired target, else try
							// find a new one
							RTSTroopAction old = units.get(buildingTarget.get(h.id));
							// A target is dropped when its troop action is gone, its health is
							// below 1, or it has left the range.
							if (old == null || old.enemy.getHealth() < 1f) {
								// invalidate target
								buildingTarget.remove(h.id);
							} else {
								if (!circle.contains(old.getCenterX(), old.getCentery())) {
									buildingTarget.remove(h.id);
								}
							}
						}
						if (!buildingTarget.containsKey(h.id) && h.houseType == House.DEFENSETOWER) {
							// Search for target
							for (java.util.Map.Entry<Long, RTSTroopAction> e : units.entrySet()) {
								if (circle.contains(e.getValue().getCenterX(), e.getValue().getCentery())) {
									if (e.getValue().enemy.getHealth() > 0) {
										if (e.getValue().enemy.getOwnerId() != game.getGoogleServices().getPlayerId()) {
											buildingTarget.put(h.id, e.getKey());
										}
									}
								}
							}
						}
						// attack if possible
						if (buildingTarget.containsKey(h.id)) {
							RTSTroopAction toAttack = units.get(buildingTarget.get(h.id));
							// Fires a projectile from the circle centre, then sets the cooldown to
							// 2.1 - 0.1*level seconds: 2.0 at level 1 and 1.6 at level 5.
							shoot.add(new RTSTroopAction(this, circle.x, circle.y, toAttack));
							buildingWaitTimer.put(h.id, 2.1f - h.level * 0.1f);
						}
					}

					orderedElements.add(h);
				}
				// Flags
				orderedElements.addAll(flags);
				for (PlayerUnit playerUnit : getGame().getGoogleServices().getPlayerUnits()) {
					// Only player units with action 1 get a troop action, are drawn and take part
					// in combat.
					if (playerUnit.action == 1) {
						RTSTroopAction a = units.get(playerUnit.getId());
						if (a == null) {
							a = new RTSTroopAction(this, playerUnit);
							units.put(playerUnit.getId(), a);
						}
						playerUnit.troopAction = a;
						// An attack whose target is gone or dead goes back to idle, so the idle
						// scan below can choose a new target in the same frame.
						if (a.getAction().equals("att")) {
							RTSTroopAction action = units.get(a.target);
							if (action == null || action.enemy.getHealth() < 1) {
								// invalidate attack
								a.setAction("idle");
							}
						}

						// Only during combat, an idle unit attacks the first living non-player
						// troop within 500 pixels, in HashMap order.
						if (a.getAction().startsWith("idle") && combatPlay != null) {
							// idle
							circle.set(a.getCenterX(), a.getCentery(), 500);
							for (java.util.Map.Entry<Long, RTSTroopAction> e : units.entrySet()) {
								if (circle.contains(e.getValue().getCenterX(), e.getValue().getCentery())) {
									if (e.getValue().enemy.getHealth() > 0) {
										if (e.getValue().enemy.getOwnerId() != game.getGoogleServices().getPlayerId()) {
											a.attack(e.getValue().getCenterX(), e.getValue().getCentery(), e.getKey());
											break;
										}
									}
								}
							}
						}
						orderedElements.add(playerUnit);
					}
				}
				if (combatPlay != null) {
					orderedElements.addAll(combatPlay.getEnemies());
				}
			}
			World world = game.getGoogleServices().getWorld();

			float minX = camera.position.x - camera.zoom * camera.viewportWidth / 2f;
			float maxX = camera.position.x + camera.zoom * camera.viewportWidth / 2f;

			float minY = camera.position.y - camera.zoom * camera.viewportHeight / 2f;
			float maxY = camera.position.y + camera.zoom * camera.viewportHeight / 2f;

			Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			try {
				batch.setProjectionMatrix(camera.combined);
				batch.begin();
				// Covers 14 columns (-7 to 6) and 20 rows (-10 to 9) of tiles around the camera
				// tile. Cells outside the world get background '1' as a border.
				for (int ctx = -7; ctx < 7; ctx++) {
					for (int cty = -10; cty < 10; cty++) {
						final int x = (int) (camera.position.x / 256 + (ctx));
						final int y = (int) (camera.position.y / 192 + (cty));
						if (x >= 0 && x < world.getMaxX()) {
							if (y >= 0 && y < world.getMaxY()) {
								if (x >= 0 && y >= 0 && x < world.getMaxX() && y < world.getMaxY()) {
									try {
										// Check if floor
										List<SkewImage> decoList = getWorld().getDeco()[y][x];
										if (decoList != null) {
											orderedElements.addAll(decoList);
										}
										// The floor character picks the tile background and then
										// an optional overlay. Path textures are placed in
										// 64-pixel columns across the 256-pixel tile, and some
										// types add a strip of texture "3" at heights 48, 96 and
										// 144.
										char type = world.getFloor()[y][x];
										batch.draw(game.getBackground(type), x * 256, y * 192);
                                        if(type == 'A') {
                                            batch.draw(path.get("12"), x * 256 + 64, y * 192); batch.draw(path.get("14"), x * 256 + 128, y * 192);
                                        } else if(type == 'B') {
                                            batch.draw(path.get("2"), x * 256, y * 192); batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("14"), x * 256 + 128, y * 192);
                                        } else if(type == 'C') {
                                            batch.draw(path.get("12"), x * 256 + 64, y * 192); batch.draw(path.get("2"), x * 256 + 128, y * 192); batch.draw(path.get("2"), x * 256 + 192, y * 192);
                                        } else if(type == 'D') {
                                            batch.draw(path.get("2"), x * 256, y * 192); batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("2"), x * 256 + 128, y * 192); batch.draw(path.get("2"), x * 256 + 192, y * 192);
                                        } else if(type == 'K') {
                                            batch.draw(path.get("8"), x * 256, y * 192); batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("14"), x * 256 + 128, y * 192);
                                        } else if(type == 'E') {
                                            batch.draw(path.get("5"), x * 256, y * 192); batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("14"), x * 256 + 128, y * 192);
                                        } else if(type == 'F') {
                                            batch.draw(path.get("8"), x * 256, y * 192); batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("2"), x * 256 + 128, y * 192); batch.draw(path.get("2"), x * 256 + 192, y * 192);
                                        } else if(type == 'G') {
                                            batch.draw(path.get("5"), x * 256, y * 192); batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("2"), x * 256 + 128, y * 192); batch.draw(path.get("2"), x * 256 + 192, y * 192);
                                        }
                                        else if(type == 'L') {
                                            batch.draw(path.get("10"), x * 256, y * 192);
                                            batch.draw(path.get("3"), x * 256, y * 192+48);
                                            batch.draw(path.get("3"), x * 256, y * 192+96);
                                            batch.draw(path.get("3"), x * 256, y * 192+144);

                                            batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("14"), x * 256 + 128, y * 192);
                                        } else if(type == 'H') {
                                            batch.draw(path.get("6"), x * 256, y * 192);
                                            batch.draw(path.get("3"), x * 256, y * 192+48);
                                            batch.draw(path.get("3"), x * 256, y * 192+96);
                                            batch.draw(path.get("3"), x * 256, y * 192+144);

                                            batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("14"), x * 256 + 128, y * 192);
                                        } else if(type == 'I') {
                                            batch.draw(path.get("10"), x * 256, y * 192);
                                            batch.draw(path.get("3"), x * 256, y * 192+48);
                                            batch.draw(path.get("3"), x * 256, y * 192+96);
                                            batch.draw(path.get("3"), x * 256, y * 192+144);

                                            batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("2"), x * 256 + 128, y * 192); batch.draw(path.get("2"), x * 256 + 192, y * 192);
                                        } else if(type == 'J') {
                                            batch.draw(path.get("6"), x * 256, y * 192);
                                            batch.draw(path.get("3"), x * 256, y * 192+48);
                                            batch.draw(path.get("3"), x * 256, y * 192+96);
                                            batch.draw(path.get("3"), x * 256, y * 192+144);

                                            batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("2"), x * 256 + 128, y * 192); batch.draw(path.get("2"), x * 256 + 192, y * 192);
                                        }
                                        else if(type == 'N') {
                                            batch.draw(path.get("1"), x * 256, y * 192);
                                            batch.draw(path.get("3"), x * 256, y * 192+48);
                                            batch.draw(path.get("3"), x * 256, y * 192+96);
                                            batch.draw(path.get("3"), x * 256, y * 192+144);

                                            batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("14"), x * 256 + 128, y * 192);
                                        } else if(type == 'O') {
                                            batch.draw(path.get("4"), x * 256, y * 192);
                                            batch.draw(path.get("3"), x * 256, y * 192+48);
                                            batch.draw(path.get("3"), x * 256, y * 192+96);
                                            batch.draw(path.get("3"), x * 256, y * 192+144);

                                            batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("2"), x * 256 + 128, y * 192); batch.draw(path.get("2"), x * 256 + 192, y * 192);
                                        } else if(type == 'M') {
                                            batch.draw(path.get("1"), x * 256, y * 192);
                                            batch.draw(path.get("3"), x * 256, y * 192+48);
                                            batch.draw(path.get("3"), x * 256, y * 192+96);
                                            batch.draw(path.get("3"), x * 256, y * 192+144);

                                            batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("2"), x * 256 + 128, y * 192); batch.draw(path.get("2"), x * 256 + 192, y * 192);
                                        } else if(type == 'P') {
                                            batch.draw(path.get("4"), x * 256, y * 192);
                                            batch.draw(path.get("3"), x * 256, y * 192+48);
                                            batch.draw(path.get("3"), x * 256, y * 192+96);
                                            batch.draw(path.get("3"), x * 256, y * 192+144);

                                            batch.draw(path.get("2"), x * 256 + 64, y * 192); batch.draw(path.get("14"), x * 256 + 128, y * 192);
                                        }
									} catch (Exception e) {
										Gdx.app.log("UrlandIW", "cx:" + x + ", " + e.getMessage(), e);
									}
								}
							} else {
								// border
								batch.draw(game.getBackground('1'), x * 256, y * 192);
							}
						} else {
							// border
							batch.draw(game.getBackground('1'), x * 256, y * 192);
						}
					}
				}
				// Sorts with UIElementIntf's natural ordering. Every later pass walks the list in
				// this order.
				Collections.sort(orderedElements);
				// All house floors go down first, so they lie under every sprite.
				for (UIElementIntf i : orderedElements) {
					if (i instanceof House) {
						batch.draw(game.getHouseFloor(((House) i).houseType), i.getX(), i.getY());
					}
				}
				// Cursors are drawn before the sprites so they sit under the troops. Each is 40 by
				// 30, centred horizontally and 10 pixels below the troop centre: yellow for the
				// unit being placed, green for other own units, red for enemies.
				for (UIElementIntf i : orderedElements) {
					if (!(i instanceof House) && i instanceof Enemy) {
						Enemy e = (Enemy) i;
						if (e.getOwnerId() == game.getGoogleServices().getPlayerId()) {
							if(isSelected(e)) {
                                batch.draw(game.cursor_yellow.getKeyFrame(cursorTimer), e.troopAction.getCenterX() - 20, e.troopAction.getCentery() - 10, 40, 30);
                            } else {
                                batch.draw(game.cursor_green.getKeyFrame(cursorTimer), e.troopAction.getCenterX() - 20, e.troopAction.getCentery() - 10, 40, 30);
                            }
						} else {
							batch.draw(game.cursor_red.getKeyFrame(cursorTimer), e.troopAction.getCenterX() - 20, e.troopAction.getCentery() - 10, 40, 30);
						}
					}
				}
				// Only the selected house glows while this value stays positive.
				highlight -= delta;
				for (UIElementIntf i : orderedElements) {
					if (i instanceof House) {
						// Houses
						House house = ((House) i);
						Texture currentTexture = game.getHouse(house.houseType, house.level);
						// A house's width and height come from its texture the first time it is
						// drawn. The bars and pickup icons use these values.
						if (house.width == 0) {
							house.width = currentTexture.getWidth();
							house.height = currentTexture.getHeight();
						}
						// Level 0 houses are not drawn, and during combat a house at 0 health or
						// below is hidden.
						if (house.level > 0 && (combatPlay == null || house.health > 0)) {
							batch.draw(currentTexture, i.getX(), i.getY());
							if (highlight > 0) {
								if (selectedHouse == house.id) {
									batch.setColor(1, 1, 1, 1);
									// With GL_ONE, GL_ONE the texture is added on top, scaled by
									// highlight, so a highlight of 0.5 adds half its brightness.
									// Normal alpha blending is restored right after.
									batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
									batch.setColor(highlight, highlight, highlight, highlight);
									batch.draw(currentTexture, i.getX(), i.getY());
									batch.setColor(Color.WHITE);
									batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
								}
							}
                            // The level badge sits 200 pixels right of and 50 above the house
                            // origin.
                            batch.draw(getLv(house.level), i.getX() + 200, i.getY() + 50);
						}
					} else if (i instanceof Flag) {
						Flag f = (Flag) i;
						// Each flag runs its own animation timer.
						f.timer = f.timer + delta;
						batch.draw(f.animation.getKeyFrame(f.timer), f.dx, f.dy);
					} else if (i instanceof Enemy) {
						Enemy e = (Enemy) i;
						// Troop actions are acted here inside the draw pass, so their movement
						// follows the sorted draw order.
						e.troopAction.act(delta);
						e.troopAction.draw(batch, 1);
					} else if (i instanceof Image) {
						Image a = (Image) i;
						a.act(delta);
						a.draw(batch, 1);
					}
				}

				// Projectiles are drawn after all sprites, so they appear over houses and troops.
				for (RTSTroopAction shootie : shoot) {
					shootie.draw(batch, 1);
				}

				for (UIElementIntf i : orderedElements) {
					if (i instanceof House) {
						House house = (House) i;
						if (house.health < house.maxHealth) {
						}
						if (house.action == House.ACTION_UPGRADE || house.action == House.ACTION_REPAIR) {
							// draw hammer animation
							hammer.setPosition(house.dx - 280, house.dy + 80);
							hammer.draw(batch, 1f);
						} else {
							// The resource icon is 32 by 32, set 30 pixels right of the house
							// centre, and bobs by the Y of resmover.
							if (house.action == House.ACTION_READYFORPICKUP) {
								if (house.houseType == House.WOODCUTTER) {
									batch.draw(tex_wood, house.dx + house.width / 2 + 30 - tr_wood.getWidth() / 2, house.dy + house.height + resmover.getY()
											- 50, 32, 32);
								} else if (house.houseType == House.QUARRY) {
									batch.draw(tex_stone, house.dx + house.width / 2 + 30 - tex_stone.getWidth() / 2, house.dy + house.height + resmover.getY()
											- 50, 32, 32);
								} else if (house.houseType == House.OREMINE) {
									batch.draw(tex_ore, house.dx + house.width / 2 + 30 - tex_ore.getWidth() / 2, house.dy + house.height + resmover.getY() - 50,
											32, 32);
								}
							} else if (house.action == House.ACTION_TRAIN) {
								// The training marker is a 64 by 64 frame of swordani, timed by
								// cursorTimer.
								batch.draw(game.swordani.getKeyFrame(cursorTimer), house.dx + house.width / 2 + 30 - 32, house.dy + house.height - 50, 64,
										64);
							}
						}
					}
				}
			} catch (Exception e1) {
				Gdx.app.log("UrlandIW", e1.getMessage(), e1);
			}
            // Draw onTopLabels
            for (Label l :onTopLabels) {
                l.draw(batch, 1);
            }
			batch.end();
			camera.update();
			shapeRenderer.setProjectionMatrix(camera.combined);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			long serverTime = game.getGoogleServices().getServerTime();
			for (UIElementIntf i : orderedElements) {
				if (i instanceof House) {
					// Bar under houses
					House h = (House) i;
					float perc = 1f;
					// Progress is (server time - start) / (finish - start). For example, start
					// 1000, finish 3000 and server time 2000 give 0.5.
					if (h.action == House.ACTION_UPGRADE || h.action == House.ACTION_REPAIR || h.action == House.ACTION_TRAIN) {
						perc = (float) (serverTime - h.actionStarted) / (h.actionFinished - h.actionStarted);
						// Once the finish time passes, the house goes idle locally, and only an
						// upgrade also raises its level.
						if (h.actionFinished < serverTime) {
							// only a finished upgrade raises the level
							boolean upgraded = h.action == House.ACTION_UPGRADE;
							h.action = House.ACTION_IDLE;
							if (upgraded) h.level++;
						}
					} else if (h.health < h.maxHealth) {
						perc = h.health / (float) h.maxHealth;
					}
					// A bar appears only for 0 <= perc < 1, so full health or a finished task
					// shows none. It is green from 0.66, orange from 0.33, red below that.
					if (perc >= 0 && perc < 1) {
						if (perc >= 0.66) {
							shapeRenderer.setColor(0, 1, 0, 0.7f);
						} else if (perc >= 0.33) {
							shapeRenderer.setColor(0.9f, 0.6f, 0, 0.7f);
						} else {
							shapeRenderer.setColor(1, 0, 0, 0.7f);
						}
						// The bar spans width - 60. At width 256 and 0.5, that gives 98 pixels
						// filled and 98 pixels of dark remainder.
						float p = (h.width - 60) * perc;
						shapeRenderer.rect(h.dx + 45, (h.dy + h.height) - 14, p, 10);
						shapeRenderer.setColor(0.1f, 0.5f, 0.1f, 0.5f);
						float r = (h.width - 60) - p;
						if (r > 0) {
							shapeRenderer.rect(h.dx + 45 + p, (h.dy + h.height) - 14, r, 10);
						}
					}
				} else if (i instanceof Enemy) {
					// Bar under enemies
					Enemy enemy = (Enemy) i;
					// Enemy bars are a fixed 64 pixels wide, filled in proportion to health and
					// placed near the top of the troop.
					float perc = enemy.getHealth() / enemy.getMaxHealth();
					if (perc >= 0) {
						if (perc >= 0.66) {
							shapeRenderer.setColor(0, 1, 0, 0.9f);
						} else if (perc >= 0.33) {
							shapeRenderer.setColor(0.9f, 0.6f, 0, 0.9f);
						} else {
							shapeRenderer.setColor(1, 0, 0, 0.9f);
						}
						float p = 64 * perc;
						shapeRenderer.rect(enemy.troopAction.getX(), (enemy.troopAction.getY() + 64) - 5, 64 * perc, 10);
						shapeRenderer.setColor(0.1f, 0.5f, 0.1f, 0.5f);
						float r = 64 - p;
						if (r > 0) {
							shapeRenderer.rect(enemy.troopAction.getX() + p, (enemy.troopAction.getY() + 64) - 5, r, 10);
						}
					}
				}
			}
			shapeRenderer.end();
			// The light map is drawn into the frame buffer in world space, then laid over the
			// whole screen.
			if (lightBuffer != null) {
				lightBuffer.begin();
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				Gdx.gl.glEnable(GL20.GL_BLEND);
				// The light map starts as a uniform dark grey at 0.1 before the light sprites are
				// drawn.
				Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				batch.setProjectionMatrix(camera.combined);
				batch.begin();

				batch.setColor(Color.WHITE);
				for (UIElementIntf i : orderedElements) {
					if (i instanceof House) {
						// Lights are 1200 pixels wide, or 2400 for towers, centred 128 right and
						// 100 up from the house origin. A house at (512, 384) starts its light at
						// (40, -116).
						int s = 1200;
						if (((House) i).houseType == House.DEFENSETOWER) {
							s = 2400;
						}
						batch.draw(lightSprite, i.getX() + 128 - s / 2, i.getY() + 100 - s / 2, s, s);
					}
				}
				batch.flush();
				// Houses of type 0 get an extra light tinted green.
				batch.setColor(0.5f, 0.8f, 0.5f, 1);
				for (UIElementIntf i : orderedElements) {
					if (i instanceof House && ((House) i).houseType == 0) {
						batch.draw(lightSprite, i.getX() + 64 - 600, i.getY() + 32 - 600, 1200, 1200);
					}
				}
				batch.setColor(Color.WHITE);
				batch.end();
				lightBuffer.end();

				Gdx.gl.glEnable(GL20.GL_BLEND);
				// This blend makes each screen pixel equal to scene times (1 - light map colour).
				// The grey clear value of 0.1 keeps 90% of the scene, and a light map value of 1
				// gives black.
				Gdx.gl.glBlendFunc(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
				// Drawn with the stage camera so the buffer region covers the whole stage
				// regardless of the world camera.
				batch.setProjectionMatrix(getStage().getCamera().combined);
				batch.enableBlending();
				batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
				batch.begin();
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
				batch.draw(lightBufferRegion, 0, 0, getStage().getWidth(), getStage().getHeight());
				batch.end();
				// The batch goes back to normal alpha blending for the next frame.
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			}
			// Resets the GL blend state so the stage is drawn with normal alpha.
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			// Render Actors
			stage.draw();
		}
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// The new size is stored for initLightBuffer. Posting the rebuild runs it later on the
		// render thread instead of inside the resize callback.
		this.width = width;
		this.height = height;
		if (stage != null) {
			getStage().getViewport().update(width, height);
		}
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				initLightBuffer();
			}
		});
	}

	/**
	 * Tower cooldowns and targets are cleared, but units is not, so player troop actions carry
	 * into the fight. Enemies get ids 100000, 100001 and so on in list order, and these ids are
	 * also their keys in units.
	 */
	public void startCombat(CombatPlay combatPlay) {
		doEndCombat = false;
		buildingWaitTimer.clear();
		buildingTarget.clear();
		this.combatPlay = combatPlay;
		int i = 100000;
		for (Enemy enemy : this.combatPlay.getEnemies()) {
			RTSTroopAction troopAction = new RTSTroopAction(this, enemy);
			enemy.troopAction = troopAction;
			troopAction.setId(i);
			units.put(troopAction.getId(), troopAction);
			i++;
		}
		stage.addActor(combatGroup);
	}

	@Override
	public void tap(Vector3 worldCoords) {
		Gdx.app.log("UrlandIW", "tapped " + worldCoords.x + ", " + worldCoords.y);
		// In build mode every tap is consumed even if it misses all flags. A flag is hit inside 64
		// by 90 pixels from its corner, and the building tile comes from the tap point: (600, 420)
		// gives tile (2, 2).
		if (wantToBuild != null) {
			for (Flag flag : flags) {
				if (worldCoords.x >= flag.dx && worldCoords.x <= flag.dx + 64 && worldCoords.y >= flag.dy && worldCoords.y <= flag.dy + 90) {
					// Build
					if (combatPlay != null) {
						game.getGoogleServices().notDuringCombat();
						return;
					}
					selectBuildingSpot((int) (worldCoords.x / 256), (int) (worldCoords.y / 192));
					return;
				}
			}
			return;
		} else if (placeUnit != null) {
			// Check placePossibilities
			for (Flag flag : flags) {
				// Place mode works the same way, but the tap point is turned into half-tile
				// indices of 128 by 96.
				if (worldCoords.x >= flag.dx && worldCoords.x <= flag.dx + 64 && worldCoords.y >= flag.dy && worldCoords.y <= flag.dy + 90) {
					// Place unit
					if (combatPlay != null) {
						game.getGoogleServices().notDuringCombat();
						return;
					}
					selectUnitSpot((int)(worldCoords.x / 128), (int)(worldCoords.y / 96));
					return;
				}
			}
			return;
		}
		// Outside both modes, own living troops are tested first, and a hit on one stops the
		// search. Troops at 0 health or with action "die" are skipped.
		for (PlayerUnit unit : getGame().getGoogleServices().getPlayerUnits()) {
			RTSTroopAction troopAction = units.get(unit.getId());
			if (troopAction != null) {
				if (worldCoords.x >= troopAction.getX() && worldCoords.x <= troopAction.getX() + troopAction.getWidth() && worldCoords.y >= troopAction.getY()
						&& worldCoords.y <= troopAction.getY() + troopAction.getHeight()) {
					// Select
					if (troopAction.enemy.getHealth() > 0 && !"die".equals(troopAction.getAction())) {
						if (troopAction.enemy.getOwnerId() == game.getGoogleServices().getPlayerId()) {
							if (combatPlay != null) {
								game.getGoogleServices().notDuringCombat();
							} else {
								selectUnit(troopAction);
							}
							return;
						}
					}
					// Deal with enemies without touch for now

				}
			}
		}
		// A house is hit from dx+40 to dx+256 and from dy+40 to dy+200. The first matching house
		// in the list wins.
		for (House h : game.getGoogleServices().getHouses()) {
			if (worldCoords.x >= h.dx + 40 && worldCoords.x <= h.dx + 256 && worldCoords.y >= h.dy + 40 && worldCoords.y <= h.dy + 200) {
				if (combatPlay != null) {
					game.getGoogleServices().notDuringCombat();
				} else {
					selectHouse(h);
				}
				break;
			}
		}
	}

	/**
	 * Returns true when no tutorial is running or when the step is 23. Otherwise it fails and
	 * calls stickToTutorial unless the current step equals the given one.
	 */
	public boolean testTutorialStep(int step) {
		boolean testOk = true;
		// Check if tutorial is running
		if (tutorialStep >= 1) {
			// Tutorial is ongoing
			if (tutorialStep == 23) {
				return testOk;
			} else if (tutorialStep != step) {
				game.getGoogleServices().stickToTutorial();
				testOk = false;
				return testOk;
			}
		}
		return testOk;
	}

	public boolean touchDown(int x, int y, int pointer, int button) {
		// libGDX unproject writes world coordinates into the same vector and returns it. Returning
		// false leaves the touch unconsumed.
		Vector3 input = new Vector3(x, y, 0);
		tap(getCamera().unproject(input));
		return false;
	}

	public void train(House house, Unit u) {
		// The player may own up to maxHousing + 5 units. With maxHousing 10, a fifteenth unit
		// already blocks any further training.
		if(game.getGoogleServices().getPlayerUnits().size() >= game.getGoogleServices().getMaxHousing() + 5) {
            game.getGoogleServices().noTrainBecauseHousing();
            return;
        }
		// Step 27 moves to 28 when units already exist, before the training request is sent.
		if (tutorialStep == 27) {
			if (game.getGoogleServices().getUnits().size() > 0) {
				tutorialStep(28);
			}
		}
		game.getGoogleServices().train(house, u);
	}

	/**
	 * Stores the step and hides all tutorial actors, then shows the ones the step needs. Step 0
	 * and values above 31 show nothing, so they simply hide the tutorial.
	 */
	public void tutorialStep(int tutorialStep) {
		this.tutorialStep = tutorialStep;
		hideTutorial();
		switch (tutorialStep) {
		case 1: {
			stage.addActor(tutorialHead);
			stage.addActor(tutorialBubble);
			tutorialBubble.setText(game.getMsg().get("tutorial1"));
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			break;
		}
		case 2: {
			tutorialBubble.setText(game.getMsg().get("tutorial2"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			// Step 2 points at the map button row at y 1100; arrows at angle 180 are mirrored and
			// bob sideways.
			addTutorialArrow(stage.getWidth() - 300, 1100, 180);
			break;
		}
		case 3: {
			tutorialBubble.setText(game.getMsg().get("tutorial3"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 4: {
			tutorialBubble.setText(game.getMsg().get("tutorial4"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() / 2, 1350, 270);
			break;
		}
		case 5: {
			tutorialBubble.setText(game.getMsg().get("tutorial5"));
			stage.addActor(tutorialHead);
			// Unlike the other steps, the head is not raised by 100 here.
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight());
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 800, 180);
			break;
		}
		case 6: {
			tutorialBubble.setText(game.getMsg().get("tutorial6"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 7: {
			tutorialBubble.setText(game.getMsg().get("tutorial7"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 950, 180);
			break;
		}
		case 8: {
			tutorialBubble.setText(game.getMsg().get("tutorial8"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(400, 225, 90);
			break;
		}
		case 9: {
			tutorialBubble.setText(game.getMsg().get("tutorial9"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 800, 180);
			break;
		}
		case 10: {
			tutorialBubble.setText(game.getMsg().get("tutorial10"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 11: {
			tutorialBubble.setText(game.getMsg().get("tutorial11"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 950, 180);
			break;
		}
		case 12: {
			tutorialBubble.setText(game.getMsg().get("tutorial12"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 13: {
			tutorialBubble.setText(game.getMsg().get("tutorial13"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 800, 180);
			break;
		}
		case 14: {
			tutorialBubble.setText(game.getMsg().get("tutorial14"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 950, 180);
			break;
		}
		case 15: {
			tutorialBubble.setText(game.getMsg().get("tutorial15"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 800, 180);
			break;
		}
		case 16: {
			tutorialBubble.setText(game.getMsg().get("tutorial16"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 17: {
			tutorialBubble.setText(game.getMsg().get("tutorial17"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 950, 180);
			break;
		}
		case 18: {
			tutorialBubble.setText(game.getMsg().get("tutorial18"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 19: {
			tutorialBubble.setText(game.getMsg().get("tutorial19"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 20: {
			tutorialBubble.setText(game.getMsg().get("tutorial20"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 800, 180);
			break;
		}
		case 21: {
			tutorialBubble.setText(game.getMsg().get("tutorial21"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 950, 180);
			break;
		}
		case 22: {
			tutorialBubble.setText(game.getMsg().get("tutorial22"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 800, 180);
			break;
		}
		case 23: {
			tutorialBubble.setText(game.getMsg().get("tutorial23"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 950, 180);
			break;
		}
		case 24: {
			tutorialBubble.setText(game.getMsg().get("tutorial24"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 25: {
			tutorialBubble.setText(game.getMsg().get("tutorial25"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 800, 180);
			break;
		}
		case 26: {
			tutorialBubble.setText(game.getMsg().get("tutorial26"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 27: {
			tutorialBubble.setText(game.getMsg().get("tutorial27"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 28: {
			tutorialBubble.setText(game.getMsg().get("tutorial28"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 29: {
			tutorialBubble.setText(game.getMsg().get("tutorial29"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			break;
		}
		case 30: {
			// Step 30 also tells the services to force the tutorial task before pointing at the
			// missions button.
			game.getGoogleServices().forceTutorialTask();
			tutorialBubble.setText(game.getMsg().get("tutorial30"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(150, 800, 0);
			break;
		}
		case 31: {
			tutorialBubble.setText(game.getMsg().get("tutorial31"));
			stage.addActor(tutorialHead);
			tutorialHead.setY(tutorialBubble.getY() + tutorialBubble.getHeight() - tutorialHead.getHeight() + 100);
			stage.addActor(tutorialBubble);
			addTutorialArrow(stage.getWidth() - 300, 950, 180);
			break;
		}
		}
	}

    public void unassign() {
        // Sends the unassign for the unit being placed and drops its troop action, so render
        // rebuilds or skips it on the next frame depending on its action.
        game.getGoogleServices().unassignUnit(placeUnit);
        units.remove(placeUnit.getId());
        abortPlace();
    }

	public void upgradeTrigger() {
		// An upgrade moves the tutorial on only from step 19.
		if (tutorialStep == 19) {
			tutorialStep(20);
		}
	}

}
