package sun.nio.fs;

import java.lang.ref.Cleaner;
import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * A block of native memory, freed by a Deallocator once the buffer is unreachable or free() is
 * called, whichever comes first.
 */
class NativeBuffer {
	private static final Unsafe unsafe = loadUnsafe();
	private static final Cleaner cleaner = Cleaner.create();
	private final long address;
	private final Cleaner.Cleanable cleanable;

	NativeBuffer(int size) {
		this.address = unsafe.allocateMemory(size);
		this.cleanable = cleaner.register(this, new Deallocator(address));
	}

	long address() {
		return address;
	}

	void free() {
		cleanable.clean();
	}

	static Unsafe unsafe() {
		return unsafe;
	}

	private static Unsafe loadUnsafe() {
		try {
			Field f = Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			return (Unsafe) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
