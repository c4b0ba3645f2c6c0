package selnevik.vms.ui;

import static selnevik.vms.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.server.Products;
import selnevik.vms.structs.ProductCategory;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.VMSUploadRequest;

/**
 * Products reached from the home banners. The banners are the home screen's (another area): a test
 * opens the product screens as HomeScreenActivity's banner click does, with what a banner reply gives.
 * A category banner (type 5) opens the category's products, a product banner (type 4) the product.
 * Kari follows Morning News, and premium Transfer Window until a date; Tom commented on Morning News
 * and likes it (the server's seed).
 */
@RunWith(VMSTestRunner.class)
public class ProductsTest {

	private static final String KARI = "4790000001";
	private static final String TOM = "447700900001";

	@Test
	public void categoryFollowAndUnfollowOneAndAll() {
		Host host = new Host();
		Products products = host.server.area(Products.class);
		ProductsListActivity list = openCategory(host, host.startAsUser(KARI), "1", "News");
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
		ProductDetailsActivity details = openProduct(host, host.startAsUser(KARI), "1", "1", "Morning News");
		// the banner gave the title only: the rest comes from GetProductInfo, the status from the server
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
		ProductDetailsActivity details = openProduct(host, host.startAsUser(KARI), "1", "1", "Morning News");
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
		ProductDetailsActivity details = openProduct(host, host.startAsUser(KARI), "3", "2", "Match Highlights");
		assertTrue(host.until(() -> "The goals of the weekend in two minutes.".equals(text(details, R.id.description))));
		assertEquals("Share", text(details, R.id.follow_all));
		details.findViewById(R.id.follow_all).performClick();
		// the send screen is another area's: what opens it is what the share hands it
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
		assertEquals(SendVMSActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(2, send.getIntExtra("isProductShare", 0));
		VMSUploadRequest upload = send.getParcelableExtra("vmsUploadData");
		assertEquals("3", upload.getCreatedVMSId());
		assertEquals("The goals of the weekend in two minutes.", upload.getTitle());
	}

	/**
	 * Match Day Live is bought by an SMS from its details; Transfer Window, bought until a date, is left
	 * and taken back through its URL, without a new SMS.
	 */
	@Test
	public void premiumProductBoughtBySmsAndAnExpiringOneLeftAndTakenBack() throws Exception {
		Host host = new Host();
		ProductsListActivity list = openCategory(host, host.startAsUser(KARI), "2", "Sports");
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

	/** Offline, a category opened before shows the products it had, though another one was empty. */
	@Test
	public void offlineACategoryShowsTheProductsItHad() {
		Host host = new Host();
		HomeScreenActivity home = host.startAsUser(KARI);
		host.back(openCategory(host, home, "1", "News"));
		host.await(HomeScreenActivity.class);
		ProductsListActivity weather = openCategory(host, home, "3", "Weather");
		assertTrue(host.until(() -> !Host.describe(weather).contains("Loading")));
		host.back(weather);
		host.await(HomeScreenActivity.class);

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ProductsListActivity news = openCategory(host, home, "1", "News");
		assertTrue(host.until(() -> rowButton(news, "Morning News") != null && rowButton(news, "Evening Show") != null
				&& home.getString(R.string.check_internet_settings).equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A category banner's click: HomeScreenActivity.onClick for type 5. */
	private static ProductsListActivity openCategory(Host host, HomeScreenActivity home, String id, String title) {
		String authId = host.server.user(KARI).authId;
		ProductCategory category = new ProductCategory();
		category.setId(new ReferenceId(id, new ReferenceId("id.categories", new ReferenceId(authId, null))));
		category.setTitle(title);
		Intent intent = new Intent(home, ProductsListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("selected_category_data", category);
		intent.putExtra("reference_id", new ReferenceId(id, new ReferenceId("id.categories", new ReferenceId(authId,
				null))));
		intent.putExtra("productfrombanner", true);
		home.startActivity(intent);
		return host.await(ProductsListActivity.class);
	}

	/** A product banner's click: HomeScreenActivity.onClick for type 4, with the banner's product. */
	private static ProductDetailsActivity openProduct(Host host, HomeScreenActivity home, String productId,
			String category, String title) {
		String authId = host.server.user(KARI).authId;
		SubscriptionData product = new SubscriptionData();
		product.setReferenceId(new ReferenceId(productId, new ReferenceId("id.products", new ReferenceId(category,
				new ReferenceId("id.categories", new ReferenceId(authId, null))))));
		product.setId(productId);
		product.setCategory(category);
		product.setTitle(title);
		product.setCommentCount(String.valueOf(host.server.area(Products.class).commentsOn(productId).size()));
		Intent intent = new Intent(home, ProductDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("selected_product_data", product);
		intent.putExtra("intentSenderActivityName", HomeScreenActivity.class.getSimpleName());
		home.startActivity(intent);
		return host.await(ProductDetailsActivity.class);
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
