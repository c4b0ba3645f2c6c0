/*
 * Drives the app's message screens through Robolectric as the signed-in user KARI, against the
 * test server that host.server and VmscServer.get() expose, and checks both what the screens show
 * and what the server records. Each test starts at the home screen through box or conversation,
 * then taps through list, details, comment and player activities with the helpers below. Loads and
 * server replies arrive asynchronously, so every check of a later state polls with host.until.
 * Rows are found by their visible name or title among the list's child views, so a row must be on
 * screen before it can be found. The offline tests switch the host's network off to check the
 * toast, the footer and the deletes the app keeps for later.
 */
package selnevik.vms.ui;

import static selnevik.vms.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.provider.ColumnNames;
import selnevik.vms.server.VmscServer;
import selnevik.vms.server.Messages;
import selnevik.vms.server.Profiles;
import selnevik.vms.server.VmscServer.Msg;

/**
 * The message jobs, each from the start as Kari (4790000001), with the messages the server's seed holds
 * between her and Tom (447700900001).
 */
@RunWith(VMSTestRunner.class)
public class MessagesTest {

	private static final String KARI = "4790000001";

	/**
	 * JUnit makes a new instance of the class for each test method, so each test gets its own
	 * Host.
	 */
	private final Host host = new Host();

	@Test
	public void inboxGroupsByContactPagesAndShowsThumbnails() {
		// Adds 25 messages from distinct senders, "47900001" + 10 up to + 34, i.e. 4790000110 to
		// 4790000134, so each forms its own group and the contact's conversation is no longer on
		// the first page.
		for (int i = 0; i < 25; i++) {
			VmscServer.get().area(Profiles.class).deliver("47900001" + (10 + i), KARI, "Note " + i);
		}
		ListView inbox = list(box(R.id.inbox));
		// The last of the new senders, 10 + 24 = 34, shown with a leading plus.
		assertTrue(host.until(() -> row(inbox, "+4790000134") != null));
		// 25 grouped rows plus one load-more row at the end; the contact's group is not among them
		// yet.
		assertEquals(25 + 1, inbox.getCount());

		// Selecting the last row, the load-more row, is what requests the next page.
		inbox.setSelection(inbox.getCount() - 1);
		assertTrue(host.until(() -> row(inbox, "Tom") != null));
		View tom = row(inbox, "Tom");
		assertEquals("3", text(tom, R.id.item_total_count));
		assertEquals("Tower Bridge at dusk", text(tom, R.id.item_title));
		// The thumbnail arrives later; colour returns 0 until a bitmap is shown, so the wait keeps
		// polling.
		assertTrue(host.until(() -> colour((ImageView) tom.findViewById(R.id.thumbnail)) == 0xffe07020));
		// read_state is visible here and INVISIBLE once the group is marked read.
		assertEquals(View.VISIBLE, tom.findViewById(R.id.read_state).getVisibility());
	}

	@Test
	public void marksReadAndDeletesWholeConversations() {
		Activity screen = box(R.id.inbox);
		ListView inbox = list(screen);
		assertTrue(host.until(() -> row(inbox, "Tom") != null));

		select(screen, inbox, "Tom", R.id.mark_as_read);
		// The wait covers the server round trip; once one of the group's messages is marked, the
		// other is checked directly.
		assertTrue(host.until(() -> !Messages.find(host.server, "Greetings from London").readDate.isEmpty()));
		assertFalse(Messages.find(host.server, "Tower Bridge at dusk").readDate.isEmpty());
		assertEquals(View.INVISIBLE, row(inbox, "Tom").findViewById(R.id.read_state).getVisibility());

		select(screen, inbox, "Tom", R.id.delete);
		// A deleted conversation stays on the server with deletedByRecipient set on each of its
		// messages.
		assertTrue(host.until(() -> Messages.find(host.server, "Tower Bridge at dusk").deletedByRecipient));
		assertTrue(Messages.find(host.server, "Call me when you land").deletedByRecipient);
		assertNull(row(inbox, "Tom"));
	}

	/**
	 * Kari empties her inbox without connection (the phone keeps the deleted messages until the server has
	 * the delete); back online, a message Tom sends shows in the open inbox when its push comes.
	 */
	@Test
	public void aMessagePushedToTheEmptiedInboxShowsInIt() {
		Activity screen = box(R.id.inbox);
		ListView inbox = list(screen);
		deleteTomWithoutConnection(screen, inbox);
		assertNull(row(inbox, "Tom"));

		host.offline(false);
		// Delivered while online, so the push below names a message the server actually holds.
		Msg sent = VmscServer.get().area(Profiles.class).deliver("447700900001", KARI, "Home again");
		// Imitates a C2DM push carrying the new message's vmsid, as the open inbox would receive
		// it.
		screen.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("selnevik.tdm")
				.putExtra("message", "Tom sent you a message").putExtra("pushcode", "0").putExtra("vmsid", sent.id));
		assertTrue(host.until(() -> row(inbox, "Home again") != null));
	}

	@Test
	public void conversationMarksReadAndDeletesMessages() {
		Activity screen = conversation();
		ListView messages = list(screen);
		// The header text begins with a space before the contact's name.
		assertEquals(" Tom", text(screen, R.id.header_textview));
		assertEquals(View.VISIBLE, row(messages, "Greetings from London").findViewById(R.id.read_state).getVisibility());

		select(screen, messages, "Greetings from London", R.id.mark_as_read);
		assertTrue(host.until(() -> !Messages.find(host.server, "Greetings from London").readDate.isEmpty()));
		assertEquals(View.INVISIBLE, row(messages, "Greetings from London").findViewById(R.id.read_state).getVisibility());
		// Marking one message read leaves its neighbours in the conversation unread.
		assertTrue(Messages.find(host.server, "Tower Bridge at dusk").readDate.isEmpty());

		select(screen, messages, "Call me when you land", R.id.delete);
		assertTrue(host.until(() -> Messages.find(host.server, "Call me when you land").deletedByRecipient));
		assertNull(row(messages, "Call me when you land"));
		assertNotNull(row(messages, "Tower Bridge at dusk"));
	}

	@Test
	public void detailsShowTheCommentsAndThePictureWhichOpeningMarksRead() {
		MessageDetailsActivity details = details(conversation(), "Tower Bridge at dusk");
		assertTrue(host.until(() -> Host.describe(details).contains("Taken from the river")));
		assertTrue(Host.describe(details).contains("From:  Tom"));
		assertEquals("1", text(details, R.id.commentCount));
		CustomImageView picture = (CustomImageView) details.findViewById(R.id.thumbnail_2);
		assertTrue(host.until(() -> colour(picture.getBackground()) == 0xffe07020));
		// Nothing here marks the message read except opening its details.
		assertTrue(host.until(() -> !Messages.find(host.server, "Tower Bridge at dusk").readDate.isEmpty()));

		picture.performClick();
		// One step lets the click's intent go out; host.outside collects intents sent outside the
		// app, newest last.
		host.step();
		Intent viewer = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/*", viewer.getType());
	}

	@Test
	public void likesAndUnlikes() {
		MessageDetailsActivity details = details(conversation(), "Greetings from London");
		// the user reads the message a moment: the comments reply, and the provider's copy of it, which
		// redraw the likes, are in before the user likes it
		host.until(() -> false, 2000);
		View like = details.findViewById(R.id.likeBtn);
		like.performClick();
		assertTrue(host.until(() -> details.findViewById(R.id.likeCount).getVisibility() == View.VISIBLE));
		assertEquals("1", text(details, R.id.likeCount));
		// The server holds exactly one like after the first tap; the second tap below removes it
		// again.
		assertEquals(1, Messages.find(host.server, "Greetings from London").likes.size());

		like.performClick();
		assertTrue(host.until(() -> details.findViewById(R.id.likeCount).getVisibility() == View.GONE));
		assertTrue(Messages.find(host.server, "Greetings from London").likes.isEmpty());
	}

	@Test
	public void addsAndDeletesAComment() {
		MessageDetailsActivity details = details(conversation(), "Greetings from London");
		comment(details, "Big Ben at last");
		assertTrue(host.until(() -> Host.describe(details).contains("Big Ben at last")));
		assertEquals("1", text(details, R.id.commentCount));
		assertEquals(1, Messages.find(host.server, "Greetings from London").comments.size());

		ListView comments = (ListView) details.findViewById(R.id.comments_listview);
		// Each comment row carries its own delete image; the first child is the only comment.
		comments.getChildAt(0).findViewById(R.id.deleteImage).performClick();
		assertTrue(host.until(() -> "0".equals(text(details, R.id.commentCount))));
		assertTrue(Messages.find(host.server, "Greetings from London").comments.isEmpty());
	}

	@Test
	public void playsAVideoWhichMarksItRead() throws Exception {
		MessageDetailsActivity details = details(conversation(), "Greetings from London");
		CustomImageView thumbnail = (CustomImageView) details.findViewById(R.id.thumbnail);
		// Waits for the real thumbnail bitmap before tapping it.
		assertTrue(host.until(() -> thumbnail.getBackground() instanceof BitmapDrawable));
		thumbnail.performClick();
		VideoPlayActivity player = host.await(VideoPlayActivity.class);

		// Preparing the video is what makes the player mark the message read, checked on the
		// server next.
		play(player);
		assertTrue(host.until(() -> !Messages.find(host.server, "Greetings from London").readDate.isEmpty()));
	}

	@Test
	public void deletesOneMessage() {
		// of a conversation: the list drops it
		Activity conversation = conversation();
		MessageDetailsActivity details = details(conversation, "Greetings from London");
		// The delete menu item asks for confirmation, so the dialog's OK is tapped.
		shadowOf(details).clickMenuItem(R.id.message_details_delete);
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		// After the delete the details screen closes back to the conversation.
		host.await(MessageListActivity.class);
		assertTrue(host.until(() -> Messages.find(host.server, "Greetings from London").deletedByRecipient));
		// the list shows its rows until its reload after the delete comes
		ListView messages = list(conversation);
		assertTrue(host.until(() -> row(messages, "Tower Bridge at dusk") != null && row(messages, "Greetings from London") == null));

		// the one sent message of a contact, its row opened before
		host.back(conversation);
		host.back(host.await(MessagesGroupedActivity.class));
		host.await(HomeScreenActivity.class).findViewById(R.id.sent).performClick();
		Activity sent = host.await(MessagesGroupedActivity.class);
		ListView list = list(sent);
		assertTrue(host.until(() -> row(list, "Tom") != null));
		// The sent row is opened, left and opened again before the delete is tried.
		row(list, "Tom").performClick();
		host.back(host.await(MessageDetailsActivity.class));
		host.await(MessagesGroupedActivity.class);
		row(list, "Tom").performClick();
		MessageDetailsActivity seen = host.await(MessageDetailsActivity.class);
		// A sent message's details show "To:" where a received one shows "From:".
		assertTrue(Host.describe(seen).contains("To:  Tom"));

		shadowOf(seen).clickMenuItem(R.id.message_details_delete);
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		host.await(MessagesGroupedActivity.class);
		// Deleting from the sent box sets deletedBySender, not deletedByRecipient.
		assertTrue(host.until(() -> Messages.find(host.server, "Hello from Oslo").deletedBySender));
	}

	@Test
	public void showsTheMessageLocationOnTheMap() {
		MessageDetailsActivity details = details(conversation(), "Greetings from London");
		details.findViewById(R.id.message_details_map_view_option).performClick();
		MapViewActivity map = host.await(MapViewActivity.class);
		MapView view = (MapView) map.findViewById(R.id.google_mapview);
		GeoPoint centre = view.getMapCenter();
		// Coordinates are held in millionths of a degree; dividing by 1E6 gives degrees, compared
		// to within 1E-5.
		assertEquals(51.5007, centre.getLatitudeE6() / 1E6, 1E-5);
		assertEquals(-0.1246, centre.getLongitudeE6() / 1E6, 1E-5);
		assertEquals(15, view.getZoomLevel());
		// A single overlay on the map.
		assertEquals(1, view.getOverlays().size());
	}

	@Test
	public void forwardsAMessage() {
		details(conversation(), "Greetings from London").findViewById(R.id.message_details_share_option).performClick();
		SendVMSActivity send = host.await(SendVMSActivity.class);
		SendTest.type(send, "+4790000099");
		send.findViewById(R.id.send_button).performClick();
		assertTrue(host.until(() -> !host.server.messagesTo("4790000099").isEmpty()));
		// The first message to the new number is the forwarded one.
		Msg forwarded = host.server.messagesTo("4790000099").get(0);
		assertEquals(KARI, forwarded.from);
		assertEquals("Greetings from London", forwarded.text);
		// Forwarding reuses the original's video file rather than a new upload.
		assertEquals(Messages.find(host.server, "Greetings from London").mp4, forwarded.mp4);
	}

	// ---------------------------------------------------------------------------------------------
	// error paths
	// ---------------------------------------------------------------------------------------------

	@Test
	public void inboxWithoutConnectionSaysSo() {
		HomeScreenActivity home = host.startAsUser(KARI);
		// The network goes off after home is up but before the inbox loads, so the first page
		// fails.
		host.offline(true);
		home.findViewById(R.id.inbox).performClick();
		ListView inbox = list(host.await(MessagesGroupedActivity.class));
		String noConnection = home.getString(R.string.check_internet_settings);
		assertTrue(host.until(() -> noConnection.equals(ShadowToast.getTextOfLatestToast())));
		// The same message also replaces the load-more text in the footer row.
		assertTrue(host.until(() -> noConnection.equals(footer(inbox))));
	}

	@Test
	public void conversationDeletedWithoutConnectionIsDeletedOnTheServerLater() {
		Activity screen = box(R.id.inbox);
		ListView inbox = list(screen);
		deleteTomWithoutConnection(screen, inbox);
		// While offline the server still has the messages undeleted.
		assertFalse(Messages.find(host.server, "Tower Bridge at dusk").deletedByRecipient);

		// network back, the user leaves the app and opens it again: a new home (onCreate) sends what was kept;
		// the home the logo brings back does not
		host.offline(false);
		// The logo brings back the existing home, whose onCreate does not run again; backing out
		// of it leaves the app.
		screen.findViewById(R.id.header_logo_image).performClick();
		host.back(host.await(HomeScreenActivity.class));
		// Launching the splash screen as the launcher would creates a new home, whose onCreate
		// sends the kept delete.
		host.launch(SplashActivity.class, Host.launcher());
		host.await(HomeScreenActivity.class);
		assertTrue(host.until(() -> Messages.find(host.server, "Tower Bridge at dusk").deletedByRecipient));
		assertTrue(Messages.find(host.server, "Call me when you land").deletedByRecipient);
	}

	/** Tom's conversation deleted without connection: the app keeps the delete (the screen hears no reply of its own). */
	private void deleteTomWithoutConnection(Activity screen, ListView inbox) {
		assertTrue(host.until(() -> row(inbox, "Tom") != null));
		host.offline(true);
		select(screen, inbox, "Tom", R.id.delete);
		// the app keeps the delete for later; a moment on, it has tried it
		assertTrue(host.until(() -> {
			// The provider's pending group operations; a row there means the delete was queued.
			// The cursor is closed on every poll.
			try (Cursor kept = screen.getContentResolver().query(ColumnNames.CONTENT_VMS_GROUPS_OPERATION_URI, null, null, null, null)) {
				return kept.getCount() > 0;
			}
		}));
		// Lets the app's offline attempt run its course before the caller goes on.
		host.until(() -> false, 2000);
	}

	@Test
	public void blankCommentIsRefused() {
		MessageDetailsActivity details = details(conversation(), "Greetings from London");
		// Only spaces, which the app refuses: the count stays 0 and the server gets no comment.
		comment(details, "   ");
		assertTrue(host.until(() -> !Host.describe(details).contains("Loading")));
		assertEquals("0", text(details, R.id.commentCount));
		assertTrue(Messages.find(host.server, "Greetings from London").comments.isEmpty());
	}

	// ---------------------------------------------------------------------------------------------
	// a user's taps
	// ---------------------------------------------------------------------------------------------

	/** Kari opens her inbox or sent box from home. */
	private Activity box(int tile) {
		// Each call starts a fresh session as KARI at the home screen.
		host.startAsUser(KARI).findViewById(tile).performClick();
		return host.await(MessagesGroupedActivity.class);
	}

	/** Kari opens her conversation with Tom. */
	private Activity conversation() {
		ListView inbox = list(box(R.id.inbox));
		assertTrue(host.until(() -> row(inbox, "Tom") != null));
		row(inbox, "Tom").performClick();
		Activity screen = host.await(MessageListActivity.class);
		// Waits for a known message row so the conversation has loaded before it is returned.
		assertTrue(host.until(() -> row(list(screen), "Call me when you land") != null));
		return screen;
	}

	private MessageDetailsActivity details(Activity list, String title) {
		row(list(list), title).performClick();
		MessageDetailsActivity details = host.await(MessageDetailsActivity.class);
		// Details are loaded once no "Loading" text remains.
		assertTrue(host.until(() -> !Host.describe(details).contains("Loading")));
		return details;
	}

	/** Edit, tick the row, the action, OK. */
	private void select(Activity screen, ListView list, String row, int action) {
		// Edit mode shows the check boxes; the step lets them appear before one is ticked.
		screen.findViewById(R.id.edit).performClick();
		host.step();
		row(list, row).findViewById(R.id.checkItem).performClick();
		screen.findViewById(action).performClick();
		// Both mark-as-read and delete confirm through the same ok_delete button.
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		// Lets the confirmed action start before the caller checks.
		host.step();
	}

	private void comment(MessageDetailsActivity details, String text) {
		details.findViewById(R.id.commentEdit).performClick();
		CommentAddActivity add = host.await(CommentAddActivity.class);
		((EditText) add.findViewById(R.id.commentEdit)).setText(text);
		add.findViewById(R.id.send_button).performClick();
		// Sending closes the comment screen and returns to the details.
		host.await(MessageDetailsActivity.class);
	}

	// ---------------------------------------------------------------------------------------------
	// the host's part
	// ---------------------------------------------------------------------------------------------

	/** The media framework streams the video the player was given and tells it that it is prepared. */
	static byte[] play(VideoPlayActivity player) throws Exception {
		// The address the player set on its VideoView; reading it fetches the served video bytes.
		String url = shadowOf(video(player)).getVideoURIString();
		byte[] video;
		try (InputStream in = new URL(url).openStream()) {
			video = in.readAllBytes();
		}
		assertTrue(video.length > 0);
		// Registers the source with ShadowMediaPlayer, 1000 ms long and prepared without delay, so
		// the MediaPlayer below can accept and prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer media = new MediaPlayer();
		media.setDataSource(url);
		// The VideoView's own prepared listener, so the player activity reacts as if its view had
		// prepared the video.
		media.setOnPreparedListener(shadowOf(video(player)).getOnPreparedListener());
		// A synchronous prepare, which calls the listener before returning.
		media.prepare();
		return video;
	}

	static VideoView video(VideoPlayActivity player) {
		// The VideoView is found by its "video" tag in the window's view tree.
		return (VideoView) player.getWindow().getDecorView().findViewWithTag("video");
	}

	// ---------------------------------------------------------------------------------------------
	// what the user sees
	// ---------------------------------------------------------------------------------------------

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.messageList);
	}

	/** The row showing this name or title, among those on screen. */
	private static View row(ListView list, String shown) {
		// Only visible children are searched; a row scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows without item_name, such as the footer, are skipped; names match by prefix,
			// titles exactly.
			if (row.findViewById(R.id.item_name) != null
					&& (text(row, R.id.item_name).startsWith(shown) || text(row, R.id.item_title).equals(shown))) {
				return row;
			}
		}
		return null;
	}

	private static String footer(ListView list) {
		// The footer is the last child when present; null when absent or not visible.
		View last = list.getChildAt(list.getChildCount() - 1);
		TextView footer = last == null ? null : (TextView) last.findViewById(R.id.load_more_control);
		return footer == null || footer.getVisibility() != View.VISIBLE ? null : footer.getText().toString();
	}

	private static int colour(ImageView image) {
		return colour(image.getDrawable());
	}

	/** The colour in the middle of a picture shown. */
	private static int colour(Drawable drawable) {
		// 0 while no bitmap is shown, which differs from any opaque colour the tests expect.
		if (!(drawable instanceof BitmapDrawable)) {
			return 0;
		}
		android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The centre pixel; for a 64x48 bitmap that is (32, 24).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
