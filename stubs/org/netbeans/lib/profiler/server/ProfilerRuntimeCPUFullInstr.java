package org.netbeans.lib.profiler.server;

import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Stand-in for the profiler's CPU runtime, whose server classes no package registry serves:
 * it counts the entries and exits of each instrumented method id.
 */
public class ProfilerRuntimeCPUFullInstr {
	public static final AtomicIntegerArray entries = new AtomicIntegerArray(Character.MAX_VALUE + 1);
	public static final AtomicIntegerArray exits = new AtomicIntegerArray(Character.MAX_VALUE + 1);

	public static void rootMethodEntry(char methodId) {
		entries.incrementAndGet(methodId);
	}

	public static void methodExit(char methodId) {
		exits.incrementAndGet(methodId);
	}
}
