/*
 * Tests the invite page, opened from the home screen's invite tile after a fresh sign-in. Before
 * each test, PhoneBook is registered as the contacts provider and given only the contacts that
 * test adds. A test picks entries in one section, taps the header's send button and confirms any
 * dialog, then waits for the page to close. It then checks the last SMS the shadow SmsManager
 * recorded, the latest toast, the invites the server area holds for USER, and the Graph requests
 * AsyncFacebookRunner recorded.
 */
package selnevik.vms.ui;

import static selnevik.vms.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.facebook.AsyncFacebookRunner;
import selnevik.vms.server.VmscServer;
import selnevik.vms.server.Invites;

/**
 * Invite friends from the home screen's invite tile: by SMS, by e-mail, Facebook friends and a typed
 * custom list. The test plays the phone's contacts provider.
 */
@RunWith(VMSTestRunner.class)
public class InviteTest {

	/**
	 * The account each test signs in as; the server's invites are looked up by this number.
	 */
	private static final String USER = "4790000001";

	private Host host;
	private PhoneBook phoneBook;

	/**
	 * Runs before each test, so every test starts with a new Host and a phone book whose in-memory
	 * database is empty.
	 */
	@Before
	public void setUp() {
		host = new Host();
		phoneBook = PhoneBook.install();
	}

	@Test
	public void smsInviteIsSentFromThePhoneAndRegistered() {
		// The number is stored with spaces; the SMS goes to +4790000002, while the server
		// registers 4790000002 without the plus.
		phoneBook.add("Ola Nordmann", "+47 900 00 002", null);
		InvitePageActivity invite = openInvitePage();

		View sms = invite.findViewById(R.id.invite_sms);
		sms.performClick();
		tap(row(sms, "Ola Nordmann"));
		// Tapping a row selects it, and the count label reads the selection back.
		assertEquals("Selected: 1", text(sms, R.id.invite_list_count_unselection_option));

		sendInvite(invite);
		// Sending this SMS invite opens a confirmation dialog, and ok_delete is the button that
		// accepts it.
		Host.dialog().findViewById(R.id.ok_delete).performClick();

		awaitClosed(invite);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+4790000002", sent.getDestinationAddress());
		assertTrue(sent.getText(), sent.getText().contains(VMSConstants.ACCOUNT_ID_SPECIFIC_WEB_URL));
		assertEquals("Your SMS invitations were sent.", ShadowToast.getTextOfLatestToast());
		// Registration reaches the server after the page has closed, so it is polled rather than
		// checked once.
		assertTrue(host.until(() -> isRegistered("4790000002")));
	}

	@Test
	public void emailInviteGoesThroughTheServer() {
		// E-mail-only contacts: add stores has_phone_number as 0 for both.
		phoneBook.add("Per Hansen", null, "per@mail.example");
		phoneBook.add("Siri Lie", null, "siri@mail.example");
		InvitePageActivity invite = openInvitePage();

		View addressBook = invite.findViewById(R.id.invite_addressbook);
		addressBook.performClick();
		addressBook.findViewById(R.id.invite_all_button).performClick();
		// The count is polled, since it reaches 2 only after both rows are selected.
		assertTrue(host.until(() -> "Selected: 2".equals(text(addressBook, R.id.invite_list_count_unselection_option))));
		// With e-mail alone, no confirmation dialog is clicked before the page closes.
		sendInvite(invite);

		awaitClosed(invite);
		assertEquals("Your e-mail invitations were sent.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.until(() -> isRegistered("per@mail.example") && isRegistered("siri@mail.example")));
		assertTrue(invite("per@mail.example").mailed);
	}

	@Test
	public void facebookFriendsAreInvitedOnTheirWalls() {
		InvitePageActivity invite = openInvitePage();

		View facebook = invite.findViewById(R.id.invite_facebook);
		facebook.performClick();
		// The first tap signs in and shows this toast; the second tap opens the friends list.
		assertTrue(host.until(() -> "You are signed in to Facebook.".equals(ShadowToast.getTextOfLatestToast())));
		facebook.performClick();
		// The friend is selected through the row's checkbox, not by tapping the row.
		row(facebook, "Anna Berg").findViewById(R.id.check_box_invite_screen).performClick();
		assertEquals("Selected friends: 1", text(facebook, R.id.invite_list_count_unselection_option));
		sendInvite(invite);

		awaitClosed(invite);
		assertEquals("Your friends were invited on Facebook.", ShadowToast.getTextOfLatestToast());
		// Exactly one Graph request is expected: a POST to the friend's feed, carrying the link
		// and the message.
		List<AsyncFacebookRunner.GraphRequest> posts = AsyncFacebookRunner.getRequests();
		assertEquals(1, posts.size());
		assertEquals("100000000000001/feed", posts.get(0).graphPath);
		assertEquals("POST", posts.get(0).httpMethod);
		assertEquals("www.videoapp.example", posts.get(0).params.getString("link"));
		assertEquals("Join me on Video Messages", posts.get(0).params.getString("message"));
	}

	@Test
	public void typedNumberAndAddressAreBothInvited() {
		InvitePageActivity invite = openInvitePage();

		View custom = invite.findViewById(R.id.custom_addressbook);
		custom.performClick();
		// numbers are checked against the user's country, which the page reads as it opens
		assertTrue(host.until(() -> field(invite, "userCountry") != null && field(invite, "mCountryList") != null));
		type(custom, "ola@example.com");
		// A typed address and a typed number each count once, giving Selected: 2.
		type(custom, "90000003");
		assertEquals("Selected: 2", text(custom, R.id.invite_list_count_unselection_option));
		sendInvite(invite);
		// The typed number makes this an SMS invite, so the same confirmation dialog appears as in
		// the SMS test.
		Host.dialog().findViewById(R.id.ok_delete).performClick();

		awaitClosed(invite);
		// The SMS goes to the number exactly as typed, with no country code added.
		assertEquals("90000003", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getDestinationAddress());
		assertEquals("Your e-mail invitations were sent.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.until(() -> isRegistered("ola@example.com") && isRegistered("90000003")));
		assertTrue(invite("ola@example.com").mailed);
	}

	@Test
	public void sendingWithNothingSelectedIsRefused() {
		InvitePageActivity invite = openInvitePage();

		sendInvite(invite);
		// One step lets the refusal toast appear before it is read.
		host.step();

		assertEquals("Select at least one friend to invite.", ShadowToast.getTextOfLatestToast());
		assertFalse(invite.isFinishing());
		assertTrue(VmscServer.get().area(Invites.class).invitesBy(USER).isEmpty());
	}

	// ---------------------------------------------------------------------------------------------

	private InvitePageActivity openInvitePage() {
		HomeScreenActivity home = host.startAsUser(USER);
		home.findViewById(R.id.invitepage).performClick();
		return host.await(InvitePageActivity.class);
	}

	private static void sendInvite(InvitePageActivity invite) {
		// The send action is the follow_all button inside the screen's header.
		invite.findViewById(R.id.all_screens_header).findViewById(R.id.follow_all).performClick();
	}

	private void awaitClosed(InvitePageActivity invite) {
		// If the page never closes, the failure message describes whichever screen is current.
		assertTrue("the invite page stays: " + Host.describe(host.current()),
				host.until(() -> host.current() != invite));
	}

	/** The row of a section's list that shows the text, once the list shows it. */
	private View row(View section, String shown) {
		ListView list = (ListView) section.findViewById(R.id.invite_listview);
		// A one-element array carries the match out of the lambda, which can only capture
		// effectively final locals.
		View[] found = new View[1];
		// Each poll measures and lays out the list at a fixed 480 by 800, so the ListView builds
		// its child rows. Only rows that fit within that height are searched.
		assertTrue("no row " + shown + " in " + Host.describe(host.current()), host.until(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_invite_screen);
				if (name != null && shown.equals(name.getText().toString())) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		}));
		return found[0];
	}

	private void tap(View row) {
		row.performClick();
		host.step();
	}

	/** Types into the custom section's box and ends with the keyboard's Done. */
	private void type(View custom, String value) {
		// The box is looked up again on each poll until the section has made it visible.
		assertTrue(host.until(() -> custom.findViewById(R.id.add_contact_editText).getVisibility() == View.VISIBLE));
		EditText box = (EditText) custom.findViewById(R.id.add_contact_editText);
		box.setText(value);
		// The Done action is what adds the typed value to the list; setText alone adds nothing.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.step();
	}

	private static Object field(Object of, String name) {
		try {
			// getDeclaredField searches only the activity's own class, not its superclasses, and
			// any reflection failure becomes an AssertionError.
			java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(of);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the first invite USER sent to this address, or null if the server holds none.
	 */
	private static Invites.Invite invite(String to) {
		for (Invites.Invite invite : VmscServer.get().area(Invites.class).invitesBy(USER)) {
			if (invite.to.equals(to)) {
				return invite;
			}
		}
		return null;
	}

	private static boolean isRegistered(String to) {
		Invites.Invite invite = invite(to);
		return invite != null && invite.registered;
	}

	/**
	 * The phone's contacts provider as the invite page reads it (ContactsContract: contacts, raw
	 * contacts and data rows with phones and e-mails), over an SQLite database in memory.
	 */
	public static class PhoneBook extends ContentProvider {
		private SQLiteDatabase db;

		static PhoneBook install() {
			ProviderInfo info = new ProviderInfo();
			info.authority = ContactsContract.AUTHORITY;
			return Robolectric.buildContentProvider(PhoneBook.class).create(info).get();
		}

		@Override
		public boolean onCreate() {
			// SQLiteDatabase.create(null) gives a database held only in memory, which lasts as
			// long as this provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts (_id integer primary key, display_name text,"
					+ " has_phone_number integer, photo_id integer)");
			db.execSQL("create table raw_contacts (_id integer primary key, contact_id integer, display_name text)");
			db.execSQL("create table data (_id integer primary key, raw_contact_id integer, contact_id integer,"
					+ " display_name text, mimetype text, data1 text, data4 text, is_primary integer default 0,"
					+ " is_super_primary integer default 0, data15 blob)");
			// The phones and emails views filter the data rows by MIME type, so the data/phones
			// and data/emails URIs each map straight to a table.
			db.execSQL("create view phones as select * from data where mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			db.execSQL("create view emails as select * from data where mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
			return true;
		}

		/** A contact with one number and one e-mail address, either of them null; returns its id. */
		long add(String name, String number, String email) {
			ContentValues contact = new ContentValues();
			contact.put("display_name", name);
			contact.put("has_phone_number", number == null ? 0 : 1);
			long id = db.insert("contacts", null, contact);
			ContentValues raw = new ContentValues();
			raw.put("_id", id);
			raw.put("contact_id", id);
			raw.put("display_name", name);
			db.insert("raw_contacts", null, raw);
			if (number != null) {
				data(id, name, Phone.CONTENT_ITEM_TYPE, number);
			}
			if (email != null) {
				data(id, name, Email.CONTENT_ITEM_TYPE, email);
			}
			return id;
		}

		private void data(long id, String name, String mimetype, String value) {
			ContentValues data = new ContentValues();
			data.put("raw_contact_id", id);
			data.put("contact_id", id);
			data.put("display_name", name);
			data.put("mimetype", mimetype);
			data.put("data1", value);
			// Each phone or e-mail row is marked primary, so it is the only value its contact has
			// of that kind.
			data.put("is_primary", 1);
			db.insert("data", null, data);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The first path segment names the table unless the path is data/phones or
			// data/emails. A second segment becomes the selection: contacts/3 becomes _id = 3 and
			// replaces any selection given. A non-numeric segment makes Long.parseLong throw.
			List<String> path = uri.getPathSegments();
			String table;
			if (path.size() == 2 && path.get(0).equals("data")) {
				table = path.get(1); // phones, emails
			} else {
				table = path.get(0); // contacts, raw_contacts, data
				if (path.size() == 2) {
					selection = "_id = " + Long.parseLong(path.get(1));
				}
			}
			return db.query(table, projection, selection, args, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Any write to the phone book fails loudly instead of being ignored.
			throw new UnsupportedOperationException("the app only reads the phone book");
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException("the app only reads the phone book");
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException("the app only reads the phone book");
		}
	}
}
