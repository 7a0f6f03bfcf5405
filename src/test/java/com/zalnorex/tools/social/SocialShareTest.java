/*
 * Checks both ways SocialShare shares text. socialShare starts a chooser around an ACTION_SEND
 * plain-text intent. share shows a popup at an anchor view with a mail row and a social network
 * row. shared checks the chooser and its inner send intent, and clickInPopup opens the popup,
 * reads its row texts and clicks one row.
 */
package com.zalnorex.tools.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalnorex.hippopotamus.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Checks the chooser title, then unwraps the ACTION_SEND intent it carries in EXTRA_INTENT and
	 * checks its type and subject.
	 */
	private Intent shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Partager", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Sujet", send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send;
	}

	/** Opens the share popup at an anchor and clicks its row at index. */
	private List<String> clickInPopup(int index) {
		View anchor = new View(activity);
		// The anchor is made the content and the looper idled so that it is attached before the
		// popup is shown at it.
		activity.setContentView(anchor);
		shadowOf(Looper.getMainLooper()).idle();
		SocialShare.share(anchor, "Partager", "Sujet", "Texte long", "Texte court");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<String> rows = Host.texts(popup.getContentView());
		((ViewGroup) popup.getContentView()).getChildAt(index).performClick();
		// Clicking a row dismisses the popup.
		assertFalse(popup.isShowing());
		return rows;
	}

	@Test
	public void socialShareOpensAChooserForPlainText() {
		SocialShare.socialShare(activity, "Partager", "Texte", "Sujet");
		assertEquals("Texte", shared(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void popupSendsTheLongTextByMailAndTheShortOneToSocialNetworks() {
		// Row 0 mails the long text. The mailto data is bare because no recipients are given. Row
		// 1 sends the short text through the chooser.
		assertEquals(List.of("Par e-mail", "Par r\u00e9seau social"), clickInPopup(0));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Texte long", mail.getStringExtra(Intent.EXTRA_TEXT));
		clickInPopup(1);
		assertEquals("Texte court", shared(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
	}
}
