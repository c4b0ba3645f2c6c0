package selnevik.vms.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import selnevik.vms.Host;
import selnevik.vms.VMSTestRunner;

@RunWith(VMSTestRunner.class)
public class RegistrationTest {

	@Test
	public void returningUserOnNewInstallGoesHome() {
		Host host = new Host();
		HomeScreenActivity home = host.startAsUser("4790000001");
		System.out.println(Host.describe(home));
	}
}
