/*
 * Publishes and removes the app's dynamic launcher shortcuts. One shortcut opens the given start
 * activity with a SCAN flag, and two open it with an appraisal or inventory list on top. Each
 * shortcut is built by getShortcut, and the set is passed to the manager in one
 * setDynamicShortcuts call. Every step is skipped when any dealer is basic inventory, so those
 * users get no shortcuts.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import com.privebex.android.truetarget.AppraisalListActivity;
import com.privebex.android.truetarget.InventoryActivity;
import com.privebex.android.truetarget.R;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {
    private ShortcutManager shortcutManager;
    private DealerHelper dealerHelper;

    public ShortcutHelper(ShortcutManager shortcutManager, DealerHelper dealerHelper) {
        this.shortcutManager = shortcutManager;
        this.dealerHelper = dealerHelper;
    }


    /**
     * clazz is the activity every shortcut starts with; setDynamicShortcuts replaces any dynamic
     * shortcuts published earlier, so calling this again does not duplicate them.
     */
    public void setupShortcuts(Context context, Class clazz) {
        if (canHaveShortcuts()) {
            List<ShortcutInfo> shortcutList = new ArrayList<>();

            Bundle extras = new Bundle();
            extras.putBoolean("SCAN", true);
            ShortcutInfo scanShortcut = getShortcut(context, clazz, extras, null, "vin_scan", "VIN", "Scan VIN", R.drawable.home_scanner);
            // getShortcut returns null when shortcuts are not allowed, so a null is skipped rather
            // than passed to the manager.
            if (scanShortcut != null) shortcutList.add(scanShortcut);

            ShortcutInfo appraisalsShortcut = getShortcut(context, clazz, null, AppraisalListActivity.class, "appraisals", "Appraisals", "View Appraisals", R.drawable.home_appr_icon);
            if (appraisalsShortcut != null) shortcutList.add(appraisalsShortcut);

            ShortcutInfo inventoryShortcut = getShortcut(context, clazz, null, InventoryActivity.class, "inventory", "Inventory", "View Inventory", R.drawable.home_inventory_icon);
            if (inventoryShortcut != null) shortcutList.add(inventoryShortcut);

            shortcutManager.setDynamicShortcuts(shortcutList);
        }
    }

    public void disposeShortcuts() {
        if (canHaveShortcuts()) shortcutManager.removeAllDynamicShortcuts();
    }

    private ShortcutInfo getShortcut(Context context, Class startClazz, Bundle extras, Class secondClazz,
                                     String shortcutId, String shortLabel, String longLabel, int iconId) {
        if (canHaveShortcuts()) {
            ShortcutInfo.Builder builder;
            // The array holds one intent for the start activity alone, or two when a second
            // activity is named; the last intent is the screen shown, and earlier ones sit below
            // it in the back stack.
            Intent[] intents = new Intent[secondClazz != null ? 2 : 1];

            Intent scanIntent = new Intent(context, startClazz);
            // CLEAR_TOP clears any activities above an existing instance of the start activity, so
            // the shortcut always begins from it.
            scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // ShortcutInfo rejects intents without an action, so each intent gets one even though
            // it already names its component.
            scanIntent.setAction("shortcut");
            if (extras != null) scanIntent.putExtras(extras);
            intents[0] = scanIntent;

            if (secondClazz != null) {
                Intent listIntent = new Intent(context, secondClazz);
                listIntent.setAction("shortcut");
                intents[1] = listIntent;
            }

            builder = new ShortcutInfo.Builder(context, shortcutId)
                    .setShortLabel(shortLabel)
                    .setLongLabel(longLabel)
                    .setIcon(Icon.createWithResource(context, iconId))
                    .setIntents(intents);

            return builder.build();
        }
        return null;
    }

    private boolean canHaveShortcuts() {
        return !dealerHelper.isAnyDealerBasicInventory();
    }
}
