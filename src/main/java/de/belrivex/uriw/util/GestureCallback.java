/*
 * Implemented by views that UrlandGestureListener drives: they expose the camera it moves and
 * their World, and receive taps already converted to world coordinates.
 */
package de.belrivex.uriw.util;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import de.belrivex.uriw.pojo.World;

public interface GestureCallback {
    OrthographicCamera getCamera();

    World getWorld();

    void tap(Vector3 coords);
}
