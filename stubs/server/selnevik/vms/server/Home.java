package selnevik.vms.server;

import org.w3c.dom.Element;

import java.awt.Color;


import selnevik.vms.server.VmscServer.Call;
import selnevik.vms.server.VmscServer.Msg;
import selnevik.vms.server.VmscServer.Reply;
import selnevik.vms.server.VmscServer.User;

/**
 * The home screen's part of the server stand-in: the message counters and the action list (read from
 * the shared message store), one message by id, and the dashboard banners with their images. The
 * version, profile and device info it shows are Profiles'. Seed: the &lt;home&gt; element of
 * stubs/server/seed.xml.
 */
public class Home {

	private final VmscServer server;
	private Element seed;

	Home(VmscServer server) {
		this.server = server;
		server.answer("GetUnreadMessagesCountEx", this::getUnreadMessagesCountEx);
		server.answer("GetMessageCount", this::getMessageCount);
		server.answer("GetActionList", this::getActionList);
		server.answer("GetMessage", this::getMessage);
		server.answer("GetDashboardBannersEx", this::getDashboardBannersEx);
		server.onReset(this::reset);
	}

	private void reset() {
		seed = (Element) server.seed().getElementsByTagName("home").item(0);
		for (Element b : VmscServer.children(seed, "banners", "banner")) {
			server.media.put(b.getAttribute("image"), VmscServer.png(new Color(Integer.parseInt(b.getAttribute("colour"), 16)), 320, 60));
			Element m = child(b, "message");
			if (m != null) {
				// the banner's message: one that a seeded user's broadcast account sent to all
				Msg msg = new Msg();
				msg.id = server.newId();
				msg.from = server.byMsisdn(m.getAttribute("from")).shortCode;
				msg.to = "";
				msg.text = m.getAttribute("text");
				msg.created = VmscServer.now();
				server.messages.add(msg);
				b.setAttribute("vmsid", msg.id);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// calls
	// ---------------------------------------------------------------------------------------------

	/** Unread messages to the given accounts (a comma-separated list of auth ids). */
	private Reply getUnreadMessagesCountEx(Call call) {
		int count = 0;
		for (String authId : VmscServer.items(call.get("UserAccountIDs"))) {
			String number = number(authId);
			for (Msg m : server.messages) {
				if (number != null && number.equals(m.to) && m.readDate.isEmpty() && !m.deletedByRecipient) {
					count++;
				}
			}
		}
		return new Reply(VmscServer.SUCCESS).data("responsedata", count);
	}

	/** Type 0: the messages the account holds in its inbox; 1: in its sent box. */
	private Reply getMessageCount(Call call) {
		String number = number(call.get("UserAccountId"));
		if (number == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		boolean sent = "1".equals(call.get("Type"));
		int count = 0;
		for (Msg m : server.messages) {
			if (sent ? number.equals(m.from) && !m.deletedBySender : number.equals(m.to) && !m.deletedByRecipient) {
				count++;
			}
		}
		return new Reply(VmscServer.SUCCESS).data("responsedata", count);
	}

	/**
	 * What changed on the server since FromDate for the account: the messages it sent that their
	 * recipient has read since (action type 2 in the sent box). Dates compare to the minute, as the
	 * app sends them (yyyy-MM-dd HH:mm, UTC); servertime is the date the app sends next.
	 */
	private Reply getActionList(Call call) {
		String number = number(call.get("UserAccountId"));
		if (number == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		String since = minute(call.get("FromDate"));
		Reply reply = new Reply(VmscServer.SUCCESS).data("servertime", minute(VmscServer.now()));
		Element actions = reply.add(reply.root, "messages", null);
		for (Msg m : server.messages) {
			if (number.equals(m.from) && !m.readDate.isEmpty() && minute(m.readDate).compareTo(since) >= 0) {
				Element a = reply.add(actions, "message", null);
				reply.add(a, "type", 2);
				reply.add(a, "msgType", 1);
				reply.add(a, "vmsid", m.id);
				reply.add(a, "readdate", m.readDate);
				reply.add(a, "msisdn", m.to);
			}
		}
		return reply;
	}

	private Reply getMessage(Call call) {
		User viewer = server.byAuth(call.get("UserAccountId"));
		if (viewer == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		Msg m = server.byId(call.get("VMSId"));
		if (m == null) {
			return new Reply(VmscServer.SUCCESS_WITH_NO_RECORD);
		}
		Reply reply = new Reply(VmscServer.SUCCESS);
		server.message(reply, reply.add(reply.root, "messages", null), m, viewer);
		return reply;
	}

	/**
	 * The seeded banners: a web page (link), a product (the Products area's record of it), a category
	 * (id and title) or a message (the message record); each with its picture, served under /media/.
	 */
	private Reply getDashboardBannersEx(Call call) {
		User viewer = server.byAuth(call.get("UserAccountId"));
		if (viewer == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		Reply reply = new Reply(VmscServer.SUCCESS);
		Element banners = reply.add(reply.root, "banners", null);
		for (Element b : VmscServer.children(seed, "banners", "banner")) {
			Element banner = reply.add(banners, "banner", null);
			reply.add(banner, "id", b.getAttribute("id"));
			reply.add(banner, "type", b.getAttribute("type"));
			reply.add(banner, "period", b.getAttribute("period"));
			reply.add(banner, "picture", VmscServer.mediaUrl(b.getAttribute("image")));
			for (String field : new String[] { "link", "categoryid", "categorytitle" }) {
				if (b.hasAttribute(field)) {
					reply.add(banner, field, b.getAttribute(field));
				}
			}
			if (b.hasAttribute("product")) {
				Products products = server.area(Products.class);
				products.product(reply, banner, products.product(b.getAttribute("product")), "product");
			}
			if (b.hasAttribute("vmsid")) {
				Msg m = server.byId(b.getAttribute("vmsid"));
				if (m != null) {
					server.message(reply, banner, m, viewer);
				}
			}
		}
		return reply;
	}

	// ---------------------------------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------------------------------

	/** The number an account receives on: the primary's msisdn, the broadcast account's short code. */
	private String number(String authId) {
		User user = server.byAuth(authId);
		if (user == null) {
			return null;
		}
		return authId.equals(user.authId) ? user.msisdn : user.shortCode;
	}

	private static Element child(Element parent, String name) {
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** A date as yyyy-MM-dd HH:mm, from that form or yyyy-MM-ddTHH:mm:ss. */
	private static String minute(String date) {
		String text = date.replace('T', ' ');
		return text.length() > 16 ? text.substring(0, 16) : text;
	}
}
