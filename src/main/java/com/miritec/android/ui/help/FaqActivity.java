/*
 * Builds a help screen that lists FAQ entries as title and answer pairs in a FlipMenu, filling
 * several entries with prices read from the active circle, and reports analytics events as the
 * screen is shown. onCreate reads the monthly and yearly price once, formats a fixed percentage
 * string, then adds the fifty-three entries in order from faq01 to faq53. onStart and onRestart
 * only send tracking events and do not touch the list.
 */
package com.miritec.android.ui.help;

import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.ui.BaseActivity;
import com.miritec.android.ui.view.FlipMenu;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.NumberFormatUtils;

import java.util.Locale;

public class FaqActivity extends BaseActivity {
    protected final String logTag = "FaqActivity";

    @Override
    public int getLayoutId(){
        return R.layout.faq_screen;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        getSupportActionBar().setTitle(getString(R.string.faq));

        // Prices are read once here, so the entries built below keep these values until the
        // activity is created again.
        Circle baseCircle = CircleStore.getInstance(this).getActiveCircle();
        double priceMonthUs = baseCircle.getPriceMonth();
        double priceYearUs = baseCircle.getPriceYear();

        // The value passed is the float 100.0, formatted under Locale.US, and the resulting string
        // is used only by entries 31 and 32.
        String layerDiscountString = NumberFormatUtils.formatNumber(100 * 1F, Locale.US, true);

        // The cast requires faq_menu1 in faq_screen to be a FlipMenu, otherwise a
        // ClassCastException is thrown here.
        FlipMenu faqList = (FlipMenu)findViewById(R.id.faq_menu1);

        faqList.addMenuItem(getString(R.string.faq01_title), getString(R.string.faq01_data));
        // Answers 02, 03, 18, 26 and 53 are format strings filled with the monthly price as a
        // double. Their resource specifier must accept a double, such as %.2f or %s; %d would make
        // String.format throw IllegalFormatConversionException.
        faqList.addMenuItem(getString(R.string.faq02_title), String.format(getString(R.string.faq02_data), priceMonthUs));
        faqList.addMenuItem(getString(R.string.faq03_title), String.format(getString(R.string.faq03_data), priceMonthUs));
        faqList.addMenuItem(getString(R.string.faq04_title), getString(R.string.faq04_data));         
        faqList.addMenuItem(getString(R.string.faq05_title), getString(R.string.faq05_data));
        faqList.addMenuItem(getString(R.string.faq06_title), getString(R.string.faq06_data));
        faqList.addMenuItem(getString(R.string.faq07_title), getString(R.string.faq07_data));
        faqList.addMenuItem(getString(R.string.faq08_title), getString(R.string.faq08_data));
        faqList.addMenuItem(getString(R.string.faq09_title), getString(R.string.faq09_data));
        faqList.addMenuItem(getString(R.string.faq10_title), getString(R.string.faq10_data));
        faqList.addMenuItem(getString(R.string.faq11_title), getString(R.string.faq11_data));
        faqList.addMenuItem(getString(R.string.faq12_title), getString(R.string.faq12_data));
        faqList.addMenuItem(getString(R.string.faq13_title), getString(R.string.faq13_data));
        faqList.addMenuItem(getString(R.string.faq14_title), getString(R.string.faq14_data));
        faqList.addMenuItem(getString(R.string.faq15_title), getString(R.string.faq15_data));
        faqList.addMenuItem(getString(R.string.faq16_title), getString(R.string.faq16_data));
        faqList.addMenuItem(getString(R.string.faq17_title), getString(R.string.faq17_data));
        faqList.addMenuItem(getString(R.string.faq18_title), String.format(getString(R.string.faq18_data), priceMonthUs));
        faqList.addMenuItem(getString(R.string.faq19_title), getString(R.string.faq19_data));
        faqList.addMenuItem(getString(R.string.faq20_title), getString(R.string.faq20_data));
        faqList.addMenuItem(getString(R.string.faq21_title), getString(R.string.faq21_data));
        faqList.addMenuItem(getString(R.string.faq22_title), getString(R.string.faq22_data));
        faqList.addMenuItem(getString(R.string.faq23_title), getString(R.string.faq23_data));
        faqList.addMenuItem(getString(R.string.faq24_title), getString(R.string.faq24_data));
        faqList.addMenuItem(getString(R.string.faq25_title), getString(R.string.faq25_data));
        faqList.addMenuItem(getString(R.string.faq26_title), String.format(getString(R.string.faq26_data), priceMonthUs));
        faqList.addMenuItem(getString(R.string.faq27_title), getString(R.string.faq27_data));
        faqList.addMenuItem(getString(R.string.faq28_title), getString(R.string.faq28_data));
        faqList.addMenuItem(getString(R.string.faq29_title), getString(R.string.faq29_data));
        faqList.addMenuItem(getString(R.string.faq30_title), getString(R.string.faq30_data));
        // Arguments are positional: the monthly price, then the yearly price, then the percentage
        // string. The specifiers in faq31_data must follow that order and type.
        faqList.addMenuItem(getString(R.string.faq31_title), String.format(getString(R.string.faq31_data), priceMonthUs, priceYearUs,layerDiscountString));
        // For entries 32, 33 and 35 the title, not the answer, is the format string.
        faqList.addMenuItem(String.format(getString(R.string.faq32_title), layerDiscountString), getString(R.string.faq32_data));
        faqList.addMenuItem(String.format(getString(R.string.faq33_title), priceMonthUs), getString(R.string.faq33_data));
        faqList.addMenuItem(getString(R.string.faq34_title), getString(R.string.faq34_data));
        faqList.addMenuItem(String.format(getString(R.string.faq35_title), priceMonthUs),getString(R.string.faq35_data));
        faqList.addMenuItem(getString(R.string.faq36_title), getString(R.string.faq36_data));
        faqList.addMenuItem(getString(R.string.faq37_title), getString(R.string.faq37_data));
        faqList.addMenuItem(getString(R.string.faq38_title), getString(R.string.faq38_data));
        faqList.addMenuItem(getString(R.string.faq39_title), getString(R.string.faq39_data));
        faqList.addMenuItem(getString(R.string.faq40_title), getString(R.string.faq40_data));
        faqList.addMenuItem(getString(R.string.faq41_title), getString(R.string.faq41_data));
        faqList.addMenuItem(getString(R.string.faq42_title), getString(R.string.faq42_data));
        faqList.addMenuItem(getString(R.string.faq43_title), getString(R.string.faq43_data));
        faqList.addMenuItem(getString(R.string.faq44_title), getString(R.string.faq44_data));
        faqList.addMenuItem(getString(R.string.faq45_title), getString(R.string.faq45_data));
        faqList.addMenuItem(getString(R.string.faq46_title), getString(R.string.faq46_data));
        faqList.addMenuItem(getString(R.string.faq47_title), getString(R.string.faq47_data));
        faqList.addMenuItem(getString(R.string.faq48_title), getString(R.string.faq48_data));
        faqList.addMenuItem(getString(R.string.faq49_title), getString(R.string.faq49_data));
        faqList.addMenuItem(getString(R.string.faq50_title), getString(R.string.faq50_data));
        faqList.addMenuItem(getString(R.string.faq51_title), getString(R.string.faq51_data));
        faqList.addMenuItem(getString(R.string.faq52_title), getString(R.string.faq52_data));
        faqList.addMenuItem(getString(R.string.faq53_title), String.format(getString(R.string.faq53_data), priceMonthUs));

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every start, including each return from another activity, so this event
        // fires each time the screen becomes visible.
        Analytics.trackEvent("help-faq");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart runs only after the activity was stopped, so a first launch never reaches this
        // check. The foreground event is sent only when BaseActivity reports this class as current
        // and no activity as visible.
        if(isCurrentActivity(FaqActivity.class) && getVisibleActivityCount() == 0)
            Analytics.trackEvent("apptoforeground");
    }
}
