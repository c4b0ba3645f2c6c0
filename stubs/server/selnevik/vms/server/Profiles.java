package selnevik.vms.server;

import org.w3c.dom.Element;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import selnevik.vms.server.VmscServer.Call;
import selnevik.vms.server.VmscServer.Msg;
import selnevik.vms.server.VmscServer.Reply;
import selnevik.vms.server.VmscServer.User;

/**
 * The server stand-in's part of settings, profile, version check and push messages: what the device tells of
 * itself, with the user's name and notification token (SetUserInfo), the profile and its picture
 * (SetUserInfoEx, GetUserProfile; the picture's bytes come through the uploader, Uploads), the app
 * version on offer (GetCurrentAppVersion, from the seed's &lt;apps&gt;).
 */
public class Profiles {

	private final VmscServer server;
	/** profile fields (UserInfo keys of SetUserInfoEx) by the primary auth id */
	private final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
	/** served name of the profile picture by the primary auth id */
	private final Map<String, String> pictures = new HashMap<String, String>();
	/** what SetUserInfo told last (Model, SerialNumber and the UserInfo fields) by the auth id */
	private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
	private final Uploads uploads;
	/** app version on offer by platform */
	private final Map<String, String> versions = new HashMap<String, String>();
	private long lastSent;

	Profiles(VmscServer server, Uploads uploads) {
		this.server = server;
		this.uploads = uploads;
		server.answer("SetUserInfo", this::setUserInfo);
		server.answer("SetUserInfoEx", this::setUserInfoEx);
		server.answer("GetUserProfile", this::getUserProfile);
		server.answer("GetCurrentAppVersion", this::getCurrentAppVersion);
		server.onReset(this::reset);
	}

	private void reset() {
		profiles.clear();
		pictures.clear();
		devices.clear();
		versions.clear();
		lastSent = 0;
		for (Element app : VmscServer.children(server.seed(), "apps", "app")) {
			versions.put(app.getAttribute("platform"), app.getAttribute("version"));
		}
	}

	// ---------------------------------------------------------------------------------------------
	// what a test reads or does as the server's operators and other users would
	// ---------------------------------------------------------------------------------------------

	/** The profile fields the server holds for a number (UserInfo keys of SetUserInfoEx), or null. */
	public Map<String, String> profile(String msisdn) {
		synchronized (server) {
			User user = server.byMsisdn(msisdn);
			Map<String, String> profile = user == null ? null : profiles.get(user.authId);
			return profile == null ? null : new LinkedHashMap<String, String>(profile);
		}
	}

	/** The bytes of the profile picture the server holds for a number, or null. */
	public byte[] picture(String msisdn) {
		synchronized (server) {
			User user = server.byMsisdn(msisdn);
			String name = user == null ? null : pictures.get(user.authId);
			return name == null ? null : server.media.get(name);
		}
	}

	/** The notification token the app registered for a number, or null. */
	public String token(String msisdn) {
		Map<String, String> device = deviceInfo(msisdn);
		String token = device == null ? null : device.get("NOTIFICATIONTOKEN");
		return token == null || token.isEmpty() ? null : token;
	}

	/** What the device registered for this number told the server last (SetUserInfo), or null. */
	public Map<String, String> deviceInfo(String msisdn) {
		synchronized (server) {
			User user = server.byMsisdn(msisdn);
			return user == null ? null : devices.get(user.authId);
		}
	}

	/** Offers a new version of the app for a platform, as on a release. */
	public void release(String platform, String version) {
		synchronized (server) {
			versions.put(platform, version);
		}
	}

	/** Another user sends a text message to a number; returns it (its id is what a push carries). */
	public Msg deliver(String fromMsisdn, String toMsisdn, String text) {
		synchronized (server) {
			Msg m = new Msg();
			m.id = server.newId();
			m.from = fromMsisdn;
			m.to = toMsisdn;
			m.text = text;
			// one second apart at least, so that "since" and "newest first" tell every message apart
			lastSent = Math.max(System.currentTimeMillis() / 1000 * 1000, lastSent + 1000);
			m.created = VmscServer.date(lastSent);
			server.messages.add(m);
			return m;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// calls
	// ---------------------------------------------------------------------------------------------

	/** "KEY=value;KEY=value;" as the app writes UserInfo. */
	private static Map<String, String> fields(String userInfo) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : userInfo.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return fields;
	}

	/** The device and user details: keeps them; a USERNAME in them is the user's new name. */
	private Reply setUserInfo(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("Model", call.get("Model"));
		info.put("SerialNumber", call.get("SerialNumber"));
		info.putAll(fields(call.get("UserInfo")));
		String name = info.get("USERNAME");
		if (name != null && !name.isEmpty()) {
			user.nickname = name;
		}
		devices.put(user.authId, info);
		return new Reply(VmscServer.SUCCESS);
	}

	/**
	 * The profile: either its fields (UserInfo) or, after an upload, its picture (pictureStreamName
	 * naming the uploaded stream; the UserInfo of that call is left alone).
	 */
	private Reply setUserInfoEx(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		String stream = call.get("pictureStreamName");
		if (!stream.isEmpty()) {
			byte[] bytes = uploads.bytes(stream);
			if (bytes == null) {
				return new Reply(VmscServer.INVALID_PARAMETERS);
			}
			String name = "profile" + user.authId + "_" + server.newId() + ".jpg";
			server.media.put(name, bytes);
			pictures.put(user.authId, name);
			return new Reply(VmscServer.SUCCESS);
		}
		Map<String, String> profile = profiles.get(user.authId);
		if (profile == null) {
			profile = new LinkedHashMap<String, String>();
			profile.put("Created", VmscServer.now());
			profiles.put(user.authId, profile);
		}
		profile.putAll(fields(call.get("UserInfo")));
		profile.put("LastUpdated", VmscServer.now());
		return new Reply(VmscServer.SUCCESS);
	}

	private Reply getUserProfile(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		Map<String, String> profile = profiles.get(user.authId);
		String picture = pictures.get(user.authId);
		if (profile == null && picture == null) {
			return new Reply(VmscServer.SUCCESS_WITH_NO_RECORD);
		}
		if (profile == null) {
			profile = new HashMap<String, String>();
		}
		Reply reply = new Reply(VmscServer.SUCCESS);
		Element p = reply.add(reply.root, "profile", null);
		reply.add(p, "name", user.username != null && !user.username.isEmpty() ? user.username : user.nickname);
		reply.add(p, "description", value(profile, "Description"));
		reply.add(p, "birth", value(profile, "Birth"));
		reply.add(p, "sex", value(profile, "Sex"));
		reply.add(p, "address", value(profile, "Address"));
		reply.add(p, "city", value(profile, "City"));
		reply.add(p, "zip", value(profile, "Zip"));
		reply.add(p, "type", value(profile, "hidden"));
		reply.add(p, "longdescription", value(profile, "LongDescription"));
		reply.add(p, "image", picture == null ? "" : VmscServer.mediaUrl(picture));
		reply.add(p, "thumbnail", picture == null ? "" : VmscServer.mediaUrl(picture));
		reply.add(p, "isocountrycode", value(profile, "IsoCountryCode"));
		reply.add(p, "longitude", value(profile, "Longitude"));
		reply.add(p, "latitude", value(profile, "Latitude"));
		reply.add(p, "created", value(profile, "Created"));
		reply.add(p, "lastupdated", value(profile, "LastUpdated"));
		return reply;
	}

	private static String value(Map<String, String> map, String key) {
		String value = map.get(key);
		return value == null ? "" : value;
	}

	private Reply getCurrentAppVersion(Call call) {
		String version = versions.get(call.get("Platform"));
		if (version == null) {
			return new Reply(VmscServer.SUCCESS_WITH_NO_RECORD);
		}
		return new Reply(VmscServer.SUCCESS).data("appversion", version);
	}
}
