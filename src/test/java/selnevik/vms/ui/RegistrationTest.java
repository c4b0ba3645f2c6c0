package selnevik.vms.ui;

import static selnevik.vms.Host.type;
import static selnevik.vms.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import selnevik.tdm.R;
import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;
import selnevik.vms.provider.ColumnNames;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.server.VmscServer;

/** Start and registration: splash, e-mail page, phone-number page, activation, returning users. */
@RunWith(VMSTestRunner.class)
public class RegistrationTest {

	private final Host host = new Host();

	/** The text of a view of the dialog that shows, or null. */
	private static String dialogText(int id) {
		// Returns null both when no dialog shows and when the dialog lacks the view, so it can be
		// polled inside host.until before the dialog appears; the id must name a TextView or the
		// cast fails.
		View view = Host.dialog() == null ? null : Host.dialog().findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	private void clickDialogOk() {
		// Needs a dialog on screen: with none, the call on null throws a NullPointerException.
		Host.dialog().findViewById(R.id.ok_delete).performClick();
	}

	private void awaitToast(String text) {
		// Only the latest toast is compared, so a later toast hides an earlier one with the
		// expected text.
		assertTrue("toast " + text, host.until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private EmailEnterPage emailPage() {
		host.launch(SplashActivity.class, Host.launcher());
		return host.await(EmailEnterPage.class);
	}

	private LoginActivity phonePage() {
		EmailEnterPage page = emailPage();
		// This address is the one later found in loggedEmails and in the registered user's email.
		type(page, R.id.email_value, "ola@mail.no");
		page.findViewById(R.id.next).performClick();
		LoginActivity login = host.await(LoginActivity.class);
		// Waits for Next to be enabled, so callers can tap it straight away.
		assertTrue(host.until(() -> login.findViewById(R.id.next).isEnabled()));
		return login;
	}

	/** Enters a number on the phone-number page and confirms it. */
	private void enterNumber(LoginActivity login, String countryCode, String number) {
		type(login, R.id.country_code, countryCode);
		type(login, R.id.msisdn, number);
		login.findViewById(R.id.next).performClick();
		// Confirms the number in the dialog that Next opens; the registered number is the country
		// code without its plus followed by the digits, so +47 and 41234567 give 4741234567.
		clickDialogOk();
	}

	private RegistrationActivity activation() {
		enterNumber(phonePage(), "+47", "41234567");
		return host.await(RegistrationActivity.class);
	}

	@Test
	public void firstStartOfANewUserOpensTheEmailPage() {
		EmailEnterPage page = emailPage();
		assertEquals(page.getString(R.string.firstPageStep1), text(page, R.id.header_textview));
	}

	@Test
	public void emailPageLogsAValidAddressAndRefusesAnInvalidOne() {
		EmailEnterPage page = emailPage();
		type(page, R.id.email_value, "ola@");
		page.findViewById(R.id.next).performClick();
		// A malformed address only raises a toast; the check below shows the screen does not move
		// on.
		assertEquals(page.getString(R.string.invalidEmailAddress), ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof EmailEnterPage);

		phonePage();
		assertTrue(host.until(() -> host.server.loggedEmails().contains("ola@mail.no")));
	}

	@Test
	public void phonePageRegistersTheNumberAndOpensActivation() {
		LoginActivity login = phonePage();
		// the country list is the local one: +47 is Norway
		enterNumber(login, "+47", "41234567");
		RegistrationActivity activation = host.await(RegistrationActivity.class);
		assertEquals("4741234567", activation.getIntent().getStringExtra("msisdnNumber"));
		assertNotNull(host.server.codeSentTo("4741234567"));
	}

	@Test
	public void phonePageShowsTheOperatorErrorForANumberTheServerDoesNotServe() {
		LoginActivity login = phonePage();
		// Norway's seeded operators take 474 and 4790 numbers, not 4791
		enterNumber(login, "+47", "91234567");
		assertTrue(host.until(() -> login.getString(R.string.operator_error_dialog_message)
				.equals(dialogText(R.id.new_version))));
		// A refused number gets no activation code.
		assertEquals(null, host.server.codeSentTo("4791234567"));
	}

	@Test
	public void phonePageRefusesANumberWithoutDigits() {
		LoginActivity login = phonePage();
		// the United Kingdom has a trunk prefix (0) to take off the number
		type(login, R.id.country_code, "+44");
		type(login, R.id.msisdn, "--------");
		login.findViewById(R.id.next).performClick();
		// Only dashes leave no digits, so the page refuses the number with a toast.
		awaitToast(login.getString(R.string.enterInvalidNumber));
	}

	@Test
	public void phonePageWithoutAConnectionSaysSoAndClosesItsProgressDialog() {
		LoginActivity login = phonePage();
		// The connection drops after the phone page has loaded, so only the number's request
		// fails.
		host.offline(true);
		enterNumber(login, "+47", "41234567");
		awaitToast(login.getString(R.string.check_internet_settings));
		// Checked right after the toast, so the progress dialog must already be closed by then.
		assertEquals(null, Host.dialog());
	}

	@Test
	public void activationChecksNameAndCodeThenOpensHomeWithTheAccount() {
		RegistrationActivity activation = activation();
		String code = host.server.codeSentTo("4741234567");

		// a taken user name is refused
		type(activation, R.id.username_text, "kari");
		type(activation, R.id.activation_code_txt, code);
		((CheckBox) activation.findViewById(R.id.check_terms)).setChecked(true);
		activation.findViewById(R.id.done_btn).performClick();
		awaitToast(activation.getString(R.string.invalid_username_desc1));

		// a wrong code is refused
		type(activation, R.id.username_text, "ola");
		// Picks a code that surely differs from the real one: if the real code is 0000 it sends
		// 1111, otherwise 0000.
		type(activation, R.id.activation_code_txt, code.equals("0000") ? "1111" : "0000");
		activation.findViewById(R.id.done_btn).performClick();
		awaitToast(activation.getString(R.string.logInSecondWrongCode));

		type(activation, R.id.activation_code_txt, code);
		activation.findViewById(R.id.done_btn).performClick();
		assertTrue(host.until(() -> activation.getString(R.string.activation_complete_title)
				.equals(dialogText(R.id.alert_title))));
		clickDialogOk();

		HomeScreenActivity home = host.await(HomeScreenActivity.class);
		// Home shows the account's number with a plus before it.
		assertEquals("+4741234567", text(home, R.id.home_acc_msisdn));
		VmscServer.User user = host.server.user("4741234567");
		assertEquals("ola", user.username);
		assertEquals("ola@mail.no", user.email);

		// the registration pages closed in turn behind home: Back leaves the app
		host.back(home);
		assertTrue(host.until(() -> host.current() == null));
	}

	@Test
	public void returningUserWithOneStoredAccountIsCheckedAndGoesHome() {
		// the accounts table as an earlier version of the app left it: the primary account only
		VmscServer.User kari = host.server.user("4790000001");
		ContentValues primary = new ContentValues();
		// Writes the accounts row straight through the content resolver, so the splash finds one
		// stored account without any registration having run.
		primary.put("acc_type", 0);
		primary.put("auth_id", kari.authId);
		primary.put("msisdn", kari.msisdn);
		primary.put("nickname", kari.nickname);
		org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ColumnNames.CONTENT_ACCOUNTS_URI, primary);

		host.launch(SplashActivity.class, Host.launcher());
		HomeScreenActivity home = host.await(HomeScreenActivity.class);
		// Home shows the stored nickname, so the splash went home with this account.
		assertEquals("Kari", text(home, R.id.home_acc_name));
	}

	@Test
	public void returningUserWithTwoAccountsGoesHome() {
		// Starting as the user stores that user's accounts, which the splash launched next finds.
		host.startAsUser("4790000001");
		// the next start finds both accounts stored
		host.launch(SplashActivity.class, Host.launcher());
		HomeScreenActivity home = host.await(HomeScreenActivity.class);
		assertEquals("+4790000001", text(home, R.id.home_acc_msisdn));
	}

	@Test
	public void returningUserWithTwoAccountsAndASplashImageGoesHomeAfterTheSplash() {
		// Backs out of home and waits until no screen is open, so the next launch is a fresh
		// start.
		host.back(host.startAsUser("4790000001"));
		assertTrue(host.until(() -> host.current() == null));
		// the splash banner that home stored: the next start shows it, refreshes the accounts and waits 6 s
		ContentProviderManager.setValueIntoKeyValueTable(org.robolectric.RuntimeEnvironment.getApplication(),
				"splashImageUrl", "http://eu.vmsc.example/media/splash.png");
		host.launch(SplashActivity.class, Host.launcher());
		HomeScreenActivity home = host.await(HomeScreenActivity.class);
		assertEquals("+4790000001", text(home, R.id.home_acc_msisdn));
	}
}
