package transport.runtime;

import java.util.HashMap;

import app.channel.r_2;

public abstract class BackendRegistry {

  public static final r_2 registry;

  static {
    HashMap map = new HashMap<>();
    HashMap map2 = new HashMap<>();
    s3.a_2 mapEncoder = m4.m_2.I;
    // Each class put in map is then removed from map2, so no class ends up registered in both
    // tables.
    map.put(BackendRegistry.class, i2.e_2.a);
    map2.remove(BackendRegistry.class);
    map.put(l2.a_2.class, i2.a_2.a);
    map2.remove(l2.a_2.class);
    map.put(l2.g_2.class, i2.g_2.a);
    map2.remove(l2.g_2.class);
    map.put(l2.e_2.class, i2.d_2.a);
    map2.remove(l2.e_2.class);
    map.put(l2.d_2.class, i2.c_2.a);
    map2.remove(l2.d_2.class);
    map.put(l2.b_2.class, i2.b_2.a);
    map2.remove(l2.b_2.class);
    map.put(l2.f_2.class, i2.f_2.a);
    map2.remove(l2.f_2.class);
    // Both maps are copied here, so changes made to map or map2 after this line do not reach
    // registry.
    registry = new r_2(new HashMap(map), new HashMap(map2), mapEncoder, 19, 0);
  }
}
