/*
 * Turns a feed element's call-to-action into an Android intent, and maps the same action to an
 * icon and an analytics property. dispatchCta reads the action type string and the action's data1
 * and data2 fields. It then routes to private helpers that build VIEW, DIAL, SENDTO, SEND or
 * INSERT intents and start them on the context given to the constructor. setCtaIcon and
 * eventPropertyFor key off the same type codes "1" to "19", so a new type needs a case in each of
 * the three switches.
 */
package com.soldaren.reveye.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldaren.reveye.R;
import com.soldaren.reveye.model.FeedResponse.FeedElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class CtaActions {

  public static int typeUrl = 1;
  public static int typeCall = 2;
  public static int typeMap = 3;

  /**
   * Each palette starts with an opaque #RRGGBB colour, followed by five #AARRGGBB versions of that
   * colour whose alpha prefix goes down step by step.
   */
  public static String[] redPalette = { "#ff0000", "#d9ff0000", "#b3ff0000", "#8cff0000", "#66ff0000", "#40ff0000" };

  public static String[] slatePalette =
      { "#5E7C8B", "#d95E7C8B", "#b35E7C8B", "#8c5E7C8B", "#665E7C8B", "#405E7C8B" };

  public static String[] tealPalette =
      { "#50B4C9", "#d950B4C9", "#b350B4C9", "#8c50B4C9", "#6650B4C9", "#4050B4C9" };

  private final String ctaType1 = "1";
  private final String ctaType2 = "2";
  private final String ctaType3 = "3";
  private final String ctaType4 = "4";
  private final String ctaType5 = "5";
  private final String ctaType6 = "6";
  private final String ctaType7 = "7";
  private final String ctaType8 = "8";
  private final String ctaType9 = "9";
  private final String ctaType10 = "10";
  private final String ctaType11 = "11";
  private final String ctaType12 = "12";
  private final String ctaType13 = "13";
  private final String ctaType14 = "14";
  private final String ctaType15 = "15";
  private final String ctaType16 = "16";
  private final String ctaType17 = "17";
  private final String ctaType18 = "18";
  private final String ctaType19 = "19";

  /**
   * Set once in the constructor; every helper starts its activity on it, and setCtaIcon loads
   * drawables from it.
   */
  private Context context;

  /**
   * Helper that performs CTA actions and picks CTA icons.
   * @param context context used to start activities and load drawables
   */
  public CtaActions(Context context) {
    this.context = context;
  }

  /**
   * Opens a messaging app prefilled through the smsto scheme, with the text in the sms_body extra;
   * nothing is caught, so a missing handler throws to the caller.
   */
  private void sendSms(String mobile, String msg) {
    final String smsto = "smsto:";
    Uri smsUri = Uri.parse(smsto + mobile);
    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
    intent.putExtra("sms_body", msg);
    context.startActivity(intent);
  }

  private void sendEmail(String addressAndSubject, String text) {

    try {

      // addressAndSubject is "address;subject"
      String[] details = addressAndSubject.split(";");
      Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
      // A value with no ';' leaves details one element long, so details[1] throws and the catch
      // below logs it and sends nothing.
      email.putExtra(Intent.EXTRA_EMAIL, new String[] { details[0] });
      email.putExtra(Intent.EXTRA_SUBJECT, details[1]);
      email.putExtra(Intent.EXTRA_TEXT, text);
      // The chooser makes the user pick a mail app on every call.
      context.startActivity(Intent.createChooser(email, "Send Email"));
    } catch ( IndexOutOfBoundsException exc ) {
      exc.printStackTrace();
    }
  }

  private void openUrl(String url) {

    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      url = "http://" + url;
    }

    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
    browserIntent.setData(Uri.parse(url));
    context.startActivity(browserIntent);
  }

  private void dial(String number) {

    // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + number));
    context.startActivity(intent);
  }

  private void openMap(String value) {

    // The catch covers a parse error, a missing second part and a failure in startActivity alike,
    // so each of them falls back to openUrl with the raw value.
    try {

      String[] latLong = value.split(",");
      // For example, "12.5,77.6" becomes "geo:12.500000,77.600000"; Locale.ENGLISH keeps the
      // decimal separator a dot whatever the device locale.
      String geo =
          String.format(Locale.ENGLISH, "geo:%f,%f", Double.parseDouble(latLong[0]), Double.parseDouble(latLong[1]));
      Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
      context.startActivity(mapIntent);
    } catch ( Exception exc ) {
      // not a "lat,long" pair, treat it as a link
      openUrl(value);
      exc.printStackTrace();
    }
  }

  private void shareText(String value) {

    // Plain-text send through a chooser, so any app that accepts text can take it.
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, value);
    context.startActivity(Intent.createChooser(share, "Share using"));
  }

  private void shareTwitter(String value) {
    Intent tweetIntent = new Intent(Intent.ACTION_SEND);
    tweetIntent.putExtra(Intent.EXTRA_TEXT, value);
    tweetIntent.setType("text/plain");

    PackageManager packManager = context.getPackageManager();
    // MATCH_DEFAULT_ONLY lists only activities that accept the default category; the first one
    // whose package starts with the checked prefix gets the intent pinned to it with setClassName.
    List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

    boolean resolved = false;
    for ( ResolveInfo resolveInfo : resolvedInfoList ) {
      if ( resolveInfo.activityInfo.packageName.startsWith("com.twitter.android") ) {
        tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        resolved = true;
        break;
      }
    }
    if ( !resolved ) {

      // With no matching app, the text is URL-encoded into a web intent link and opened with
      // ACTION_VIEW instead; the text extra is still put on the new intent.
      String tweetUrl = "https://twitter.com/intent/tweet?text=" + urlEncode(value);
      tweetIntent = new Intent();
      tweetIntent.putExtra(Intent.EXTRA_TEXT, value);

      tweetIntent.setAction(Intent.ACTION_VIEW);
      tweetIntent.setData(Uri.parse(tweetUrl));
    }
    context.startActivity(tweetIntent);
  }

  private String urlEncode(String s) {
    try {
      // UTF-8 is a charset every Java platform must support, so the empty-string branch is not
      // expected to run; spaces are encoded as "+".
      return URLEncoder.encode(s, "UTF-8");
    } catch ( UnsupportedEncodingException e ) {
      return "";
    }
  }

  private void shareFacebook(String value) {

    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, value);
    PackageManager pm = context.getPackageManager();
    // Flags are 0 here, so activities without the default category are listed too; the package
    // name is lower-cased before the prefix check, and setPackage leaves the choice of activity
    // inside that package to the system.
    List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
    boolean resolved = false;
    for ( final ResolveInfo app : activityList ) {
      if ( (app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) ) {
        share.setPackage(app.activityInfo.packageName);
        resolved = true;
        break;
      }
    }
    if ( !resolved ) {
      // value is appended as given, so it must already be fit to sit in a query string.
      final String urlToShare = "https://www.facebook.com/sharer/sharer.php?u=" + value;
      share = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare));
    }
    context.startActivity(share);
  }

  public String resolveFacebookUrl(String url) {

    int versionCode = 0;
    PackageManager packageManager = context.getPackageManager();
    try {
      versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
    } catch ( PackageManager.NameNotFoundException exc ) {
      // Facebook app not installed, keep the plain url
    }

    if ( versionCode >= 3002850 ) {
      url = "fb://facewebmodal/f?href=" + url;
    }
    return url;
  }

  /**
   * ctaItem and its action must be non-null, and so must the type, since a switch on a null string
   * throws. Activities start on the constructor's context, while toasts use the context parameter.
   * Types 10 and 17 go through resolveFacebookUrl, eight types share openUrl, and any other type
   * shows a toast.
   */
  public void dispatchCta(Context context, FeedElement ctaItem) {

    Intent intent;
    switch ( ctaItem.getAction().getActionType() ) {
    case "10":
    case "17":
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(resolveFacebookUrl(ctaItem.getAction().getData1())));
      this.context.startActivity(intent);
      break;
    case "1":
    case "9":
    case "11":
    case "12":
    case "13":
    case "14":
    case "15":
    case "18":
      openUrl(ctaItem.getAction().getData1());
      break;
    case "2":
      dial(ctaItem.getAction().getData1());
      break;
    case "3":
      openMap(ctaItem.getAction().getData1());
      break;
    case "4":
      // SENDTO with the number, limited by setPackage to one fixed package; if that package is
      // missing, startActivity throws ActivityNotFoundException, which is caught here to show a
      // toast.
      intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + ctaItem.getAction().getData1()));
      intent.setPackage("com.whatsapp");
      intent.putExtra(Intent.EXTRA_TEXT, ctaItem.getAction().getData2());
      try {
        this.context.startActivity(intent);
      } catch ( ActivityNotFoundException exc ) {
        Toast.makeText(context, "No app to perform this action", Toast.LENGTH_SHORT).show();
      }
      break;
    case "5":
      shareText(ctaItem.getAction().getData1());
      break;
    case "6":
      sendSms(ctaItem.getAction().getData1(), ctaItem.getAction().getData2());
      break;
    case "7":
      shareTwitter(ctaItem.getAction().getData1());
      break;
    case "8":
      shareFacebook(ctaItem.getAction().getData1());
      break;
    case "16":
      // data1 carries "address;subject" and data2 the message body.
      sendEmail(ctaItem.getAction().getData1(), ctaItem.getAction().getData2());
      break;
    case "19":
      // data1 is the phone number to put into the new contact form.
      saveContact(ctaItem.getAction().getData1());
      break;

    default:
      Toast.makeText(context, "No app to perform this action", Toast.LENGTH_SHORT).show();
      break;
    }
  }

  public void setCtaIcon(ImageView ctaIcon, String ctaType) {

    // The web-link icon is the default, so type "1" and any unknown type end up with it.
    int icon = R.drawable.ic_cta_weblink;

    switch ( ctaType ) {
    case "10":
      icon = R.drawable.ic_cta_fb;
      break;

    case "11":
      icon = R.drawable.ic_cta_youtube;
      break;

    case "12":
      icon = R.drawable.ic_cta_twitter;
      break;

    case "13":
      icon = R.drawable.ic_cta_pinterest;
      break;

    case "14":
      icon = R.drawable.ic_cta_linkedin;
      break;

    case "15":
      icon = R.drawable.ic_cta_instagram;
      break;

    case "16":
      icon = R.drawable.ic_cta_mail;
      break;

    case "17":
      icon = R.drawable.ic_cta_like;
      break;

    case "18":
      icon = R.drawable.ic_cta_playstore;
      break;

    case "19":
      icon = R.drawable.ic_cta_contact;
      break;

    case "2":
      icon = R.drawable.ic_cta_call;
      break;

    case "3":
      icon = R.drawable.ic_cta_map;
      break;

    case "4":
      icon = R.drawable.ic_cta_whatsapp;
      break;

    case "5":
      icon = R.drawable.ic_cta_share;
      break;

    case "6":
      icon = R.drawable.ic_cta_sms;
      break;

    case "7":
      icon = R.drawable.ic_cta_tweet;
      break;

    case "8":
      icon = R.drawable.ic_cta_fb_share;
      break;

    case "9":
      icon = R.drawable.ic_cta_pagelink;
      break;

    default:
      break;
    }

    ctaIcon.setImageDrawable(ContextCompat.getDrawable(context, icon));
  }

  public void saveContact(String number) {

    // Opens the system contact editor with the number filled in; the user finishes and saves the
    // contact there.
    Intent intent = new Intent(Intent.ACTION_INSERT);
    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
    context.startActivity(intent);
  }

  public String eventPropertyFor(String ctaType) {

    String propertyValue = "";
    // Integer.decode parses the type, so a non-numeric string throws NumberFormatException, and a
    // number outside 1 to 19 returns the empty string; for example, "7" gives
    // "evtprop_value_tweet".
    switch ( Integer.decode(ctaType) ) {
    case 1:
      propertyValue = "evtprop_value_visit_url";
      break;
    case 2:
      propertyValue = "evtprop_value_call";
      break;
    case 3:
      propertyValue = "evtprop_value_map";
      break;
    case 4:
      propertyValue = "evtprop_value_whatsapp";
      break;
    case 5:
      propertyValue = "evtprop_value_share";
      break;
    case 6:
      propertyValue = "evtprop_value_sms";
      break;
    case 7:
      propertyValue = "evtprop_value_tweet";
      break;
    case 8:
      propertyValue = "evtprop_value_fb_post";
      break;
    case 9:
      propertyValue = "evtprop_value_app_website";
      break;
    case 10:
      propertyValue = "evtprop_value_app_fb";
      break;
    case 11:
      propertyValue = "evtprop_value_app_youtube";
      break;
    case 12:
      propertyValue = "evtprop_value_app_twitter";
      break;
    case 13:
      propertyValue = "evtprop_value_app_pintrest";
      break;
    case 14:
      propertyValue = "evtprop_value_app_linkedin";
      break;
    case 15:
      propertyValue = "evtprop_value_app_instagram";
      break;
    case 16:
      propertyValue = "evtprop_value_mail";
      break;
    case 17:
      propertyValue = "evtprop_value_fb_like";
      break;
    case 18:
      propertyValue = "evtprop_value_download_app";
      break;
    case 19:
      propertyValue = "evtprop_value_download_contact";
      break;
    }
    return propertyValue;
  }
}
