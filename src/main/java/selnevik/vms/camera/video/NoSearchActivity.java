package selnevik.vms.camera.video;

import android.app.Activity;

/**
 * A no search activity with search intent disabled.
 */
public class NoSearchActivity extends Activity {
	/**
	 * Returning false starts no search, so the search key does nothing here.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
