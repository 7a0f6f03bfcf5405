package com.zalnorex.tools.social;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalnorex.tools.R;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * The Class SocialShare.
 */
public class SocialShare {

	/**
	 * Social share.
	 * 
	 * @param context
	 *            the context
	 * @param ShareWindowTitle
	 *            the share window title
	 * @param shareText
	 *            the share text
	 * @param subjectText
	 *            the subject text
	 */
	public static void socialShare(Context context, String ShareWindowTitle,
			String shareText, String subjectText) {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Plain text lets any app that accepts a shared text offer itself in the chooser.
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		// The chooser is shown every time, even if the user has a default for this action.
		context.startActivity(Intent.createChooser(shareIntent,
				ShareWindowTitle));
	}

	/**
	 * Share.
	 * 
	 * @param anchor
	 *            the view the popup is anchored to
	 * @param title
	 *            the title
	 * @param subject
	 *            the subject
	 * @param bodyLong
	 *            the body long
	 * @param bodyShort
	 *            the body short
	 */
	public static void share(final View anchor, final String title,
			final String subject, final String bodyLong,final String bodyShort) {
		final ActionItem actionmail = new ActionItem();
		final ActionItem actionsocial = new ActionItem();

		actionmail.setTitle(anchor.getContext().getString(R.string.by_mail));
		actionmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty recipient array leaves the address blank for the user to fill in.
				Mail.mail(
						anchor.getContext(),
						new String[] {}, subject,
						bodyLong);
			}
		});
		actionsocial.setTitle(anchor.getContext().getString(
				R.string.by_social_network));
		actionsocial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The short body goes to social networks and the long one to mail; the argument
				// order here is text then subject.
				socialShare(anchor.getContext(), title, bodyShort, subject);
			}
		});
		// The popup is anchored to the given view.
		QuickAction qa = new QuickAction(anchor);
		qa.addActionItem(actionmail);
		qa.addActionItem(actionsocial);
		qa.setAnimStyle(4);
		qa.show();
	}
}
