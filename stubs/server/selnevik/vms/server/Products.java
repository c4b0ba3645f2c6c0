package selnevik.vms.server;

import org.w3c.dom.Element;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import selnevik.vms.server.VmscServer.Call;
import selnevik.vms.server.VmscServer.Msg;
import selnevik.vms.server.VmscServer.Reply;
import selnevik.vms.server.VmscServer.User;

/**
 * The server's area of products (channels) and of the media bank, part of the stand-in (see VmscServer).
 * Products and their categories come from the seed's &lt;products&gt; and &lt;categories&gt;; who follows
 * which product (by the number the vmsb Register/Unregister service is given), the comments and the likes
 * on products are kept as the app sends them. The media bank (seed &lt;mediabank&gt;) is read only: it
 * answers the second account of users seeded with mediabank="1"; its videos are in the shared message
 * store, from "mediabank" to nobody, so that they are served and forwarded as messages are. Purchases go through
 * billing, which answers unpaid here: PurchaseProduct never confirms one.
 *
 * GetComments, Comment, RemoveComment, Like and UnLike are also the calls of comments and likes on
 * messages: Messages, registered after this area, answers those about a message and hands the others on
 * here (VmscServer.answer).
 */
public class Products {

	private final VmscServer server;

	/** product ids (sign-up codes) each number follows, with the time it started following and its end ("": none) */
	private final Map<String, Map<String, String[]>> follows = new LinkedHashMap<String, Map<String, String[]>>();
	private final List<ProductComment> comments = new ArrayList<ProductComment>();
	/** per product id: like ids by the user who liked */
	private final Map<String, Map<User, String>> likes = new LinkedHashMap<String, Map<User, String>>();

	/** One comment on a product. */
	private static class ProductComment {
		String id;
		String productId;
		User user;
		String text;
		String created;
	}

	Products(VmscServer server) {
		this.server = server;
		server.answer("GetProducts", this::getProducts);
		server.answer("GetProductInfo", this::getProductInfo);
		server.answer("GetSubscriptionStatusEx", this::getSubscriptionStatus);
		server.answer("Register", this::register);
		server.answer("Unregister", this::unregister);
		server.answer("PurchaseProduct", this::purchaseProduct);
		server.answer("DIRGetCategories", this::dirGetCategories);
		server.answer("DIRGetActionList", this::dirGetActionList);
		server.answer("DIRGetVMS", this::dirGetVms);
		server.answer("DIRGetVMSSince", this::dirGetVmsSince);
		server.answer("DIRGetVMSByIds", this::dirGetVmsByIds);
		server.answer("DIRGetContactGroups", this::dirGetContactGroups);
		// shared with the comments and likes of messages
		server.answer("GetComments", this::getComments);
		server.answer("Comment", this::comment);
		server.answer("RemoveComment", this::removeComment);
		server.answer("Like", this::like);
		server.answer("UnLike", this::unLike);
		server.onReset(this::reset);
	}

	private void reset() {
		follows.clear();
		comments.clear();
		likes.clear();
		for (Element c : VmscServer.children(server.seed(), "productcomments", "comment")) {
			ProductComment comment = new ProductComment();
			comment.id = server.newId();
			comment.productId = c.getAttribute("product");
			comment.user = server.byMsisdn(c.getAttribute("by"));
			comment.text = c.getTextContent().trim();
			comment.created = c.getAttribute("created");
			comments.add(comment);
		}
		for (Element f : VmscServer.children(server.seed(), "productfollows", "follow")) {
			followsOf(f.getAttribute("by")).put(f.getAttribute("product"),
					new String[] { f.getAttribute("since"), f.getAttribute("expires") });
		}
		for (Element l : VmscServer.children(server.seed(), "productlikes", "like")) {
			likesOf(l.getAttribute("product")).put(server.byMsisdn(l.getAttribute("by")), server.newId());
		}
		// the pictures of products and media bank messages, served under /media/: one colour each
		String prefix = VmscServer.mediaUrl("");
		for (String tag : new String[] { "promopicture", "vmsthumbnail" }) {
			org.w3c.dom.NodeList pictures = server.seed().getElementsByTagName(tag);
			for (int i = 0; i < pictures.getLength(); i++) {
				String url = pictures.item(i).getTextContent().trim();
				if (url.startsWith(prefix)) {
					// one colour each, told apart by the name
					String name = url.substring(prefix.length());
					Color colour = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
					server.media.put(name, VmscServer.png(colour, 64, 48));
				}
			}
		}
		// the media bank's videos: messages the server holds (SendMultiVMS forwards them), each served
		// under /media/ as the seed's video file
		byte[] video = VmscServer.file(mediaBank().getAttribute("video"));
		for (Element e : VmscServer.children(mediaBank(), "mediabankmessages", "message")) {
			if (e.getElementsByTagName("file").getLength() > 0) {
				Msg m = new Msg();
				m.id = VmscServer.text(e, "vmsid");
				// from the media bank, which no user's number is: in nobody's box, and not a message to share
				m.from = "mediabank";
				m.to = "";
				m.kind = "video";
				m.text = VmscServer.text(e, "vmstext");
				m.created = VmscServer.text(e, "created");
				m.jpg = VmscServer.text(e, "vmsthumbnail").substring(prefix.length());
				m.mp4 = ((Element) e.getElementsByTagName("file").item(0)).getAttribute("url").substring(prefix.length());
				server.media.put(m.mp4, video);
				server.messages.add(m);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// what a test reads
	// ---------------------------------------------------------------------------------------------

	/** The product ids (sign-up codes) the number follows. */
	public List<String> followedBy(String msisdn) {
		synchronized (server) {
			return new ArrayList<String>(followsOf(msisdn).keySet());
		}
	}

	/** The texts of the comments on a product (by its number), oldest first. */
	public List<String> commentsOn(String productId) {
		synchronized (server) {
			List<String> texts = new ArrayList<String>();
			for (ProductComment c : comments) {
				if (c.productId.equals(productId)) {
					texts.add(c.text);
				}
			}
			return texts;
		}
	}

	/** The numbers of the users who like a product (by its number). */
	public List<String> likersOf(String productId) {
		synchronized (server) {
			List<String> numbers = new ArrayList<String>();
			for (User user : likesOf(productId).keySet()) {
				numbers.add(user.msisdn);
			}
			return numbers;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// products and following them
	// ---------------------------------------------------------------------------------------------

	private Reply getProducts(Call call) {
		Reply reply = new Reply(VmscServer.SUCCESS);
		Element list = reply.add(reply.root, "products", null);
		for (Element p : products()) {
			if (VmscServer.text(p, "category").equals(call.get("CategoryId"))) {
				product(reply, list, p, "product");
			}
		}
		return reply;
	}

	private Reply getProductInfo(Call call) {
		Element p = product(call.get("Id"));
		if (p == null) {
			return new Reply(VmscServer.SUCCESS_WITH_NO_RECORD);
		}
		Reply reply = new Reply(VmscServer.SUCCESS);
		product(reply, reply.add(reply.root, "products", null), p, "product");
		return reply;
	}

	/** All the products the user's number follows, or the one asked for when it does. */
	private Reply getSubscriptionStatus(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		Map<String, String[]> followed = followsOf(user.msisdn);
		Reply reply = new Reply(VmscServer.SUCCESS);
		Element list = reply.add(reply.root, "subscriptions", null);
		for (Map.Entry<String, String[]> f : followed.entrySet()) {
			if (call.get("ProductId").isEmpty() || call.get("ProductId").equals(f.getKey())) {
				Element s = product(reply, list, product(f.getKey()), "subscription");
				reply.add(s, "active", 1);
				reply.add(s, "startdate", f.getValue()[0]);
				reply.add(s, "expirationdate", f.getValue()[1]);
			}
		}
		return reply;
	}

	/** vmsb: the number follows the products whose sign-up codes it names. */
	private Reply register(Call call) {
		List<String> codes = signUpCodes(call);
		if (codes == null) {
			return vmsb(VmscServer.INVALID_PARAMETERS);
		}
		Map<String, String[]> followed = followsOf(msisdn(call));
		for (String code : codes) {
			if (!followed.containsKey(code)) {
				followed.put(code, new String[] { VmscServer.now(), "" });
			}
		}
		return vmsb(VmscServer.SUCCESS);
	}

	private Reply unregister(Call call) {
		List<String> codes = signUpCodes(call);
		if (codes == null) {
			return vmsb(VmscServer.INVALID_PARAMETERS);
		}
		followsOf(msisdn(call)).keySet().removeAll(codes);
		return vmsb(VmscServer.SUCCESS);
	}

	/** Billing answers unpaid: no order is paid, so no purchase goes through. */
	private Reply purchaseProduct(Call call) {
		return new Reply(VmscServer.INVALID_PARAMETERS);
	}

	// ---------------------------------------------------------------------------------------------
	// comments and likes on products
	// ---------------------------------------------------------------------------------------------

	Reply getComments(Call call) {
		String productId = call.get("ProductId");
		if (productById(productId) == null) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		User viewer = server.byAuth(call.get("UserAccountId"));
		List<ProductComment> all = new ArrayList<ProductComment>();
		for (ProductComment c : comments) {
			if (c.productId.equals(productId)) {
				all.add(c);
			}
		}
		return comments(productId, viewer, VmscServer.page(all, call, 500));
	}

	Reply comment(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null || productById(call.get("ProductId")) == null || call.get("Comment").isEmpty()) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		ProductComment comment = new ProductComment();
		comment.id = server.newId();
		comment.productId = call.get("ProductId");
		comment.user = user;
		comment.text = call.get("Comment");
		comment.created = VmscServer.now();
		comments.add(comment);
		return comments(comment.productId, user, Collections.singletonList(comment));
	}

	Reply removeComment(Call call) {
		ProductComment comment = comment(call.get("CommentId"));
		if (comment == null || comment.user != server.byAuth(call.get("UserAccountId"))) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		comments.remove(comment);
		return new Reply(VmscServer.SUCCESS);
	}

	/** The new like's id, or the one the user already has. */
	Reply like(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null || productById(call.get("ProductId")) == null) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		Map<User, String> byUser = likesOf(call.get("ProductId"));
		if (!byUser.containsKey(user)) {
			byUser.put(user, server.newId());
		}
		return new Reply(VmscServer.SUCCESS).data("responsedata", byUser.get(user));
	}

	Reply unLike(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		for (Map<User, String> byUser : likes.values()) {
			if (user != null && call.get("LikeId").equals(byUser.get(user))) {
				byUser.remove(user);
				return new Reply(VmscServer.SUCCESS);
			}
		}
		return new Reply(VmscServer.INVALID_PARAMETERS);
	}

	private Reply comments(String productId, User viewer, List<ProductComment> list) {
		Map<User, String> byUser = likesOf(productId);
		String likeId = viewer == null ? null : byUser.get(viewer);
		Reply reply = new Reply(VmscServer.SUCCESS).data("likescount", byUser.size())
				.data("likeid", likeId == null ? "-1" : likeId);
		Element container = reply.add(reply.root, "comments", null);
		for (ProductComment c : list) {
			VmscServer.comment(reply, container, c.id, c.text, c.user, c.created, c.user != null && c.user == viewer);
		}
		return reply;
	}

	// ---------------------------------------------------------------------------------------------
	// the media bank
	// ---------------------------------------------------------------------------------------------

	private Reply dirGetCategories(Call call) {
		if (!isMediaBank(call)) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		Reply reply = new Reply(VmscServer.SUCCESS);
		Element list = reply.add(reply.root, "categories", null);
		for (Element c : VmscServer.children(mediaBank(), "mediabankcategories", "category")) {
			Element e = (Element) list.appendChild(reply.doc.importNode(c, true));
			reply.add(e, "vmscount", mediaBankMessages(VmscServer.text(c, "id"), null).size());
		}
		return reply;
	}

	/** What changed in the media bank since the date: nothing changes it here. */
	private Reply dirGetActionList(Call call) {
		if (!isMediaBank(call)) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		Reply reply = new Reply(VmscServer.SUCCESS).data("servertime", VmscServer.now());
		reply.add(reply.root, "messages", null);
		return reply;
	}

	/** A page of a category's messages (0: all), newest first. */
	private Reply dirGetVms(Call call) {
		if (!isMediaBank(call)) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		List<Element> all = mediaBankMessages(call.get("Categories"), null);
		return mediaBankMessages(VmscServer.page(all, call, 25), all.size());
	}

	private Reply dirGetVmsSince(Call call) {
		if (!isMediaBank(call)) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		List<Element> newer = mediaBankMessages(call.get("Categories"), call.get("SinceDate"));
		return mediaBankMessages(newer, newer.size());
	}

	private Reply dirGetVmsByIds(Call call) {
		if (!isMediaBank(call)) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		List<String> ids = VmscServer.items(call.get("VMSIds"));
		List<Element> found = new ArrayList<Element>();
		for (Element m : mediaBankMessages("0", null)) {
			if (ids.contains(VmscServer.text(m, "id"))) {
				found.add(m);
			}
		}
		return mediaBankMessages(found, found.size());
	}

	private Reply dirGetContactGroups(Call call) {
		if (!isMediaBank(call)) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		List<Element> groups = VmscServer.children(mediaBank(), "mediabankgroups", "group");
		Reply reply = new Reply(VmscServer.SUCCESS).data("totalgroups", groups.size());
		Element list = reply.add(reply.root, "groups", null);
		for (Element g : groups) {
			list.appendChild(reply.doc.importNode(g, true));
		}
		return reply;
	}

	private Reply mediaBankMessages(List<Element> page, int total) {
		Reply reply = new Reply(VmscServer.SUCCESS).data("totalmessages", total);
		Element list = reply.add(reply.root, "messages", null);
		for (Element m : page) {
			list.appendChild(reply.doc.importNode(m, true));
		}
		return reply;
	}

	/** The media bank's messages of a category (0: all) created after a date (null: all), newest first. */
	private List<Element> mediaBankMessages(String category, String since) {
		List<Element> list = new ArrayList<Element>();
		for (Element m : VmscServer.children(mediaBank(), "mediabankmessages", "message")) {
			if (("0".equals(category) || VmscServer.text(m, "category").equals(category))
					&& (since == null || VmscServer.text(m, "created").compareTo(since.replace(' ', 'T')) > 0)) {
				list.add(m);
			}
		}
		Collections.sort(list, (a, b) -> VmscServer.text(b, "created").compareTo(VmscServer.text(a, "created")));
		return list;
	}

	/** The call comes from the second account of a user whose second account is a media bank. */
	private boolean isMediaBank(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		return user != null && user.mediaBank && call.get("UserAccountId").equals(user.broadcastAuthId);
	}

	private Element mediaBank() {
		return (Element) server.seed().getElementsByTagName("mediabank").item(0);
	}

	// ---------------------------------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------------------------------

	private List<Element> products() {
		return VmscServer.children(server.seed(), "products", "product");
	}

	Element product(String productId) {
		for (Element p : products()) {
			if (VmscServer.text(p, "productid").equals(productId)) {
				return p;
			}
		}
		return null;
	}

	/** The product that comments, likes and shares name by its number. */
	private Element productById(String id) {
		for (Element p : products()) {
			if (VmscServer.text(p, "id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** Writes a seeded product as a record of the given name, with its like and comment counts. */
	Element product(Reply reply, Element container, Element p, String name) {
		Element e = (Element) reply.doc.renameNode(reply.doc.importNode(p, true), null, name);
		container.appendChild(e);
		String id = VmscServer.text(p, "id");
		int count = 0;
		for (ProductComment c : comments) {
			if (c.productId.equals(id)) {
				count++;
			}
		}
		reply.add(e, "likecnt", likesOf(id).size());
		reply.add(e, "commentcnt", count);
		return e;
	}

	private ProductComment comment(String commentId) {
		for (ProductComment c : comments) {
			if (c.id.equals(commentId)) {
				return c;
			}
		}
		return null;
	}

	private Map<User, String> likesOf(String productId) {
		return likes.computeIfAbsent(productId, id -> new LinkedHashMap<User, String>());
	}

	private Map<String, String[]> followsOf(String msisdn) {
		return follows.computeIfAbsent(msisdn, number -> new LinkedHashMap<String, String[]>());
	}

	/** The sign-up codes of a Register/Unregister call, or null when one names no product. */
	private List<String> signUpCodes(Call call) {
		List<String> codes = new ArrayList<String>();
		for (String code : call.get("SignUpCode").split(",")) {
			if (product(code.trim()) == null) {
				return null;
			}
			codes.add(code.trim());
		}
		return msisdn(call).isEmpty() ? null : codes;
	}

	private static String msisdn(Call call) {
		return call.get("Msisdn").replaceAll("[^0-9]", "");
	}

	/** The reply of the vmsb service, whose root is &lt;vmsb&gt;. */
	private static Reply vmsb(int status) {
		Reply reply = new Reply(status);
		reply.doc.renameNode(reply.root, null, "vmsb");
		return reply;
	}
}
