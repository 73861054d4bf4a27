/*
 * Builds the help FAQ screen by filling a FlipMenu with fifty-three title and answer pairs from
 * string resources, added in order from faq01 to faq53. Several entries are format strings. Before
 * the menu is filled, the code computes the tier-1 default monthly price, the default yearly price
 * and a count text formatted for Locale.US, and uses these to fill those strings. The action bar
 * title comes from a resource. Each onStart records a "help-faq" analytics event.
 */
package com.miritec.android.help;

import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.ui.BaseActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.FormatUtils;
import com.miritec.android.shared.views.FlipMenu;

import java.util.Locale;

public class FaqActivity extends BaseActivity
{
    protected final String tag = "FaqActivity";

    @Override
    public int getLayout()
    {
        return R.layout.faq_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.faq));

        // Both prices are doubles passed straight to String.format, so the placeholders in every
        // resource that uses them must accept a floating-point value, such as %.2f. A %d
        // placeholder throws IllegalFormatConversionException when the screen opens.
        double defaultMonthlyPrice = PremiumInAppBillingManager.getDefaultMonthlyPrice(PremiumInAppBillingManager.PremiumTier.TIER_1, this);
        double defaultYearlyPrice = PremiumInAppBillingManager.getDefaultYearlyPrice(PremiumInAppBillingManager.PremiumTier.TIER_1, this);
        // Locale.US fixes the digits and separators of this count text, whatever the device locale
        // is.
        String freeMaxInAppHistoryText = FormatUtils.formatNumber(100.0F, Locale.US, true);

        // The faq_screen layout must contain faq_menu1 as a FlipMenu, or this cast throws
        // ClassCastException.
        FlipMenu faqDataMenu = (FlipMenu) findViewById(R.id.faq_menu1);

        faqDataMenu.addMenuItem(getString(R.string.faq01_title),
                getString(R.string.faq01_data));
        // String.format with no locale argument uses the device default locale for the price. For
        // example, 4.5 through %.2f shows as 4.50 in English but as 4,50 in German.
        faqDataMenu.addMenuItem(getString(R.string.faq02_title),
                String.format(getString(R.string.faq02_data), defaultMonthlyPrice));
        faqDataMenu.addMenuItem(getString(R.string.faq03_title),
                String.format(getString(R.string.faq03_data), defaultMonthlyPrice));
        faqDataMenu.addMenuItem(getString(R.string.faq04_title),
                getString(R.string.faq04_data));
        faqDataMenu.addMenuItem(getString(R.string.faq05_title),
                getString(R.string.faq05_data));
        faqDataMenu.addMenuItem(getString(R.string.faq06_title),
                getString(R.string.faq06_data));
        faqDataMenu.addMenuItem(getString(R.string.faq07_title),
                getString(R.string.faq07_data));
        faqDataMenu.addMenuItem(getString(R.string.faq08_title),
                getString(R.string.faq08_data));
        faqDataMenu.addMenuItem(getString(R.string.faq09_title),
                getString(R.string.faq09_data));
        faqDataMenu.addMenuItem(getString(R.string.faq10_title),
                getString(R.string.faq10_data));
        faqDataMenu.addMenuItem(getString(R.string.faq11_title),
                getString(R.string.faq11_data));
        faqDataMenu.addMenuItem(getString(R.string.faq12_title),
                getString(R.string.faq12_data));
        faqDataMenu.addMenuItem(getString(R.string.faq13_title),
                getString(R.string.faq13_data));
        faqDataMenu.addMenuItem(getString(R.string.faq14_title),
                getString(R.string.faq14_data));
        faqDataMenu.addMenuItem(getString(R.string.faq15_title),
                getString(R.string.faq15_data));
        faqDataMenu.addMenuItem(getString(R.string.faq16_title),
                getString(R.string.faq16_data));
        faqDataMenu.addMenuItem(getString(R.string.faq17_title),
                getString(R.string.faq17_data));
        faqDataMenu.addMenuItem(getString(R.string.faq18_title),
                String.format(getString(R.string.faq18_data), defaultMonthlyPrice));
        faqDataMenu.addMenuItem(getString(R.string.faq19_title),
                getString(R.string.faq19_data));
        faqDataMenu.addMenuItem(getString(R.string.faq20_title),
                getString(R.string.faq20_data));
        faqDataMenu.addMenuItem(getString(R.string.faq21_title),
                getString(R.string.faq21_data));
        faqDataMenu.addMenuItem(getString(R.string.faq22_title),
                getString(R.string.faq22_data));
        faqDataMenu.addMenuItem(getString(R.string.faq23_title),
                getString(R.string.faq23_data));
        faqDataMenu.addMenuItem(getString(R.string.faq24_title),
                getString(R.string.faq24_data));
        faqDataMenu.addMenuItem(getString(R.string.faq25_title),
                getString(R.string.faq25_data));
        faqDataMenu.addMenuItem(getString(R.string.faq26_title),
                String.format(getString(R.string.faq26_data), defaultMonthlyPrice));
        faqDataMenu.addMenuItem(getString(R.string.faq27_title),
                getString(R.string.faq27_data));
        faqDataMenu.addMenuItem(getString(R.string.faq28_title),
                getString(R.string.faq28_data));
        faqDataMenu.addMenuItem(getString(R.string.faq29_title),
                getString(R.string.faq29_data));
        faqDataMenu.addMenuItem(getString(R.string.faq30_title),
                getString(R.string.faq30_data));
        // Arguments go in the order monthly, yearly, count text. String.format ignores surplus
        // arguments, but a placeholder with no matching argument throws
        // MissingFormatArgumentException.
        faqDataMenu.addMenuItem(getString(R.string.faq31_title),
                                String.format(getString(R.string.faq31_data), defaultMonthlyPrice,
                                        defaultYearlyPrice, freeMaxInAppHistoryText));
        // Entries 32, 33 and 35 insert their value into the title rather than the answer. Entry 32
        // uses the count text and the other two use the monthly price.
        faqDataMenu.addMenuItem(String.format(getString(R.string.faq32_title), freeMaxInAppHistoryText),
                getString(R.string.faq32_data));
        faqDataMenu.addMenuItem(String.format(getString(R.string.faq33_title), defaultMonthlyPrice),
                getString(R.string.faq33_data));
        faqDataMenu.addMenuItem(getString(R.string.faq34_title),
                getString(R.string.faq34_data));
        faqDataMenu.addMenuItem(String.format(getString(R.string.faq35_title), defaultMonthlyPrice),
                getString(R.string.faq35_data));
        faqDataMenu.addMenuItem(getString(R.string.faq36_title),
                getString(R.string.faq36_data));
        faqDataMenu.addMenuItem(getString(R.string.faq37_title),
                getString(R.string.faq37_data));
        faqDataMenu.addMenuItem(getString(R.string.faq38_title),
                                getString(R.string.faq38_data));
        faqDataMenu.addMenuItem(getString(R.string.faq39_title),
                                getString(R.string.faq39_data));
        faqDataMenu.addMenuItem(getString(R.string.faq40_title),
                getString(R.string.faq40_data));
        faqDataMenu.addMenuItem(getString(R.string.faq41_title),
                getString(R.string.faq41_data));
        faqDataMenu.addMenuItem(getString(R.string.faq42_title),
                getString(R.string.faq42_data));
        faqDataMenu.addMenuItem(getString(R.string.faq43_title),
                getString(R.string.faq43_data));
        faqDataMenu.addMenuItem(getString(R.string.faq44_title),
                getString(R.string.faq44_data));
        faqDataMenu.addMenuItem(getString(R.string.faq45_title),
                getString(R.string.faq45_data));
        faqDataMenu.addMenuItem(getString(R.string.faq46_title),
                getString(R.string.faq46_data));
        faqDataMenu.addMenuItem(getString(R.string.faq47_title),
                getString(R.string.faq47_data));
        faqDataMenu.addMenuItem(getString(R.string.faq48_title),
                getString(R.string.faq48_data));
        faqDataMenu.addMenuItem(getString(R.string.faq49_title),
                getString(R.string.faq49_data));
        faqDataMenu.addMenuItem(getString(R.string.faq50_title),
                                getString(R.string.faq50_data));
        faqDataMenu.addMenuItem(getString(R.string.faq51_title),
                                getString(R.string.faq51_data));
        faqDataMenu.addMenuItem(getString(R.string.faq52_title),
                                getString(R.string.faq52_data));
        // The last entry again uses the monthly price, so a format change to that price value
        // affects entries 2, 3, 18, 26, 31, 33, 35 and 53 together.
        faqDataMenu.addMenuItem(getString(R.string.faq53_title),
                String.format(getString(R.string.faq53_data), defaultMonthlyPrice));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs each time the screen becomes visible, including on return from another
        // activity, so one instance can record this event several times.
        Analytics.track("help-faq", new Object[0]);
    }
}
