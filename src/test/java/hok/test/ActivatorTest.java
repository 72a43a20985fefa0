package hok.test;

import hok.ui.wizard.Activator;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.osgi.framework.BundleContext;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The plug-in's start, which launches the reasoner from config.properties. Each case loads the
 * plug-in afresh with its own config.properties in place of the shipped one.
 */
public class ActivatorTest {

	/** A missing config file or reasoner key is only logged, and the plug-in still starts. */
	@Test
	public void testStartWithoutReasonerPath() throws Exception {
		assertNull(reasonerProcess(start(null)));
		assertNull(reasonerProcess(start(config("reasoner.url=http://localhost:8081"))));
	}

	/** A reasoner that writes more than a pipe holds still runs to its end. */
	@Test
	public void testReasonerOutput() throws Exception {
		Process process = reasonerProcess(start(config("reasoner.execstring=head -c 1000000 /dev/zero")));
		try {
			assertTrue(process.waitFor(10, TimeUnit.SECONDS));
		} finally {
			process.destroy();
		}
	}

	private static URL config(String line) throws Exception {
		Path file = Files.createTempFile("config", ".properties");
		file.toFile().deleteOnExit();
		return Files.write(file, line.getBytes()).toUri().toURL();
	}

	/** Starts the plug-in as the framework does, with the given config file, or none. */
	private static Object start(URL config) throws Exception {
		List<URL> classPath = new ArrayList<URL>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
			classPath.add(new File(path).toURI().toURL());
		ClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
			@Override
			public URL getResource(String name) {
				return name.equals("config.properties") ? config : super.getResource(name);
			}
		};
		Class<?> contextType = loader.loadClass(BundleContext.class.getName());
		Object context = Proxy.newProxyInstance(loader, new Class<?>[] { contextType }, (proxy, method, args) -> null);
		Object activator = loader.loadClass(Activator.class.getName()).getConstructor().newInstance();
		activator.getClass().getMethod("start", contextType).invoke(activator, context);
		return activator;
	}

	private static Process reasonerProcess(Object activator) throws Exception {
		Field field = activator.getClass().getDeclaredField("reasonerProcess");
		field.setAccessible(true);
		return (Process) field.get(activator);
	}
}
