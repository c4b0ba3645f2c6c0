/*
 * Stand-in for the Facebook Android SDK class of the app's modified SDK copy, whose source is not in
 * the project and which no registry serves: Graph requests answered here, without a network. A GET
 * of Facebook.fbGetFriendsUrl ("me/friends") is answered with {"data":[{"name":..,"id":..},...]}
 * from FRIENDS below. Every other request (the wall posts and links) is recorded (graph path,
 * parameters, method) in a list that getRequests() reads, and answered with {"id":"<new id>"}.
 * Without a valid session a request is neither recorded nor answered: the listener gets
 * onFacebookError. As in the SDK, each listener is called on a new background thread.
 */
package selnevik.vms.facebook;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	/**
	 * A friend of the signed-in user. The id is all digits, as JsonParser reads it as a long.
	 */
	public static final class Friend {
		public final String name;
		public final String id;

		Friend(String name, String id) {
			this.name = name;
			this.id = id;
		}
	}

	/**
	 * A request that was answered with a new id.
	 */
	public static final class GraphRequest {
		public final String graphPath;
		/** A copy of the parameters the caller gave; the SDK would add the access token. */
		public final Bundle params;
		public final String httpMethod;

		GraphRequest(String graphPath, Bundle params, String httpMethod) {
			this.graphPath = graphPath;
			this.params = params;
			this.httpMethod = httpMethod;
		}
	}

	/** The friends list that "me/friends" answers with. */
	public static final List<Friend> FRIENDS = Collections.unmodifiableList(Arrays.asList(
			new Friend("Anna Berg", "100000000000001"),
			new Friend("Jonas Lind", "100000000000002"),
			new Friend("Maria Holm", "100000000000003")));

	private static final List<GraphRequest> sRequests = new ArrayList<GraphRequest>();
	private static long sNextId = 200000000000001L;

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/**
	 * Ends the session and then calls onComplete with "true" on a background thread.
	 */
	public void logout(final Context context, final RequestListener listener) {
		new Thread("FacebookLogout") {
			@Override
			public void run() {
				String response = mFacebook.logout(context);
				if (listener != null) {
					listener.onComplete(response, null);
				}
			}
		}.start();
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, final RequestListener listener,
			final Object state) {
		String method = httpMethod == null ? "GET" : httpMethod;
		final String response;
		final FacebookError error;
		if (!mFacebook.isSessionValid()) {
			response = null;
			error = new FacebookError("No valid session for " + method + " " + graphPath + ": sign in first");
		} else if ("GET".equalsIgnoreCase(method) && isFriendsPath(graphPath)) {
			response = friendsJson();
			error = null;
		} else {
			String id;
			synchronized (sRequests) {
				id = String.valueOf(sNextId++);
				sRequests.add(new GraphRequest(graphPath, parameters == null ? new Bundle() : new Bundle(parameters), method));
			}
			response = "{\"id\":" + JSONObject.quote(id) + "}";
			error = null;
		}
		new Thread("FacebookRequest") {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (error != null) {
					listener.onFacebookError(error, state);
				} else {
					listener.onComplete(response, state);
				}
			}
		}.start();
	}

	private static boolean isFriendsPath(String graphPath) {
		if (graphPath == null) {
			return false;
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		return path.equalsIgnoreCase(Facebook.fbGetFriendsUrl);
	}

	private static String friendsJson() {
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int i = 0; i < FRIENDS.size(); i++) {
			if (i > 0) {
				json.append(',');
			}
			json.append("{\"name\":").append(JSONObject.quote(FRIENDS.get(i).name))
					.append(",\"id\":").append(JSONObject.quote(FRIENDS.get(i).id)).append('}');
		}
		return json.append("]}").toString();
	}

	/**
	 * The requests answered with a new id so far, oldest first.
	 */
	public static List<GraphRequest> getRequests() {
		synchronized (sRequests) {
			return new ArrayList<GraphRequest>(sRequests);
		}
	}
}
