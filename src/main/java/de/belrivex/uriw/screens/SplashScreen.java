/*
 * Plays an animated logo intro, then hands over to the menu. The constructor builds one long
 * scene2d action on the logo image. A recentring step that runs forever works in parallel with a
 * timed sequence that grows the logo, shakes it, swaps in a second image and finally calls
 * initialize. The repos flag, shared by both branches, stops the recentring once the shake needs a
 * fixed position. initialize starts game setup and, two seconds later, asks the game to fade this
 * screen out toward the menu.
 */
package de.belrivex.uriw.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import de.belrivex.uriw.UrImpWar;

public class SplashScreen extends StagedScreen {

    private final Texture img;
    /**
     * Created inside the action sequence, so it stays null if the screen is disposed before that
     * step ran; dispose checks for this.
     */
    private Texture start;
    private final Image main;
    private boolean repos = true;

    public SplashScreen(final UrImpWar game) {
        super(game);

        img = new Texture(Gdx.files.internal("data/belrivex.png"));

        img.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        main = new Image(img);

        // scaleBy(-1) takes the default scale of 1 down to 0, so the logo starts invisible.
        main.scaleBy(-1);
        main.setPosition(stage.getWidth() / 2 - main.getWidth() * main.getScaleX() / 2, stage.getHeight() / 2 - main.getHeight() * main.getScaleY() / 2);

        // While the logo grows, the forever branch recentres it every frame, because with its
        // origin at the corner a larger scale pushes it right and up.
        ParallelAction action = Actions.parallel(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (repos)
                    main.setPosition(stage.getWidth() / 2 - main.getWidth() * main.getScaleX() / 2, stage.getHeight() / 2 - main.getHeight() * main.getScaleY() / 2);
            }
        })), Actions.sequence(Actions.scaleTo(0.01f, 0.01f),
                Actions.scaleTo(1.5f, 1.5f, 0.5f),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Recentring has to stop here, since the origin change and move below
                        // would otherwise be undone on the next frame.
                        repos = false;
                        main.setOrigin(main.getWidth() / 2, main.getHeight() / 2);
                        // At scale 1.5 a centre origin draws the image from x - w/4 instead of x,
                        // so moving by a quarter of the width and height keeps it on the same spot
                        // while it rotates around its centre.
                        main.moveBy(main.getWidth() / 4, main.getHeight() / 4);
                    }
                }),
                Actions.rotateTo(20, 0.05f),
                Actions.rotateTo(-20, 0.1f),
                Actions.rotateTo(20, 0.1f),
                Actions.rotateTo(-20, 0.1f),
                Actions.rotateTo(0, 0.05f),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The start image is added at alpha 0 and fades in over half a second
                        // while the logo fades out over the same half second.
                        Image im = new Image(start = new Texture(Gdx.files.internal("data/start.png")));
                        im.setColor(1, 1, 1, 0);
                        im.addAction(Actions.fadeIn(0.5f));
                        stage.addActor(im);
                        main.addAction(Actions.fadeOut(0.5f));
                    }
                }),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reached about 2.4 seconds in: 0.5 growth, 0.5 pause, 0.4 shake, 0.5
                        // pause and 0.5 cross-fade.
                        initialize();
                    }
                }),
                Actions.fadeOut(1.0f)));
        // The stage itself fades in over the first second, alongside the logo growth.
        stage.addAction(Actions.fadeIn(1.0f));

        main.addAction(action);

        stage.addActor(main);

        Gdx.input.setInputProcessor(stage);
    }

    private void initialize() {
        game.initialize();
        // The menu switch waits two seconds on the stage's action queue, so it only fires while
        // render keeps the stage acting.
        stage.addAction(Actions.sequence(Actions.delay(2), Actions.run(new Runnable() {
            @Override
            public void run() {
                game.fadeThenEnd(SplashScreen.this, "menu");
            }
        })));
    }

    @Override
    public void dispose() {
        img.dispose();
        if (start != null) start.dispose();
    }

}
