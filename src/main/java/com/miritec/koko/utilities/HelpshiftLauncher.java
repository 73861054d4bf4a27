/*
 * Builds a configuration of user metadata and tags and passes it to the support library's calls.
 * showFaq and openSupport both start from buildHelpshiftConfig, pass the built result on, and turn
 * off the activity transition; showFaq also picks a FAQ option and logs help_view_faq.
 * buildHelpshiftConfig gathers language, app version, Android release, the country derived from
 * the phone number and feature flags. selectEnabledTags then keeps only the tags that are flagged
 * true and have non-null text.
 */
package com.miritec.koko.utilities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.helpshift.support.i_2;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.AppConfig;
import com.miritec.koko.R;
import com.miritec.koko.utilities.country_picker.CountryPhoneUtils;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HelpshiftLauncher
{

    public static void showFaq(Activity context, AnalyticsTracker analyticsLogger, boolean showAllResults, String subTopicTag, String phoneNumber)
    {
        com.helpshift.support.b_2.a_2 config = buildHelpshiftConfig(context, subTopicTag, phoneNumber);

        // The FAQ view option depends on the helpshift build flag and on the showAllResults argument:
        // the first option is used only when the flag is set and showAllResults is false.
        if (AppConfig.helpshiftFlag && !showAllResults)
        {
            config.a(com.helpshift.support.k.a_2.b);
        }
        else
        {
            config.a(com.helpshift.support.k.a_2.c);
        }

        com.helpshift.support.k.b(context, config.a());
        analyticsLogger.logEvent("help_view_faq");
        // Passing 0, 0 turns off the activity enter and exit animations.
        context.overridePendingTransition(0, 0);
    }


    public static void openSupport(Activity context, String topicTag, String phoneNumber)
    {
        com.helpshift.support.b_2.a_2 config = buildHelpshiftConfig(context, topicTag, phoneNumber);
        com.helpshift.support.k.a(context, config.a());
        context.overridePendingTransition(0, 0);
    }

    public static com.helpshift.support.b_2.a_2 buildHelpshiftConfig(Activity context, String topicTag, String rawPhoneNumber)
    {
        String appNameTag = context.getString(R.string.app_name).toLowerCase();

        Locale locale;
        // From Android N the configuration holds a locale list and its first entry is used; older
        // releases read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }
        else
        {
            locale = context.getResources().getConfiguration().locale;
        }
        String lang;
        // toLanguageTag keeps the region, so en-US becomes en-us; before API 21 only the bare
        // language is used, such as en.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            lang = locale.toLanguageTag().toLowerCase();
        }
        else
        {
            lang = locale.getLanguage().toLowerCase();
        }
        String languageTag = "language-" + lang;

        String appVersionTag;
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionTag = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // When the package info is missing, the error is reported silently and the version tag
            // becomes an empty string. selectEnabledTags still keeps that empty tag, because it
            // drops only null text.
            Life360SilentException.report(e);
            appVersionTag = "";
        }

        boolean isBeta = AppConfig.isBetaBuild(context);
        boolean isKokoEnabled = Features.isEnabledForAnyCircle(context, "koko");

        String androidVersion = "android " + android.os.Build.VERSION.RELEASE;
        String betaTag = context.getString(R.string.beta_helpshift);


        // countryTag stays null when no region code is found, so selectEnabledTags drops it; a
        // code of US becomes country-us.
        String countryCode = CountryPhoneUtils.getRegionCode(rawPhoneNumber);
        String countryTag = null;
        if (!TextUtils.isEmpty(countryCode))
        {
            countryCode = countryCode.toLowerCase();
            countryTag = "country-" + countryCode;
        }

        // Phone and country metadata are added only when non-empty, while language is always
        // present.
        HashMap<String, Object> metaData = new HashMap<>();
        if (!TextUtils.isEmpty(rawPhoneNumber))
        {
            metaData.put("phonenumber", rawPhoneNumber);
        }
        if (!TextUtils.isEmpty(countryCode))
        {
            metaData.put("country_code", countryCode);
        }
        metaData.put("language", lang);

        // Each pair holds a tag and whether to include it. Only the beta and koko tags depend on
        // the build and feature checks; the rest are always on, but any of them is dropped if its
        // text is null, such as a null topicTag.
        ArrayList<Pair<String, Boolean>> rawTagList = new ArrayList<>();
        rawTagList.add(new Pair<>(topicTag, true));
        rawTagList.add(new Pair<>(appNameTag, true));
        rawTagList.add(new Pair<>(languageTag, true));
        rawTagList.add(new Pair<>(appVersionTag, true));
        rawTagList.add(new Pair<>(androidVersion, true));
        rawTagList.add(new Pair<>("arity", true));
        rawTagList.add(new Pair<>(betaTag, isBeta));
        rawTagList.add(new Pair<>("koko", isKokoEnabled));
        rawTagList.add(new Pair<>(countryTag, true));
        String[] enabledTags = selectEnabledTags(rawTagList);

        com.helpshift.support.b_2.a_2 config = new com.helpshift.support.b_2.a_2();
        config.a(new i_2(metaData, enabledTags));
        return config;
    }

    public static String[] selectEnabledTags(List<Pair<String, Boolean>> rawTagList)
    {
        // Null or empty input gives null rather than an empty array, while a non-empty list with
        // no enabled entries gives a zero-length array.
        if (rawTagList == null || rawTagList.size() == 0)
        {
            return null; // null is valid
        }

        ArrayList<String> enabledTags = new ArrayList<>();
        for (Pair<String, Boolean> tagData : rawTagList)
        {
            // A null flag counts as disabled, and checking second for null first avoids unboxing a
            // null Boolean.
            if (tagData.first != null && tagData.second != null && tagData.second)
            {
                enabledTags.add(tagData.first);
            }
        }

        return enabledTags.toArray(new String[0]);
    }
}
