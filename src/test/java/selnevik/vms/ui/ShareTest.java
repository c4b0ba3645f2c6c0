/*
 * Drives the send screen through the Host harness as a user would, then checks what the test
 * server recorded. Each test composes a text message from home, ticks a sharing box and sends. The
 * Facebook and Twitter tests read the one share in the server's Invites area, and the Twitter test
 * also reads that account's timeline. The third test ends the Facebook session right after sending
 * and checks that a second message still reaches its recipient. Both sendMessage and onlyShare
 * pause after their wait, so late or repeated requests arrive before anything is counted.
 */
package selnevik.vms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.facebook.Facebook;
import selnevik.vms.server.VmscServer;
import selnevik.vms.server.Invites;
import selnevik.vms.server.Twitter;

/**
 * The send screen's Facebook and Twitter boxes: signing in from the box, then the sent message shared
 * by the server on that network.
 */
@RunWith(VMSTestRunner.class)
public class ShareTest {

	private static final String USER = "4790000001";
	private static final String TOM = "447700900001";

	private final Host host = new Host();

	@Test
	public void facebookSignInFromTheSendScreenThenTheMessageIsShared() {
		// The title holds "&" and "+", so the assertions on share.title and the tweet text check
		// that these reach the server unchanged.
		SendVMSActivity send = composeTextMessage("Oslo & the fjord, 3 km + 2 km");

		CheckBox facebook = (CheckBox) send.findViewById(R.id.check_facebook_login);
		facebook.performClick();
		assertTrue(host.until(facebook::isChecked));
		sendMessage(send);

		Invites.Share share = onlyShare();
		assertEquals("fb", share.domain);
		// Facebook keeps its session in static fields, so a new instance reads the token that the
		// sign-in from the box produced.
		assertEquals(new Facebook(VMSConstants.FACEBOOK_APP_ID).getAccessToken(), share.token);
		assertEquals("Oslo & the fjord, 3 km + 2 km", share.title);
		assertEquals(USER, share.by);
	}

	@Test
	public void twitterSignInThroughTheBrowserThenTheMessageIsTweeted() throws Exception {
		SendVMSActivity send = composeTextMessage("Hello Twitter & Oslo, 3 km + 2 km");

		CheckBox twitter = (CheckBox) send.findViewById(R.id.check_twitter_login);
		twitter.performClick();
		// the browser: Twitter's authorize page, where the seeded account allows the app
		assertTrue(host.until(() -> authorizePage() != null));
		HttpURLConnection page = (HttpURLConnection) new URL(authorizePage().toString()).openConnection();
		// With redirects off, the 302 answer itself is seen and its Location header can be handed
		// to the app on the next line.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// The Location address goes back as a browsable VIEW intent, as a browser following the
		// redirect would deliver it, and this finishes the sign-in.
		host.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
				.addCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(host.until(twitter::isChecked));
		assertEquals("kari_vms", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("screen_name", null));
		sendMessage(send);

		Invites.Share share = onlyShare();
		List<Twitter.Status> tweets = VmscServer.get().area(Twitter.class).timeline("kari_vms");
		assertEquals(1, tweets.size());
		assertEquals("Hello Twitter & Oslo, 3 km + 2 km", tweets.get(0).text);
		assertEquals("tw", share.domain);
		assertTrue(share.token, share.token.endsWith("|kari_vms"));
	}

	@Test
	public void aShareWhoseFacebookSignInHasEndedDoesNotHoldUpTheNextMessage() {
		SendVMSActivity send = composeTextMessage("For Facebook");
		CheckBox facebook = (CheckBox) send.findViewById(R.id.check_facebook_login);
		facebook.performClick();
		assertTrue(host.until(facebook::isChecked));
		// A plain click instead of sendMessage, so nothing holds the request manager while the
		// logout below runs.
		send.findViewById(R.id.all_screens_header).findViewById(R.id.send_button).performClick();
		// the Facebook session ends before the outbox comes to the share
		new Facebook(VMSConstants.FACEBOOK_APP_ID).logout(send);

		// The second message is opened through the home screen's "Send a text message" entry
		// rather than composeTextMessage, which would call startAsUser again.
		host.create(host.await(HomeScreenActivity.class), "Send a text message");
		SendVMSActivity next = host.await(SendVMSActivity.class);
		((EditText) next.findViewById(R.id.title)).setText("Hello Tom");
		SendTest.type(next, "+" + TOM);
		next.findViewById(R.id.all_screens_header).findViewById(R.id.send_button).performClick();
		// Passes only once the server holds a message to TOM titled "Hello Tom", so the share made
		// without a session must not block the message behind it.
		assertTrue(host.until(() -> host.server.messagesTo(TOM).stream().anyMatch(m -> "Hello Tom".equals(m.text))));
	}

	// ---------------------------------------------------------------------------------------------

	/** From home: the footer's "Create new", then "Send a text message", and the text typed. */
	private SendVMSActivity composeTextMessage(String text) {
		HomeScreenActivity home = host.startAsUser(USER);
		home.findViewById(R.id.tab_view).findViewById(R.id.tab2).performClick();
		ListView options = (ListView) Host.dialog().findViewById(R.id.list);
		// Clicks position 4 of the list in the dialog that tab2 opened, passing 4 as both position
		// and id.
		options.performItemClick(null, 4, 4);
		SendVMSActivity send = host.await(SendVMSActivity.class);
		((EditText) send.findViewById(R.id.title)).setText(text);
		return send;
	}

	/** Sends while the app's request manager is busy a moment, so that the requests the send makes meanwhile reach it together. */
	private void sendMessage(SendVMSActivity send) {
		// While this thread holds the manager's monitor, any code that synchronizes on the same
		// object waits until the block ends.
		synchronized (VMSCRequestManager.getVMSCRequestManager()) {
			send.findViewById(R.id.all_screens_header).findViewById(R.id.send_button).performClick();
			assertTrue(host.until(() -> host.current() != send));
			// The condition never holds, so this wait always runs out its 2000 bound before the
			// lock is released.
			host.until(() -> false, 2000);
		}
	}

	/** The one share the server records, with no copy after it. */
	private Invites.Share onlyShare() {
		Invites invites = VmscServer.get().area(Invites.class);
		assertTrue(host.until(() -> !invites.shares().isEmpty()));
		// After the first share appears, a second fixed wait gives any duplicate time to arrive
		// before the size check.
		host.until(() -> false, 2000);
		assertEquals(1, invites.shares().size());
		return invites.shares().get(0);
	}

	/** The Twitter page the app opened in the browser, or null. */
	private Uri authorizePage() {
		// host.outside holds the intents the app sent outside itself; the first VIEW intent whose
		// address starts with the authorize URL is returned.
		List<Intent> outside = host.outside;
		for (Intent intent : outside) {
			if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
					&& intent.getData().toString().startsWith("http://api.twitter.com/oauth/authorize")) {
				return intent.getData();
			}
		}
		return null;
	}
}
