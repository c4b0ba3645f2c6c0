package selnevik.vms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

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

	@Test
	public void textMessageToATypedNumber() {
		HomeScreenActivity home = host.startAsUser(ME);
		create(home, "Send a text message");
		SendVMSActivity send = host.await(SendVMSActivity.class);
		((EditText) send.findViewById(R.id.title)).setText("Hello Tom");
		((EditText) send.findViewById(R.id.to)).setText("+" + TOM);
		send.findViewById(R.id.send_button).performClick();
		assertTrue(host.until(() -> host.server.messagesTo(TOM).size() == 1, 20000));
		host.until(() -> false, 5000);
		System.out.println("MESSAGES " + host.server.messagesTo(TOM).size());
		Msg m = host.server.messagesTo(TOM).get(0);
		assertEquals(ME, m.from);
		assertEquals("text", m.kind);
		assertEquals("Hello Tom", m.text);
	}

	// ---------------------------------------------------------------------------------------------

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
