/*
 * Plain holder for a partner's branding settings: logo paths and their decoded bitmaps, premium
 * upsell and promotion text, support contacts, monthly and yearly prices, and a set of feature
 * flags. Most field names match the keys inside the "cobranding" object of the TEST_JSON sample
 * payload. A few sample keys have no field here. The nested types group a premium feature, a
 * support contact and a price. No parsing or loading code lives in this class; it only carries
 * values.
 */
package com.miritec.android.models.gson;

import android.graphics.Bitmap;

import java.util.List;

public class CobrandingResources
{
   /**
    * Zero, the same as an int field's default, so a version that was never set reads as
    * DEFAULT_VERSION.
    */
   public static final int DEFAULT_VERSION = 0;

   /**
    * Kept with its leading dot, so it can be concatenated straight onto a name.
    */
   public static final String DEFAULT_IMAGE_EXTENSION = ".png";

   public static final String PARTNER_BASE_URL = "https://android.company.example/v3/Tim";

   /**
    * Derived from PARTNER_BASE_URL, so changing the base also moves this endpoint.
    */
   public static final String ACCEPT_PARTNER_OFFER = PARTNER_BASE_URL + "/acceptTrial";

   /**
    * Key names used for cobranding JSON; in the sample payload "cobranding" is the outermost key.
    */
   public static final String JSON_TAG_RESOURCES = "resources";

   public static final String JSON_TAG_RESOURCE = "resource";

   public static final String JSON_TAG_COBRANDING = "cobranding";

   /**
    * logoSmall and logoLarge hold path strings, not images; the decoded images go in mLogoSmall
    * and mLogoLarge, which start null.
    */
   public String logoSmall;

   public String logoLarge;

   /**
    * A number in the sample payload (4), compared in type with DEFAULT_VERSION.
    */
   public int version;

   public String language;

   /**
    * Bitmaps are separate from the string paths and are not part of the sample payload.
    */
   public Bitmap mLogoSmall;

   public Bitmap mLogoLarge;

   public String partnerName;

   public String partnerId;

   public boolean liveAdvisorEnabled;

   /**
    * In the sample this is a phone number string; it pairs with liveAdvisorEnabled, which defaults
    * to false.
    */
   public String liveAdvisorPhNum;

   public String premiumUpsellText;

   public String secondPremiumUpsellText;

   public String premiumSubscribeButtonLabel;

   /**
    * Null until assigned; each entry pairs an icon path with its title and description text.
    */
   public List<PremiumFeature> premiumFeatures;

   public String premiumDescription;

   public boolean premiumScreenCobranded = false;

   public String purchaseWelcomeText;

   /**
    * The sample value is an HTML fragment, so it is markup rather than plain text.
    */
   public String purchaseTermsOfService;

   public String premiumSupportPhoneNumber;

   public String supportAvailability;

   public boolean cobrandMainMenu;

   public boolean cobrandHelpScreen;

   /**
    * Both prices start null; see Pricing for the three forms each price carries.
    */
   public Pricing priceMonthly;

   public Pricing priceYearly;

   public boolean phoneIsVerified;

   public boolean showPremiumSplash;

   public String emergencyPhoneNumber;

   public String liveAdvisorLimitation;

   public String liveAdvisorSubscript;

   /**
    * In the sample, each option's type is "phone" or "email", matching the SupportOption
    * constants.
    */
   public List<SupportOption> supportOptions;

   public String promotionWelcomeText;

   /**
    * Starts null, not as an empty list, so readers must check for null before iterating.
    */
   public List<String> promotionFeatures = null;

   public String promotionButtonLabel;

   public String promotionSubscript;

   public boolean showSmsVerifyScreen;

   public boolean sexOffenderDataAvailability;

   /**
    * Starts true, while every other boolean flag in this class starts false.
    */
   public boolean promoCodesEnabled = true;

   /**
    * iconPath comes from the data; icon is a separate slot for the decoded image and starts null.
    */
   public static class PremiumFeature
   {
      public String iconPath;

      public Bitmap icon;

      public String title;

      public String description;
   }

   /**
    * type selects how value is read: with TYPE_PHONE the sample value is a phone number, with
    * TYPE_EMAIL an email address; text is the label shown for it.
    */
   public static class SupportOption
   {
      public static final String TYPE_PHONE = "phone";

      public static final String TYPE_EMAIL = "email";

      public String iconPath;

      public Bitmap icon;

      public String type;

      public String value;

      public String text;
   }

   /**
    * The same price in three forms: a display string, a currency code and a numeric amount. amount
    * is a boxed Double, so it may be null.
    */
   public static class Pricing
   {
      public String priceString;   // $45.55

      public String currency; // e.g. "USD"

      public Double amount; // e.g 45.55

      public Pricing(
            final String inPriceString,
            final String inCurrency,
            final Double inAmount
      )
      {
         priceString = inPriceString;
         currency = inCurrency;
         amount = inAmount;
      }
   }

   // testing

   public static  final String TEST_JSON =
         "{\"cobranding\":{\"version\":4,\"language\":\"en_US\",\"partnerId\":\"5\",\"partnerName\":\"PARTNER\",\"billable\":true,\"signupText\":\"blah signup text\",\"termsOfService\":\"http:\\/\\/tos\"," +
         "\"privacyPolicy\":\"http:\\/\\/privacy-policy\",\"parentalAgreement\":\"http:\\/\\/parental\",\"purchaseWelcomeText\":\"Welcome. Example Partner is offering their customers free ExampleApp Premium for your family.\"," +
         "\n\"purchaseTermsOfService\":\"<html>You can cancel anytime. Example Partner will charge you $5 per month after the first 2 months free. <a href=\\\"http:\\/\\/www.company.example\\/terms_of_use\\/\\\">See TOS for details<\\/a><\\/html>\",\n" + "" +
         "     \"premiumSubscribeButtonLabel\":\"Yes, I want 2 months free\",\n" +
         "     \"premiumFeatures\":[\n" +
         "        {\"iconPath\":\"feature--partnership-system.api.qa.company.example\\/images\\/partners\\/shared\\/premium_main_advisor\", \"title\":\"24/7 Live Advisor\", \"description\":\"Let ExampleApp Premium throw you and your family a lifeline. Push the Live Advisor button, and we will instantly connect you to a real person who can:\\n\u2022 Direct emergency responders to your exact location\\n\u2022 Give you personalized crisis care\\n\u2022 Access your emergency profile\"},\n" +
         "        {\"iconPath\":\"feature--partnership-system.api.qa.company.example\\/images\\/partners\\/shared\\/premium_main_towtruck\", \"title\":\"Emergency Roadside Assistance\", \"description\":\"Let us coordinate the tow truck the next time you need one!\\nOur live dispatchers are available 24/7, and they\u2019ll use your exact coordinates to minimize the time you spend waiting by the side of the road.\"},\n" +
         "        {\"iconPath\":\"feature--partnership-system.api.qa.company.example\\/images\\/partners\\/shared\\/premium_main_places\", \"title\":\"Unlimited Places\", \"description\":\"Your family is like a hive of bees, scurrying to and fro.\\nWith ExampleApp Premium, you\u2019ll be able to synchronize more of their locations, so you don\u2019t have to send those annoying text messages to make sure everyone is where you expect them to be.\"},\n" +
         "        {\"iconPath\":\"feature--partnership-system.api.qa.company.example\\/images\\/partners\\/shared\\/premium_main_history\", \"title\":\"Expanded History Data\", \"description\":\"In this case, more is more.\\nSee your family\u2019s locations points over a longer period of time, and maybe you\u2019ll alter your carpool route or vow to spend less time at the office.\"}\n" +
         "       ],\n" +
         "\"liveAdvisorPhNum\":\"1800-555-0100\",\"liveAdvisorEnabled\":true,\"liveAdvisorSubscript\":\"For emergency & roadside assistance (USA & Italy only)\",\"premiumDescription\":\"<html><p><b>This Circle has been upgraded to ExampleApp Premium, giving you access to:<\\/b><br\\/><br\\/>&nbsp;&nbsp;&#149;Unlimited Places<br\\/>&nbsp;&nbsp;&#149;Extended History<br\\/>&nbsp;&nbsp;&#149;Unlimited Location Lookups<br\\/><i><font size=\\\"2\\\">(For family members without smartphones. USA only.)<\\/font><\\/i><br\\/><\\/p><p>\\nFor enhanced medical assistance, login to company.example from your desktop to create your emergency medical profile.<\\/p><\\/html>\"," +
         "\"supportOptions\":[{\"iconPath\":\"feature--partnership-system.api.qa.company.example\\/images\\/partners\\/shared\\/phone_icon\",\"text\":\"Phone Support\",\"type\":\"phone\",\"value\":\"1800-123-4567\"},   {\"iconPath\":\"feature--partnership-system.api.qa.company.example\\/images\\/partners\\/shared\\/mail_icon\",\"text\":\"Email Support\",\"type\":\"email\",\"value\":\"support@company.example\"}],\"supportAvailability\":\"Phone support available 24\\/7\",\"promotionWelcomeText\":\"promotionWelcomeText\",\"promotionFeatures\":[\"24\\/7 Live Advisor\",\"Roadside assistance\",\"Unlimited places\",\"Expanded history\"],\"promotionButtonLabel\":\"YESOENTUH\",\"promotionSubscript\":\"Cancel anytime...\",\"promotionNumFreeMonths\":\"...\"" +
         "" +
         "}}"
   ;
}
