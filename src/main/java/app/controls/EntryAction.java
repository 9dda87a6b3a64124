/*
 * Applies a channel chosen from a map entry whose key is a ChannelId: kind 0 moves the trigger to
 * that channel's value, and every other kind stores it as the device's selection for its current
 * type. invoke routes every kind to perform.
 */
package app.controls;

import app.channel.ChannelId;
import app.channel.InputController;
import kotlin.Unit;
import app.task.LambdaBase;
import kotlin.jvm.functions.Function0;

import java.util.Map;

public final class EntryAction extends LambdaBase implements Function0 {
   public final int kind;
   public final YtControlsMenu owner;
   public final Map.Entry entry;

   public EntryAction(YtControlsMenu owner, Map.Entry entry, int kind) {
      super(0);
      this.kind = kind;
      this.owner = owner;
      this.entry = entry;
   }

   @Override
   public final Object invoke() {
      Unit unit = Unit.INSTANCE;
      switch (kind) {
         case 0:
            { perform();
            break; }
         default:
            { perform();
         }
      }
      return unit;
   }

   public final void perform() {
      int kind = this.kind;
      Map.Entry entry = this.entry;
      YtControlsMenu owner = this.owner;
      switch (kind) {
         case 0:
            {
               // The entry key must be a ChannelId; any other key type fails at this cast.
               owner.scope.channelConfig.setPosition(((ChannelId)entry.getKey()).value);
         break;
      }

      default:
            {
         InputController input = owner.device;
         input.storeSelection(input.getCurrentType(), ((ChannelId)entry.getKey()).value);
      }
   }
}
}
