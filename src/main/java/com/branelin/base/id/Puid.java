package com.branelin.base.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first call and kept in SharedPreferences, so it stays the same across
 * starts of the game.
 */
public class Puid {
    private static final String PREF = "branelin_puid";
    private static final String KEY_PUID = "puid";

    public static synchronized String getPuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String puid = sp.getString(KEY_PUID, null);
        if (puid == null) {
            puid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_PUID, puid).commit();
        }
        return puid;
    }
}
