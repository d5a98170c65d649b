/*
 * Acts as the libGDX game root: create() builds the message bundle, fonts and label styles, shows
 * a splash screen and queues every texture, sound and atlas on one AssetManager. initialize() must
 * run after create(): it blocks until loading finishes, then pulls shared textures, nine-patches
 * and cursor animations and fills aniCache with eight-direction unit animations. Screens are built
 * on demand by name, cached in screenCache and reused. Transitions go through fadeThenEnd, which
 * waits out a one-second fade before startScreen ends the current screen and starts the next.
 * Requests from other threads are posted to the render thread with Gdx.app.postRunnable, and the
 * started and mayStart flags hold back the city start until the "menu" screen exists.
 */
package de.belrivex.uriw;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;

import de.belrivex.uriw.component.MusicManager;
import de.belrivex.uriw.component.SoundManager;
import de.belrivex.uriw.pojo.CombatPlay;
import de.belrivex.uriw.pojo.MissionEnvironment;
import de.belrivex.uriw.pojo.Troop;
import de.belrivex.uriw.screens.CityScreen;
import de.belrivex.uriw.screens.MissionScreen;
import de.belrivex.uriw.screens.SplashScreen;
import de.belrivex.uriw.screens.StagedScreen;

import java.util.HashMap;
import java.util.Map;

public class UrImpWar extends Game {
	
	/**
	 * Glyph set handed to FreeType in createFont; any character missing from this string has no
	 * glyph in font2 and in the black and red label styles built on it.
	 */
	public static final String FONT_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.;:,{}\"´`'<>äöüÜÄÖéíáóúñ";
	
	public static final String TAG = "UrlandIW";
	
	public static boolean doDebug = true;
	
	private SoundManager soundManager;
	
	private MusicManager musicManager;
	
	/**
	 * Returns the callback passed to the constructor; initialize() calls performLogin on it, so a
	 * null callback fails there with a NullPointerException.
	 */
	public ICallback getGoogleServices() {
		return callback;
	}
	
	private Texture black;
	
	/**
	 * The containsKey check comes first because getScreen("menu") would otherwise construct and
	 * cache a CityScreen as a side effect. Before the city screen exists this reports no combat.
	 */
	public boolean isCombat() {
		return screenCache.containsKey("menu") && ((CityScreen) getScreen("menu")).combatPlay != null;
	}
	
	/**
	 * Filled lazily by getScreen. A name that getScreen does not recognise is stored with a null
	 * value.
	 */
	protected Map<String, StagedScreen> screenCache = new HashMap<String, StagedScreen>();
		
	/**
	 * started is set by performStart. mayStart records a start request that arrived before the
	 * "menu" screen existed, and startScreen replays it when "menu" is shown.
	 */
	private boolean started = false, mayStart = false;
		
	private SplashScreen splashScreen;
	
	/**
	 * Keys are a one-character unit prefix, a direction index 0..7 and an action name. For example
	 * "b3run" is the berserk running toward directions[3], "nw". Entries exist only after
	 * initialize().
	 */
	public Map<String, Animation<TextureRegion>> aniCache = new HashMap<String, Animation<TextureRegion>>();
	
 	/**
 	 * Set by startMission and read back through getMission.
 	 */
 	private MissionEnvironment mission;
 	
 	public Texture button_boost;
 	
 	public Sound sfxclick;
 	
 	public BitmapFont font, font2;
 	
 	public TextureAtlas coinAtlas;
 	
 	public NinePatchDrawable diaback;
 	
 	public Label.LabelStyle goldFontStyle, redFontStyle, blackFontStyle;

 	private AssetManager manager;
 	
 	private final ICallback callback;
 	
 	private I18NBundle msg;
 	
 	public Texture whirl;
 	
 	public NinePatch bubble;

 	public Animation<TextureRegion> cursor_red, cursor_green, cursor_yellow, swordani;
 	
 	/**
 	 * The index into this array is the digit used in aniCache keys. Each entry is also the
 	 * direction word inside the atlas region names.
 	 */
 	String[] directions = {"e", "ne", "n", "nw", "w", "sw", "s", "se"};
 	
 	private TextureRegion grass;
 	
 	
	/**
	 * Only stores the callback; no libGDX objects exist until the framework calls create().
	 */
	public UrImpWar(final ICallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Created on first use and kept in a field so that dispose() can free it.
	 */
	private Screen getSplashScreen() {
		if (splashScreen == null)
			splashScreen = new SplashScreen(this);
		return splashScreen;
	}
	
	@Override
	public void create() {
		
		// Switches the bundle to simple {0}-style argument substitution instead of
		// java.text.MessageFormat.
		I18NBundle.setSimpleFormatter(true);
		msg = I18NBundle.createBundle(Gdx.files.internal("i18n/msg"));
		font = new BitmapFont();
		font2 = createFont("font/LiberationSans-Regular.ttf",30);
		// Linear filtering smooths the default font's texture when text is drawn scaled.
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		goldFontStyle = new Label.LabelStyle(font, new Color(0.95f, 0.8f, 0.0f, 1.0f));
		blackFontStyle = new Label.LabelStyle(font2, new Color(0f, 0.0f, 0.0f, 1.0f));
		redFontStyle = new Label.LabelStyle(font2, new Color(1f, 0.1f, 0.1f, 1.0f));
		manager = new AssetManager();
		// Registers the manager with Texture so that managed textures can be reloaded through it
		// after a GL context loss.
		Texture.setAssetManager(manager);
		// The splash is shown before any asset is queued. load() calls only enqueue; nothing below
		// is usable until the manager finishes loading in initialize().
		setScreen( getSplashScreen() );
		
        manager.load("data/black.png", Texture.class);
        manager.load("data/p1.png", Texture.class);
        manager.load("data/swordani.png", Texture.class);
        manager.load("data/unassign.png", Texture.class);
        manager.load("data/bubble.png", Texture.class);        
        manager.load("sfx/click.ogg", Sound.class);
        manager.load("data/grass.png", Texture.class);
         manager.load("data/res_ore.png", Texture.class);
         manager.load("data/res_wood.png", Texture.class);
         manager.load("data/res_stone.png", Texture.class);
         manager.load("data/res_gold.png", Texture.class);
         manager.load("data/hammer8.png", Texture.class);
         manager.load("data/finger.png", Texture.class);
         manager.load("data/plomb.png", Texture.class);
         manager.load("data/ninebox.png", Texture.class);
         manager.load("data/progress.png", Texture.class);
         manager.load("data/shield.png", Texture.class);
         
         // Atlases are loaded from .pack files. createAnimation looks their regions up by name.
         manager.load("data/coin.pack", TextureAtlas.class);
         manager.load("data/numbers.pack", TextureAtlas.class);
         manager.load("data/arrow.pack", TextureAtlas.class);
         
         manager.load("data/flags.pack", TextureAtlas.class);

         manager.load("data/optionimg.png", Texture.class);
         manager.load("data/whirl.png", Texture.class);
         manager.load("data/mob100.pack", TextureAtlas.class);
         manager.load("data/mob101.pack", TextureAtlas.class);
         manager.load("data/mob102.pack", TextureAtlas.class);
         manager.load("data/spider.pack", TextureAtlas.class);
         manager.load("data/defender.pack", TextureAtlas.class);
         manager.load("data/devil.pack", TextureAtlas.class);
         manager.load("data/berserk.pack", TextureAtlas.class);

     	manager.load("data/blackbtn_default.png", Texture.class);
        manager.load("data/blackbtn_pressed.png", Texture.class);
        manager.load("data/yellowbtn_default.png", Texture.class);
        manager.load("data/yellowbtn_pressed.png", Texture.class);
    	
    	manager.load("data/sword.png", Texture.class);
    	manager.load("data/map.png", Texture.class);
    	manager.load("data/trophy.png", Texture.class);
    	manager.load("data/chest.png", Texture.class);
    	manager.load("data/missions.png", Texture.class);
    	manager.load("data/flag_no.png", Texture.class);
    	manager.load("data/flag_ok.png", Texture.class);
    	manager.load("data/button_open.png", Texture.class);
    	manager.load("data/button_repair.png", Texture.class);
    	manager.load("data/button_boost.png", Texture.class);
    	
    	manager.load("data/cursorred.png", Texture.class);
    	manager.load("data/cursorgreen.png", Texture.class);
    	manager.load("data/cursoryellow.png", Texture.class);
    	
    	// Fifteen path tiles, fetched by getPath with the letters 'A' to 'O'.
    	manager.load("data/path0001.png", Texture.class);
    	manager.load("data/path0002.png", Texture.class);
    	manager.load("data/path0003.png", Texture.class);
    	manager.load("data/path0004.png", Texture.class);
    	manager.load("data/path0005.png", Texture.class);
    	manager.load("data/path0006.png", Texture.class);
    	manager.load("data/path0007.png", Texture.class);
    	manager.load("data/path0008.png", Texture.class);
    	manager.load("data/path0009.png", Texture.class);
    	manager.load("data/path0010.png", Texture.class);
    	manager.load("data/path0011.png", Texture.class);
    	manager.load("data/path0012.png", Texture.class);
    	manager.load("data/path0013.png", Texture.class);
    	manager.load("data/path0014.png", Texture.class);
    	manager.load("data/path0015.png", Texture.class);
    	
    	// Floor and house images for kinds 1 to 8, fetched by getHouseFloor and getHouse with the
    	// kind number in the file name.
    	manager.load("data/floor1.png", Texture.class);
    	manager.load("data/house1.png", Texture.class);
    	manager.load("data/floor2.png", Texture.class);
    	manager.load("data/house2.png", Texture.class);
    	manager.load("data/floor3.png", Texture.class);
    	manager.load("data/house3.png", Texture.class);
    	manager.load("data/floor4.png", Texture.class);
    	manager.load("data/house4.png", Texture.class);
    	manager.load("data/floor5.png", Texture.class);
    	manager.load("data/house5.png", Texture.class);
    	manager.load("data/floor6.png", Texture.class);
    	manager.load("data/house6.png", Texture.class);
    	manager.load("data/floor7.png", Texture.class);
    	manager.load("data/house7.png", Texture.class);
    	manager.load("data/floor8.png", Texture.class);
    	manager.load("data/house8.png", Texture.class);
    	
    	manager.load("data/bigtree01.png", Texture.class);
    	manager.load("data/bigtree02.png", Texture.class);
    	manager.load("data/bigtree03.png", Texture.class);
    	manager.load("data/bush02.png", Texture.class);
    	manager.load("data/bush05.png", Texture.class);
    	manager.load("data/c01.png", Texture.class);
    	manager.load("data/c02.png", Texture.class);
    	manager.load("data/c03.png", Texture.class);
    	manager.load("data/grasses02.png", Texture.class);
    	manager.load("data/grasses03.png", Texture.class);
    	manager.load("data/hemp01.png", Texture.class);
    	manager.load("data/hole02.png", Texture.class);
    	manager.load("data/hole05.png", Texture.class);
    	manager.load("data/palm01.png", Texture.class);
    	manager.load("data/palm02.png", Texture.class);
    	manager.load("data/palm06.png", Texture.class);
    	manager.load("data/rocks01.png", Texture.class);
    	manager.load("data/rocks02.png", Texture.class);
    	manager.load("data/rocks03.png", Texture.class);
    	manager.load("data/rocks04.png", Texture.class);
    	manager.load("data/rocks05.png", Texture.class);
    	manager.load("data/weed01.png", Texture.class);
    	manager.load("data/weed02.png", Texture.class);
    	manager.load("data/weed03.png", Texture.class);
    	manager.load("data/weed04.png", Texture.class);
    	manager.load("data/weed05.png", Texture.class);
    	manager.load("data/weed06.png", Texture.class);
        
        manager.load("data/selectall.png", Texture.class);
        
	}

	/**
	 * Cuts a horizontal strip into frames of width wid at the texture's full height, moving left
	 * to right. For example, a 256-pixel-wide strip with wid 32 gives 8 frames at x = 0, 32, ...,
	 * 224. The last slice still gets width wid when the texture width is not a multiple of it. wid
	 * must be positive, otherwise x never advances.
	 */
	public Animation<TextureRegion> createAnimation(final float duration, final Texture frames, final int wid, final boolean loop) {
		
		final Array<TextureRegion> parts = new Array<TextureRegion>();
		for (int x = 0; x < frames.getWidth(); x += wid) {
			parts.add(new TextureRegion(frames, x, 0, wid, frames.getHeight()));
		}
		final Animation<TextureRegion> ani = new Animation<TextureRegion>(duration, parts);
		if (loop)
			ani.setPlayMode(Animation.PlayMode.LOOP);
		else
			ani.setPlayMode(Animation.PlayMode.NORMAL);
		return ani;
	}
	
	/**
	 * Convenience overload that always loops; initialize() uses it for the idle, idle2 and run
	 * sequences.
	 */
	public Animation<TextureRegion> createAnimation(final float duration, final TextureAtlas frames, final String prefix, final int startIndex, final int endIndex) {
		return createAnimation(duration, frames, prefix, startIndex, endIndex ,true);
	}
	
	/**
	 * Builds region names as prefix + "00" + the index padded to two digits: x = 7 gives prefix +
	 * "0007", and x = 12 gives prefix + "0012". The range is inclusive, so 0..10 yields 11 frames.
	 * A name missing from the atlas is logged and its slot stays null in the frame array.
	 */
	public Animation<TextureRegion> createAnimation(final float duration, final TextureAtlas frames, final String prefix, final int startIndex, final int endIndex, boolean loop) {
		
		final AtlasRegion[] parts = new AtlasRegion[endIndex-startIndex+1];
		for (int x = startIndex; x <= endIndex; x++) {
			final String secondPart = (x < 10) ? "0":"";
			final String query = prefix+"00"+secondPart+Integer.toString(x);
			parts[x-startIndex] = frames.findRegion(query);
			if (parts[x-startIndex] == null) 
				Gdx.app.log("Urland", "Invalid name "+query);
		}
		final Animation<TextureRegion> ani = new Animation<TextureRegion>(duration, parts);
		if (loop)
			ani.setPlayMode(Animation.PlayMode.LOOP);
		else
			ani.setPlayMode(Animation.PlayMode.NORMAL);
		return ani;
	}
	
	/**
	 * size is the pixel height passed to FreeType. The generated font keeps its own texture, so
	 * the generator can be disposed as soon as generateFont returns.
	 */
	protected BitmapFont createFont(String file, int size) {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(file));
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = size;
		parameter.characters = FONT_CHARACTERS;
		BitmapFont font = generator.generateFont(parameter);
		generator.dispose(); // don't forget to dispose to avoid memory leaks!
		return font;
	}

	/**
	 * super.dispose() hides the current screen. Disposing the manager then releases every asset it
	 * loaded, including the atlases and textures handed out through the fields.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (splashScreen != null) splashScreen.dispose();
		manager.dispose();
		font.dispose();
		font2.dispose();
	}

	/**
	 * Lays an opaque black image over the whole stage and fades it to transparent over one second.
	 * The image then removes itself, so later input reaches the actors beneath. Depends on black,
	 * which is set in initialize().
	 */
	public void fadeIn(Stage stage) {
		final Image image = new Image(black);
		image.setWidth(stage.getWidth());
		image.setHeight(stage.getHeight());
		Color color = image.getColor();
		color.a = 1.0f;
		image.setColor(color);
		image.addAction(Actions.sequence(Actions.fadeOut(1.0f),
					Actions.run(new Runnable() {
				        public void run() {
				               stage.getActors().removeValue(image, true);
				        }
				     })));
		stage.addActor(image);
	}

	/**
	 * Mirror of fadeIn: the black image goes from alpha 0 to fully opaque over one second and
	 * stays on the stage, covering the screen that is about to end.
	 */
	public void fadeOut(Stage stage) {
		Image image = new Image(black);
		image.setWidth(stage.getWidth());
		image.setHeight(stage.getHeight());
		Color color = image.getColor();
		color.a = 0.0f;
		image.setColor(color);
		
		image.addAction(Actions.fadeIn(1.0f));
		
		stage.addActor(image);
	}
	
	/**
	 * The one-second delay matches fadeOut's duration, so the switch happens once the screen is
	 * fully black. Both run as stage actions, so they only advance while the current screen keeps
	 * acting on its stage.
	 */
	public void fadeThenEnd(final StagedScreen stagedScreen, final String nextScreen) {
		fadeOut(stagedScreen.getStage());
		stagedScreen.getStage().addAction(Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable() {
			public void run() {
				startScreen(nextScreen); // calls onEnd() on the screen shown, stagedScreen
			}
		})));
	}
	
	/**
	 * Every character, listed or not, maps to the same grass region, which is created in
	 * initialize().
	 */
	public TextureRegion getBackground(char c) {
		switch (c) {
		case '0':
			return grass;
		case '1':
			return grass;
		case 'A':
			return grass;
		case 'B':
			return grass;
		case 'C':
			return grass;
		case 'D':
			return grass;
		case 'E':
			return grass;
		case 'F':
			return grass;
		case 'G':
			return grass;
		case 'H':
			return grass;
		case 'I':
			return grass;
		case 'J':
			return grass;
		case 'K':
			return grass;
		case 'L':
			return grass;
		case 'M':
			return grass;
		case 'N':
			return grass;
		case 'O':
			return grass;
		case 'P':
			return grass;
		default:
			return grass;
		}
	}
	
	/**
	 * Kind 0 maps to c03.png. Any other kind selects houseN.png, which the manager holds for 1 to
	 * 8; get() throws for a file that was never loaded.
	 */
	public Texture getHouse(int kind, int skin) {
		if (kind == 0)
			return manager.get("data/c03.png", Texture.class);
		return manager.get("data/house"+Integer.toString(kind)+".png", Texture.class);
	}
	
	/**
	 * Kind 0 reuses floor4.png; kinds 1 to 8 select floorN.png.
	 */
	public Texture getHouseFloor(int kind) {
		if (kind == 0)
			return manager.get("data/floor4.png", Texture.class);
		return manager.get("data/floor"+Integer.toString(kind)+".png", Texture.class);
	}
	
	public AssetManager getManager() {
		return manager;
	}
	
	public MissionEnvironment getMission() {
		return mission;
	}
	
	public I18NBundle getMsg() {
		return msg;
	}
	
	/**
	 * Created on first request, so no music manager exists until something asks for one.
	 */
	public MusicManager getMusicManager() {
		if (musicManager == null)
			musicManager = new MusicManager();
		return musicManager;
	}
	
	/**
	 * Letters 'A' to 'O' map in order to path0001 to path0015; for example, 'C' gives
	 * path0003.png. Any other character returns null, so callers must check the result.
	 */
	public Texture getPath( char kind) {
		switch (kind) {
		case 'A':
			return manager.get("data/path0001.png");
		case 'B':
			return manager.get("data/path0002.png");
		case 'C':
			return manager.get("data/path0003.png");
		case 'D':
			return manager.get("data/path0004.png");
		case 'E':
			return manager.get("data/path0005.png");
		case 'F':
			return manager.get("data/path0006.png");
		case 'G':
			return manager.get("data/path0007.png");
		case 'H':
			return manager.get("data/path0008.png");
		case 'I':
			return manager.get("data/path0009.png");
		case 'J':
			return manager.get("data/path0010.png");
		case 'K':
			return manager.get("data/path0011.png");
		case 'L':
			return manager.get("data/path0012.png");
		case 'M':
			return manager.get("data/path0013.png");
		case 'N':
			return manager.get("data/path0014.png");
		case 'O':
			return manager.get("data/path0015.png");
		}
		return null;
	}
	
	/**
	 * Known names are "menu" (CityScreen) and "mission" (MissionScreen). The instance is cached,
	 * so returning to a screen reuses its earlier state. An unknown name caches null, and every
	 * later lookup for it returns that null from the cache.
	 */
	public StagedScreen getScreen(String sname) {
		StagedScreen screen = null;
		if (screenCache.containsKey(sname)) {
			screen = screenCache.get(sname);
		} else {
			if ("menu".equals(sname)) {
				screen = new CityScreen(this);
			} else if ("mission".equals(sname)) {
				screen = new MissionScreen(this);
			} else {
				screen = null;
			}
			screenCache.put(sname, screen);
		}
		return screen;
	}
	
	/**
	 * Created on first request, like the music manager.
	 */
	public SoundManager getSoundManager() {
		if (soundManager == null)
			soundManager = new SoundManager();
		return soundManager;
	}
	
	/**
	 * Returns the first idle frame for direction 0: berserk troops use "b0idle", and every other
	 * unit type falls back to the defender's "d0idle". Callable only after initialize() has filled
	 * aniCache.
	 */
	public TextureRegion getUnitImage(int unit) {
		if (unit == Troop.TYPE_BERSERK)
			return aniCache.get("b0idle").getKeyFrame(0);
		else
			return aniCache.get("d0idle").getKeyFrame(0);
	}
	
	/**
	 * finishLoading() blocks until every asset queued in create() is loaded. Every manager.get()
	 * below depends on that having completed.
	 */
	public void initialize() {
		 manager.finishLoading();
         black = manager.get("data/black.png", Texture.class);
         sfxclick = manager.get("sfx/click.ogg", Sound.class);
         
         whirl = manager.get("data/whirl.png", Texture.class);
         grass = new TextureRegion(manager.get("data/grass.png", Texture.class));
         
         coinAtlas = manager.get("data/coin.pack");

         // Split sizes are left, right, top and bottom: 10, 22, 23 and 9 pixels stay unstretched.
         bubble = new NinePatch(new TextureRegion(manager.get("data/bubble.png", Texture.class)), 10, 22, 23, 9);

         bubble.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
         // The dialog box keeps 45-pixel left and right borders and 90-pixel top and bottom
         // borders when stretched; diaback wraps it for scene2d widgets.
         NinePatch diaNine = new NinePatch(new TextureRegion(manager.get("data/ninebox.png", Texture.class)), 45, 45, 90, 90);

         diaNine.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
         diaback = new NinePatchDrawable(diaNine);
      
         // Nine 85x65 frames are read side by side at x = 0, 85, ..., 680. At 0.1 s per frame, one
         // loop takes 0.9 s. The green and yellow cursors below use the same layout.
         Texture texture =  getManager().get("data/cursorred.png");
      	cursor_red = new Animation(0.1f, new TextureRegion(texture, 0, 0, 85, 65), new TextureRegion(texture, 85, 0, 85, 65), new TextureRegion(texture, 170, 0, 85, 65),
      			new TextureRegion(texture, 255, 0, 85, 65), new TextureRegion(texture, 340, 0, 85, 65), new TextureRegion(texture, 425, 0, 85, 65),
      			new TextureRegion(texture, 510, 0, 85, 65),
      			new TextureRegion(texture, 595, 0, 85, 65),
      			new TextureRegion(texture, 680, 0, 85, 65)
      			);
      	cursor_red.setPlayMode(PlayMode.LOOP);   

      	Texture texturegreen =  getManager().get("data/cursorgreen.png");
      	cursor_green = new Animation(0.1f, new TextureRegion(texturegreen, 0, 0, 85, 65), new TextureRegion(texturegreen, 85, 0, 85, 65), new TextureRegion(texturegreen, 170, 0, 85, 65),
      			new TextureRegion(texturegreen, 255, 0, 85, 65), new TextureRegion(texturegreen, 340, 0, 85, 65), new TextureRegion(texturegreen, 425, 0, 85, 65),
      			new TextureRegion(texturegreen, 510, 0, 85, 65),
      			new TextureRegion(texturegreen, 595, 0, 85, 65),
      			new TextureRegion(texturegreen, 680, 0, 85, 65)
      			);
      	cursor_green.setPlayMode(PlayMode.LOOP);   
      	
      	Texture textureyellow =  getManager().get("data/cursoryellow.png");
      	cursor_yellow = new Animation(0.1f, new TextureRegion(textureyellow, 0, 0, 85, 65), new TextureRegion(textureyellow, 85, 0, 85, 65), new TextureRegion(textureyellow, 170, 0, 85, 65),
      			new TextureRegion(textureyellow, 255, 0, 85, 65), new TextureRegion(textureyellow, 340, 0, 85, 65), new TextureRegion(textureyellow, 425, 0, 85, 65),
      			new TextureRegion(textureyellow, 510, 0, 85, 65),
      			new TextureRegion(textureyellow, 595, 0, 85, 65),
      			new TextureRegion(textureyellow, 680, 0, 85, 65)
      			);
      	cursor_yellow.setPlayMode(PlayMode.LOOP);   
     
      	
      	// Berserk animations go under prefix 'b'. Each of the six actions runs once per direction,
      	// giving 48 entries.
      	TextureAtlas berserk = getManager().get( "data/berserk.pack");
        
        // bad guy berserk
        int jj = 0;
        while (jj < 8) {
      	  // Death and attack sequences are built non-looping so they stop on their last frame.
      	  // "b0die" uses regions "tipping over e0000" to "tipping over e0010", which is 11 frames
      	  // at 0.1 s.
      	  aniCache.put("b"+Integer.toString(jj)+"die", createAnimation(0.1f, berserk, "tipping over "+directions[jj], 0, 10, false));
      	  jj++;
        }
        jj = 0;        
        while (jj < 8) {
      	  // The five-argument overload makes the idle sequence loop.
      	  aniCache.put("b"+Integer.toString(jj)+"idle", createAnimation(0.12f, berserk, "paused "+directions[jj], 0, 7));
      	  jj++;
        }
        jj = 0;        
        while (jj < 8) {
      	  aniCache.put("b"+Integer.toString(jj)+"idle2", createAnimation(0.11f, berserk, "talking "+directions[jj], 0, 8));
      	  jj++;
        }
        jj = 0;        
        while (jj < 8) {
      	  aniCache.put("b"+Integer.toString(jj)+"run", createAnimation(0.12f, berserk, "running "+directions[jj], 0, 7));
      	  jj++;
        }
        jj = 0;
        while (jj < 8) {
      	  aniCache.put("b"+Integer.toString(jj)+"att", createAnimation(0.1f, berserk, "attack "+directions[jj], 0, 10, false));
      	  jj++;
        }
        jj = 0;
        while (jj < 8) {
      	  aniCache.put("b"+Integer.toString(jj)+"hit", createAnimation(0.12f, berserk, "been hit "+directions[jj], 0, 7, false));
      	  jj++;
        }
        
 	    // Defender animations go under prefix 'd'. getUnitImage reads "d0idle" for every unit type
 	    // other than berserk.
 	    Gdx.app.log("Urland", "defender");
	    TextureAtlas defender = getManager().get( "data/defender.pack");
        jj = 0;        
        while (jj < 8) {
     	  aniCache.put("d"+Integer.toString(jj)+"die", createAnimation(0.11f, defender, "tipping over "+directions[jj], 0, 8, false));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("d"+Integer.toString(jj)+"idle", createAnimation(0.11f, defender, "paused "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("d"+Integer.toString(jj)+"idle2", createAnimation(0.11f, defender, "greeting "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("d"+Integer.toString(jj)+"run", createAnimation(0.12f, defender, "running "+directions[jj], 0, 7));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  // The defender attack spans indices 0 to 12, so 13 frames at 0.09 s take about 1.17 s.
     	  aniCache.put("d"+Integer.toString(jj)+"att", createAnimation(0.09f, defender, "attack "+directions[jj], 0, 12, false));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("d"+Integer.toString(jj)+"hit", createAnimation(0.11f, defender, "been hit "+directions[jj], 0, 8, false));
     	  jj++;
       }
       
       // The mob100 atlas is stored under prefix '5'; its death uses the "disintegrate" sequence.
       Gdx.app.log("Urland", "mob100");
       TextureAtlas skeleton = getManager().get("data/mob100.pack");
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("5"+Integer.toString(jj)+"die", createAnimation(0.11f, skeleton, "disintegrate "+directions[jj], 0, 8, false));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("5"+Integer.toString(jj)+"idle", createAnimation(0.11f, skeleton, "talking "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("5"+Integer.toString(jj)+"idle2", createAnimation(0.11f, skeleton, "knits "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("5"+Integer.toString(jj)+"run", createAnimation(0.12f, skeleton, "walking "+directions[jj], 0, 7));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("5"+Integer.toString(jj)+"att", createAnimation(0.1f, skeleton, "attack "+directions[jj], 0, 10, false));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("5"+Integer.toString(jj)+"hit", createAnimation(0.11f, skeleton, "been hit "+directions[jj], 0, 8, false));
     	  jj++;
       }

       // The mob101 atlas is stored under prefix '1'.
       Gdx.app.log("Urland", "mob101");
       TextureAtlas golem = getManager().get("data/mob101.pack");
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("1"+Integer.toString(jj)+"die", createAnimation(0.09f, golem, "tipping over "+directions[jj], 0, 12, false));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("1"+Integer.toString(jj)+"idle", createAnimation(0.11f, golem, "paused "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("1"+Integer.toString(jj)+"idle2", createAnimation(0.11f, golem, "talking "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("1"+Integer.toString(jj)+"run", createAnimation(0.12f, golem, "running "+directions[jj], 0, 7));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("1"+Integer.toString(jj)+"att", createAnimation(0.09f, golem, "attack "+directions[jj], 0, 12, false));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("1"+Integer.toString(jj)+"hit", createAnimation(0.11f, golem, "been hit "+directions[jj], 0, 8, false));
     	  jj++;
       }
       
       // The mob102 atlas is stored under prefix '2'.
       Gdx.app.log("Urland", "mob102");
       TextureAtlas dragon = getManager().get("data/mob102.pack");
       jj = 0;        
       while (jj < 8) {
     	  // Indices 0 to 16 give 17 frames, so at 0.07 s the non-looping death lasts about 1.19 s.
     	  aniCache.put("2"+Integer.toString(jj)+"die", createAnimation(0.07f, dragon, "disintegrate "+directions[jj], 0, 16, false));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("2"+Integer.toString(jj)+"idle", createAnimation(0.12f, dragon, "paused "+directions[jj], 0, 7));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("2"+Integer.toString(jj)+"idle2", createAnimation(0.11f, dragon, "talking "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("2"+Integer.toString(jj)+"run", createAnimation(0.12f, dragon, "walking "+directions[jj], 0, 7));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("2"+Integer.toString(jj)+"att", createAnimation(0.09f, dragon, "attack "+directions[jj], 0, 12, false));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("2"+Integer.toString(jj)+"hit", createAnimation(0.11f, dragon, "been hit "+directions[jj], 0, 8, false));
     	  jj++;
       }
       
       // The devil atlas is stored under prefix '3'; its death uses the "disappearing" sequence.
       Gdx.app.log("Urland", "devil");
       TextureAtlas devil = getManager().get("data/devil.pack");
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("3"+Integer.toString(jj)+"die", createAnimation(0.09f, devil, "disappearing "+directions[jj], 0, 12, false));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("3"+Integer.toString(jj)+"idle", createAnimation(0.11f, devil, "paused "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("3"+Integer.toString(jj)+"idle2", createAnimation(0.11f, devil, "talking "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("3"+Integer.toString(jj)+"run", createAnimation(0.12f, devil, "running "+directions[jj], 0, 7));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("3"+Integer.toString(jj)+"att", createAnimation(0.11f, devil, "attack "+directions[jj], 0, 8, false));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("3"+Integer.toString(jj)+"hit", createAnimation(0.11f, devil, "been hit "+directions[jj], 0, 8, false));
     	  jj++;
       }

       // The spider atlas is stored under prefix '4'.
       Gdx.app.log("Urland", "spider");
       TextureAtlas spider = getManager().get("data/spider.pack");
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("4"+Integer.toString(jj)+"die", createAnimation(0.1f, spider, "tipping over "+directions[jj], 0, 10, false));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  // With start and end both 0, each spider idle animation holds a single frame, the first
     	  // frame of its attack sequence.
     	  aniCache.put("4"+Integer.toString(jj)+"idle", createAnimation(0.11f, spider, "attack "+directions[jj], 0, 0));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("4"+Integer.toString(jj)+"idle2", createAnimation(0.11f, spider, "spit "+directions[jj], 0, 8));
     	  jj++;
       }
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("4"+Integer.toString(jj)+"run", createAnimation(0.12f, spider, "walking "+directions[jj], 0, 7));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("4"+Integer.toString(jj)+"att", createAnimation(0.11f, spider, "attack "+directions[jj], 0, 8, false));
     	  jj++;
       }
       jj = 0;
       while (jj < 8) {
     	  aniCache.put("4"+Integer.toString(jj)+"hit", createAnimation(0.11f, spider, "been hit "+directions[jj], 0, 8, false));
     	  jj++;
       }
       

       // Arrows get one-frame animations "a0idle" to "a7idle", built from regions "arrow0" to
       // "arrow7". These names are looked up directly, without the zero-padding that
       // createAnimation adds.
       TextureAtlas arrowAtlas = getManager().get("data/arrow.pack");
       jj = 0;        
       while (jj < 8) {
     	  aniCache.put("a"+jj+"idle", new Animation(1.0f, arrowAtlas.findRegion("arrow"+jj)));
     	  jj++;
       }
       
       // The sword effect is a strip of 32-pixel-wide frames sliced by the texture overload of
       // createAnimation and looped at 0.1 s per frame.
       Texture swordtex = manager.get("data/swordani.png", Texture.class);
       swordtex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
       swordani = createAnimation(0.1f, swordtex, 32, true);
       
	    button_boost = manager.get("data/button_boost.png", Texture.class);

       // Login is requested last, after all shared assets and animations are in place.
       getGoogleServices().performLogin();
	}

	/**
	 * Returns true when the back press was handled. If the current screen consumes it, only the
	 * click sound plays. On the "menu" screen it returns false so the platform handles the press.
	 * Elsewhere the sound and the fade back to "menu" are posted to the render thread, because
	 * this may be called from outside it.
	 */
	public boolean onBackPressed() {
		if (getScreen() == null)
			return false;
		if (((StagedScreen)getScreen()).onBackPressed()) {
			getSoundManager().play(sfxclick);
			return true;
		}
		if (getScreen() == screenCache.get("menu"))
			return false;
		else {
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					getSoundManager().play(sfxclick);
					fadeThenEnd((StagedScreen)getScreen(), "menu");
				}
			});
			return true;		
		}
	}
	
	/**
	 * started is set at once, so repeated startGame calls do nothing, while init() runs on the
	 * next frame on the render thread. getScreen("menu") creates the city screen if it is not
	 * cached yet.
	 */
	public void performStart() {
		started = true;
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				((CityScreen)getScreen("menu")).init();
			}
		});
	}
	
	/**
	 * Posted to the render thread. The screen is read straight from the cache, so the call does
	 * not construct a CityScreen.
	 */
	public void refreshUnits() {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				((CityScreen)screenCache.get("menu")).refreshUnits();				
			}
		});
	}
	
	public void refreshUsername() {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				((CityScreen)screenCache.get("menu")).refreshUsername();				
			}
		});
	}
	
	
	/**
	 * Clears to opaque black every frame before Game.render() delegates to the current screen.
	 */
	@Override
	public void render() {		
	    Gdx.gl.glClearColor(0, 0, 0, 1);
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		super.render();
	}
	
	/**
	 * The combat start is posted so that it runs on the render thread, where getScreen may also
	 * create the city screen.
	 */
	public void startCombat(final CombatPlay combatPlay) {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				((CityScreen)getScreen("menu")).startCombat(combatPlay);
			}
		});
	}
	
	/**
	 * Starts at once only if the city screen already exists and no start has happened. Otherwise
	 * the request is remembered. For example, a call during the splash sets mayStart; later
	 * startScreen("menu") calls back here, finds "menu" cached with started false, and runs
	 * performStart.
	 */
	public void startGame() {
		if (!started && screenCache.containsKey("menu"))
			performStart();
		else 
			mayStart = true;		
	}

	/**
	 * The mission is assigned right after the fade is scheduled. The switch itself fires a second
	 * later, so the field is already set when startScreen brings up the mission screen.
	 */
	public void startMission(MissionEnvironment mission) {
		fadeThenEnd((StagedScreen)screen, "mission");
		this.mission = mission;
	}
	
	public void notifyCityScreenOnWin() {
		((CityScreen)screenCache.get("menu")).notifyMissionWin();
	}
	
 	/**
 	 * Order matters: the current screen's onEnd runs, the next screen is fetched or created and
 	 * gets onStart, and then Game.setScreen hides the old screen and shows the new one. Arriving
 	 * at "menu" with mayStart set replays the deferred startGame call.
 	 */
 	public void startScreen(String name) {
		((StagedScreen)this.screen).onEnd();		
		StagedScreen next = this.getScreen(name);
		next.onStart();		
		this.setScreen(next);
		if ("menu".equals(name) && mayStart) {
			startGame();
		}
	}
 	
}
