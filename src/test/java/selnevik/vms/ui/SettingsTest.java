/*
 * Drives the settings list, the manage-space screen, the rate row and the profile page through a
 * Host that starts the app as a registered user and opens each screen from the home tiles, then
 * checks what the phone shows, stores and sends to the in-test server. Each test builds its own
 * Host, so no state carries from one test to the next except the process-wide security manager and
 * the Gallery provider's static photo path. The helpers find views by label or id: tile walks the
 * view tree, and row scans the settings ListView. ProcessEnd turns the app's System.exit into a
 * noted, refused call, and Gallery stands in for the device's media store.
 */
package selnevik.vms.ui;

import static selnevik.vms.Host.type;
import static selnevik.vms.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.provider.ColumnNames;
import selnevik.vms.server.VmscServer;
import selnevik.vms.server.Profiles;
import selnevik.vms.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;

/** Settings, manage space, the rate prompt and the profile, as a registered user reaches them from home. */
@RunWith(VMSTestRunner.class)
public class SettingsTest {

	/**
	 * The account number every test signs in with; the server and the Profiles area are looked up
	 * by it.
	 */
	private static final String KARI = "4790000001";

	@Test
	public void togglesAreKeptAcrossARestart() {
		Host host = new Host();
		SettingsActivity settings = openSettings(host, host.startAsUser(KARI));
		// A fresh account starts with location on and compression and Wi-Fi-only off, so each
		// click below flips the stored value to its opposite.
		assertTrue(toggle(settings, "Use my location").isChecked());
		assertFalse(toggle(settings, "Compress videos").isChecked());
		assertFalse(toggle(settings, "Upload over Wi-Fi only").isChecked());

		toggle(settings, "Use my location").performClick();
		toggle(settings, "Compress videos").performClick();
		toggle(settings, "Upload over Wi-Fi only").performClick();

		// Backing out of settings and then home leaves no activity, so the launch that follows
		// goes through the splash screen again and must read the toggles back from storage.
		host.back(settings);
		host.back(host.current());
		assertEquals(null, host.current());
		host.launch(SplashActivity.class, Host.launcher());
		settings = openSettings(host, host.await(HomeScreenActivity.class));
		assertFalse(toggle(settings, "Use my location").isChecked());
		assertTrue(toggle(settings, "Compress videos").isChecked());
		assertTrue(toggle(settings, "Upload over Wi-Fi only").isChecked());
	}

	@Test
	public void nameAndEmailChangesReachTheServerAndShow() {
		Host host = new Host();
		SettingsActivity settings = openSettings(host, host.startAsUser(KARI));

		edit(settings, "Name", "Kari Nordmann");
		// The Name row writes the server's nickname field, and the row's label is rebuilt as "Name
		// : value" once the change has gone through.
		assertTrue(host.until(() -> "Kari Nordmann".equals(host.server.user(KARI).nickname)));
		assertTrue(host.until(() -> label(settings, "Name").equals("Name : Kari Nordmann")));

		edit(settings, "E-mail", "kari.nordmann@example.org");
		assertTrue(host.until(() -> "kari.nordmann@example.org".equals(host.server.user(KARI).email)));
		assertTrue(host.until(() -> label(settings, "E-mail").equals("E-mail : kari.nordmann@example.org")));

		// the phone keeps both: a new visit shows them
		host.back(settings);
		SettingsActivity again = openSettings(host, host.await(HomeScreenActivity.class));
		assertEquals("Name : Kari Nordmann", label(again, "Name"));
		assertEquals("E-mail : kari.nordmann@example.org", label(again, "E-mail"));
	}

	@Test
	public void anInvalidEmailIsRefused() {
		Host host = new Host();
		SettingsActivity settings = openSettings(host, host.startAsUser(KARI));

		edit(settings, "E-mail", "kari.at.mail");
		host.step();
		assertEquals(settings.getString(R.string.invalidEmailAddress), ShadowToast.getTextOfLatestToast());
		// The account's e-mail is still the one it started with, both on the phone and on the
		// server, so the refused address was never sent.
		assertEquals("E-mail : kari@mail.example", label(settings, "E-mail"));
		assertEquals("kari@mail.example", host.server.user(KARI).email);
	}

	@Test
	public void anEmailChangeThatFailsOfflineKeepsTheOldAddress() {
		Host host = new Host();
		SettingsActivity settings = openSettings(host, host.startAsUser(KARI));
		host.offline(true);

		edit(settings, "E-mail", "kari.nordmann@example.org");
		// While offline, the change fails with the unable-to-sync toast and the label keeps the
		// old address.
		assertTrue(host.until(() -> settings.getString(R.string.unable_to_sync).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("E-mail : kari@mail.example", label(settings, "E-mail"));

		host.offline(false);
		host.back(settings);
		SettingsActivity again = openSettings(host, host.await(HomeScreenActivity.class));
		// Even back online, a new visit shows the old address, so the phone did not store the one
		// the server never took.
		assertEquals("E-mail : kari@mail.example", label(again, "E-mail"));
	}

	@Test
	public void rateTheAppOpensTheStore() {
		Host host = new Host();
		SettingsActivity settings = openSettings(host, host.startAsUser(KARI));

		row(settings, "Rate").performClick();
		host.step();
		// The last intent the app sent out of itself is the one the Rate row started.
		Intent store = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(VMSConstants.ANDROID_MARKET_URL, store.getDataString());
		// The rated flag is kept per app version in the account_data preferences.
		assertTrue(settings.getSharedPreferences("account_data", Context.MODE_PRIVATE).getBoolean("app_rated_for_this_version", false));
	}


	@Test
	public void manageSpaceKeepsTheHistoryLimitAndClearsThumbnails() throws Exception {
		Host host = new Host();
		SettingsActivity settings = openSettings(host, host.startAsUser(KARI));
		// A file placed in the thumbnail directory; clearing thumbnails must delete it.
		File thumb = new File(Util.getThumbDir(settings), "cached.jpg");
		assertTrue(thumb.createNewFile());

		ManageSpaceActivity space = openManageSpace(host, settings);
		space.findViewById(R.id.manageLimit).performClick();
		AlertDialog limits = ShadowAlertDialog.getLatestAlertDialog();
		// The history limit starts at 50, and item 1 of the list is 100, which the reopened screen
		// must show as checked.
		assertEquals("50", checked(limits));
		shadowOf(limits).clickOnItem(1);
		space.findViewById(R.id.clearThumbBtn).performClick();
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		host.step();
		assertFalse(thumb.exists());

		host.back(space);
		ManageSpaceActivity again = openManageSpace(host, host.await(SettingsActivity.class));
		// the stored limit comes back from the provider
		assertTrue(host.until(() -> {
			again.findViewById(R.id.manageLimit).performClick();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			shown.dismiss();
			return "100".equals(checked(shown));
		}));
	}

	@Test
	public void logOutClearsTheAppAndStartsItAgain() throws Exception {
		Host host = new Host();
		SettingsActivity settings = openSettings(host, host.startAsUser(KARI));
		// The parent of the files directory is the app's data directory, which holds the databases
		// and shared_prefs folders the logout must remove.
		File dataDir = settings.getFilesDir().getParentFile();
		assertTrue(new File(dataDir, "databases").exists());
		ManageSpaceActivity space = openManageSpace(host, settings);

		// The security manager must be in place before the logout tap, because that tap leads to
		// System.exit; close in finally takes it away again even when an assertion fails.
		ProcessEnd processEnd = new ProcessEnd();
		try {
			space.findViewById(R.id.logoutBtn).performClick();
			Dialog confirm = Host.dialog();
			assertEquals(space.getString(R.string.cleanUpAndRestartApp),
					((TextView) confirm.findViewById(R.id.new_version)).getText().toString());
			confirm.findViewById(R.id.ok_delete).performClick();
			assertTrue(host.until(() -> host.current() == null && processEnd.requested));
		} finally {
			processEnd.close();
		}
		assertFalse(new File(dataDir, "databases").exists());
		assertFalse(new File(dataDir, "shared_prefs").exists());
		AlarmManager alarms = (AlarmManager) space.getSystemService(Context.ALARM_SERVICE);
		// The restart is an alarm whose PendingIntent wraps an intent for SplashActivity, so the
		// app comes back up after the process ends.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void profileIsEditedAndSavedWithItsPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host host = new Host();
		HomeScreenActivity home = host.startAsUser(KARI);
		// The profile tile is found by id among the clickable views, skipping the pager's hidden
		// copy.
		tile(home.getWindow().getDecorView(), R.id.profile_page).performClick();
		ProfilePageActivity profile = host.await(ProfilePageActivity.class);
		// no profile yet: the page opens for editing, with the account's name
		assertTrue(host.until(() -> "Kari".equals(text(profile, R.id.name))));
		// With no profile held yet, the page says to create one, fills the account's name and
		// opens its fields for editing.
		assertEquals(profile.getString(R.string.create_user_profile), ShadowToast.getTextOfLatestToast());
		assertTrue(profile.findViewById(R.id.desc).isEnabled());

		type(profile, R.id.desc, "Skier");
		profile.findViewById(R.id.radiofemale).performClick();
		type(profile, R.id.addressvalue, "Storgata 1 & 3");
		type(profile, R.id.cityvalue, "Oslo");
		type(profile, R.id.zipvalue, "0155");
		profile.findViewById(R.id.radioprivate).performClick();
		type(profile, R.id.detailsvalue, "Likes snow");
		takePicture(host, profile);
		profile.findViewById(R.id.follow_all).performClick();

		assertTrue(host.until(() -> profile.isFinishing() || host.current() != profile));
		assertEquals(profile.getString(R.string.profile_set_notification), ShadowToast.getTextOfLatestToast());
		Map<String, String> held = VmscServer.get().area(Profiles.class).profile(KARI);
		assertEquals("Skier", held.get("Description"));
		// The female radio is stored as Sex "2", and the private radio as hidden "1".
		assertEquals("2", held.get("Sex"));
		assertEquals("Storgata 1 & 3", held.get("Address"));
		assertEquals("Oslo", held.get("City"));
		assertEquals("0155", held.get("Zip"));
		assertEquals("1", held.get("hidden"));
		assertEquals("Likes snow", held.get("LongDescription"));
		assertEquals("NO", held.get("IsoCountryCode"));
		// the picture goes up through the uploader after the page has closed
		assertTrue(host.until(() -> VmscServer.get().area(Profiles.class).picture(KARI) != null));
		// The uploaded bytes equal the file at profile_pic_full_path, so the camera picture is
		// written there before it goes up.
		assertArrayEquals(Files.readAllBytes(new File(VMSConstants.profile_pic_full_path).toPath()),
				VmscServer.get().area(Profiles.class).picture(KARI));

		// viewed after a new start, which fetches the profile from the server (its name there is the
		// broadcast account's user name): not for editing until Edit is tapped
		host.back(host.await(HomeScreenActivity.class));
		host.launch(SplashActivity.class, Host.launcher());
		HomeScreenActivity restarted = host.await(HomeScreenActivity.class);
		// Waiting for the stored profile row makes the page below read the profile the new start
		// fetched from the server.
		assertTrue(host.until(() -> "kari".equals(storedProfileName(restarted))));
		tile(restarted.getWindow().getDecorView(), R.id.profile_page).performClick();
		ProfilePageActivity again = host.await(ProfilePageActivity.class);
		assertTrue(host.until(() -> "Skier".equals(text(again, R.id.desc))));
		assertEquals("kari", text(again, R.id.name));
		assertEquals("Oslo", text(again, R.id.cityvalue));
		assertTrue(((RadioButton) again.findViewById(R.id.radiofemale)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.radioprivate)).isChecked());
		assertFalse(again.findViewById(R.id.desc).isEnabled());
		// A viewed profile has its fields disabled and its save button labelled Edit.
		assertEquals(again.getString(R.string.editprofile), text(again, R.id.follow_all));
	}

	@Test
	public void aGalleryPictureIsCopiedForTheProfileAndThePhotoStays() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A real PNG on external storage, kept as bytes so the upload and the file afterwards can
		// be compared with it.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/snow.png");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] taken = Files.readAllBytes(photo.toPath());
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.photo = photo.getAbsolutePath();
		Host host = new Host();
		HomeScreenActivity home = host.startAsUser(KARI);
		tile(home.getWindow().getDecorView(), R.id.profile_page).performClick();
		ProfilePageActivity profile = host.await(ProfilePageActivity.class);
		type(profile, R.id.desc, "Skier");
		profile.findViewById(R.id.vms_thumbnail).performClick();
		// Item 1 of the picture dialog is the gallery; item 0 is the camera, as takePicture uses
		// it.
		shadowOf((ListView) Host.dialog().findViewById(R.id.list)).performItemClick(1);
		host.step();
		Intent pick = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		profile.findViewById(R.id.follow_all).performClick();

		assertTrue(host.until(() -> VmscServer.get().area(Profiles.class).picture(KARI) != null));
		assertArrayEquals(taken, VmscServer.get().area(Profiles.class).picture(KARI));
		// The photo's file is unchanged after the save, so the profile works on a copy and not on
		// the gallery's file.
		assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void aProfileSaveThatFailsOfflineLeavesThePageOpen() {
		Host host = new Host();
		HomeScreenActivity home = host.startAsUser(KARI);
		tile(home.getWindow().getDecorView(), R.id.profile_page).performClick();
		ProfilePageActivity profile = host.await(ProfilePageActivity.class);
		type(profile, R.id.desc, "Skier");
		host.offline(true);

		profile.findViewById(R.id.follow_all).performClick();
		assertTrue(host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith(profile.getString(R.string.profile_not_set_notification).trim())));
		assertEquals(profile, host.current());
		assertEquals(null, Host.dialog());
		assertEquals("Skier", text(profile, R.id.desc));
		// The server still holds no profile for the account, and the typed text stays on the open
		// page.
		assertEquals(null, VmscServer.get().area(Profiles.class).profile(KARI));
	}

	// ---------------------------------------------------------------------------------------------

	private static SettingsActivity openSettings(Host host, HomeScreenActivity home) {
		// Opens settings from the home tile and returns the settings activity once the Host has
		// it.
		tile(home.getWindow().getDecorView(), R.id.settings).performClick();
		return host.await(SettingsActivity.class);
	}

	/** The home tile with this id that reacts to a tap (the pager holds a hidden one too). */
	static View tile(View view, int id) {
		// A match needs both the id and a click listener; the pager also holds a view with this id
		// that takes no taps.
		if (view.getId() == id && view.hasOnClickListeners()) {
			return view;
		}
		// Depth-first search that returns the first match in child order, and null when no view in
		// the tree matches.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = tile(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The settings row whose label starts with the text. */
	private static ViewGroup row(Activity settings, String label) {
		// Only the rows the ListView has laid out as children are searched, so a row scrolled out
		// of view is not found.
		ListView list = (ListView) settings.findViewById(R.id.messageList);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.list_text);
			// A prefix match, so "Name" finds the row whose text reads "Name : Kari Nordmann".
			if (text.getText().toString().startsWith(label)) {
				return row;
			}
		}
		// Fails the test, with the Host's description of the screen, when no row matches.
		throw new AssertionError("no row " + label + " in " + Host.describe(settings));
	}

	private static String label(Activity settings, String label) {
		return ((TextView) row(settings, label).findViewById(R.id.list_text)).getText().toString();
	}

	private static ToggleButton toggle(Activity settings, String label) {
		return (ToggleButton) row(settings, label).findViewById(R.id.toggle);
	}

	private static ManageSpaceActivity openManageSpace(Host host, SettingsActivity settings) {
		// Opens manage space from its settings row and returns that activity once the Host has it.
		row(settings, "Manage space").performClick();
		return host.await(ManageSpaceActivity.class);
	}

	/** The name in the profile the phone holds (the UserProfile table), or null. */
	private static String storedProfileName(Context context) {
		// Reads the phone's stored profile through the content provider; the cursor is closed in
		// finally on both outcomes.
		Cursor c = context.getContentResolver().query(ColumnNames.CONTENT_USER_PROFILE_URI, null, null, null, null);
		try {
			// Takes the name column of the first row only, or null when there is no row.
			return c.moveToFirst() ? c.getString(c.getColumnIndex("name")) : null;
		} finally {
			c.close();
		}
	}

	/** The choice a single-choice dialog shows checked. */
	private static String checked(AlertDialog dialog) {
		ListView list = dialog.getListView();
		// The checked position picks the item, and String.valueOf turns it into text such as "50".
		return String.valueOf(list.getItemAtPosition(list.getCheckedItemPosition()));
	}

	/** Taps the picture, chooses the camera and plays the camera app: a small picture comes back. */
	private static void takePicture(Host host, ProfilePageActivity profile) {
		// Tapping the picture opens a chooser dialog; item 0 is the camera and sends an
		// image-capture intent out of the app.
		profile.findViewById(R.id.vms_thumbnail).performClick();
		shadowOf((ListView) Host.dialog().findViewById(R.id.list)).performItemClick(0);
		host.step();
		Intent capture = host.outside.get(host.outside.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// The result carries a 48 by 48 bitmap in the "data" extra, as a camera returns a
		// thumbnail.
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	/** The device's gallery: the one photo it holds, by its file (MediaStore's DATA column). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because the provider is built by the framework; the test sets the path before the
		 * profile page queries it.
		 */
		static String photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { photo });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The system's end of the app's process: System.exit is refused while a test runs, and noted, so
	 * that the test's JVM lives on.
	 */
	private static class ProcessEnd extends SecurityManager implements AutoCloseable {
		/**
		 * Volatile because the exit may be requested on another thread than the test thread
		 * reading it in the wait.
		 */
		volatile boolean requested;

		@SuppressWarnings("removal")
		ProcessEnd() {
			// Installed when built, so System.exit is checked from this point on.
			System.setSecurityManager(this);
		}

		@Override
		public void checkExit(int status) {
			// Notes the request and throws, so the exit is refused and the JVM running the tests
			// keeps going.
			requested = true;
			throw new SecurityException("the host ends the app's process");
		}

		/**
		 * Left empty so every other permission passes, including the one close needs to remove
		 * this manager.
		 */
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkPermission(Permission permission, Object context) {
		}

		@SuppressWarnings("removal")
		@Override
		public void close() {
			// Removes this manager, so System.exit behaves normally for later tests.
			System.setSecurityManager(null);
		}
	}

	/** Taps the row's edit button, types the value and taps Update. */
	private static void edit(Activity settings, String label, String value) {
		// The row's textRight view opens an editor dialog; its fb_title field takes the value and
		// share_facebook is the Update button.
		row(settings, label).findViewById(R.id.textRight).performClick();
		Dialog editor = Host.dialog();
		((EditText) editor.findViewById(R.id.fb_title)).setText(value);
		editor.findViewById(R.id.share_facebook).performClick();
	}
}
