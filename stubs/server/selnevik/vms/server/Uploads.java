package selnevik.vms.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selnevik.vms.server.VmscServer.Call;
import selnevik.vms.server.VmscServer.Msg;
import selnevik.vms.server.VmscServer.Reply;
import selnevik.vms.server.VmscServer.User;

/**
 * The server stand-in's part of creating and sending a message: the uploader (getvideo.ashx, postvideo.ashx,
 * on the uploader host, told apart by their names), the message made from an uploaded stream, its
 * delivery to each recipient's mailbox, and the product shares and jobs that follow a send (a message
 * shared on Facebook or Twitter is Invites' ShareVMS). Any upload (outbox or profile picture) goes
 * through the same steps.
 *
 * A stream belongs to one upload of one account (headers AuthId and RequestId); each POST body is
 * kept as a chunk at the byte offset the Range header names, later chunks overwriting earlier bytes.
 */
class Uploads {

	/** One upload: its chunks in arrival order and the key the app later names it by. */
	static class Stream {
		String key;
		String authId;
		String contentType = "";
		final List<long[]> offsets = new ArrayList<long[]>();
		final List<byte[]> chunks = new ArrayList<byte[]>();

		/** The stream's bytes: every chunk written at its offset. */
		byte[] bytes() {
			int size = 0;
			for (int i = 0; i < chunks.size(); i++) {
				size = (int) Math.max(size, offsets.get(i)[0] + chunks.get(i).length);
			}
			byte[] all = new byte[size];
			for (int i = 0; i < chunks.size(); i++) {
				System.arraycopy(chunks.get(i), 0, all, (int) offsets.get(i)[0], chunks.get(i).length);
			}
			return all;
		}
	}

	/** A message made from a stream, not yet sent to anybody. */
	static class Created {
		String id;
		String owner;
		String kind;
		String jpg;
		String mp4;
	}

	/** A share of a product with numbers as the app asked it. */
	static class Share {
		String authId;
		String productId;
		String title;
		String recipients;
	}

	/** A media bank job: a message sent to groups. */
	static class Job {
		String authId;
		String vmsId;
		String groups;
	}

	private final VmscServer server;
	/** streams by AuthId/RequestId */
	final Map<String, Stream> streams = new HashMap<String, Stream>();
	final Map<String, Created> created = new HashMap<String, Created>();
	final List<Share> shares = new ArrayList<Share>();
	final List<Job> jobs = new ArrayList<Job>();

	Uploads(VmscServer server) {
		this.server = server;
		server.answer("getvideo.ashx", this::getVideo);
		server.answer("postvideo.ashx", this::postVideo);
		server.answer("CreateVMSFromStream", this::createFromStream);
		server.answer("SendMultiVMS", this::sendMulti);
		server.answer("SendMultiVMSEx", this::sendMulti);
		server.answer("ShareProduct", this::shareProduct);
		server.answer("DIRCreateJobs", this::createJobs);
		server.onReset(() -> {
			streams.clear();
			created.clear();
			shares.clear();
			jobs.clear();
		});
	}

	/** The bytes of the stream the app names by this key (a profile picture's), or null. */
	byte[] bytes(String key) {
		for (Stream stream : streams.values()) {
			if (stream.key.equals(key)) {
				return stream.bytes();
			}
		}
		return null;
	}

	private static String streamId(Call call) {
		return call.header("AuthId") + "/" + call.header("RequestId");
	}

	/** The bytes already received for the upload, so that the app goes on from there. */
	private Reply getVideo(Call call) {
		if (server.byAuth(call.header("AuthId")) == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		Stream stream = streams.get(streamId(call));
		return new Reply(VmscServer.SUCCESS).data("responsedata", stream == null ? 0 : stream.bytes().length);
	}

	/** Keeps the body as a chunk at the Range offset and answers the stream's key. */
	private Reply postVideo(Call call) {
		if (server.byAuth(call.header("AuthId")) == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		long offset;
		try {
			offset = Long.parseLong(call.header("Range"));
		} catch (NumberFormatException e) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		Stream stream = streams.get(streamId(call));
		if (stream == null) {
			stream = new Stream();
			stream.key = "stream" + server.newId();
			stream.authId = call.header("AuthId");
			streams.put(streamId(call), stream);
		}
		stream.contentType = call.header("ContentType");
		stream.offsets.add(new long[] { offset });
		stream.chunks.add(call.body);
		return new Reply(VmscServer.SUCCESS).data("responsedata", stream.key);
	}

	/** Makes a message of the named stream: a picture for image types, else a video. */
	private Reply createFromStream(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		Stream stream = null;
		for (Stream s : streams.values()) {
			if (s.key.equals(call.get("StreamName")) && user == server.byAuth(s.authId)) {
				stream = s;
			}
		}
		if (stream == null || stream.chunks.isEmpty()) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		Created c = new Created();
		c.id = server.newId();
		c.owner = user.msisdn;
		if (stream.contentType.matches("(?i)png|jpe?g|gif|bmp")) {
			c.kind = "picture";
			c.jpg = c.id + "." + stream.contentType.toLowerCase();
			server.media.put(c.jpg, stream.bytes());
		} else {
			c.kind = "video";
			c.mp4 = c.id + "." + (stream.contentType.isEmpty() ? "mp4" : stream.contentType.toLowerCase());
			server.media.put(c.mp4, stream.bytes());
		}
		created.put(c.id, c);
		return new Reply(VmscServer.SUCCESS).data("vmsid", c.id);
	}

	/**
	 * Delivers a message to each number (or address) of the list: one made from a stream, an
	 * existing one (forward) or, for id 0, a text message. The Ex form carries the location.
	 */
	private Reply sendMulti(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		String vmsId = call.get("VMSId");
		String kind;
		String jpg = null;
		String mp4 = null;
		int length = 0;
		if ("0".equals(vmsId)) {
			kind = "text";
		} else if (created.containsKey(vmsId)) {
			Created c = created.get(vmsId);
			kind = c.kind;
			jpg = c.jpg;
			mp4 = c.mp4;
		} else {
			Msg original = server.byId(vmsId);
			if (original == null) {
				return new Reply(VmscServer.INVALID_PARAMETERS);
			}
			kind = original.kind;
			jpg = original.jpg;
			mp4 = original.mp4;
			length = original.length;
		}
		List<String> recipients = VmscServer.items(call.get("Msisdn"));
		if (recipients.isEmpty()) {
			return new Reply(VmscServer.INVALID_PARAMETERS);
		}
		for (String to : recipients) {
			Msg m = new Msg();
			m.id = server.newId();
			m.from = user.msisdn;
			m.to = to;
			m.text = call.get("NotificationText");
			m.kind = kind;
			m.jpg = jpg;
			m.mp4 = mp4;
			m.length = length;
			m.created = VmscServer.now();
			m.latitude = call.get("Latitude");
			m.longitude = call.get("Longitude");
			server.messages.add(m);
		}
		return new Reply(VmscServer.SUCCESS);
	}

	/** Keeps a share of a product with numbers. */
	private Reply shareProduct(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		Share share = new Share();
		share.authId = user.authId;
		share.productId = call.get("ProductId");
		share.title = call.get("NotificationText");
		share.recipients = call.get("MSISDNs");
		shares.add(share);
		return new Reply(VmscServer.SUCCESS);
	}

	/** Keeps a job that sends a message to media bank groups. */
	private Reply createJobs(Call call) {
		User user = server.byAuth(call.get("UserAccountId"));
		if (user == null) {
			return new Reply(VmscServer.FAILED_AUTHENTICATION);
		}
		Job job = new Job();
		job.authId = user.authId;
		job.vmsId = call.get("VMSId");
		job.groups = call.get("VMSGroups");
		jobs.add(job);
		return new Reply(VmscServer.SUCCESS);
	}
}
