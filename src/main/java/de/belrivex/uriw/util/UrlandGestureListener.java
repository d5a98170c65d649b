/*
 * Turns libGDX gestures into camera movement for a GestureCallback view. pan moves the camera
 * directly. fling records a capped velocity and a starting position, and act, called each frame,
 * glides the camera over one second on a sine-out curve. For city and mission screens, act also
 * keeps the camera inside 0..maxX and 0..maxY. A touch, tap, pan, zoom or weak fling stops a
 * running glide through flingTimer. zoom only computes the zoom field from the pinch ratio and the
 * value saved at touchDown; this class does not apply it to the camera.
 */
package de.belrivex.uriw.util;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import de.belrivex.uriw.screens.CityScreen;
import de.belrivex.uriw.screens.MissionScreen;

public class UrlandGestureListener implements GestureDetector.GestureListener {

    /**
     * Zoom at the start of the current gesture, captured in touchDown and used as the base for
     * pinch scaling.
     */
    public float initialScale = 1;
    public float zoom = 0.6f;

    private final GestureCallback cityView;
    /**
     * Seconds of glide remaining; a fling sets it to 1, act counts it down, and 0 means no glide.
     */
    protected float flingTimer = 0;
    protected float scrollVeloX = 0;
    protected float scrollVeloY = 0;
    /**
     * Upper bound on the stored fling velocity in either direction.
     */
    int maxFling = 500;
    Interpolation flingerX;
    private Vector2 orgPos;
    /**
     * Both are 0 until set, and then act pins the camera to half the visible width and height.
     */
    private int maxX;
    private int maxY;

    public UrlandGestureListener(GestureCallback cityView) {
        this.cityView = cityView;
    }

    public void act(final float delta) {
        flingTimer -= delta;
        if (flingTimer <= 0) {
            flingTimer = 0;
        } else {
            // (1 - flingTimer) rises from 0 to 1 over the second, and x uses the negated velocity
            // to match pan's -deltaX. Example: scrollVeloX 500 at 0.5 s gives sineOut(0.5) ≈
            // 0.707, so x = start - about 354.
            cityView.getCamera().position.x = orgPos.x + flingerX.apply((1 - flingTimer) / 1) * -scrollVeloX;
            cityView.getCamera().position.y = orgPos.y + flingerX.apply((1 - flingTimer) / 1) * scrollVeloY;

        }


        if (cityView instanceof CityScreen || cityView instanceof MissionScreen) {

            // boundaries
            float wWidth = (cityView.getCamera().viewportWidth * cityView.getCamera().zoom) / 2;
            float wHeight = (cityView.getCamera().viewportHeight * cityView.getCamera().zoom) / 2;

            if (cityView.getCamera().position.x - wWidth < 0) {
                cityView.getCamera().position.x = wWidth;
            } else if (cityView.getCamera().position.x + wWidth > maxX) {
                // Math.max keeps the left edge at 0 when the view is wider than the world.
                // Example: viewportWidth 960 at zoom 0.5 gives 240; with maxX 2000 and x 1900 the
                // right edge 2140 is past the limit, so x becomes 1760.
                cityView.getCamera().position.x = Math.max(maxX - wWidth, wWidth);
            }
            if (cityView.getCamera().position.y - wHeight < 0) {
                cityView.getCamera().position.y = wHeight;
            } else if (cityView.getCamera().position.y + wHeight > maxY) {
                cityView.getCamera().position.y = Math.max(maxY - wHeight, wHeight);
            }
        }

        cityView.getCamera().update();
    }

    @Override
    public boolean fling(float scrollVeloX, float scrollVeloY, int button) {
        // Flings at or below 50 on both axes cancel any glide. Otherwise an axis is zeroed if it
        // is at most 50 and clamped to ±maxFling if not, so 800 and 30 store 500 and 0.
        if (Math.abs(scrollVeloX) > 50 || Math.abs(scrollVeloY) > 50) {
            // The glide is measured from this fixed position, not from wherever the camera is each
            // frame.
            orgPos = new Vector2(cityView.getCamera().position.x, cityView.getCamera().position.y);

            flingerX = Interpolation.sineOut;
            if (Math.abs(scrollVeloY) <= 50) {
                this.scrollVeloY = 0;
            } else {
                if (scrollVeloY < -maxFling) {
                    this.scrollVeloY = -maxFling;
                } else if (scrollVeloY > maxFling) {
                    this.scrollVeloY = maxFling;
                } else {
                    this.scrollVeloY = scrollVeloY;
                }
            }


            if (Math.abs(scrollVeloX) <= 50) {
                this.scrollVeloX = 0;
            } else {
                if (scrollVeloX < -maxFling) {
                    this.scrollVeloX = -maxFling;
                } else if (scrollVeloX > maxFling) {
                    this.scrollVeloX = maxFling;
                } else {
                    this.scrollVeloX = scrollVeloX;
                }
            }
            flingTimer = 1;
        } else {
            this.scrollVeloX = 0;
            this.scrollVeloY = 0;
            flingTimer = 0;
        }
        return false;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        flingTimer = 0;
        // Dragging right moves the camera left, and y is not negated because screen y grows
        // downward; bounds are applied on the next act call, not here.
        cityView.getCamera().translate(-deltaX, deltaY);
        cityView.getCamera().update();
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        scrollVeloX = 0;
        scrollVeloY = 0;
        flingTimer = 0;
        Vector3 coords = new Vector3(x, y, 0);
        // unproject converts screen pixels to world coordinates using the current camera position
        // and zoom.
        coords = cityView.getCamera().unproject(coords);
        cityView.tap(coords);
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Saves the current zoom so a pinch that follows scales from it.
        initialScale = zoom;
        scrollVeloX = 0;
        scrollVeloY = 0;
        flingTimer = 0;
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        // Spreading the fingers makes distance larger, so ratio drops below 1 and zoom gets
        // smaller. Example: initialScale 0.6 with distances 200 and 400 gives 0.3, which
        // CityScreen raises to 0.4.
        float ratio = initialDistance / distance;
        flingTimer = 0;
        if (cityView instanceof CityScreen) {
            // limit the zoom to the range 0.4f to 1.5f
            zoom = MathUtils.clamp(initialScale * ratio, 0.4f, 1.5f);
        } else {
            // Other views allow zooming down to 0.2.
            zoom = MathUtils.clamp(initialScale * ratio, 0.2f, 1.5f);
        }

        // Returning true marks the zoom gesture as handled.
        return true;
    }

}
