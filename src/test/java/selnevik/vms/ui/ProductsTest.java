package selnevik.vms.ui;

import static selnevik.vms.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.server.Products;
import selnevik.vms.structs.VMSUploadRequest;

/**
 * Products reached from the home banners: the product banner (the second) opens Morning News, the
 * category banners the products of News (the third), of Weather (the fifth, which has none) and of
 * Sports (the sixth). Kari follows Morning News, and premium Transfer Window until a date; Tom
 * commented on Morning News and likes it (the server's seed).
 */
@RunWith(VMSTestRunner.class)
public class ProductsTest {

	private static final String KARI = "4790000001";
	private static final String TOM = "447700900001";

	@Test
	public void categoryFollowAndUnfollowOneAndAll() {
		Host host = new Host();
		Products products = host.server.area(Products.class);
		ProductsListActivity list = open(host, 2, ProductsListActivity.class);
		Button followAll = (Button) list.findViewById(R.id.follow_all);
		assertTrue(host.until(() -> "Following".equals(followButton(list, "Morning News"))
				&& "Follow".equals(followButton(list, "Evening Show")) && "Follow all".equals(followAll.getText().toString())));

		rowButton(list, "Morning News").performClick();
		assertTrue(host.until(() -> products.followedBy(KARI).equals(Arrays.asList("5"))
				&& "Follow".equals(followButton(list, "Morning News"))));
		rowButton(list, "Evening Show").performClick();
		assertTrue(host.until(() -> products.followedBy(KARI).equals(Arrays.asList("5", "2"))
				&& "Following".equals(followButton(list, "Evening Show"))));
		assertEquals("Follow", followButton(list, "Morning News"));

		followAll.performClick();
		assertTrue(host.until(() -> products.followedBy(KARI).size() == 3
				&& "Unfollow all".equals(followAll.getText().toString())
				&& "Following".equals(followButton(list, "Morning News"))));

		followAll.performClick();
		assertTrue(host.until(() -> products.followedBy(KARI).equals(Arrays.asList("5"))
				&& "Follow all".equals(followAll.getText().toString())
				&& "Follow".equals(followButton(list, "Evening Show"))));
	}

	@Test
	public void productShowsItsInfoAndFollowStatus() {
		Host host = new Host();
		Products products = host.server.area(Products.class);
		ProductDetailsActivity details = open(host, 1, ProductDetailsActivity.class);
		// the status comes from the server
		assertTrue(host.until(() -> "Unfollow".equals(text(details, R.id.see_me_2))
				&& "Free".equals(text(details, R.id.price_2))));
		assertEquals("The news of the day, every morning at seven.", text(details, R.id.description_2));

		details.findViewById(R.id.see_me_2).performClick();
		assertTrue(host.until(() -> "Follow".equals(text(details, R.id.see_me_2))));
		assertEquals(Arrays.asList("5"), products.followedBy(KARI));
		details.findViewById(R.id.see_me_2).performClick();
		assertTrue(host.until(() -> "Unfollow".equals(text(details, R.id.see_me_2))));
		assertEquals(Arrays.asList("5", "1"), products.followedBy(KARI));
	}

	@Test
	public void productCommentsAndLikes() {
		Host host = new Host();
		Products products = host.server.area(Products.class);
		ProductDetailsActivity details = open(host, 1, ProductDetailsActivity.class);
		ListView comments = (ListView) details.findViewById(R.id.comments_listview);
		assertTrue(host.until(() -> comments.getCount() == 1 && "1".equals(text(details, R.id.likeCount))));
		assertEquals("Tom", ((TextView) commentRow(host, comments, "Great start of the day").findViewById(R.id.name))
				.getText().toString());

		details.findViewById(R.id.likeBtn).performClick();
		assertTrue(host.until(() -> "2".equals(text(details, R.id.likeCount))));
		assertEquals(Arrays.asList(TOM, KARI), products.likersOf("1"));
		details.findViewById(R.id.likeBtn).performClick();
		assertTrue(host.until(() -> "1".equals(text(details, R.id.likeCount))));
		assertEquals(Arrays.asList(TOM), products.likersOf("1"));

		details.findViewById(R.id.commentEdit).performClick();
		CommentAddActivity add = host.await(CommentAddActivity.class);
		((EditText) add.findViewById(R.id.commentEdit)).setText("Clear and short");
		add.findViewById(R.id.send_button).performClick();
		assertTrue(host.until(() -> comments.getCount() == 2 && "2".equals(text(details, R.id.commentCount))));
		assertEquals(Arrays.asList("Great start of the day", "Clear and short"), products.commentsOn("1"));
		View mine = commentRow(host, comments, "Clear and short");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.deleteImage).getVisibility());
		assertEquals(View.INVISIBLE, commentRow(host, comments, "Great start of the day").findViewById(R.id.deleteImage)
				.getVisibility());

		commentRow(host, comments, "Clear and short").findViewById(R.id.deleteImage).performClick();
		assertTrue(host.until(() -> comments.getCount() == 1));
		assertEquals(Arrays.asList("Great start of the day"), products.commentsOn("1"));
	}

	@Test
	public void productShareOpensTheSendScreen() {
		Host host = new Host();
		ProductDetailsActivity details = open(host, 1, ProductDetailsActivity.class);
		assertTrue(host.until(() -> "The news of the day, every morning at seven.".equals(text(details, R.id.description_2))));
		assertEquals("Share", text(details, R.id.follow_all));
		details.findViewById(R.id.follow_all).performClick();
		// the send screen is another area's: what opens it is what the share hands it
		Intent send = host.await(SendVMSActivity.class).getIntent();
		assertEquals(2, send.getIntExtra("isProductShare", 0));
		VMSUploadRequest upload = send.getParcelableExtra("vmsUploadData");
		assertEquals("1", upload.getCreatedVMSId());
		assertEquals("The news of the day, every morning at seven.", upload.getTitle());
	}

	/**
	 * Match Day Live is bought by an SMS from its details; Transfer Window, bought until a date, is left
	 * and taken back through its URL, without a new SMS.
	 */
	@Test
	public void premiumProductBoughtBySmsAndAnExpiringOneLeftAndTakenBack() throws Exception {
		Host host = new Host();
		ProductsListActivity list = open(host, 5, ProductsListActivity.class);
		ProductDetailsActivity live = openRow(host, list, "Match Day Live");
		live.findViewById(R.id.see_me).performClick();
		assertTrue(Host.describe(live).contains("Do you want to follow Match Day Live? The price is NOK 5 a week."));
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertTrue(host.until(() -> sms.getLastSentTextMessageParams() != null));
		assertEquals("2277", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("VMS LIVE", sms.getLastSentTextMessageParams().getText());
		// the radio reports the SMS sent
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		assertTrue(host.until(() -> live.getString(R.string.subscriptionRequestSent).equals(
				ShadowToast.getTextOfLatestToast())));
		host.back(live);

		assertTrue(host.until(() -> "Following".equals(followButton(list, "Transfer Window"))));
		ProductDetailsActivity window = openRow(host, list, "Transfer Window");
		assertEquals("Unfollow", text(window, R.id.see_me));
		window.findViewById(R.id.see_me).performClick();
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		assertTrue(host.until(() -> "Follow".equals(text(window, R.id.see_me))));
		Products products = host.server.area(Products.class);
		assertEquals(Arrays.asList("1"), products.followedBy(KARI));
		// with its date it is followed again through its URL, not bought by a new SMS
		window.findViewById(R.id.see_me).performClick();
		assertTrue(host.until(() -> "Unfollow".equals(text(window, R.id.see_me))));
		assertEquals(Arrays.asList("1", "5"), products.followedBy(KARI));
		assertEquals("VMS LIVE", sms.getLastSentTextMessageParams().getText());
	}

	/** The user taps the product's row in the list; its details open and load. */
	private static ProductDetailsActivity openRow(Host host, ProductsListActivity list, String title) {
		assertTrue(host.until(() -> rowButton(list, title) != null));
		((View) rowButton(list, title).getParent()).findViewById(R.id.product_details_layout).performClick();
		ProductDetailsActivity details = host.await(ProductDetailsActivity.class);
		assertTrue(host.until(() -> Host.dialog() == null));
		return details;
	}

	/**
	 * Kari has looked at Match Day Live and left Transfer Window; she follows all of Sports: each of its
	 * products is kept followed, as the list shows it offline.
	 */
	@Test
	public void followAllKeepsEachProductOfTheCategoryFollowed() {
		Host host = new Host();
		Products products = host.server.area(Products.class);
		ProductsListActivity list = open(host, 5, ProductsListActivity.class);
		host.back(openRow(host, list, "Match Day Live"));
		assertTrue(host.until(() -> "Following".equals(followButton(list, "Transfer Window"))));
		rowButton(list, "Transfer Window").performClick();
		assertTrue(host.until(() -> products.followedBy(KARI).equals(Arrays.asList("1"))));

		list.findViewById(R.id.follow_all).performClick();
		assertTrue(host.until(() -> products.followedBy(KARI).equals(Arrays.asList("1", "3", "4", "5"))));
		host.back(list);
		HomeTest.tapBanner(host, 5);
		host.offline(true);
		ProductsListActivity sports = host.await(ProductsListActivity.class);
		assertTrue(host.until(() -> "Following".equals(followButton(sports, "Match Highlights"))
				&& "Following".equals(followButton(sports, "Match Day Live"))
				&& "Following".equals(followButton(sports, "Transfer Window"))));
	}

	/** Offline, a category opened before shows the products it had, though another one was empty. */
	@Test
	public void offlineACategoryShowsTheProductsItHad() {
		Host host = new Host();
		host.back(open(host, 2, ProductsListActivity.class));
		ProductsListActivity weather = open(host, 4, ProductsListActivity.class);
		assertTrue(host.until(() -> !Host.describe(weather).contains("Loading")));
		host.back(weather);
		// the phone loses its network as the user taps (home, offline, would have its banners from the
		// database, which keeps no category)
		HomeTest.tapBanner(host, 2);
		host.offline(true);
		ProductsListActivity news = host.await(ProductsListActivity.class);
		assertTrue(host.until(() -> rowButton(news, "Morning News") != null && rowButton(news, "Evening Show") != null
				&& news.getString(R.string.check_internet_settings).equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Kari opens the app (unless it is open) and taps the banner at this index of the server's list. */
	private static <T extends Activity> T open(Host host, int banner, Class<T> screen) {
		if (host.current() == null) {
			host.startAsUser(KARI);
		}
		HomeTest.tapBanner(host, banner);
		return host.await(screen);
	}

	/** The follow button of the product's row, or null when the list shows no such product. */
	private static Button rowButton(ProductsListActivity list, String title) {
		ListView rows = (ListView) list.findViewById(R.id.messageList);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				return (Button) row.findViewById(R.id.blank);
			}
		}
		return null;
	}

	private static String followButton(ProductsListActivity list, String title) {
		Button button = rowButton(list, title);
		return button == null ? null : button.getText().toString();
	}

	/** The shown row of the comment with that text, the list scrolled to it. */
	private static View commentRow(Host host, ListView comments, String text) {
		for (int position = 0; position < comments.getCount(); position++) {
			comments.setSelection(position);
			host.step();
			for (int i = 0; i < comments.getChildCount(); i++) {
				View row = comments.getChildAt(i);
				if (text.equals(((TextView) row.findViewById(R.id.comment)).getText().toString())) {
					return row;
				}
			}
		}
		throw new AssertionError("no comment " + text);
	}

}
