package com.zalnorex.tools.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.zalnorex.tools.R;

/**
 * The Class Mail.
 */
public class Mail {

	/**
	 * Mail.
	 * 
	 * @param context
	 *            the context
	 * @param recipients
	 *            the recipients
	 * @param mail_subject
	 *            the mail_subject
	 * @param mail_body
	 *            the mail_body
	 * @param with_confirmation_dialog
	 *            the with_confirmation_dialog
	 */
	public static void mail(final Context context, final String[] recipients,
			final String mail_subject, final String mail_body,
			final boolean with_confirmation_dialog) {
		if (with_confirmation_dialog) {
			// The message comes from a library string resource, so callers using this form cannot
			// change its text.
			mail(context, recipients, mail_subject, mail_body,
					context.getString(R.string.mail_confirmation_dialog_msg));
		} else {
			mail(context, recipients, mail_subject, mail_body);
		}
	}

	/**
	 * Mail.
	 * 
	 * @param context
	 *            the context
	 * @param recipients
	 *            the recipients
	 * @param mail_subject
	 *            the mail_subject
	 * @param mail_body
	 *            the mail_body
	 */
	public static void mail(Context context, final String[] recipients,
			String mail_subject, String mail_body) {

		StringBuffer recipients_buffer = new StringBuffer();
		// A null recipient array gives a bare "mailto:" so the mail app opens with no address.
		if (recipients != null) {
			for (int i = 0; i < recipients.length; i++) {
				if (i > 0) {
					// Recipients are joined with commas into one mailto address list, e.g.
					// {"a@x","b@y"} gives "mailto:a@x,b@y".
					recipients_buffer.append(",");
				}
				String recipient = recipients[i];
				recipients_buffer.append(recipient);
			}
		}

		Intent intent = new Intent(
				Intent.ACTION_SENDTO,
				Uri.parse("mailto:"
						+ recipients_buffer.toString()));

		intent.putExtra(Intent.EXTRA_SUBJECT, mail_subject);
		intent.putExtra(Intent.EXTRA_TEXT, mail_body);

		// The context must be able to start an activity; a non-activity context may need
		// FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(intent);
	}
	
	/**
	 * Mail.
	 * 
	 * @param context
	 *            the context
	 * @param recipients
	 *            the recipients
	 * @param mail_subject
	 *            the mail_subject
	 * @param mail_body
	 *            the mail_body
	 * @param confirmation_dialog_msg
	 *            the confirmation_dialog_msg
	 */
	public static void mail(final Context context, final String[] recipients,
			final String mail_subject, final String mail_body,
			final String confirmation_dialog_msg) {
		Runnable r = new Runnable() {
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle(context.getText(R.string.app_name))
						.setMessage(confirmation_dialog_msg)
						.setPositiveButton(context.getText(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The mail opens only on OK; cancel just closes the
										// dialog.
										mail(context, recipients, mail_subject, mail_body);
									}
								}).setIcon(R.drawable.icon)
						.setNegativeButton(context.getText(android.R.string.cancel), null)
						.show();
			}
		};
		// Must be called on a thread with a Looper; the dialog is shown on a later pass of that
		// loop, not within this call.
		Handler h = new Handler();
		h.post(r);
	}
}
