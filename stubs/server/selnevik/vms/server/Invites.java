package selnevik.vms.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's invitations and shares:
 * <ul>
 * <li>InviteFriends (UserList = e-mail addresses, each followed by ","): the server mails each address
 * an invitation from the user;</li>
 * <li>RegisterInvites (UserList = numbers or addresses the user invited, each followed by ","): the
 * server notes who invited them;</li>
 * <li>ShareVMS (VMSId, Title, Comment, Domain fb|fb_product|tw|tw_product, ShareParams): the server
 * posts a message for the user on Facebook (ShareParams "token=&lt;access token&gt;") or tweets its
 * title on the Twitter stand-in (ShareParams "token=&lt;token&gt;|&lt;secret&gt;|&lt;screen name&gt;"). A token
 * the network does not take is answered with 10001, as the app expects.</li>
 * </ul>
 * Replies are status only. It keeps who was invited by whom and each share with its domain and token.
 */
public class Invites {

	static final int SOCIAL_AUTHENTICATION_FAILED = 10001;

	/** One invitation: who invited whom, and how the server learnt of it. */
	public static class Invite {
		/** the inviting user's number */
		public String by;
		/** the invited e-mail address or number */
		public String to;
		/** the server mailed the invitation (InviteFriends) */
		public boolean mailed;
		/** the app registered the invitation (RegisterInvites) */
		public boolean registered;
	}

	/** One share of a message on Facebook or Twitter. */
	public static class Share {
		public String by;
		public String vmsId;
		public String title;
		public String comment;
		public String domain;
		/** ShareParams' token: Facebook's access token, or Twitter's "token|secret|screen name" */
		public String token;
		/** the tweet's id on the Twitter stand-in, for Twitter shares */
		public long tweetId;
	}

	private final VmscServer server;
	private final Twitter twitter;
	private final List<Invite> invites = new ArrayList<Invite>();
	private final List<Share> shares = new ArrayList<Share>();

	Invites(VmscServer server, Twitter twitter) {
		this.server = server;
		this.twitter = twitter;
		server.answer("InviteFriends", this::inviteFriends);
		server.answer("RegisterInvites", this::registerInvites);
		server.answer("ShareVMS", this::shareVMS);
		server.onReset(() -> {
			invites.clear();
			shares.clear();
		});
	}

	/** The invitations a user (by number) made, in order. */
	public List<Invite> invitesBy(String msisdn) {
		synchronized (server) {
			List<Invite> list = new ArrayList<Invite>();
			for (Invite invite : invites) {
				if (invite.by.equals(msisdn)) {
					list.add(invite);
				}
			}
			return list;
		}
	}

	public List<Share> shares() {
		synchronized (server) {
			return new ArrayList<Share>(shares);
		}
	}

	private VmscServer.Reply inviteFriends(VmscServer.Call call) {
		VmscServer.User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new VmscServer.Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		List<String> addresses = VmscServer.items(call.get("UserList"));
		if (addresses.isEmpty()) {
			return new VmscServer.Reply(VmscServer.INVALID_PARAMETERS);
		}
		for (String address : addresses) {
			if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return new VmscServer.Reply(VmscServer.INVALID_PARAMETERS);
			}
		}
		for (String address : addresses) {
			invite(user, address).mailed = true;
		}
		return new VmscServer.Reply(VmscServer.SUCCESS);
	}

	private VmscServer.Reply registerInvites(VmscServer.Call call) {
		VmscServer.User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new VmscServer.Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		List<String> invited = VmscServer.items(call.get("UserList"));
		if (invited.isEmpty()) {
			return new VmscServer.Reply(VmscServer.INVALID_PARAMETERS);
		}
		for (String to : invited) {
			invite(user, to).registered = true;
		}
		return new VmscServer.Reply(VmscServer.SUCCESS);
	}

	private VmscServer.Reply shareVMS(VmscServer.Call call) {
		VmscServer.User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new VmscServer.Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		String domain = call.get("Domain");
		String params = call.get("ShareParams");
		if (!domain.matches("(fb|tw)(_product)?") || !params.startsWith("token=")) {
			return new VmscServer.Reply(VmscServer.INVALID_PARAMETERS);
		}
		Share share = new Share();
		share.by = user.msisdn;
		share.vmsId = call.get("VMSId");
		share.title = call.get("Title");
		share.comment = call.get("Comment");
		share.domain = domain;
		share.token = params.substring("token=".length());
		if (domain.startsWith("fb")) {
			if (share.token.isEmpty() || "null".equals(share.token)) {
				return new VmscServer.Reply(SOCIAL_AUTHENTICATION_FAILED);
			}
		} else {
			String[] parts = share.token.split("\\|");
			Twitter.Status tweet = parts.length < 2 ? null : twitter.tweet(parts[0], parts[1], share.title);
			if (tweet == null) {
				return new VmscServer.Reply(SOCIAL_AUTHENTICATION_FAILED);
			}
			share.tweetId = tweet.id;
		}
		shares.add(share);
		return new VmscServer.Reply(VmscServer.SUCCESS);
	}

	private Invite invite(VmscServer.User user, String to) {
		for (Invite invite : invites) {
			if (invite.by.equals(user.msisdn) && invite.to.equalsIgnoreCase(to)) {
				return invite;
			}
		}
		Invite invite = new Invite();
		invite.by = user.msisdn;
		invite.to = to;
		invites.add(invite);
		return invite;
	}
}
