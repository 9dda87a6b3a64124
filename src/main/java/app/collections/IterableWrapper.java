package app.collections;

import kotlin.sequences.Sequence;

import java.util.Iterator;

/**
 * Lets a Sequence be used wherever a plain Iterable is needed.
 */
public final class IterableWrapper implements Iterable {
   public final Sequence source;

   public IterableWrapper(Sequence src) {
      this.source = src;
   }

   @Override
   public Iterator iterator() {
      return this.source.iterator();
   }
}
