package selnevik.vms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import selnevik.tdm.R;
import selnevik.vms.core.ActiveService;
import selnevik.vms.log.LogUploader;
import selnevik.vms.server.VmscServer;
import selnevik.vms.ui.HomeScreenActivity;
import selnevik.vms.ui.SplashActivity;

/**
 * The host's part under Robolectric, for the start and the tests: it grants the permissions the manifest
 * requests, creates ActiveService when the app starts it and destroys it when the app stops it, answers the
 * app's C2DM registration as the C2DM service would, creates each
 * activity the app starts (honouring FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP, and handing each
 * result to the screen that asked for it, whichever is on top), closes finished ones, and
 * idles the main looper while the app's own threads talk to the server stand-in.
 */
public class Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/** For each screen, the screen that started it for a result, or null. */
	private final List<Activity> starters = new ArrayList<Activity>();
	private ServiceController<ActiveService> service;
	private long clock = System.currentTimeMillis();

	public final VmscServer server = VmscServer.get();

	public Host() {
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			shadowOf(app).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// a device with background data on, as phones come
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setBackgroundDataSetting(true);
		// and with its external storage (the SD card) mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.reset();
		if (Boolean.getBoolean("vms.log")) {
			// -Dvms.log=true: the app's log and Android's to standard output
			ShadowLog.stream = System.out;
			LogUploader.setDDMSDebug(true);
		}
	}

	/** Starts an activity as the launcher or the system would. */
	public <T extends Activity> T launch(Class<T> screen, Intent intent) {
		serveServices();
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		starters.add(null);
		return controller.get();
	}

	/** The launcher's intent. */
	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * A registered user (of the server's seed) opens the app on a device without a SIM that the server
	 * already trusts: the splash signs the device in and goes home.
	 */
	public HomeScreenActivity startAsUser(String msisdn) {
		server.trust(msisdn, "SorryNoIMSI");
		launch(SplashActivity.class, launcher());
		return await(HomeScreenActivity.class);
	}

	/** The activity on top, or null when all are closed. */
	public Activity current() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/** One round of the host's work. */
	public void step() {
		serveServices();
		// the main looper's clock follows real time, so the app's delayed work runs when it would
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
		clock = now;
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			startActivity(next.intent, next.requestCode);
		}
		closeFinished();
	}

	/** The registration id the C2DM service gives the app. */
	public static final String C2DM_REGISTRATION_ID = "c2dm-registration-id";
	/** When set, the C2DM service answers registrations with this error instead. */
	public String c2dmError;

	private void serveServices() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent() == null) {
				outside.add(started);
				if ("com.google.android.c2dm.intent.REGISTER".equals(started.getAction())) {
					// the C2DM service answers the app's registration
					Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
							.addCategory(app.getPackageName());
					registration.putExtra(c2dmError == null ? "registration_id" : "error",
							c2dmError == null ? C2DM_REGISTRATION_ID : c2dmError);
					app.sendBroadcast(registration);
				}
			} else if (isActiveService(started) && service == null) {
				service = Robolectric.buildService(ActiveService.class, started).create();
			}
		}
		Intent stopped;
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			if (isActiveService(stopped) && service != null) {
				service.destroy();
				service = null;
			}
		}
	}

	private static boolean isActiveService(Intent intent) {
		return intent.getComponent() != null
				&& ActiveService.class.getName().equals(intent.getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent, int requestCode) {
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		if (target == null) {
			// an intent for another app (browser, store, camera...): the test plays that part
			outside.add(intent);
			return;
		}
		String name = target.activityInfo.name;
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// a running instance: the screens above it finish; with SINGLE_TOP it gets the intent and comes back
			// to the front when they have closed, else it finishes too and a new one starts
			for (int i = screens.size() - 1; i >= 0; i--) {
				Activity running = screens.get(i).get();
				if (running.getClass().getName().equals(name) && !running.isFinishing()) {
					for (int above = i + 1; above < screens.size(); above++) {
						screens.get(above).get().finish();
					}
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						screens.get(i).newIntent(intent);
						return;
					}
					running.finish();
					break;
				}
			}
		}
		Activity starter = requestCode >= 0 ? current() : null;
		if (!screens.isEmpty() && !current().isFinishing()) {
			screens.get(screens.size() - 1).pause().stop();
		}
		try {
			screens.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		starters.add(starter);
	}

	/**
	 * Hands an intent from another app (a browser's redirect to the app's callback URL) to the app's
	 * activity that its manifest names for it: a running instance gets it through onNewIntent (as a
	 * singleTask activity does), else a new one starts.
	 */
	public void deliver(Intent intent) {
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		if (target == null) {
			throw new AssertionError("no activity of the app handles " + intent);
		}
		String name = target.activityInfo.name;
		for (ActivityController<? extends Activity> controller : screens) {
			if (controller.get().getClass().getName().equals(name) && !controller.get().isFinishing()) {
				controller.newIntent(intent);
				step();
				return;
			}
		}
		startActivity(new Intent(intent).setClassName(app, name), -1);
		step();
	}

	/**
	 * Another app (the camera, the gallery, the contacts) gives its result back to the screen that
	 * started it for one, which comes back to the front, as the system does.
	 */
	public void answer(Intent request, int resultCode, Intent data) {
		ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
		shadowOf(top.get()).receiveResult(request, resultCode, data);
		if (!top.get().isFinishing()) {
			top.restart().resume();
		}
		step();
	}

	/** The last intent for another app with this action. */
	public Intent outside(String action) {
		for (int i = outside.size() - 1; i >= 0; i--) {
			if (action.equals(outside.get(i).getAction())) {
				return outside.get(i);
			}
		}
		throw new AssertionError("no intent " + action + " for another app; on top: " + describe(current()));
	}

	/** Intents for other apps and services that the app started, in order. */
	public final List<Intent> outside = new ArrayList<Intent>();

	private void closeFinished() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = screens.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean top = i == screens.size() - 1;
			screens.remove(i);
			Activity starter = starters.remove(i);
			if (activity.isResumed()) {
				controller.pause().stop();
			}
			controller.destroy();
			if (starter != null && !starter.isDestroyed()) {
				// the result goes to the screen that asked for it, whichever is on top; one that finishes on it
				// closes in its turn below
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(starter).receiveResult(new Intent(activity, activity.getClass()), shadow.getResultCode(),
						shadow.getResultIntent());
			}
			if (top && !screens.isEmpty()) {
				ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
				if (!below.get().isFinishing()) {
					below.restart().resume();
				}
			}
		}
	}

	/** How long the tests wait for the app: long enough for a busy machine. */
	public static final long WAIT = 60000;

	/** Does the host's part until the condition holds; false after WAIT. */
	public boolean until(BooleanSupplier condition) {
		return until(condition, WAIT);
	}

	/** Does the host's part for the given time at the most, until the condition holds; false after it. */
	public boolean until(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Waits until the given screen is on top. */
	public <T extends Activity> T await(Class<T> screen) {
		if (!until(() -> screen.isInstance(current()))) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", on top: " + describe(current()));
		}
		return screen.cast(current());
	}

	/** The dialog shown last, when it still shows. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The user taps the row of a dialog's list that shows this text. */
	public void pick(Dialog dialog, String text) {
		ListView list = (ListView) dialog.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				View row = list.getAdapter().getView(i, null, list);
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				step();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + describe(current()));
	}

	/** The user taps "Create new" in the screen's footer and picks an option of its menu. */
	public void create(Activity screen, String option) {
		screen.findViewById(R.id.tab_view).findViewById(R.id.tab2).performClick();
		step();
		pick(dialog(), option);
	}

	/** The user presses and lets go of the Back key on the screen. */
	public void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/** The user types the text into a field of the screen. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text of a view of the screen. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of a view inside another. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A screen's name and its visible text. */
	public static String describe(Activity activity) {
		if (activity == null) {
			return "(no screen)";
		}
		Dialog dialog = dialog();
		return activity.getClass().getSimpleName() + ":" + text(activity.getWindow().getDecorView())
				+ (dialog != null && dialog.getWindow() != null ? " | dialog:" + text(dialog.getWindow().getDecorView()) : "");
	}

	/** The text that a view and those in it show, each in brackets. */
	public static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String shown = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
		String text = shown.isEmpty() ? "" : " [" + shown + "]";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private NetworkInfo network;

	/** The phone loses its connection (true), or gets back the one it had (false). */
	public void offline(boolean off) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			network = connectivity.getActiveNetworkInfo();
		}
		shadowOf(connectivity).setActiveNetworkInfo(off ? null : network);
	}
}
