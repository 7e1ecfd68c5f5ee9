/*
 * Resolves the locale the app should use, preferring the best match between the device's preferred
 * locale list and the locales the app's resources provide. On API 24 and later it reaches
 * LocaleList, Configuration and AssetManager methods through reflection and caches each Method in
 * static fields on first use. init must have stored a Resources and a Context first. When matching
 * is skipped or fails it takes the first locale of the current configuration, and on any other
 * failure or an older platform it returns the JVM default locale.
 */
package com.seldaria.jmdata.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class LocaleUtil {
    /**
     * Set only by init; getLocale reads asset locales from it and treats null as not initialised.
     */
    private static Resources mResource  = null;
    /**
     * Application context from init, whose configuration supplies the fallback locale.
     */
    private static Context mContext = null;

    /**
     * A null value here triggers the first lookup group, which fills this,
     * MConfigurationGetLocales and MLocaleListGet together.
     */
    private static Class ClazzLocaleList = null;
    private static Method MLocaleListGet = null;
    private static Method MLocaleListIsEmpty = null;            // LocaleList.class.getDeclaredMethod("isEmpty")
    private static Method MConfigurationGetLocales = null;      // Configuration.class.getDeclaredMethod("getLocales")
    private static Method MLocaleListGetDefault = null;         // LocaleList.class.getDeclaredMethod("getDefault")
    private static Method MConfigurationSetLocales = null;      // Configuration.class.getDeclaredMethod("setLocales", LocaleList.class)
    private static Method MLocaleListSize = null;               // LocaleList.class.getDeclaredMethod("size")
    private static Method MAssetManagerGetNonSystemLocales = null; // AssetManager.class.getDeclaredMethod("getNonSystemLocales")
    private static Method MLocaleListIsPseudoLocalesOnly = null; // LocaleList.class.getDeclaredMethod("isPseudoLocalesOnly", String[].class)
    private static Method MLocaleListGetFirstMatchWithEnglishSupported = null; // LocaleList.class.getDeclaredMethod("getFirstMatchWithEnglishSupported", String[].class)
    private static Method MLocaleListGetFirstMatch = null;

    /**
     * Never throws: every exception is printed and the next fallback is tried instead.
     */
    public static Locale getLocale() {
        // Android 7.0 (API level 24) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // init methods
                if (ClazzLocaleList == null) {
                    ClazzLocaleList = Class.forName("android.os.LocaleList");
                    MConfigurationGetLocales = Configuration.class.getDeclaredMethod("getLocales");
                    MConfigurationGetLocales.setAccessible(true);

                    MLocaleListGet = ClazzLocaleList.getDeclaredMethod("get",  int.class);
                }

                // This check follows the first reflective lookups, so they run even before init.
                // The thrown exception skips both locale paths and lands in the outer catch, so
                // the method returns Locale.getDefault().
                if (LocaleUtil.mResource == null || mContext == null) {
                    throw new Exception("need to init LocalUtil");
                }

                try {
                    // The second group of Methods is looked up once, keyed on MLocaleListIsEmpty
                    // still being null.
                    if (MLocaleListIsEmpty == null) {
                        MLocaleListIsEmpty = ClazzLocaleList.getDeclaredMethod("isEmpty");
                        MLocaleListIsEmpty.setAccessible(true);

                        MLocaleListGetDefault = ClazzLocaleList.getDeclaredMethod("getDefault");
                        MLocaleListGetDefault.setAccessible(true);

                        MConfigurationSetLocales = Configuration.class.getDeclaredMethod("setLocales", ClazzLocaleList);
                        MConfigurationSetLocales.setAccessible(true);

                        MLocaleListSize = ClazzLocaleList.getDeclaredMethod("size");
                        MLocaleListSize.setAccessible(true);

                        MAssetManagerGetNonSystemLocales = AssetManager.class.getDeclaredMethod("getNonSystemLocales");
                        MAssetManagerGetNonSystemLocales.setAccessible(true);

                        MLocaleListIsPseudoLocalesOnly = ClazzLocaleList.getDeclaredMethod("isPseudoLocalesOnly", String[].class);
                        MLocaleListIsPseudoLocalesOnly.setAccessible(true);

                        MLocaleListGetFirstMatchWithEnglishSupported = ClazzLocaleList.getDeclaredMethod("getFirstMatchWithEnglishSupported", String[].class);
                        MLocaleListGetFirstMatchWithEnglishSupported.setAccessible(true);
                    }

                    final Object localeListDefault = MLocaleListGetDefault.invoke(null);
                    int size = (int)MLocaleListSize.invoke(localeListDefault);
                    // Matching runs only when two or more locales are preferred; with a single one
                    // the code goes straight to the configuration fallback below.
                    if (size > 1) {
                        // The app's own asset locales are tried first. If they are pseudo-locales
                        // only, all asset locales are tried, and if those are too, matching is
                        // abandoned.
                        String[] availableLocales = (String[])MAssetManagerGetNonSystemLocales.invoke(mResource.getAssets());
                        if ((boolean)MLocaleListIsPseudoLocalesOnly.invoke(null, (Object)availableLocales)) {
                            availableLocales = mResource.getAssets().getLocales();
                            if ((boolean)MLocaleListIsPseudoLocalesOnly.invoke(null, (Object)availableLocales)) {
                                // No app translations.
                                availableLocales = null;
                            }
                        }
                        if (null != availableLocales) {
                            // The first entry of the default list that matches the app's locales
                            // is returned directly, bypassing the configuration fallback.
                            final Locale bestLocale =  (Locale)MLocaleListGetFirstMatchWithEnglishSupported.invoke(localeListDefault, (Object)availableLocales);
                            LogUtil.d("getlocal from bestLocale succeeed:" + bestLocale);
                            return bestLocale;
                        }
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fall back to the first locale of the current configuration.
                Configuration configuration = mContext.getResources().getConfiguration();
                // Reached when matching was skipped, abandoned or threw; index 0 is the
                // configuration's primary locale.
                Object localeList = MConfigurationGetLocales.invoke(configuration);
                final Locale locale = (Locale)MLocaleListGet.invoke(localeList, 0);
                LogUtil.d("getlocal from LocaleList succeeed");
                return locale;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logged only on API 24 and later, where reaching here means init or reflection failed;
        // older platforms fall through silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtil.d("getlocal from LocaleList fail");
        }

        return Locale.getDefault();
    }

    /**
     * init locale util.
     *
     * @param resources
     */
    public static void init(Context context, Resources resources) {
        // Resources is stored as given and the context is replaced by its application context. A
        // null context throws inside the try after mResource is already set, leaving mContext
        // unchanged.
        try {
            LocaleUtil.mResource = resources;
            mContext = context.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
