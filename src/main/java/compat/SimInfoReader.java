/*
 * Reads the device's active SIM subscriptions into plain maps of strings and integers, one list
 * entry per subscription.
 */
package compat;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SimInfoReader {
   private SimInfoReader() {
   }

   /**
    * One map per active subscription. Without READ_PHONE_STATE the SecurityException reaches the
    * caller.
    */
   public static List<Map<String, Object>> readActiveSims(Context context) {
      SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
      List<Map<String, Object>> sims = new ArrayList<>();
      List<SubscriptionInfo> active = manager.getActiveSubscriptionInfoList();
      // A null list becomes an empty list, so callers never receive null.
      if (active == null) {
         return sims;
      }
      for (SubscriptionInfo info : active) {
         Map<String, Object> sim = new HashMap<>();
         // The subscription id and slot index are stored as boxed Integers.
         sim.put("subscriptionId", info.getSubscriptionId());
         sim.put("slotIndex", info.getSimSlotIndex());
         // The carrier and display names are CharSequences. Objects.toString turns them into
         // Strings and keeps null as null.
         sim.put("carrierName", Objects.toString(info.getCarrierName(), null));
         sim.put("displayName", Objects.toString(info.getDisplayName(), null));
         sim.put("countryIso", info.getCountryIso());
         sims.add(sim);
      }
      return sims;
   }
}
