/*
 * Runnable that removes the handler's id from the shared id table and then releases the handler,
 * reporting entry and exit to the profiler runtime.
 */
package sun.rmi.transport;

import org.netbeans.lib.profiler.server.ProfilerRuntimeCPUFullInstr;

class DGCAckHandlerTask implements Runnable {

    final DGCAckHandler handler;

    DGCAckHandlerTask(DGCAckHandler handler)
               {this.handler=handler;}
    @Override
    public void run() {
	try {
	    ProfilerRuntimeCPUFullInstr.rootMethodEntry('\u00a8');
	    // Handlers with a null id skip the table removal, but release still runs.
	    if (DGCAckHandler.id(handler) != null) {
		DGCAckHandler.idTable().remove(DGCAckHandler.id(handler));
	    }
	    handler.release();
	    ProfilerRuntimeCPUFullInstr.methodExit('\u00a8');
	    return;
	} catch (Throwable e) {
	    ProfilerRuntimeCPUFullInstr.methodExit('\u00a8');
	    throw e;
	}
    }
}
