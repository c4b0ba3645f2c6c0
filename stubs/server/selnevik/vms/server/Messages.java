package selnevik.vms.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;


import selnevik.vms.server.VmscServer.Call;
import selnevik.vms.server.VmscServer.Msg;
import selnevik.vms.server.VmscServer.Reply;
import selnevik.vms.server.VmscServer.User;

/**
 * The server stand-in's message lists and what a user does with one message: the inbox (messages other
 * accounts sent to the user's number) and the sent box, grouped by the other number or one conversation at
 * a time, with their counts; comments, likes, read and deleted flags; the message offered for sharing the
 * app. All from the shared store (VmscServer.messages), which the seed's &lt;messages&gt; fills on reset
 * together with the files served under /media/ (a generated solid-colour image per message, the seed's
 * video file).
 *
 * A comment is held in Msg.comments as {comment id, auth id of its writer, text, created}. The comment and
 * like calls that carry a product instead of a message (VMSId=0, or a like or comment id no message holds)
 * are left to the server area registered before this one (VmscServer.answer).
 */
public class Messages {

	private static final int PAGE = 25;

	private final VmscServer server;

	Messages(VmscServer server) {
		this.server = server;
		server.answer("GetMessagesGrouped", this::grouped);
		server.answer("GetMessagesSinceEx", this::since);
		server.answer("GetMessagesFromMsisdn", this::conversation);
		server.answer("GetMessagesToMsisdn", this::conversation);
		server.answer("GetMessagesFromMsisdnCount", this::conversationCount);
		server.answer("GetMessagesToMsisdnCount", this::conversationCount);
		server.answer("GetMessagesByIds", this::byIds);
		server.answer("GetSharedVMSEx", this::shared);
		server.answer("GetComments", byMessage(this::comments));
		server.answer("Comment", byMessage(this::comment));
		server.answer("RemoveComment", this::removeComment);
		server.answer("Like", byMessage(this::like));
		server.answer("UnLike", this::unlike);
		server.answer("MarkVMSAsRead", this::markRead);
		server.answer("MarkVMSASReadEx", this::markRead);
		server.answer("MarkVMSGroupsAsRead", this::markGroupsRead);
		server.answer("MarkVMSGroupsAsReadSinceIds", this::markGroupsReadSinceIds);
		server.answer("DeleteVMS", this::delete);
		server.answer("DeleteVMSEx", this::delete);
		server.answer("DeleteVMSGroups", this::deleteGroups);
		server.answer("DeleteVMSGroupsSinceIds", this::deleteGroupsSinceIds);
		server.onReset(this::seed);
	}

	/** The message the server holds with this text (as a test reads what happened to it), or null. */
	public static Msg find(VmscServer server, String text) {
		synchronized (server) {
			for (Msg m : server.messages) {
				if (m.text.equals(text)) {
					return m;
				}
			}
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// seed
	// ---------------------------------------------------------------------------------------------

	private void seed() {
		for (Element e : VmscServer.children(server.seed(), "messages", "message")) {
			server.messages.add(seedMessage(e));
		}
		for (Element e : VmscServer.children(server.seed(), "messages", "shared")) {
			// in the store so that a share finds it, in nobody's box
			Msg m = seedMessage(e);
			m.from = "";
			m.to = "";
			server.messages.add(m);
		}
	}

	private Msg seedMessage(Element e) {
		Msg m = new Msg();
		m.id = server.newId();
		m.from = e.getAttribute("from");
		m.to = e.getAttribute("to");
		m.kind = e.getAttribute("kind");
		m.text = e.getAttribute("text");
		m.created = e.getAttribute("created");
		m.readDate = e.getAttribute("read");
		m.latitude = e.getAttribute("latitude");
		m.longitude = e.getAttribute("longitude");
		m.length = e.getAttribute("length").isEmpty() ? 0 : Integer.parseInt(e.getAttribute("length"));
		if (!"text".equals(m.kind)) {
			boolean picture = "picture".equals(m.kind);
			m.jpg = (picture ? "picture" : "thumb") + m.id + ".png";
			server.media.put(m.jpg, VmscServer.png(Color.decode(e.getAttribute("colour")), picture ? 320 : 96, picture ? 240 : 72));
		}
		if (!e.getAttribute("video").isEmpty()) {
			m.mp4 = "video" + m.id + ".mp4";
			server.media.put(m.mp4, VmscServer.file(e.getAttribute("video")));
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			String writer = server.byMsisdn(((Element) n).getAttribute("from")).authId;
			if ("like".equals(n.getNodeName())) {
				m.likes.put(writer, server.newId());
			} else if ("comment".equals(n.getNodeName())) {
				m.comments.add(new String[] { server.newId(), writer, n.getTextContent().trim(),
						((Element) n).getAttribute("created") });
			}
		}
		return m;
	}

	// ---------------------------------------------------------------------------------------------
	// lists
	// ---------------------------------------------------------------------------------------------

	/** The inbox (type 0) or sent box (type 1) of a user, newest first. */
	private List<Msg> box(User user, int type) {
		List<Msg> box = new ArrayList<Msg>();
		for (Msg m : server.messages) {
			if (type == 0 ? m.to.equals(user.msisdn) && !m.deletedByRecipient
					: m.from.equals(user.msisdn) && !m.deletedBySender) {
				box.add(m);
			}
		}
		box.sort((a, b) -> {
			int byDate = b.created.compareTo(a.created);
			return byDate != 0 ? byDate : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id));
		});
		return box;
	}

	/** The other number of a message in a box. */
	private static String other(Msg m, int type) {
		return type == 0 ? m.from : m.to;
	}

	private int count(List<Msg> box, String other, int type) {
		int n = 0;
		for (Msg m : box) {
			if (other(m, type).equals(other)) {
				n++;
			}
		}
		return n;
	}

	/** The messages of a list, each with the count of its conversation, and the list's total. */
	private Reply list(User user, List<Msg> items, int total, List<Msg> box, int type) {
		Reply reply = new Reply(VmscServer.SUCCESS);
		Element container = reply.add(reply.root, "messages", null);
		for (Msg m : items) {
			Element e = server.message(reply, container, m, user);
			reply.add(e, "messagescount", count(box, other(m, type), type));
		}
		return reply.data("totalmessages", total);
	}

	/** The newest message of each conversation. */
	private Reply grouped(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		int type = VmscServer.number(call.get("Type"), 0);
		List<Msg> box = box(user, type);
		Map<String, Msg> newest = new LinkedHashMap<String, Msg>();
		for (Msg m : box) {
			newest.putIfAbsent(other(m, type), m);
		}
		List<Msg> groups = new ArrayList<Msg>(newest.values());
		return list(user, VmscServer.page(groups, call, PAGE), groups.size(), box, type);
	}

	/** The messages of a box sent after a date. */
	private Reply since(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		int type = VmscServer.number(call.get("Type"), 0);
		List<Msg> box = box(user, type);
		List<Msg> newer = new ArrayList<Msg>();
		for (Msg m : box) {
			if (m.created.compareTo(call.get("SinceDate")) > 0) {
				newer.add(m);
			}
		}
		return list(user, VmscServer.page(newer, call, PAGE), newer.size(), box, type);
	}

	/** The messages from one number (inbox) or to one number (sent). */
	private List<Msg> conversation(User user, Call call) {
		int type = call.params.containsKey("FromMsisdn") ? 0 : 1;
		String other = call.get(type == 0 ? "FromMsisdn" : "ToMsisdn");
		List<Msg> messages = new ArrayList<Msg>();
		for (Msg m : box(user, type)) {
			if (other(m, type).equals(other)) {
				messages.add(m);
			}
		}
		return messages;
	}

	private Reply conversation(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		List<Msg> messages = conversation(user, call);
		int type = call.params.containsKey("FromMsisdn") ? 0 : 1;
		return list(user, VmscServer.page(messages, call, PAGE), messages.size(), messages, type);
	}

	private Reply conversationCount(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		return new Reply(VmscServer.SUCCESS).data("responsedata", conversation(user, call).size());
	}

	private Reply byIds(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		List<Msg> found = new ArrayList<Msg>();
		for (String id : VmscServer.items(call.get("MessageIds"))) {
			Msg m = server.byId(id);
			if (m != null && (m.to.equals(user.msisdn) || m.from.equals(user.msisdn))) {
				found.add(m);
			}
		}
		int type = 0;
		if (!found.isEmpty() && found.get(0).from.equals(user.msisdn)) {
			type = 1;
		}
		return list(user, found, found.size(), box(user, type), type);
	}

	private Reply shared(Call call) {
		Reply reply = new Reply(VmscServer.SUCCESS);
		Element container = reply.add(reply.root, "messages", null);
		for (Msg m : server.messages) {
			if (m.from.isEmpty() && m.to.isEmpty()) {
				server.message(reply, container, m, null);
			}
		}
		return reply;
	}

	// ---------------------------------------------------------------------------------------------
	// comments and likes
	// ---------------------------------------------------------------------------------------------

	private interface OnMessage {
		Reply answer(Call call, Msg m, User user);
	}

	/**
	 * Answers a call on the message VMSId names for the user UserAccountId names: no answer for an id
	 * that is not a message (the Products area answers it), a failed authentication for an unknown user.
	 */
	private Function<Call, Reply> byMessage(OnMessage onMessage) {
		return call -> {
			Msg m = server.byId(call.get("VMSId"));
			if (m == null) {
				return null;
			}
			User user = server.byAuth(call.get("UserAccountId"));
			return user == null ? new Reply(VmscServer.FAILED_AUTHENTICATION) : onMessage.answer(call, m, user);
		};
	}

	private Reply comments(Call call, Msg m, User user) {
		Reply reply = new Reply(VmscServer.SUCCESS);
		String likeId = m.likes.get(user.authId);
		reply.data("likescount", m.likes.size()).data("likeid", likeId == null ? "-1" : likeId);
		Element container = reply.add(reply.root, "comments", null);
		for (String[] c : VmscServer.page(m.comments, call, PAGE)) {
			comment(reply, container, c, user);
		}
		return reply;
	}

	private void comment(Reply reply, Element container, String[] c, User viewer) {
		VmscServer.comment(reply, container, c[0], c[2], server.byAuth(c[1]), c[3], c[1].equals(viewer.authId));
	}

	private Reply comment(Call call, Msg m, User user) {
		if (call.get("Comment").isEmpty()) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		String[] c = { server.newId(), user.authId, call.get("Comment"), VmscServer.now() };
		m.comments.add(c);
		Reply reply = new Reply(VmscServer.SUCCESS);
		comment(reply, reply.add(reply.root, "comments", null), c, user);
		return reply;
	}

	private Reply removeComment(Call call) {
		for (Msg m : server.messages) {
			for (String[] c : m.comments) {
				if (c[0].equals(call.get("CommentId"))) {
					User user = server.byAuth(call.get("UserAccountId"));
					if (user == null || !c[1].equals(user.authId)) {
						return new Reply(VmscServer.INVALID_PARAMETERS);
					}
					m.comments.remove(c);
					return new Reply(VmscServer.SUCCESS);
				}
			}
		}
		return null;
	}

	private Reply like(Call call, Msg m, User user) {
		m.likes.putIfAbsent(user.authId, server.newId());
		return new Reply(VmscServer.SUCCESS).data("responsedata", m.likes.get(user.authId));
	}

	private Reply unlike(Call call) {
		for (Msg m : server.messages) {
			for (Map.Entry<String, String> like : m.likes.entrySet()) {
				if (like.getValue().equals(call.get("LikeId"))) {
					User user = server.byAuth(call.get("UserAccountId"));
					if (user == null || !like.getKey().equals(user.authId)) {
						return new Reply(VmscServer.INVALID_PARAMETERS);
					}
					m.likes.remove(like.getKey());
					return new Reply(VmscServer.SUCCESS);
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// read and delete
	// ---------------------------------------------------------------------------------------------

	/** MarkVMSAsRead and MarkVMSASReadEx: the user's received messages with these ids. */
	private Reply markRead(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		for (String id : VmscServer.items(call.get("VMSId"))) {
			Msg m = server.byId(id);
			if (m != null && m.to.equals(user.msisdn) && m.readDate.isEmpty()) {
				m.readDate = VmscServer.now();
			}
		}
		return new Reply(VmscServer.SUCCESS);
	}

	/** DeleteVMS and DeleteVMSEx: the messages with these ids leave the user's boxes. */
	private Reply delete(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		for (String id : VmscServer.items(call.get("VMSId"))) {
			Msg m = server.byId(id);
			if (m != null) {
				delete(m, user);
			}
		}
		return new Reply(VmscServer.SUCCESS);
	}

	private static void delete(Msg m, User user) {
		if (m.to.equals(user.msisdn)) {
			m.deletedByRecipient = true;
		}
		if (m.from.equals(user.msisdn)) {
			m.deletedBySender = true;
		}
	}

	private Reply markGroupsRead(Call call) {
		return groups(call, call.get("msisdns"), null, true);
	}

	private Reply deleteGroups(Call call) {
		return groups(call, call.get("msisdns"), null, false);
	}

	/** The ...SinceIds calls name the newest message of each conversation the user saw when acting. */
	private Reply markGroupsReadSinceIds(Call call) {
		return groups(call, null, call.get("VMSIds"), true);
	}

	private Reply deleteGroupsSinceIds(Call call) {
		return groups(call, null, call.get("VMSIds"), false);
	}

	/**
	 * Marks read or deletes whole conversations of a box (type): those with the given numbers, or those of
	 * the given messages, up to each of them.
	 */
	private Reply groups(Call call, String numbers, String upTo, boolean read) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		int type = VmscServer.number(call.get("type"), 0);
		Map<String, String> until = new LinkedHashMap<String, String>();
		if (numbers != null) {
			for (String number : VmscServer.items(numbers)) {
				until.put(number, "\uffff");
			}
		} else {
			for (String id : VmscServer.items(upTo)) {
				Msg last = server.byId(id);
				if (last != null) {
					until.merge(other(last, type), last.created, (a, b) -> a.compareTo(b) > 0 ? a : b);
				}
			}
		}
		for (Msg m : box(user, type)) {
			String last = until.get(other(m, type));
			if (last != null && m.created.compareTo(last) <= 0) {
				if (!read) {
					delete(m, user);
				} else if (type == 0 && m.readDate.isEmpty()) {
					m.readDate = VmscServer.now();
				}
			}
		}
		return new Reply(VmscServer.SUCCESS);
	}

	// ---------------------------------------------------------------------------------------------
}
