/*
 * Runnable that frees the native memory block at the address given at construction, reporting
 * method entry and exit to the profiler runtime.
 */
package sun.nio.fs;

import org.netbeans.lib.profiler.server.ProfilerRuntimeCPUFullInstr;

class Deallocator implements Runnable {
   private final long address;

   Deallocator(long address) {
      this.address = address;
   }

   @Override
   public void run() {
      try {
         ProfilerRuntimeCPUFullInstr.rootMethodEntry('\u001c');
         NativeBuffer.unsafe().freeMemory(this.address);
         ProfilerRuntimeCPUFullInstr.methodExit('\u001c');
         return;
      } catch (Throwable e) {
         ProfilerRuntimeCPUFullInstr.methodExit('\u001c');
         throw e;
      }
   }
}
