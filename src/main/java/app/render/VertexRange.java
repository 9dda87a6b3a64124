/*
 * Abstract holder of two ints accessed under the instance lock: getWidth returns offset, while
 * getHeight and setLength use length.
 */
package app.render;

public abstract class VertexRange
{
    public int         offset;
    public int         length;
    
    public final synchronized int getHeight() {
        return this.length;
    }
    
    public final synchronized int getWidth() {
        return this.offset;
    }
    
    public final synchronized void setLength(final int length) {
        this.length = length;
    }
}
