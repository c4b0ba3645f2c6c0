package selnevik.vms;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every Robolectric test: the app calls Apache HttpClient 4.5 through org.apache.http,
 * and android-all holds a few old classes of that package, so the sandbox leaves it to the class path.
 * So does it with the server stand-in, which is one server for the whole JVM. Each test runs in a sandbox
 * of its own, as each job starts in a new process.
 */
public class VMSTestRunner extends RobolectricTestRunner {

	public VMSTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// the class named here makes this configuration differ from the default one, so that a cached
		// sandbox without the package setting is not reused; the second name (no class has it) gives
		// each test a sandbox of its own: a new process, whose statics (the receivers that Provider and
		// ActiveService register once per process among them) start afresh
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("selnevik.vms.server.")
				.doNotAcquireClass(VMSTestRunner.class.getName())
				.doNotAcquireClass(VMSTestRunner.class.getName() + "$" + method.getDeclaringClass().getName() + "$"
						+ method.getName())
				.build();
	}
}
