package app.pool;

/**
 * One 8192-byte segment of a pooled byte list (SharedHelper.obtainPoolItem / recycle): the bytes
 * in data[pos, limit) are in use, shared segments are never pooled.
 */
public final class PoolItem {
    public final byte[] data = new byte[8192];
    public int pos;
    public int limit;
    public boolean shared;
    public PoolItem next;
    public PoolItem prev;
}
