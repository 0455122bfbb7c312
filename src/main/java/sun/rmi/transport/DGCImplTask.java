/*
 * Runnable that passes its stored DGCImpl to the static lease check; the profiler exit is recorded
 * on both normal return and any rethrown throwable.
 */
package sun.rmi.transport;

import org.netbeans.lib.profiler.server.ProfilerRuntimeCPUFullInstr;

class DGCImplTask implements Runnable {

    final DGCImpl impl;

    DGCImplTask(DGCImpl impl)
               {this.impl=impl;}
    @Override
    public void run() {
	try {
	    ProfilerRuntimeCPUFullInstr.rootMethodEntry('\u00b7');
	    DGCImpl.checkLeases(impl);
	    ProfilerRuntimeCPUFullInstr.methodExit('\u00b7');
	    return;
	} catch (Throwable e) {
	    ProfilerRuntimeCPUFullInstr.methodExit('\u00b7');
	    throw e;
	}
    }
}
