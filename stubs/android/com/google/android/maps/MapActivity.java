/*
 * Stand-in for the Google Maps v1 add-on (maps.jar), which no registry serves: the activity a
 * MapView lives in. It adds nothing to Activity but the abstract isRouteDisplayed.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
