package selnevik.vms.ui;

import static selnevik.vms.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.server.Messages;
import selnevik.vms.server.VmscServer.Msg;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.Util;

/** Create and send: each job from the start, through the app, to the server stand-in. */
@RunWith(VMSTestRunner.class)
public class SendTest {

	private static final String ME = "4790000001";
	private static final String TOM = "447700900001";

	private final Host host = new Host();
	/** The messages the server holds before the app sends any: the seed's, which the tests leave aside. */
	private final List<Msg> seeded = new ArrayList<Msg>();

	@Before
	public void phone() {
		Robolectric.setupContentProvider(MediaStoreApp.class, "media");
		for (String to : new String[] { TOM, "447700900002", "4790000099" }) {
			seeded.addAll(host.server.messagesTo(to));
		}
	}

	@Test
	public void textMessageToATypedNumber() {
		SendVMSActivity send = compose("Send a text message");
		send(send, "Hello Tom", "+" + TOM);
		Msg m = delivered(TOM);
		assertEquals(ME, m.from);
		assertEquals("text", m.kind);
		assertEquals("Hello Tom", m.text);
	}

	@Test
	public void anInvalidNumberIsRefused() {
		SendVMSActivity send = compose("Send a text message");
		send(send, "Hello", "12");
		assertEquals("Please enter at least one recipient.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("Please enter a valid mobile number."));
		assertSame(send, host.current());
	}

	@Test
	public void recordAVideoAndSendIt() throws Exception {
		host.create(host.startAsUser(ME), "Record a video");
		// the system camera records a clip and hands back its media store entry
		Intent capture = host.outside(MediaStore.ACTION_VIDEO_CAPTURE);
		byte[] clip = bytes(40000);
		Uri video = MediaStoreApp.add(file("DCIM/Camera/VID_0001.mp4", clip), "video/mp4");
		host.answer(capture, Activity.RESULT_OK, new Intent().setData(video));
		host.pick(Host.dialog(), "Send");
		send(host.await(SendVMSActivity.class), "My clip", "+" + TOM);
		Msg m = delivered(TOM);
		assertEquals("video", m.kind);
		assertEquals("My clip", m.text);
		assertArrayEquals(clip, host.server.media(m.mp4));
		outboxIsEmpty();
	}

	@Test
	public void aVideoIsCompressedBeforeItIsSent() throws Exception {
		HomeScreenActivity home = host.startAsUser(ME);
		// the user turned compression on in the settings
		Util.setValuesIntoKeyTableAndPreferences(home, "compressionState", "true");
		// the conversion's progress, as the outbox hears it for the row it shows
		List<Integer> progress = new ArrayList<Integer>();
		home.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				VMSUploadRequest row = (VMSUploadRequest) ((VMSCParsedResponse) intent.getParcelableExtra("resultMetaData")).getData();
				if (row.getUploadMode() == UploadMode.CONVERSION) {
					progress.add(row.getMediaOptimizationProgress());
				}
			}
		}, new IntentFilter("filter.getMediaConversionInfo"));
		host.create(home, "Record a video");
		Intent capture = host.outside(MediaStore.ACTION_VIDEO_CAPTURE);
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_0002.mp4");
		clip.getParentFile().mkdirs();
		// long enough for ffmpeg to report its progress a few times on the way
		Process camera = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"testsrc=duration=40:size=640x480:rate=15", "-f", "lavfi", "-i", "sine=duration=40", "-pix_fmt", "yuv420p",
				clip.getPath()).inheritIO().start();
		assertEquals(0, camera.waitFor());
		synchronized (host.server) {
			// the compressed video's upload starts while the user writes, and is under way when they send
			host.answer(capture, Activity.RESULT_OK, new Intent().setData(MediaStoreApp.add(clip, "video/mp4")));
			host.pick(Host.dialog(), "Send");
			// what the row shows while ffmpeg works, and from when: it moves on with ffmpeg, not all at its end
			Map<Integer, Long> shown = new HashMap<Integer, Long>();
			assertTrue(host.until(() -> {
				if (!progress.isEmpty() && ProcessHandle.current().children().count() > 0) {
					shown.putIfAbsent(progress.get(progress.size() - 1), System.currentTimeMillis());
				}
				return VMSCRequestManager.isVMSCRequestAcitiveOrInQueue(new ReferenceId("id.outbox", null));
			}));
			LongSummaryStatistics at = shown.entrySet().stream().filter(e -> e.getKey() > 0 && e.getKey() < 100)
					.mapToLong(Map.Entry::getValue).summaryStatistics();
			assertTrue(shown.toString(), at.getCount() > 1 && at.getMax() - at.getMin() >= 400);
			send(host.await(SendVMSActivity.class), "Small", "+" + TOM);
		}
		Msg m = delivered(TOM);
		byte[] sent = host.server.media(m.mp4);
		// what reached the server is ffmpeg's 320x240 MPEG-4 encoding, not the camera's file
		assertEquals("ftyp", new String(sent, 4, 4, "US-ASCII"));
		assertFalse(Arrays.equals(Files.readAllBytes(clip.toPath()), sent));
	}

	@Test
	public void pickAVideoFromAFile() throws Exception {
		host.create(host.startAsUser(ME), "Send a video from a file");
		Intent chooser = host.outside(Intent.ACTION_GET_CONTENT);
		assertEquals("video/*", chooser.getType());
		byte[] clip = bytes(20000);
		Uri video = MediaStoreApp.add(file("Movies/holiday.mp4", clip), "video/mp4");
		host.answer(chooser, Activity.RESULT_OK, new Intent().setData(video));
		host.pick(Host.dialog(), "Send");
		send(host.await(SendVMSActivity.class), "", "+" + TOM);
		Msg m = delivered(TOM);
		assertEquals("video", m.kind);
		assertEquals("A video message from Kari", m.text);
		assertArrayEquals(clip, host.server.media(m.mp4));
	}

	@Test
	public void takeAPictureAndSendItToTwo() throws Exception {
		host.create(host.startAsUser(ME), "Take a picture");
		// the camera app writes the picture to the media store's entry for the file the app named
		Intent capture = host.outside(MediaStore.ACTION_IMAGE_CAPTURE);
		Cursor entry = host.current().getContentResolver().query(
				(Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[] { "_data" }, null, null, null);
		entry.moveToFirst();
		byte[] picture = png();
		Files.write(new File(entry.getString(0)).toPath(), picture);
		host.answer(capture, Activity.RESULT_OK, null);
		host.pick(Host.dialog(), "Send");
		send(host.await(SendVMSActivity.class), "Sunset", "+" + TOM, "+447700900002");
		assertArrayEquals(picture, host.server.media(delivered(TOM).jpg));
		assertArrayEquals(picture, host.server.media(delivered("447700900002").jpg));
	}

	@Test
	public void recipientFromThePhoneContacts() {
		SendVMSActivity send = compose("Send a text message");
		send.findViewById(R.id.select_from_contacts).performClick();
		host.step();
		// the contacts app: the user picks Ola, who has a number and an address
		Intent pickContact = host.outside(Intent.ACTION_PICK);
		long ola = InviteTest.PhoneBook.install().add("Ola Nordmann", "+47 900 00 099", "ola@mail.example");
		host.answer(pickContact, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(ola))));
		assertTrue(host.until(() -> Host.dialog() != null));
		ListView choices = (ListView) Host.dialog().findViewById(R.id.selected_contact);
		row(choices, "4790000099").findViewById(R.id.check_box).performClick();
		Host.dialog().findViewById(R.id.contacts_added).performClick();
		send(send, "Hello Ola");
		assertEquals("Hello Ola", delivered("4790000099").text);
	}

	@Test
	public void aSearchFindsRecentRecipientsByNumberAndByAddressAlike() {
		InviteTest.PhoneBook phoneBook = InviteTest.PhoneBook.install();
		long kari = phoneBook.add("Kari", null, "kari.nordmann@mail.example");
		long ola = phoneBook.add("Ola Nordmann", "+47 900 00 099", null);
		SendVMSActivity send = compose("Send a text message");
		ListView recipients = (ListView) send.findViewById(R.id.selected_numbers);
		// the contacts app: the user picks Kari, who has only an address, and then Ola, who has only a number
		for (String[] contact : new String[][] { { String.valueOf(kari), "kari.nordmann@mail.example" },
				{ String.valueOf(ola), "Ola Nordmann" } }) {
			send.findViewById(R.id.select_from_contacts).performClick();
			host.step();
			host.answer(host.outside(Intent.ACTION_PICK), Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact[0])));
			assertTrue(host.until(() -> text(recipients).contains(contact[1])));
		}
		send(send, "Hello both");
		assertEquals("Hello both", delivered("4790000099").text);
		// the next message: the family name finds both among the recent recipients
		AutoCompleteTextView to = (AutoCompleteTextView) compose("Send a text message").findViewById(R.id.to);
		to.setText("nordmann");
		assertTrue(host.until(() -> to.getAdapter() != null && to.getAdapter().getCount() == 2));
	}

	@Test
	public void recentRecipientsAndGroups() {
		send(compose("Send a text message"), "One", "+" + TOM, "+447700900002");
		delivered(TOM);
		delivered("447700900002");
		// the next message goes to Tom, picked from the recent recipients as the number is typed
		SendVMSActivity send = compose("Send a text message");
		AutoCompleteTextView to = (AutoCompleteTextView) send.findViewById(R.id.to);
		to.setText("900001");
		assertTrue(host.until(() -> to.getAdapter() != null && to.getAdapter().getCount() == 1));
		to.getAdapter().getView(0, null, null).performClick();
		send(send, "Two");
		assertTrue(host.until(() -> sent(TOM).size() == 2));
		// and the next to both, as the group of the first message
		send = compose("Send a text message");
		ListView recipients = (ListView) send.findViewById(R.id.selected_numbers);
		row(recipients, "+447700900001", "+447700900002").findViewById(R.id.check_box_send).performClick();
		send(send, "Three");
		assertTrue(host.until(() -> sent(TOM).size() == 3 && sent("447700900002").size() == 2));
	}

	@Test
	public void theLocationGoesWithTheMessage() {
		SendVMSActivity send = compose("Send a text message");
		// the location service has a GPS fix
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(59.91);
		fix.setLongitude(10.75);
		fix.setAltitude(20);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) send.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		host.step();
		send(send, "Here I am", "+" + TOM);
		Msg m = delivered(TOM);
		assertEquals("59.91", m.latitude);
		assertEquals("10.75", m.longitude);
	}

	@Test
	public void saveADraftAndSendItFromTheOutbox() {
		SendVMSActivity send = compose("Send a text message");
		((EditText) send.findViewById(R.id.title)).setText("Later");
		type(send, "+" + TOM);
		host.back(send);
		assertEquals("Do you want to keep this message as a draft?", text(Host.dialog().getWindow().getDecorView(), R.id.new_version));
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		OutboxActivity outbox = outbox();
		shows(outbox, "Draft");
		tap(outbox, "Later");
		host.pick(Host.dialog(), "Send");
		send = host.await(SendVMSActivity.class);
		assertEquals("Later", ((EditText) send.findViewById(R.id.title)).getText().toString());
		send(send, "Later");
		assertEquals("Later", delivered(TOM).text);
	}

	@Test
	public void deleteWhileComposing() throws Exception {
		host.create(host.startAsUser(ME), "Send an existing picture");
		Intent chooser = host.outside(Intent.ACTION_GET_CONTENT);
		assertEquals("image/*", chooser.getType());
		host.answer(chooser, Activity.RESULT_OK,
				new Intent().setData(MediaStoreApp.add(file("Pictures/dog.png", png()), "image/png")));
		host.pick(Host.dialog(), "Send");
		SendVMSActivity send = host.await(SendVMSActivity.class);
		send.findViewById(R.id.delete_button).performClick();
		assertEquals("The message will be removed and not sent.", text(Host.dialog().getWindow().getDecorView(), R.id.new_version));
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		outboxIsEmpty();
		assertEquals("The outbox is empty.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheLoadingLeavesNoDraft() throws Exception {
		host.create(host.startAsUser(ME), "Send an existing picture");
		host.answer(host.outside(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
				new Intent().setData(MediaStoreApp.add(file("Pictures/cat.png", png()), "image/png")));
		SendVMSActivity send;
		synchronized (ContentProviderManager.class) {
			// a slow phone: the app's store answers the send screen nothing until the end of this block
			host.pick(Host.dialog(), "Send");
			send = host.await(SendVMSActivity.class);
		}
		// the user gives up on the loading dialog the screen opens with
		Host.dialog().onBackPressed();
		assertTrue(host.until(send::isDestroyed));
		outboxIsEmpty();
	}

	@Test
	public void pauseAndResumeAnUploadInTheOutbox() throws Exception {
		byte[] picture = png();
		HomeScreenActivity home = host.startAsUser(ME);
		synchronized (host.server) {
			// a slow network: the server answers nothing until the end of this block
			host.create(home, "Send an existing picture");
			Intent chooser = host.outside(Intent.ACTION_GET_CONTENT);
			host.answer(chooser, Activity.RESULT_OK,
					new Intent().setData(MediaStoreApp.add(file("Pictures/bird.png", picture), "image/png")));
			host.pick(Host.dialog(), "Send");
			send(host.await(SendVMSActivity.class), "Bird", "+" + TOM);
			OutboxActivity outbox = outbox();
			shows(outbox, "Sending");
			tap(outbox, "Bird");
			host.pick(Host.dialog(), "Details");
			OutboxDetailsActivity details = host.await(OutboxDetailsActivity.class);
			assertEquals("+" + TOM, text(details, R.id.FromNickName));
			assertEquals("Bird", text(details, R.id.title));
			details.onBackPressed();
			host.await(OutboxActivity.class);
			tap(outbox, "Bird");
			host.pick(Host.dialog(), "Pause");
			shows(outbox, "Paused");
			tap(outbox, "Bird");
			host.pick(Host.dialog(), "Resume");
			shows(outbox, "Sending");
		}
		assertArrayEquals(picture, host.server.media(delivered(TOM).jpg));
		outboxIsEmpty();
	}

	@Test
	public void cancelAndDeleteAWaitingMessage() {
		host.startAsUser(ME);
		synchronized (host.server) {
			// a slow network: the server answers nothing until the end of this block
			send(compose("Send a text message"), "First", "+" + TOM);
			send(compose("Send a text message"), "Second", "+447700900002");
			OutboxActivity outbox = outbox();
			shows(outbox, "Waiting");
			tap(outbox, "Second");
			host.pick(Host.dialog(), "Cancel sending");
			shows(outbox, "Canceled");
			tap(outbox, "Second");
			host.pick(Host.dialog(), "Delete");
			Host.dialog().findViewById(R.id.ok_delete).performClick();
			assertTrue(host.until(() -> !text(outbox.findViewById(R.id.messageList)).contains("Second")));
		}
		assertEquals("First", delivered(TOM).text);
		outboxIsEmpty();
		assertTrue(sent("447700900002").isEmpty());
	}

	@Test
	public void eachShareOfTheAppFromHomeIsDeliveredOnce() {
		host.startAsUser(ME);
		for (int i = 1; i <= 3; i++) {
			// share the app, two numbers, send, then home from the footer
			host.current().findViewById(R.id.share_app).performClick();
			send(host.await(SendVMSActivity.class), "Share " + i, "+" + TOM, "+447700900002");
			int shares = i;
			assertTrue(host.until(() -> sent(TOM).size() >= shares && sent("447700900002").size() >= shares));
			host.current().findViewById(R.id.tab_view).findViewById(R.id.tab1).performClick();
			host.await(HomeScreenActivity.class);
		}
		host.until(() -> false, 2000);
		assertEquals(Messages.find(host.server, "Try Video Messages: send a video to a friend").mp4, delivered(TOM).mp4);
		assertEquals(3, sent(TOM).size());
		assertEquals(3, sent("447700900002").size());
	}

	@Test
	public void aFailedUploadIsSentAgain() {
		host.startAsUser(ME);
		host.offline(true);
		send(compose("Send a text message"), "Offline", "+" + TOM);
		OutboxActivity outbox = outbox();
		shows(outbox, "Failed");
		// back online, the user sends it again
		host.offline(false);
		tap(outbox, "Offline");
		host.pick(Host.dialog(), "Resend");
		assertEquals("Offline", delivered(TOM).text);
	}

	// ---------------------------------------------------------------------------------------------

	/** The phone's media store, as the gallery and the camera fill it. */
	public static class MediaStoreApp extends ContentProvider {
		private static final Map<String, Object[]> rows = new HashMap<String, Object[]>();

		static Uri add(File file, String mime) {
			Uri uri = Uri.parse("content://media/external/" + (mime.startsWith("video") ? "video" : "images")
					+ "/media/" + (rows.size() + 1));
			rows.put(uri.toString(), new Object[] { rows.size() + 1, file.getName(), file.getAbsolutePath(),
					file.length(), mime });
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] all = { "_id", "title", "_data", "_size", "mime_type" };
			String[] columns = projection == null ? all : projection;
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[] row = rows.get(uri.toString());
			if (row != null) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row[Arrays.asList(all).indexOf(columns[i])];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			rows.clear();
			return true;
		}

		/** MediaStore.scanFile: the file (a file:// Uri an app hands to the camera) gets an entry. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if (!MediaStore.SCAN_FILE_CALL.equals(method)) {
				return null;
			}
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, add(new File(arg), URLConnection.guessContentTypeFromName(arg)));
			return scanned;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return rows.remove(uri.toString()) == null ? 0 : 1;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a file on the phone's external storage. */
	private static File file(String path, byte[] content) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
		return f;
	}

	private static byte[] bytes(int size) {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		return b;
	}

	/** A small PNG picture. */
	private static byte[] png() throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.setRGB(10, 10, 0xff8800);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Starts the app as the user and creates a message with this option of "Create new". */
	private SendVMSActivity compose(String option) {
		Activity screen = host.current() == null ? host.startAsUser(ME) : host.current();
		host.create(screen, option);
		return host.await(SendVMSActivity.class);
	}

	/** Writes the title, types each recipient and taps Send. */
	private void send(SendVMSActivity send, String title, String... to) {
		((EditText) send.findViewById(R.id.title)).setText(title);
		type(send, to);
		send.findViewById(R.id.send_button).performClick();
		host.step();
	}

	/** Types each recipient into the To field; the keyboard's Done adds it to the list. */
	static void type(SendVMSActivity send, String... to) {
		AutoCompleteTextView field = (AutoCompleteTextView) send.findViewById(R.id.to);
		for (String number : to) {
			field.setText(number);
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
	}

	/** Goes home and opens the outbox from its tile. */
	private OutboxActivity outbox() {
		while (!(host.current() instanceof HomeScreenActivity)) {
			host.current().finish();
			host.step();
		}
		host.current().findViewById(R.id.outbox).performClick();
		return host.await(OutboxActivity.class);
	}

	/** Waits until the outbox list shows this text, and still shows it once the list has reloaded. */
	private void shows(OutboxActivity outbox, String text) {
		assertTrue(text + " not in" + text(outbox.findViewById(R.id.messageList)),
				host.until(() -> text(outbox.findViewById(R.id.messageList)).contains(text)));
		host.until(() -> false, 1000);
		assertTrue(text + " not in" + text(outbox.findViewById(R.id.messageList)),
				host.until(() -> text(outbox.findViewById(R.id.messageList)).contains(text)));
	}

	/** The outbox lists nothing once it has loaded. */
	private void outboxIsEmpty() {
		OutboxActivity outbox = host.current() instanceof OutboxActivity ? (OutboxActivity) host.current() : outbox();
		assertTrue("outbox:" + text(outbox.findViewById(R.id.messageList)), host.until(() -> {
			ListView list = outbox.findViewById(R.id.messageList);
			return list.getAdapter() != null && list.getAdapter().getCount() == 0;
		}));
	}

	/** Taps the outbox row that shows this text. */
	private void tap(OutboxActivity outbox, String text) {
		ListView list = (ListView) outbox.findViewById(R.id.messageList);
		int at = at(list, text);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		host.step();
	}

	/** Waits until the server holds a message the app sent to this recipient, and returns the last one. */
	private Msg delivered(String to) {
		assertTrue("nothing delivered to " + to + "; on top: " + Host.describe(host.current()),
				host.until(() -> !sent(to).isEmpty()));
		List<Msg> all = sent(to);
		return all.get(all.size() - 1);
	}

	/** The messages the server holds for this recipient, oldest first, less the seed's. */
	private List<Msg> sent(String to) {
		List<Msg> sent = host.server.messagesTo(to);
		sent.removeAll(seeded);
		return sent;
	}

	/** The row of a list that shows all these texts (a fresh view from its adapter). */
	private static View row(ListView list, String... texts) {
		return list.getAdapter().getView(at(list, texts), null, list);
	}

	/** The position of that row. */
	private static int at(ListView list, String... texts) {
		String seen = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String shown = text(list.getAdapter().getView(i, null, list));
			seen += " |" + shown;
			if (Arrays.stream(texts).allMatch(shown::contains)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + Arrays.toString(texts) + " in" + seen);
	}
}
