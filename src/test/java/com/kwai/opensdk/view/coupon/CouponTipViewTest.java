/*
 * Checks the coupon reminder built from a Bundle of title, message, link text and page URL and
 * shown through a FrameViewContainer. The message view shows the message followed by the link
 * text, and the clickable span covers exactly the link text. Clicking that span starts
 * KwaiWebViewActivity with the URL in EXTRA_URL and leaves no current frame, so the tip has
 * closed.
 */
package com.kwai.opensdk.view.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.web.KwaiWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The coupon reminder: its texts, and its link opening the coupon page and closing the tip. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CouponTipViewTest {

    @Test
    public void theLinkOpensTheCouponPageAndClosesTheTip() {
        Activity activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString(CouponTipView.KEY_TITLE, "Coupon");
        extras.putString(CouponTipView.KEY_MESSAGE, "You got 5 off. ");
        extras.putString(CouponTipView.KEY_H5_MESSAGE, "Details");
        extras.putString(CouponTipView.KEY_H5, "https://coupon.example/c/5");
        CouponTipView tip = new CouponTipView(activity, extras);
        // The tip is shown through the container so that the click's closing can be seen in
        // getCurrent().
        FrameViewContainer.newInstance(activity).addFrame(tip);

        // The view id is looked up by resource name at run time.
        TextView message = tip.getView().findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        assertEquals("You got 5 off. Details", message.getText().toString());
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The span's start and end offsets must cover "Details" only, not the message text before
        // it.
        assertEquals("Details", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // onClick is called on the span itself, with the message view as the widget, instead of
        // going through a touch.
        links[0].onClick(message);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://coupon.example/c/5", page.getStringExtra(KwaiWebViewActivity.EXTRA_URL));
        assertNull(FrameViewContainer.getCurrent());
    }
}
