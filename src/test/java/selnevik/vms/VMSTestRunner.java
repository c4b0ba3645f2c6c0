package selnevik.vms;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

/**
 * The runner of every Robolectric test: the app calls Apache HttpClient 4.5 through org.apache.http,
 * and android-all holds a few old classes of that package, so the sandbox leaves it to the class path.
 * So does it with the server stand-in, which is one server for the whole JVM.
 *
 * Each test runs in a process of its own, as an app installed anew: the app keeps state in static
 * fields (its database helper, the provider's and the service's receivers...), which a sandbox shared
 * by several tests would carry from one test into the next. A name that no class has makes each
 * test's configuration, and so its sandbox, its own; the sandbox is dropped when the test ends.
 */
public class VMSTestRunner extends RobolectricTestRunner {

	public VMSTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// the class named here makes this configuration differ from the default one, so that a cached
		// sandbox without the package setting is not reused
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("selnevik.vms.server.")
				.doNotAcquireClass(VMSTestRunner.class.getName())
				.doNotAcquireClass(VMSTestRunner.class.getName() + "$" + method.getDeclaringClass().getName() + "$"
						+ method.getName())
				.build();
	}

	@Override
	protected void runChild(FrameworkMethod method, RunNotifier notifier) {
		super.runChild(method, notifier);
		Sandbox done = getSandbox(method);
		try {
			Field managerField = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
			managerField.setAccessible(true);
			Object manager = managerField.get(this);
			Field byKey = manager.getClass().getDeclaredField("sandboxesByKey");
			byKey.setAccessible(true);
			synchronized (manager) {
				for (Iterator<?> i = ((Map<?, ?>) byKey.get(manager)).values().iterator(); i.hasNext();) {
					if (i.next() == done) {
						i.remove();
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot drop the sandbox of " + method.getName(), e);
		}
		done.shutdown();
	}
}
