package app.collections;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ListHelper extends CollectionBase {
   /**
    * Copies every element from the iterator into a new list. Two or more elements return that
    * ArrayList itself, so only that case is mutable.
    */
   public static final List toCompactList(Sequence items) {
      final ArrayList destination = new ArrayList();
      for (Iterator iterator = items.iterator(); iterator.hasNext();) {
         Object itemObj = iterator.next();
         destination.add(itemObj);
      }

      // An empty or single-element result is swapped for the shared empty list or a singleton list
      List result = destination;
      int size = destination.size();
      switch(size) {
      case 0:
         result = CollectionsKt.emptyList();
         break;
      case 1:
         result = CollectionsKt.listOf(destination.get(0));
      }

      return result;
   }
}
