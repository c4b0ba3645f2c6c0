package selnevik.vms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.server.VmscServer.Msg;

/** Create and send: each job from the start, through the app, to the server stand-in. */
@RunWith(VMSTestRunner.class)
public class SendTest {

	private static final String ME = "4790000001";
	private static final String TOM = "447700900001";

	private final Host host = new Host();

	@Before
	public void phone() {
		Robolectric.setupContentProvider(MediaStoreApp.class, "media");
	}

	@Test
	public void textMessageToATypedNumber() {
		HomeScreenActivity home = host.startAsUser(ME);
		create(home, "Send a text message");
		SendVMSActivity send = host.await(SendVMSActivity.class);
		((EditText) send.findViewById(R.id.title)).setText("Hello Tom");
		((EditText) send.findViewById(R.id.to)).setText("+" + TOM);
		send.findViewById(R.id.send_button).performClick();
		assertTrue(host.until(() -> host.server.messagesTo(TOM).size() == 1, 20000));
		Msg m = host.server.messagesTo(TOM).get(0);
		assertEquals(ME, m.from);
		assertEquals("text", m.kind);
		assertEquals("Hello Tom", m.text);
	}

	@Test
	public void recordAVideoAndSendIt() throws Exception {
		HomeScreenActivity home = host.startAsUser(ME);
		create(home, "Record a video");
		// the system camera records a clip and hands back its media store entry
		Intent capture = host.outside(MediaStore.ACTION_VIDEO_CAPTURE);
		byte[] clip = bytes(40000);
		Uri video = MediaStoreApp.add(file("DCIM/Camera/VID_0001.mp4", clip), "video/mp4");
		host.answer(capture, Activity.RESULT_OK, new Intent().setData(video));
		pick(Host.dialog(), "Send");
		SendVMSActivity send = host.await(SendVMSActivity.class);
		((EditText) send.findViewById(R.id.title)).setText("My clip");
		((EditText) send.findViewById(R.id.to)).setText("+" + TOM);
		send.findViewById(R.id.send_button).performClick();
		assertTrue(host.until(() -> host.server.messagesTo(TOM).size() == 1, 20000));
		Msg m = host.server.messagesTo(TOM).get(0);
		assertEquals("video", m.kind);
		assertEquals("My clip", m.text);
		assertArrayEquals(clip, host.server.media(m.mp4));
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

	/** Taps "Create new" in the footer and picks an option of its menu. */
	private void create(Activity screen, String option) {
		screen.findViewById(R.id.tab_view).findViewById(R.id.tab2).performClick();
		host.step();
		pick(Host.dialog(), option);
	}

	/** Taps the row of a dialog's list that shows this text. */
	private void pick(Dialog dialog, String text) {
		ListView list = (ListView) dialog.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				View row = list.getAdapter().getView(i, null, list);
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				host.step();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + Host.describe(host.current()));
	}
}
