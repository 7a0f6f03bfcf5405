/*
 * Checks that Mail.mail starts an ACTION_SENDTO mailto intent with recipients, subject and body.
 * With the confirmation flag set, it first shows a dialog and starts the mail only when the
 * positive button is clicked. confirmation opens that dialog and checks that nothing has started
 * yet. click presses a button and returns whatever was started.
 */
package com.zalnorex.tools.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zalnorex.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private AlertDialog confirmation() {
		// Recipients are null with confirmation on, so the resulting intent's data is a bare
		// "mailto:".
		Mail.mail(activity, null, "Sujet", "Corps", true);
		// Idling the main looper lets the dialog show before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.mail_confirmation_dialog_msg), shadowOf(dialog).getMessage());
		// Nothing is started while the dialog waits for an answer.
		assertNull(shadowOf(activity).getNextStartedActivity());
		return dialog;
	}

	private Intent click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mailtoIntentCarriesRecipientsSubjectAndBody() {
		Mail.mail(activity, new String[] { "a@example.com", "b@example.com" }, "Sujet", "Corps", false);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		// Recipients are joined with commas after the mailto: scheme.
		assertEquals("mailto:a@example.com,b@example.com", intent.getDataString());
		assertEquals("Sujet", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Corps", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void confirmationDialogComesFirstAndOnlyOkOpensTheMail() {
		// The negative button starts nothing. A fresh dialog is opened before the positive click.
		assertNull(click(confirmation(), DialogInterface.BUTTON_NEGATIVE));
		assertEquals("mailto:", click(confirmation(), DialogInterface.BUTTON_POSITIVE).getDataString());
	}
}
