/*
 * ResultAdapter invokes this with a task's result, a PendingIntent. It starts that intent's sender
 * for a result on the activity, so the outcome returns to the activity's onActivityResult under
 * request code 4711. The null and zero arguments add no fill-in intent and no flags.
 */
package callbacks;

import android.app.PendingIntent;

import com.galnovel.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Starts the phone-number hint picker for result 4711, given its PendingIntent.
 */
public final class ActivityRunner implements Function1<Object, Unit> {
   public final int kind;
   public final MainActivity activity;

   public ActivityRunner(int kind, MainActivity activity) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public Unit invoke(Object pendingIntent) {
      try {
         // Any argument that is not a PendingIntent throws ClassCastException, and the catch below
         // handles that too.
         activity.startIntentSenderForResult(
               ((PendingIntent) pendingIntent).getIntentSender(), 4711, null, 0, 0, 0);
      } catch (Exception e) {
         // The picker never opens, so the waiting call is answered with null and freed.
         if (activity.phoneHintResult != null) {
            activity.phoneHintResult.success(null);
         }
         activity.phoneHintResult = null;
      }
      return Unit.INSTANCE;
   }
}
