/*
 * Inserts received content, such as a paste, into the TextView it is attached to, turning each
 * clip item into text. The first item replaces the current selection, and each later item is added
 * after a newline at the selection end. Returning null reports the whole payload as consumed.
 */
package app.widget;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class ContentReceiver implements OnReceiveContentListener {

   public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
      if (Log.isLoggable("ReceiveContent", 3)) {
         Log.d("ReceiveContent", "onReceive: " + payload);
      }

      // Payloads with source 2 are handed back unchanged, leaving them to the caller's default
      // handling.
      if (payload.getSource() == 2) {
         return payload;
      } else {
         ContentInfoCompat payloadCompat = payload;

         final ClipData clip = payloadCompat.getClip();
         final int flags = payloadCompat.getFlags();

         final TextView editor = (TextView) view;
         final Editable editable = (Editable) editor.getText();
         final Context context = editor.getContext();
         boolean isFirst = false;

         for (int i = 0; i < clip.getItemCount(); i++) {
            final ClipData.Item item = clip.getItemAt(i);
            CharSequence elementText;

            // Bit 1 of the flags asks for plain text, so spans are dropped by toString; otherwise
            // styling is kept.
            if ((flags & 1) != 0) {
               elementText = item.coerceToText(context);
               if (elementText instanceof Spanned) {
                  elementText = elementText.toString();
               }
            } else {
               elementText = item.coerceToStyledText(context);
            }

            if (elementText != null) {
               if (!isFirst) {
                  final int start = Selection.getSelectionStart(editable);
                  final int end = Selection.getSelectionEnd(editable);

                  // Selection ends may be reversed, or -1 when there is no selection; ordering and
                  // clamping at 0 gives a valid range. For example, start 7 and end 3 replace 3 to
                  // 7, and -1, -1 inserts at 0.
                  final int selectionStart = Math.max(0, Math.min(start, end));
                  final int selectionEnd = Math.max(0, Math.max(start, end));

                  Selection.setSelection(editable, selectionEnd);
                  editable.replace(selectionStart, selectionEnd, elementText);

                  isFirst = true;
               } else {
                  final int index = Selection.getSelectionEnd(editable);
                  editable.insert(index, "\n");
                  editable.insert(Selection.getSelectionEnd(editable), elementText);
               }
            }
         }
         return null;
      }
   }
}
