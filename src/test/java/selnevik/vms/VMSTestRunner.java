package selnevik.vms;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every Robolectric test: the app calls Apache HttpClient 4.5 through org.apache.http,
 * and android-all holds a few old classes of that package, so the sandbox leaves it to the class path.
 * So does it with the server stand-in, which is one server for the whole JVM.
 * Each test runs as a new process of the app would: in a sandbox of its own, so that no static of
 * the app (a receiver registered on an earlier test's application, a singleton) carries over.
 */
public class VMSTestRunner extends RobolectricTestRunner {

	static {
		// Robolectric 4.18 reports every broadcast sent with a permission, with all its receivers, on
		// standard error; the app sends nearly all its broadcasts so, and the flood stalls the test JVM.
		System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true) {
			@Override
			public PrintStream format(String format, Object... args) {
				return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
			}
		});
	}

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
