/*
 * Robolectric tests of the licence paywall and the trial. Fresh.start sets how many days ago the
 * app was installed, which decides between shell and paywall. The helpers flatten the view tree to
 * find the Activate and Paste buttons, the error text and the key field. Keys that are empty,
 * malformed or signed by anyone but the vendor must leave the store without a licence.
 */
package com.caltavel.dispatcherstrong;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.dispatch.EncryptedStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import licensing.Entitlements;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * The number of milliseconds in a day, the same divisor Entitlements uses.
     */
    static final long DAY = 86400000L;
    Application app;

    @Before
    public void setUp() {
        Fresh.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * This is a pre-order walk: a parent comes before its children, so a button's index plus one
     * is the next view in the layout.
     */
    static List<View> all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static List<View> views(MainActivity a) {
        return all(a.findViewById(android.R.id.content), new ArrayList<>());
    }

    static int button(List<View> vs, String label) {
        for (int i = 0; i < vs.size(); i++)
            if (vs.get(i) instanceof Button && label.equals(((Button) vs.get(i)).getText().toString())) return i;
        throw new AssertionError("no button " + label);
    }

    static EditText field(List<View> vs) {
        for (View v : vs) if (v instanceof EditText) return (EditText) v;
        throw new AssertionError("no key field");
    }

    // 15 days after install: paywall with price, install code and key field; no shell.
    @Test
    public void trialEndedShowsPaywall() {
        // An install 15 days ago gives 14 - 15 = -1 trial days, which is TRIAL_ENDED.
        MainActivity a = Fresh.start(15);
        List<String> texts = new ArrayList<>();
        List<View> vs = views(a);
        for (View v : vs) if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        assertTrue(texts.contains("Your free trial has ended."));
        assertTrue(texts.contains("Monthly"));
        // installIdOf returns the id already stored, so it matches the code the paywall shows.
        assertTrue(texts.contains(Entitlements.installIdOf(app)));
        field(vs);
        assertNull(a.webView);
    }

    // Installed today: TRIAL opens the shell.
    @Test
    public void trialOpensShell() {
        // An install 0 days ago leaves 14 trial days.
        assertNotNull(Fresh.start(0).webView);
    }

    // Empty, malformed and wrongly signed keys each show their message and store nothing.
    @Test
    public void activateRefusesBadKeys() {
        MainActivity a = Fresh.start(15);
        List<View> vs = views(a);
        int at = button(vs, "Activate");
        // The error text is the view right after the Activate button in pre-order.
        TextView err = (TextView) vs.get(at + 1);
        assertEquals(View.GONE, err.getVisibility());
        long today = System.currentTimeMillis() / DAY;
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        String payload = Entitlements.installIdOf(app) + "|monthly|" + today + "|" + (today + 30);
        // The payload is well formed for this install and valid for 30 days, but the signature
        // bytes do not verify under the vendor key.
        String forged = b.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + b.encodeToString(new byte[] {48, 6, 2, 1, 1, 2, 1, 1});
        String[][] cases = {{"", "Enter the licence key"}, {"ABCD EFGH", "That key isn't valid"}, {forged, "That key isn't valid"}};
        for (String[] c : cases) {
            // Clearing the text first ensures each message comes from this click.
            err.setText("");
            field(vs).setText(c[0]);
            vs.get(at).performClick();
            // startsWith allows text after the expected message.
            assertTrue(c[0], err.getText().toString().startsWith(c[1]));
            assertEquals(View.VISIBLE, err.getVisibility());
            assertNull(EncryptedStore.get("sub.license"));
            assertNull(a.webView);
        }
        // No key was stored, so current finds none either.
        assertNull(Entitlements.current());
    }

    // Paste trims clipboard text into the field; an empty clipboard gives a toast.
    @Test
    public void pasteFillsField() {
        MainActivity a = Fresh.start(15);
        List<View> vs = views(a);
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        cm.setPrimaryClip(ClipData.newPlainText("k", "  AB.CD  "));
        vs.get(button(vs, "Paste")).performClick();
        assertEquals("AB.CD", field(vs).getText().toString());
        cm.clearPrimaryClip();
        vs.get(button(vs, "Paste")).performClick();
        assertEquals("Nothing on the clipboard.", ShadowToast.getTextOfLatestToast());
        // The empty clipboard leaves the earlier text in place.
        assertEquals("AB.CD", field(vs).getText().toString());
    }

    // "Continue read-only" on the paywall loads the shell.
    @Test
    public void continueReadOnlyLoadsShell() {
        MainActivity a = Fresh.start(15);
        List<View> vs = views(a);
        vs.get(button(vs, "Continue read-only")).performClick();
        assertNotNull(a.webView);
    }

    // verify refuses a token with no dot, garbage base64 and null without throwing.
    @Test
    public void verifyRefusesMalformed() {
        // A token with no dot, undecodable base64 and null all return null instead of throwing,
        // because verify catches everything after its null check.
        assertNull(Entitlements.verify("nodothere", null));
        assertNull(Entitlements.verify("!!!.@@@", "X"));
        assertNull(Entitlements.verify(null, null));
    }
}
