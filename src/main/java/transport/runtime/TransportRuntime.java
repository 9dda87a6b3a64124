/*
 * A process-wide transport runtime: initialize creates the holder once with double-checked locking
 * on the class, and getInstance reads the runtime from that holder's j provider. Each runtime
 * keeps two clocks, an event store and a scheduler, and its constructor submits a task built from
 * the config to the config's executor. createTransport turns a request into transport settings and
 * wraps them together with this runtime.
 */
package transport.runtime;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

import app.channel.r_2;

public final class TransportRuntime implements i2.n_2 {

  /**
   * volatile, so a thread that sees the holder set also sees it fully constructed under
   * double-checked initialization.
   */
  public static volatile i2.j_2 instance;

  public final m2.d_2 eventStore;

  public final n2.k_2 scheduler;

  public final q2.a_2 uptimeClock;

  public final q2.a_2 wallClock;

  public TransportRuntime(
      q2.a_2 uptimeClock,
      q2.a_2 wallClock,
      m2.d_2 eventStore,
      n2.k_2 scheduler,
      n2.l_2 config) {
    this.uptimeClock = uptimeClock;
    this.wallClock = wallClock;
    this.eventStore = eventStore;
    this.scheduler = scheduler;
    // getClass() throws NullPointerException for a null config before the task is built.
    config.getClass();
    androidx.activity.b_2 task = new androidx.activity.b_2(5, config);
    config.a.execute(task);
  }

  public static TransportRuntime getInstance() {
    i2.j_2 runtime = TransportRuntime.instance;
    // Calling this before initialize throws IllegalStateException.
    if (runtime == null) {
      throw new IllegalStateException("Not initialized!");
    } else {
      return (TransportRuntime) runtime.j.get();
    }
  }

  public static void initialize(Context applicationContext) {
    // The second check inside the lock stops two racing threads from both creating a holder, and
    // later calls return without locking.
    if (TransportRuntime.instance == null) {
      synchronized (TransportRuntime.class) {
        if (TransportRuntime.instance == null) {
          applicationContext.getClass();
          TransportRuntime.instance = new i2.j_2(applicationContext);
        }
      }
    }
  }

  public final r_2 createTransport(g2.a_2 request) {
    Set encodings;
    // Requests of type i2.k_2 get an unmodifiable view of the shared set g2.a_2.d, and any other
    // request gets only the "proto" encoding.
    if (request instanceof i2.k_2) {
      request.getClass();
      encodings = Collections.unmodifiableSet(g2.a_2.d);
    } else {
      encodings = Collections.singleton(new f2.b_2("proto"));
    }
    r_2 builder = i2.i_2.a();
    request.getClass();
    builder.P("cct");
    String str1 = request.a;
    String str2 = request.b;
    // There is no payload when both request fields are null. Otherwise it is "1$", then a, a
    // backslash, then b or an empty string, as UTF-8 bytes; a = "A" with b = null gives "1$A\",
    // and a null a is formatted as the text "null".
    byte[] payload =
        (str2 == null && str1 == null)
            ? null
            : String.format(
                        "%s%s%s%s",
                        "1$",
                        str1,
                        "\\",
                        str2 == null ? "" : str2)
                    .getBytes(Charset.forName("UTF-8"));
    builder.g = payload;
    i2.i_2 settings = builder.k();
    return new r_2(
        encodings,
        settings,
        this,
        17,
        0);
  }
}
