/*
 * Drives NativeBuffer, DGCAckHandler and DGCImpl through reflection, because the child-first
 * loader defines them apart from the test's own class loader. Their effects are checked through
 * ProfilerRuntimeCPUFullInstr's entry and exit counters, which are keyed by method id. create
 * takes a class's first declared constructor, call takes the first declared method matching by
 * name and argument count, and field reads a private field, so none of them picks between
 * overloads by parameter type.
 */
package instrumented;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.dgc.Lease;
import java.rmi.dgc.VMID;
import java.rmi.server.ObjID;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.netbeans.lib.profiler.server.ProfilerRuntimeCPUFullInstr;

/**
 * The JDK will not load sun.nio.fs and sun.rmi.transport from the class path, so these tests load
 * the compiled classes child-first, as the instrumented runtime's patched boot class path would.
 */
public class InstrumentedTasksTest {

	private static final ClassLoader LOADER = childFirstLoader();

	private static ClassLoader childFirstLoader() {
		try {
			URL classes = new File("target/classes").toURI().toURL();
			return new URLClassLoader(new URL[] {classes}, InstrumentedTasksTest.class.getClassLoader()) {
				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					// All other classes, the profiler counters and java.rmi types among them, come
					// from the parent, so the test and the loaded classes share them.
					if (!name.startsWith("sun.nio.fs.") && !name.startsWith("sun.rmi.transport."))
						return super.loadClass(name, resolve);
					// Taking the class loading lock and checking findLoadedClass first stops a
					// second request from defining the same class again, which would throw
					// LinkageError.
					synchronized (getClassLoadingLock(name)) {
						Class<?> c = findLoadedClass(name);
						return c != null ? c : findClass(name);
					}
				}
			};
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object create(String className, Object... args) throws Exception {
		// The JDK leaves the order of declared constructors unspecified, so this works because
		// each class used here declares one constructor.
		Constructor<?> c = LOADER.loadClass(className).getDeclaredConstructors()[0];
		c.setAccessible(true);
		return c.newInstance(args);
	}

	private static Object call(String className, Object target, String method, Object... args) throws Exception {
		for (Method m : LOADER.loadClass(className).getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Waits until the instrumented method has exited the given number of times. */
	private static void awaitExits(char methodId, int exits) throws InterruptedException {
		// Polls every 10 ms for about five seconds at most before the assertion below fails.
		for (int i = 0; i < 500 && ProfilerRuntimeCPUFullInstr.exits.get(methodId) < exits; i++) Thread.sleep(10);
		assertTrue(ProfilerRuntimeCPUFullInstr.exits.get(methodId) >= exits);
	}

	@Test
	public void nativeBufferIsFreedOnce() throws Exception {
		Object buffer = create("sun.nio.fs.NativeBuffer", 16);
		assertNotEquals(0L, call("sun.nio.fs.NativeBuffer", buffer, "address"));
		// Reading the counter first keeps the check independent of buffers freed earlier in the
		// same JVM.
		int before = ProfilerRuntimeCPUFullInstr.entries.get('\u001c');
		call("sun.nio.fs.NativeBuffer", buffer, "free");
		call("sun.nio.fs.NativeBuffer", buffer, "free");
		// The second free must not count again: Cleanable.clean runs its action at most once.
		assertEquals(before + 1, ProfilerRuntimeCPUFullInstr.entries.get('\u001c'));
		assertEquals(before + 1, ProfilerRuntimeCPUFullInstr.exits.get('\u001c'));
	}

	@Test
	public void ackTimerDropsTheIdAndReleasesTheObjects() throws Exception {
		String handlerClass = "sun.rmi.transport.DGCAckHandler";
		Map<?, ?> table = (Map<?, ?>) call(handlerClass, null, "idTable");
		Object handler = create(handlerClass, "ack-1");
		// The handler with a null id is expected to time out and release its objects too, while
		// never appearing in the table.
		Object anonymous = create(handlerClass, (Object) null);
		int exits = ProfilerRuntimeCPUFullInstr.exits.get('\u00a8');
		for (Object h : new Object[] {handler, anonymous}) {
			call(handlerClass, h, "add", new Object());
			call(handlerClass, h, "startTimer", 200L);
		}
		assertSame(handler, table.get("ack-1"));
		// Waits for two more exits of the counted method, one for each handler started above.
		awaitExits('\u00a8', exits + 2);
		assertFalse(table.containsKey("ack-1"));
		assertTrue(((List<?>) field(handler, "objList")).isEmpty());
		assertTrue(((List<?>) field(anonymous, "objList")).isEmpty());
	}

	@Test
	public void expiredLeasesAreDroppedByTheCheckAndCleanEndsOne() throws Exception {
		String implClass = "sun.rmi.transport.DGCImpl";
		// A 20 ms check interval keeps the waits in this test short.
		Object dgc = create(implClass, 20L);
		Map<?, ?> leases = (Map<?, ?>) field(dgc, "leases");
		ObjID shortLived = new ObjID(), longLived = new ObjID();
		VMID vm = new VMID();
		// A 1 ms lease expires almost at once, while the 60000 ms lease outlasts the test.
		call(implClass, dgc, "dirty", new ObjID[] {shortLived}, 0L, new Lease(vm, 1));
		Lease granted = (Lease) call(implClass, dgc, "dirty", new ObjID[] {longLived}, 0L, new Lease(null, 60000));
		assertNotNull(granted.getVMID());
		// The second check to end from now starts after the short lease has expired
		Thread.sleep(5);
		awaitExits('\u00b7', ProfilerRuntimeCPUFullInstr.exits.get('\u00b7') + 2);
		assertFalse(leases.containsKey(shortLived));
		assertTrue(leases.containsKey(longLived));
		// Cleaning under the VMID the server assigned removes the last lease and with it the
		// object's entry, leaving the map empty.
		call(implClass, dgc, "clean", new ObjID[] {longLived}, 0L, granted.getVMID(), true);
		assertTrue(leases.isEmpty());
	}
}
