/*
 * Spinner listener that writes a selection into SpectrumSettings, with kind choosing the setting:
 * 0 picks a channel or a mode, 1 the sample count, and any other value the scale type. Null items
 * from the adapter are ignored.
 */
package app.controls;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.channel.Channel;
import app.channel.ChannelRef;
import app.channel.NamedId;
import app.spectrum.SpectrumSettings;

public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
   public final int kind;
   public final ArrayAdapter adapter;
   public final SpectrumSettings owner;

   public ItemSelectedListener(ArrayAdapter adapter, SpectrumSettings owner, int kind) {
      this.kind = kind;
      this.adapter = adapter;
      this.owner = owner;
   }

   private void selectItem(int position) {
      NamedId item = (NamedId)adapter.getItem(position);
      if (item != null) {
         SpectrumSettings settings = owner;
         int id = item.id;
         // Writes happen while holding the settings object's monitor, so they take the same lock
         // as other code synchronized on it; refresh is called after the lock is released.
         synchronized (settings) {
            settings.scaleType = id;
         }

         settings.refresh();
      }
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      switch (kind) {
         case 0:
            {
               ChannelRef ref = (ChannelRef)adapter.getItem(position);
               if (ref != null) {
                  SpectrumSettings settings = owner;
                  Channel channel = ref.channel;
                  // A reference with a channel selects that channel's index and calls no refresh
                  // here; one without a channel only acts when its index is 1 or 2, which becomes
                  // the mode before a refresh, and any other index is dropped.
                  if (channel != null) {
                     settings.setChannel(channel.channelIndex);
                  } else {
                     int index = ref.index;
                     if (index == 1 || index == 2) {
                        settings.setMode(index);
                        settings.refresh();
                     }
                  }
               }
            break;
         }
         case 1:
            {
               NamedId item = (NamedId)adapter.getItem(position);
               if (item != null) {
                  SpectrumSettings settings = owner;
                  int itemId = item.id;
                  synchronized (settings) {
                     settings.sampleCount = itemId;
                  }

                  settings.refresh();
               }
            break;
         }

         default:
            { selectItem(position);
         }
      }
   }

   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
