// Stand-in for libGDX's Android backend configuration: the stand-in backend (AndroidApplication) reads no settings from it.
package com.badlogic.gdx.backends.android;

/**
 * libGDX's class has settings fields such as useAccelerometer; this has none.
 */
public class AndroidApplicationConfiguration {
}
