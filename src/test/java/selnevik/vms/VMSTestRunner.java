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
		// the class named here makes this configuration differ from the default one, so that a cached
		// sandbox without the package setting is not reused
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("selnevik.vms.server.")
				.doNotAcquireClass(VMSTestRunner.class.getName())
				// one sandbox per test, as one process per test: the app keeps state in statics
				// (the database helper, the service's receiver, the request queues)
				.doNotAcquireClass(VMSTestRunner.class.getName() + "$" + method.getDeclaringClass().getName() + "."
						+ method.getName())
				.build();
	}
}
