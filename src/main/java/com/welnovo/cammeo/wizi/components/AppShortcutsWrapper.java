/*
 * Publishes one launcher shortcut per saved favorite. Each shortcut reopens the app's launch
 * activity with extras that name the favorite to order from.
 */
package com.welnovo.cammeo.wizi.components;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.welnovo.cammeo.wizi.ActivitySplash;
import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class AppShortcutsWrapper
{
    /**
     * Builds every shortcut first and publishes them in one setDynamicShortcuts call at the end,
     * which replaces the app's whole dynamic set. Any exception, such as a null favorite_type, is
     * logged, and then nothing is published.
     */
    public static void CreateShortcuts(Context context, List<FavoriteItem> favorites)
    {
        try
        {
            List<ShortcutInfoCompat> shortcuts = new ArrayList<ShortcutInfoCompat>();

            for (FavoriteItem favoriteItem : favorites)
            {
                // A new launch intent per favorite is needed because each one carries its own
                // favorite id as an extra.
                Intent intent = context.getPackageManager().
                        getLaunchIntentForPackage(context.getPackageName());

                intent.putExtra(ActivitySplash.EXTRA_ACTION, ActivitySplash.EXTRA_ACTION_ORDER_FROM_SHORTCUT);
                intent.putExtra(ActivitySplash.EXTRA_SHORTCUT_FAVORITE_ID, favoriteItem.id);

                IconCompat icon;
                // The type match ignores case, so "home" and "Home" both get the home icon; any
                // other type gets the generic icon.
                if (favoriteItem.favorite_type.equalsIgnoreCase("HOME"))
                    icon = IconCompat.createWithResource(context, R.drawable.svg_home);
                else if (favoriteItem.favorite_type.equalsIgnoreCase("WORK"))
                    icon = IconCompat.createWithResource(context, R.drawable.svg_business);
                else
                    icon = IconCompat.createWithResource(context, R.drawable.svg_other);

                // The ID comes from the item's position via indexOf, so the third favorite becomes
                // "app_shortcut2". The address is used for both the short and the long label.
                ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "app_shortcut" + favorites.indexOf(favoriteItem))
                        .setShortLabel(favoriteItem.getAddress())
                        .setLongLabel(favoriteItem.getAddress())
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                shortcuts.add(shortcut);
            }

            ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts);
        }
        catch(Exception ex)
        {
            Debugging.LogError("Creating shortcuts failed !" + ex.getMessage(), Debugging.TAG);
        }
    }
}
