package selnevik.vms;

import android.app.Activity;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import selnevik.vms.ui.SplashActivity;

/**
 * The start: runs the app under Robolectric, its host here, against the server stand-in. Robolectric creates
 * ApplicationStartPoint and the launcher activity from the manifest; the host's part (Host) does what the
 * system would; each screen reached is printed with its visible text. It drives nothing that a user would do.
 * Left out of the ordinary test run; the README gives its command.
 */
@RunWith(VMSTestRunner.class)
public class Start {

	@Test
	public void start() {
		// Robolectric reports every broadcast on standard error; the start shows the screens only
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		Host host = new Host();
		host.launch(SplashActivity.class, Host.launcher());
		String shown = null;
		long quietUntil = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < quietUntil) {
			host.until(() -> false, 250);
			Activity current = host.current();
			String now = Host.describe(current);
			if (!now.equals(shown)) {
				System.out.println("screen: " + now);
				shown = now;
				quietUntil = System.currentTimeMillis() + 15000;
			}
			if (current == null) {
				break;
			}
		}
	}
}
