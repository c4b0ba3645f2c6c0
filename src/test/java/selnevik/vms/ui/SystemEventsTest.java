/*
 * Plays the system's part against an app started through Host and checks the app's answers through
 * Robolectric shadows, the test server and the app's content provider. Each test builds its own
 * Host, signs in as KARI, then sends a broadcast or a location fix. A connectivity change leads to
 * the update notice, a C2DM receive intent to a new-message notification or an inbox fetch, low
 * storage to trimming, and location fixes to a stored current location. The helpers at the end
 * build fixes, send pushes, read inbox titles and wait for a notification by its id.
 */
package selnevik.vms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.provider.ColumnNames;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.server.Profiles;
import selnevik.vms.server.VmscServer;
import selnevik.vms.server.VmscServer.Msg;
import selnevik.vms.structs.Message;

/**
 * What the app does when the system calls on it: a connection coming back (the version check), low
 * storage, a push message from the C2DM service, location fixes. The tests play the system's part.
 */
@RunWith(VMSTestRunner.class)
public class SystemEventsTest {

	private static final String KARI = "4790000001";
	private static final String TOM = "447700900001";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aNewerVersionOnTheServerIsAnnounced() {
		Host host = new Host();
		host.startAsUser(KARI);
		// The server now offers 1.1 for Android; the connectivity broadcast below is what makes
		// the app compare it with its own version.
		VmscServer.get().area(Profiles.class).release("Android", "1.1");

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Notification notice = awaitNotification(host, VMSConstants.APP_UPDATE_AVAILABLE_NOTIFICATION_BAR_ID);
		assertEquals(app.getString(R.string.appNewVersion), shadowOf(notice).getContentTitle());
		assertEquals(app.getString(R.string.appNewVersionMessage), shadowOf(notice).getContentText());

		// Tapping sends the notification's PendingIntent, and the assertion after it shows that
		// opening the updater removes the notice.
		tap(notice);
		host.await(AppUpdaterActivity.class);
		assertNull(notifications().getNotification(VMSConstants.APP_UPDATE_AVAILABLE_NOTIFICATION_BAR_ID));
		Button now = (Button) Host.dialog().findViewById(R.id.ok_delete);
		assertEquals(app.getString(R.string.appNewVersionUpdateNow), now.getText().toString());
		now.performClick();
		// host.step lets the click's work run before the last intent sent outside the app is read.
		host.step();
		Intent store = host.outside.get(host.outside.size() - 1);
		assertEquals(VMSConstants.ANDROID_MARKET_URL, store.getDataString());
		assertEquals("1", ContentProviderManager.getValueFromKeyValueTable(app, "setAppUpdateValue"));
	}

	@Test
	public void aVersionWhosePartGainsADigitIsAnnouncedAsNewer() {
		Host host = new Host();
		// Set through Robolectric's package manager before startAsUser, so the app reads 1.9 as
		// its installed version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		host.startAsUser(KARI);
		// newer, though "1.10" comes before "1.9" as text
		VmscServer.get().area(Profiles.class).release("Android", "1.10");

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Notification notice = awaitNotification(host, VMSConstants.APP_UPDATE_AVAILABLE_NOTIFICATION_BAR_ID);
		assertEquals(app.getString(R.string.appNewVersion), shadowOf(notice).getContentTitle());
	}

	@Test
	public void aPushMessageLeadsToItsNotificationAndDetails() {
		Host host = new Host();
		host.startAsUser(KARI);
		// the push token of the app's own registration at its start has reached the server
		assertTrue(host.until(() -> Host.C2DM_REGISTRATION_ID.equals(VmscServer.get().area(Profiles.class).token(KARI))));

		Msg sent = VmscServer.get().area(Profiles.class).deliver(TOM, KARI, "Hello from Tom");
		// The push text differs from the message title, and the notification must show the title,
		// "Hello from Tom", which the push does not carry; it comes from the message that vmsid
		// names.
		push(sent.id, "Tom sent you a message");
		Notification notice = awaitNotification(host, VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID);
		assertEquals("Hello from Tom", shadowOf(notice).getContentText());

		// Robolectric keeps the Intent inside the PendingIntent, so the target activity and the
		// parcelled Message can be read without tapping.
		Intent details = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MessageDetailsActivity.class.getName(), details.getComponent().getClassName());
		Message message = details.getParcelableExtra("selected_message_data");
		assertEquals(sent.id, message.getId().getId());
		assertEquals(TOM, message.getFromNumber());
		assertEquals("Hello from Tom", message.getTitle());
	}

	@Test
	public void lowStorageTrimsTheInboxToTheHistoryLimit() {
		Host host = new Host();
		host.startAsUser(KARI);
		String kari = host.server.user(KARI).authId;
		// the inbox the phone holds already: one message, read some time ago (the inbox screens store
		// what they show; a push then fetches only what came since)
		ContentValues earlier = new ContentValues();
		// acc_id is KARI's authId on the server, and mail_box_id 0 is the value that inbox()
		// filters on.
		earlier.put("acc_id", kari);
		earlier.put("vms_id", "1");
		earlier.put("mail_box_id", 0);
		earlier.put("from_number", TOM);
		earlier.put("to_number", KARI);
		earlier.put("title", "An old message");
		// Dated one day (86400000 ms) before now, so this row is older than every message
		// delivered below.
		earlier.put("send_date", VmscServer.date(System.currentTimeMillis() - 86400000L));
		earlier.put("mark_as_delete", 0);
		earlier.put("mark_as_read", 2);
		earlier.put("drm_protected", 0);
		app.getContentResolver().insert(ColumnNames.CONTENT_MAILBOX_URI, earlier);
		// Tom sends 52 more; the push of the last brings all of them in
		Msg last = null;
		for (int i = 1; i <= 52; i++) {
			last = VmscServer.get().area(Profiles.class).deliver(TOM, KARI, "Message " + i);
		}
		// After the loop, last is message 52, and a push for it fetches all 52.
		push(last.id, "");
		// The 1 stored row plus the 52 fetched gives the 53 awaited.
		assertTrue(host.until(() -> inbox().size() == 53));

		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		// 53 rows against a limit of 50 drops the three oldest: the old message, Message 1 and
		// Message 2. The checks below test both sides of that cut.
		assertTrue(host.until(() -> inbox().size() == 50));
		List<String> kept = inbox();
		assertFalse(kept.contains("An old message"));
		assertFalse(kept.contains("Message 2"));
		assertTrue(kept.contains("Message 3"));
		assertTrue(kept.contains("Message 52"));
	}

	@Test
	public void locationFixesAreStoredWhileAScreenAsksForThem() {
		Host host = new Host();
		// a phone with both its location sources on
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are turned on before the app starts, so the profile screen finds them
		// enabled.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		HomeScreenActivity home = host.startAsUser(KARI);
		SettingsTest.tile(home.getWindow().getDecorView(), R.id.profile_page).performClick();
		ProfilePageActivity profile = host.await(ProfilePageActivity.class);
		// A simulated fix reaches only listeners already registered, so the test waits for the
		// network listener first.
		assertTrue(host.until(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()));

		shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 59.91, 10.75, 40, false));
		// Only the start of the stored comma-separated value is compared: a leading code, then
		// latitude, longitude and accuracy as a float.
		assertTrue(host.until(() -> String.valueOf(ContentProviderManager.getValueFromKeyValueTable(app, "currentLocation"))
				.startsWith("200,59.91,10.75,40.0")));
		// The GPS fix, with altitude and better accuracy, replaces the stored value, whose leading
		// code now differs.
		shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 59.9139, 10.7522, 8, true));
		assertTrue(host.until(() -> String.valueOf(ContentProviderManager.getValueFromKeyValueTable(app, "currentLocation"))
				.startsWith("300,59.9139,10.7522,8.0")));
		// a GPS fix stops the network listener; leaving the screen stops the GPS one
		assertTrue(host.until(() -> shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()));
		profile.onBackPressed();
		// Leaving the profile screen opens a dialog; its cancel_delete button is clicked to go on
		// to home.
		Host.dialog().findViewById(R.id.cancel_delete).performClick();
		host.await(HomeScreenActivity.class);
		assertTrue(host.until(() -> shadowOf(locations).getLocationUpdateListeners().isEmpty()));
	}

	// ---------------------------------------------------------------------------------------------

	private static Location fix(String provider, double lat, double lon, float accuracy, boolean altitude) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(accuracy);
		// Altitude is set only when asked, so the network fix reports none.
		if (altitude) {
			fix.setAltitude(20);
		}
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	/**
	 * The C2DM service delivers a push for a message (sent plainly: Robolectric registers the manifest's
	 * receiver without the sender permission it names).
	 */
	private void push(String vmsId, String text) {
		// Extras carry the push text, a pushcode of "0" and the message id that the app is to
		// fetch.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("selnevik.tdm")
				.putExtra("message", text).putExtra("pushcode", "0").putExtra("vmsid", vmsId));
	}

	/** The titles of the inbox messages the phone holds. */
	private List<String> inbox() {
		List<String> titles = new ArrayList<String>();
		// Only rows with mail_box_id 0, the same value the inserted inbox row uses; titles come in
		// the provider's default order.
		Cursor c = app.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_URI, null, "mail_box_id=?",
				new String[] { "0" }, null);
		while (c.moveToNext()) {
			titles.add(c.getString(c.getColumnIndex("title")));
		}
		c.close();
		return titles;
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification awaitNotification(Host host, int id) {
		// The failure message names the id; once the wait succeeds, the notification is read again
		// for the caller.
		assertTrue("no notification " + id, host.until(() -> notifications().getNotification(id) != null));
		return notifications().getNotification(id);
	}

	/** The user taps a notification. */
	private static void tap(Notification notice) {
		try {
			// send() declares PendingIntent.CanceledException, and wrapping it in AssertionError
			// fails the test without making callers declare it.
			notice.contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
