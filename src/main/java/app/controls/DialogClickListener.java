/*
 * Routes a click to one of two behaviours chosen by an integer code. Codes 0 and 1 treat the owner
 * as a YtControlsMenu and the argument as a map entry, and post an EntryAction that carries the
 * same code. Any other code treats the owner as a config fragment and the argument as a help URL,
 * and opens that URL with a view intent.
 */
package app.controls;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.config.BaseConfigFragment;


import app.device.SharedHelper;

import app.util.Check;

import java.util.Map;

public final class DialogClickListener implements View.OnClickListener {
   public final int action;
   public final Object owner;
   public final Object argument;

   public DialogClickListener(Object owner, int action, Object argument) {
      this.action = action;
      this.owner = owner;
      this.argument = argument;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      Object argument = this.argument;
      Object owner = this.owner;
      switch (action) {
         case 0: {
            // The casts run before the null checks, so an owner or argument of the wrong type
            // fails with a ClassCastException before either check is reached.
            YtControlsMenu menu = (YtControlsMenu) owner;
            Map.Entry entry = (Map.Entry) argument;
            Check.notNullParameter(menu, "this$0");
            Check.notNullParameter(entry, "$entry");
            SharedHelper.postSafely(new EntryAction(menu, entry, 0));
            return;
         }
         case 1: {
            YtControlsMenu menu = (YtControlsMenu) owner;
            Map.Entry entry = (Map.Entry) argument;
            Check.notNullParameter(menu, "this$0");
            Check.notNullParameter(entry, "$entry");
            SharedHelper.postSafely(new EntryAction(menu, entry, 1));
            return;
         }
         default: {
            Fragment fragment = (BaseConfigFragment) owner;
            String helpUrl = (String) argument;
            Check.notNullParameter(fragment, "this$0");
            Check.notNullParameter(helpUrl, "$helpUrl");
            // Any exception from starting the viewer, such as no installed app being able to
            // handle the URL, is caught and shown to the user as a short message, so the click
            // never crashes the fragment.
            try {
               fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(helpUrl)));
            } catch (Exception e) {
               Check.showMessage(fragment.requireActivity(), null, "Oops. Something went wrong. Sorry.", null);
            }

            return;
         }
      }
   }
}
