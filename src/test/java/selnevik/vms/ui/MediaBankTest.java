package selnevik.vms.ui;

import static selnevik.vms.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.server.VmscServer.Msg;

/**
 * The media bank of a user whose second account is one (Mona, in the server's seed): its categories,
 * a category's messages page by page, a message's details, playing and forwarding one of its videos.
 * Campaigns holds two videos, Tips 27 SMS tips.
 */
@RunWith(VMSTestRunner.class)
public class MediaBankTest {

	private static final String MONA = "4790000030";
	private static final String TOM = "447700900001";

	@Test
	public void categoriesAndACategorysMessagesPageByPage() {
		Host host = new Host();
		MediaBankCategoriesActivity categories = openMediaBank(host);
		assertEquals("All 29", row(categories, 0));
		assertEquals("Campaigns 2", row(categories, 1));
		assertEquals("Tips 27", row(categories, 2));

		MediaBankMessageListActivity tips = openCategory(host, categories, 2);
		ListView rows = (ListView) tips.findViewById(R.id.messageList);
		// 25 tips and the row that tells how many are left, newest first, each with its age (the seed's
		// tips are from April 2024)
		assertTrue(host.until(() -> rows.getCount() == 26
				&& Host.describe(tips).contains("[SMS] [More than a year ago] [Share the best ones] [Tip 27]")));

		rows.setSelection(rows.getCount() - 1);
		assertTrue(host.until(() -> rows.getCount() == 28));
		rows.setSelection(rows.getCount() - 1);
		assertTrue(host.until(() -> Host.describe(tips).contains("[SMS] [More than a year ago] [Film in landscape] [Tip 2] ")
				&& Host.describe(tips).contains("[SMS] [More than a year ago] [Keep videos under a minute] [Tip 1] ")));
	}

	@Test
	public void aMessagesDetails() {
		Host host = new Host();
		MediaBankMessageDetailsActivity details = openSpringCampaign(host);
		assertEquals("Media Bank", text(details, R.id.header_textview));
		assertEquals("Spring campaign", text(details, R.id.title));
		assertEquals("0:30", text(details, R.id.length));
		assertEquals("Offers", text(details, R.id.moreBtn));
		assertEquals(View.VISIBLE, details.findViewById(R.id.moreBtn).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.message_details_share_option).getVisibility());
	}

	@Test
	public void aVideoPlays() throws Exception {
		Host host = new Host();
		openSpringCampaign(host).findViewById(R.id.thumbnail).performClick();
		VideoPlayActivity player = host.await(VideoPlayActivity.class);
		// the media framework streams the video the player was given: the seed's video file
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/greeting.mp4")), MessagesTest.play(player));
	}

	@Test
	public void aVideoIsForwardedToAPerson() {
		Host host = new Host();
		openSpringCampaign(host).findViewById(R.id.message_details_share_option).performClick();
		SendVMSActivity send = host.await(SendVMSActivity.class);
		SendTest.type(send, "+" + TOM);
		send.findViewById(R.id.send_button).performClick();
		assertTrue(host.until(() -> !host.server.messagesTo(TOM).isEmpty()
				&& "mediabank-7001.mp4".equals(last(host.server.messagesTo(TOM)).mp4)));
		assertEquals("video", last(host.server.messagesTo(TOM)).kind);
	}

	@Test
	public void offlineTheNextPageIsNotLoaded() {
		Host host = new Host();
		MediaBankMessageListActivity tips = openCategory(host, openMediaBank(host), 2);
		ListView rows = (ListView) tips.findViewById(R.id.messageList);
		assertTrue(host.until(() -> rows.getCount() == 26));

		host.offline(true);
		rows.setSelection(rows.getCount() - 1);
		assertTrue(host.until(() -> tips.getString(R.string.check_internet_settings).equals(
				ShadowToast.getTextOfLatestToast())));
		assertEquals(26, rows.getCount());
	}

	/** Mona opens the app and taps the media bank tile. */
	private static MediaBankCategoriesActivity openMediaBank(Host host) {
		HomeScreenActivity home = host.startAsUser(MONA);
		// her second account is a media bank: her home shows its tile where others have Settings
		assertTrue(Host.describe(home).endsWith("[Share the app] [Media bank] [Invite friends] [Home] [Create new] [Info]"));
		home.findViewById(R.id.media_bank).performClick();
		MediaBankCategoriesActivity categories = host.await(MediaBankCategoriesActivity.class);
		ListView list = (ListView) categories.findViewById(R.id.messageList);
		assertTrue(host.until(() -> list.getChildCount() == 3));
		return categories;
	}

	/** Mona opens the Spring campaign (vmsid 7001) of Campaigns; its picture (64x48) has come. */
	private static MediaBankMessageDetailsActivity openSpringCampaign(Host host) {
		MediaBankMessageListActivity campaigns = openCategory(host, openMediaBank(host), 1);
		ListView rows = (ListView) campaigns.findViewById(R.id.messageList);
		assertTrue(host.until(() -> rows.getCount() == 3 && rows.getChildCount() > 0
				&& "7001 VMS".equals(((TextView) rows.getChildAt(0).findViewById(R.id.item_name)).getText().toString())));
		rows.getChildAt(0).performClick();
		MediaBankMessageDetailsActivity details = host.await(MediaBankMessageDetailsActivity.class);
		CustomImageView thumbnail = (CustomImageView) details.findViewById(R.id.thumbnail);
		// the served picture, no longer the loading one
		assertTrue(host.until(() -> width(thumbnail.getBackground()) == 64));
		return details;
	}

	private static Msg last(List<Msg> messages) {
		return messages.get(messages.size() - 1);
	}

	private static MediaBankMessageListActivity openCategory(Host host, MediaBankCategoriesActivity categories,
			int position) {
		ListView list = (ListView) categories.findViewById(R.id.messageList);
		list.performItemClick(list.getChildAt(position), position, position);
		return host.await(MediaBankMessageListActivity.class);
	}

	/** A category row's name and count. */
	private static String row(MediaBankCategoriesActivity categories, int position) {
		View row = ((ListView) categories.findViewById(R.id.messageList)).getChildAt(position);
		return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.count))
				.getText();
	}

	private static int width(Drawable drawable) {
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

}
