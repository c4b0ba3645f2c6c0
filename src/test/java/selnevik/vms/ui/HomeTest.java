package selnevik.vms.ui;

import static selnevik.vms.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.provider.ColumnNames;
import selnevik.vms.server.VmscServer;
import selnevik.vms.server.Messages;
import selnevik.vms.server.Profiles;
import selnevik.vms.server.VmscServer.Msg;
import selnevik.vms.structs.DashboardBannerData;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCRequest;

/** The home screen: account, tiles and badges, activation, banners, footer tabs, version check. */
@RunWith(VMSTestRunner.class)
public class HomeTest {

	private static final String KARI = "4790000001";
	private static final String TOM = "447700900001";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void homeShowsAccountTilesAndBadges() {
		Host host = new Host();
		// besides those of the seed that Kari has not read, a new message
		VmscServer.get().area(Profiles.class).deliver(TOM, KARI, "Hi Kari");
		List<Msg> unread = unread(host);
		HomeScreenActivity home = host.startAsUser(KARI);

		String shown = Host.describe(home);
		assertTrue(shown, shown.contains("[Home] [Kari] [+4790000001]"));
		assertTrue(shown, shown.endsWith("[Inbox] [Sent] [Outbox] [Share the app] [Settings] [Invite friends]"
				+ " [Home] [Create new] [Info]"));
		assertTrue(host.until(() -> String.valueOf(unread.size()).equals(badge(home, R.id.inbox))));
		assertEquals("", badge(home, R.id.outbox));

		// a message saved as a draft waits in the outbox: the badge counts it when the next page shows
		saveDraft(host, home);
		assertTrue(host.until(() -> outboxItems() == 1));
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_screen_pager_view);
		pager.setCurrentItem(1);
		assertTrue(host.until(() -> "1".equals(badge(home, R.id.outbox))));

		// the messages are read on another device once home, back from the send screen, has its count: the
		// inbox badge goes when the first page shows again
		assertTrue(host.until(() -> !VMSCRequestManager.isVMSCRequestAcitiveOrInQueue(new ReferenceId("id.unreadCount", null))));
		for (Msg message : unread) {
			message.readDate = "2024-01-01T10:00:00";
		}
		pager.setCurrentItem(0);
		assertTrue(host.until(() -> "".equals(badge(home, R.id.inbox))));
	}

	@Test
	public void homeFinishesActivation() {
		Host host = new Host();
		host.startAsUser(KARI);

		assertTrue(host.until(() -> VmscServer.get().area(Profiles.class).deviceInfo(KARI) != null && Host.dialog() == null));
		// the push receiver sends SetUserInfo too: both replies come in
		host.until(() -> false, 1000);
		Map<String, String> device = VmscServer.get().area(Profiles.class).deviceInfo(KARI);
		assertEquals(Host.C2DM_REGISTRATION_ID, device.get("NOTIFICATIONTOKEN"));
		assertEquals("Android", device.get("DEVICE"));
	}

	@Test
	public void withoutPushTokenActivationFinishesWhenTheUserDeclines() {
		Host host = new Host();
		host.c2dmError = "SERVICE_NOT_AVAILABLE";
		host.startAsUser(KARI);

		assertTrue(host.until(() -> Host.dialog() != null && Host.describe(host.current()).contains(
				"[Oops!] [Push notifications could not be set up. Try again?]")));
		Host.dialog().findViewById(R.id.cancel_delete).performClick();
		assertTrue(host.until(() -> VmscServer.get().area(Profiles.class).deviceInfo(KARI) != null));
		assertEquals("", VmscServer.get().area(Profiles.class).deviceInfo(KARI).get("NOTIFICATIONTOKEN"));
	}

	@Test
	public void bannersRotateAndOpenWhatTheyShow() throws Exception {
		Host host = new Host();
		host.startAsUser(KARI);

		// the banners come round in turn (a web page, a product, a category, a message...): each opens its target
		tapBanner(host, 2);
		ProductsListActivity category = host.await(ProductsListActivity.class);
		assertEquals("Channels - News", text(category, R.id.header_textview));
		host.back(category);

		tapBanner(host, 3);
		MessageDetailsActivity message = host.await(MessageDetailsActivity.class);
		String shown = Host.describe(message);
		assertTrue(shown, shown.contains("[Welcome to Video Messages]"));
		// the date the server gives it, shown to the minute in the phone's time zone
		SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		server.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date sent = server.parse(Messages.find(host.server, "Welcome to Video Messages").created);
		assertTrue(shown, shown.contains("[" + new SimpleDateFormat("dd MMM yyyy HH:mm").format(sent) + "]"));
		host.back(message);

		tapBanner(host, 1);
		ProductDetailsActivity product = host.await(ProductDetailsActivity.class);
		assertTrue(host.until(() -> "Morning News".equals(text(product, R.id.name_2))));
		host.back(product);

		tapBanner(host, 0);
		WebViewActivity web = host.await(WebViewActivity.class);
		assertEquals("http://www.videoapp.example/news.aspx", shadowOf((WebView) web.findViewById(R.id.webView))
				.getLastLoadedUrl());
	}

	@Test
	public void footerTabsOpenInfoAndHome() {
		Host host = new Host();
		HomeScreenActivity home = host.startAsUser(KARI);

		home.findViewById(R.id.tab3).performClick();
		WebViewActivity web = host.await(WebViewActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(VMSConstants.URL_WEB_LINK_INFO + "?language="));
		assertTrue(url, url.contains("&platform=Android&") && url.contains("&msisdn=" + KARI + "&app=TM&appVersion=1.0"));

		// Home, from the footer and from the header's logo, is the running one
		web.findViewById(R.id.tab1).performClick();
		assertSame(home, host.await(HomeScreenActivity.class));
		home.findViewById(R.id.inbox).performClick();
		host.await(MessagesGroupedActivity.class).findViewById(R.id.header_logo_image).performClick();
		assertSame(home, host.await(HomeScreenActivity.class));
	}

	@Test
	public void updateDialogOnlyForNewerServerVersion() {
		Host host = new Host();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		VmscServer.get().area(Profiles.class).release("Android", "1.9");
		HomeScreenActivity home = host.startAsUser(KARI);
		// the server's version is the installed one: its reply, once home has it, shows nothing
		assertTrue(host.until(() -> sent(i -> "filter.getVmsAppVersionCheckHomeScreen".equals(i.getAction())) == 1));
		host.step();
		assertNull(Host.dialog());

		// the server has a newer one at the next start of the app
		VmscServer.get().area(Profiles.class).release("Android", "1.10");
		host.back(home);
		assertTrue(host.until(() -> host.current() == null));
		host.launch(SplashActivity.class, Host.launcher());
		HomeScreenActivity again = host.await(HomeScreenActivity.class);
		assertTrue(host.until(() -> Host.dialog() != null && Host.describe(again).contains(
				"[New version available] [A new version of the app is available.] [Later] [Update now]")));
		Host.dialog().findViewById(R.id.cancel_delete).performClick();

		// once shown, the dialog waits for the next start of the app: home made anew (the phone turned) asks not
		again.recreate();
		host.step();
		assertTrue(host.current() instanceof HomeScreenActivity && host.current() != again);
		// its onCreate has sent its requests to the app's service: none for the version
		assertEquals(2, sent(i -> i.getParcelableExtra("requestMetaData") instanceof VMSCRequest
				&& String.valueOf(((VMSCRequest) i.getParcelableExtra("requestMetaData")).getUrl()).endsWith("/GetCurrentAppVersion")));
	}

	// ---------------------------------------------------------------------------------------------

	/** The messages the server holds for Kari that she has not read (nor deleted). */
	private static List<Msg> unread(Host host) {
		List<Msg> unread = new ArrayList<Msg>();
		for (Msg message : host.server.messagesTo(KARI)) {
			if (message.readDate.isEmpty() && !message.deletedByRecipient) {
				unread.add(message);
			}
		}
		return unread;
	}

	/** The text of a tile's badge, or "" when it does not show. */
	private static String badge(Activity home, int tile) {
		TextView count = (TextView) home.findViewById(tile).findViewById(R.id.item_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	/**
	 * Taps the banner at this index of the server's list when it shows with its target: back on the home
	 * screen, the banners first come from the database, which keeps no product, category or message.
	 */
	static void tapBanner(Host host, int index) {
		HomeScreenActivity home = host.await(HomeScreenActivity.class);
		ImageView banner = (ImageView) home.findViewById(R.id.banner);
		assertTrue("banner " + index, host.until(() -> {
			if (home.getBannersList() == null) {
				return false;
			}
			DashboardBannerData data = home.getBannersList().getDashboardBannersList().get(index);
			return Integer.valueOf(index).equals(banner.getTag()) && banner.getDrawable() != null && (index == 0
					|| data.getBannerProduct() != null || data.getBannerCategory() != null || data.getBannerMessage() != null);
		}));
		banner.performClick();
	}

	/** How many of the broadcasts the app has sent so far match (Robolectric records each as it is sent). */
	private int sent(Predicate<Intent> which) {
		return (int) Arrays.stream(shadowOf(app).getBroadcastIntents().toArray(new Intent[0])).filter(which).count();
	}

	/** The items in the app's outbox. */
	private int outboxItems() {
		Cursor outbox = app.getContentResolver().query(ColumnNames.CONTENT_OUTBOX_URI, null, null, null, null);
		int count = outbox.getCount();
		outbox.close();
		return count;
	}

	/** The user writes a text message from home and keeps it as a draft. */
	private void saveDraft(Host host, HomeScreenActivity home) {
		host.create(home, "Send a text message");
		SendVMSActivity send = host.await(SendVMSActivity.class);
		Host.type(send, R.id.title, "See you");
		host.back(send);
		Host.dialog().findViewById(R.id.ok_delete).performClick();
		host.await(HomeScreenActivity.class);
	}
}
