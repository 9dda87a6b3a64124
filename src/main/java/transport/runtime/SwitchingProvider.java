/*
 * A Factory whose get() builds one of three transport objects, chosen by switchId: 0 gives a
 * TransportRuntime, 1 gives a DefaultScheduler, and any other value gives an SQLiteEventStore. The
 * five providers are positional, and the type each must yield depends on switchId. Every get()
 * resolves them again and builds a new object without caching, and a provider of the wrong type
 * fails with ClassCastException only when get() is called.
 */
package transport.runtime;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.TransportRuntime_Factory;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

public final class SwitchingProvider implements Factory {

  public final Provider provider0;
  public final Provider provider1;
  public final Provider provider2;
  public final Provider provider3;
  public final Provider provider4;

  public final int switchId;

  /**
   * provider2 must be passed as a Factory, though it is stored and used as a plain Provider.
   */
  public SwitchingProvider(
      Provider provider0,
      Provider provider1,
      Factory provider2,
      Provider provider3,
      Provider provider4,
      int switchId) {
    this.switchId = switchId;
    this.provider0 = provider0;
    this.provider1 = provider1;
    this.provider2 = provider2;
    this.provider3 = provider3;
    this.provider4 = provider4;
  }

  @Override
  public final Object get() {
    Object result = null;
    // Providers are resolved in argument order, provider0 first, so any side effects of their
    // get() calls happen in that order.
    switch (this.switchId) {
      case 0:
        {
          // Both Clock providers are passed on in the same order, as the first two arguments.
          Clock arg1 = (Clock) this.provider0.get();
          Clock arg2 = (Clock) this.provider1.get();
          Scheduler arg3 = (Scheduler) this.provider2.get();
          Uploader arg4 = (Uploader) this.provider3.get();
          WorkInitializer arg5 = (WorkInitializer) this.provider4.get();
          result = TransportRuntime_Factory.newInstance(arg1, arg2, arg3, arg4, arg5);
          break;
        }
      case 1:
        {
          Executor arg1 = (Executor) this.provider0.get();
          BackendRegistry arg2 = (BackendRegistry) this.provider1.get();
          WorkScheduler arg3 = (WorkScheduler) this.provider2.get();
          EventStore arg4 = (EventStore) this.provider3.get();
          SynchronizationGuard arg5 = (SynchronizationGuard) this.provider4.get();
          result = new DefaultScheduler(arg1, arg2, arg3, arg4, arg5);
          break;
        }
      // Every switchId other than 0 and 1, including negative ones, lands here.
      default:
        {
          Clock arg1 = (Clock) this.provider0.get();
          Clock arg2 = (Clock) this.provider1.get();
          // The store's config and schema manager are package-private types in the library; its
          // Dagger factory takes them as Object.
          Object arg3 = this.provider2.get();
          Object arg4 = this.provider3.get();
          // provider4 is passed unresolved, so the store decides when, or whether, to call its get().
          result = SQLiteEventStore_Factory.newInstance(arg1, arg2, arg3, arg4, this.provider4);
          break;
        }
    }
    return result;
  }
}
