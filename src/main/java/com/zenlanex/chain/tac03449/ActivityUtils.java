/*
 * Screen-switching helpers: shareSns builds the intent for the chosen sharing service and starts
 * it from the given activity, and switchIntroduceBenefit brings MainActivity forward with its
 * benefit-introduction action.
 */
package com.zenlanex.chain.tac03449;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 画面遷移の共通処理
 */
public class ActivityUtils {

	/**
	 * SNSシェア<br><br>
	 * key names the service: "twitter", "facebook", "line" or "mail"; any other key opens the
	 * system share sheet with the message.
	 */
	public void shareSns(String key, String url, String tagName, String message, String encodedMessage, Activity activity) {
		Intent intent;
		if (key.equals("twitter")) {
			// encodedMessage is put into the URL as given, so the caller must pass it already
			// URL-encoded; only the tag name is encoded here.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + encodedMessage
					+ "&hashtags=" + Uri.encode(tagName)));
		} else if (key.equals("facebook")) {
			// Only the page URL goes into the link; the message is not part of it.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url)));
		} else if (key.equals("line")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/msg/text/?" + encodedMessage));
		} else if (key.equals("mail")) {
			// A mailto: with no address lets the mail app ask for the recipient.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, tagName);
			intent.putExtra(Intent.EXTRA_TEXT, message);
		} else {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, tagName);
			send.putExtra(Intent.EXTRA_TEXT, message);
			// The chooser lists every app that accepts plain text, with tagName also as its title.
			intent = Intent.createChooser(send, tagName);
		}
		activity.startActivity(intent);
	}

	/**
	 * 特典紹介画面へ遷移
	 */
	public void switchIntroduceBenefit(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra(MainActivity.ACTION, MainActivity.ACTION_INTRODUCE);
		// With SINGLE_TOP, a MainActivity already on top receives this intent instead of a new
		// instance being started.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
