package app.collections;

import app.sequences.TraceSequence;

import java.util.Iterator;

/**
 * Lets a TraceSequence be used wherever a plain Iterable is needed.
 */
public final class IterableWrapper implements Iterable {
   public final TraceRenderer source;

   public IterableWrapper(TraceSequence src) {
      this.source = src;
   }

   @Override
   public Iterator iterator() {
      return this.source.iterator();
   }
}
