package transport.runtime;

import java.util.concurrent.Executor;

/**
 * One provider for three types, chosen by switchId. The five providers supply constructor
 * arguments in order.
 */
public final class SwitchingProvider implements k2.b_2 {

  public final u3.a_2 provider0;
  public final u3.a_2 provider1;
  public final u3.a_2 provider2;
  public final u3.a_2 provider3;
  public final u3.a_2 provider4;

  public final int switchId;

  public SwitchingProvider(
      u3.a_2 provider0,
      u3.a_2 provider1,
      k2.b_2 provider2,
      u3.a_2 provider3,
      u3.a_2 provider4,
      int switchId) {
    this.switchId = switchId;
    this.provider0 = provider0;
    this.provider1 = provider1;
    // This compiles only because k2.b_2 is assignable to u3.a_2.
    this.provider2 = provider2;
    this.provider3 = provider3;
    this.provider4 = provider4;
  }

  @Override
  public final Object get() {
    Object result = null;
    // Every get() builds a new object; nothing is cached here.
    switch (this.switchId) {
      case 0:
        {
          q2.a_2 arg1 = (q2.a_2) this.provider0.get();
          q2.a_2 arg2 = (q2.a_2) this.provider1.get();
          m2.d_2 arg3 = (m2.d_2) this.provider2.get();
          n2.k_2 arg4 = (n2.k_2) this.provider3.get();
          n2.l_2 arg5 = (n2.l_2) this.provider4.get();
          result = new TransportRuntime(arg1, arg2, arg3, arg4, arg5);
          break;
        }
      case 1:
        {
          Executor arg1 = (Executor) this.provider0.get();
          j2.f_2 arg2 = (j2.f_2) this.provider1.get();
          n2.m_2 arg3 = (n2.m_2) this.provider2.get();
          o2.d_2 arg4 = (o2.d_2) this.provider3.get();
          p2.c_2 arg5 = (p2.c_2) this.provider4.get();
          result = new m2.c_2(arg1, arg2, arg3, arg4, arg5);
          break;
        }
      // Any switchId other than 0 or 1 lands here.
      default:
        {
          q2.a_2 arg1 = (q2.a_2) this.provider0.get();
          q2.a_2 arg2 = (q2.a_2) this.provider1.get();
          o2.a_2 arg3 = (o2.a_2) this.provider2.get();
          o2.n_2 arg4 = (o2.n_2) this.provider3.get();
          // provider4 is passed unresolved, so o2.k_2 decides when, or whether, to call its get().
          result = new o2.k_2(arg1, arg2, arg3, arg4, this.provider4);
          break;
        }
    }
    return result;
  }
}
