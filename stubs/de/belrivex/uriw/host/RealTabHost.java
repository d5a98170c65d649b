// Stand-in for Robolectric's TabHost shadow, whose TabWidget exists only in an Activity's own layout: with this
// shadow the real TabHost runs, so the tabs of the app's dialogs work in the host as on a phone.
package de.belrivex.uriw.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The same for the tabs' specs: Robolectric's shadow keeps their indicators, which the real TabHost needs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
