package selnevik.vms;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every Robolectric test: the app calls Apache HttpClient 4.5 through org.apache.http,
 * and android-all holds a few old classes of that package, so the sandbox leaves it to the class path.
 * So does it with the server stand-in, which is one server for the whole JVM.
 */
public class VMSTestRunner extends RobolectricTestRunner {

	public VMSTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The class named here, one per test, makes each test's configuration differ from every other:
		// each test runs in a sandbox of its own, as in a process of its own, with the app's static state
		// new (a cached sandbox would also drop the package settings, which equals() does not see).
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("selnevik.vms.server.")
				.doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}
}
