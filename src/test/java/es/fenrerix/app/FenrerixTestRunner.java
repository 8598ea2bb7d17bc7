package es.fenrerix.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Project-wide Robolectric runner: use it for EVERY test class, so that all tests share one sandbox
 * (the native EADBrowser library can be loaded by one class loader only).
 *
 * android-all contains legacy org.apache.http.* classes and Robolectric's sandbox prefers them,
 * which breaks httpclient 4.5.x; not acquiring org.apache.http.* makes the sandbox use the class
 * path's httpclient. The doNotAcquireClass entry is needed too: sandboxes are cached by
 * InstrumentationConfiguration, whose equals() ignores packagesToNotAcquire. The stand-in API
 * server (package apiserver) is not acquired either, so one server lives per test JVM.
 */
public class FenrerixTestRunner extends RobolectricTestRunner {
	public FenrerixTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
				.doNotAcquirePackage("apiserver.")
				.doNotAcquireClass("apiserver.ApiServer")
				.build();
	}
}
