package com.jx.android.elephant;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own Android code under Robolectric: the built-in shadow keeps a fake tab
 * list and finds no tab widget before the view is attached, which a real device never does.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	/** The same for TabHost.TabSpec, whose built-in shadow keeps the indicator to itself. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
