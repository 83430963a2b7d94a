/*
 * Robolectric tests of the edition picker. They check what the first-run list shows, how a tap
 * stores and counts the choice and opens the WebView, how the picker reached from the shell saves
 * and then restarts the app, and that a failed save changes nothing. setUp resets shared static
 * state through Fresh and makes the install brand new, so the trial is active and the picker
 * appears instead of the paywall. picker and tap walk the activity's view tree to find and click a
 * row by its name.
 */
package com.caltavel.dispatcherstrong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;

import app.dispatch.EncryptedStore;
import app.dispatch.PriceCardBuilder;
import app.dispatch.Product;
import app.dispatch.ProductChoiceHandler;
import app.dispatch.ReminderPresets;
import catalog.Products;

@RunWith(RobolectricTestRunner.class)
public class EditionTest {
    Application app;

    @Before
    public void setUp() {
        Fresh.reset();
        app = RuntimeEnvironment.getApplication();
        // An install time of now gives 14 trial days in Entitlements.status.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
    }

    /**
     * The content's first child is a ScrollView wrapping the list; child 0 of the list is not an
     * edition row, which is why rows start at 1.
     */
    static ViewGroup picker(MainActivity a) {
        ViewGroup c = a.findViewById(android.R.id.content);
        return (ViewGroup) ((ScrollView) c.getChildAt(0)).getChildAt(0);
    }

    static void tap(MainActivity a, String name) {
        ViewGroup l = picker(a);
        for (int i = 1; i < l.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) l.getChildAt(i);
            // Child 0 of a row is the name and child 1 is the who line.
            if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        // If no row has that name, the test fails and reports the name.
        fail(name);
    }

    // Fresh install: four editions; lookups empty until a tap stores, counts and checks entitlement.
    @Test
    public void firstRunPickerChoosesEdition() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        NativeBridge b = new NativeBridge(a, a);
        assertEquals("", b.productId());
        assertEquals("", b.productName());
        assertEquals("Public Safety Strong", ReminderPresets.getBrandName());
        ViewGroup l = picker(a);
        // The list holds one leading child plus one row per preset.
        assertEquals(5, l.getChildCount());
        for (int i = 0; i < 4; i++) {
            Product p = (Product) ReminderPresets.presets.get(i);
            ViewGroup row = (ViewGroup) l.getChildAt(i + 1);
            TextView n = (TextView) row.getChildAt(0);
            assertEquals(p.name, n.getText().toString());
            assertEquals(p.accent, n.getCurrentTextColor());
            assertEquals(p.who, ((TextView) row.getChildAt(1)).getText().toString());
        }
        tap(a, "LEO Strong");
        assertEquals("leo_strong", EncryptedStore.get("product.selected"));
        assertEquals("1", EncryptedStore.get("product.choiceCount"));
        assertNotNull(a.webView);
        assertEquals("leo_strong", b.productId());
        assertEquals("LEO Strong", b.productName());
        assertEquals("LEO Strong", ReminderPresets.getBrandName());
        // Reopening the picker with a second handler shows that a second tap raises the count to 2
        // and changes the brand.
        a.showProductPicker(new ProductChoiceHandler(a, true));
        tap(a, "Fire Strong");
        assertEquals("2", EncryptedStore.get("product.choiceCount"));
        assertEquals("Fire Strong", ReminderPresets.getBrandName());
        // The reset clears the in-memory entries, so the value read after start must come from
        // what the store persisted.
        Fresh.reset();
        EncryptedStore.start(app);
        assertEquals("fire_strong", EncryptedStore.get("product.selected"));
    }

    // From the shell the picker saves the choice, then restarts MainActivity in a new task.
    @Test
    public void shellPickerRestarts() {
        EncryptedStore.start(app);
        // A stored selection makes MainActivity open the shell instead of the picker.
        EncryptedStore.put("product.selected", "leo_strong");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NativeBridge) shadowOf(a.webView).getJavascriptInterface(NativeBridge.NAME)).openProductPicker();
        SecurityManager old = System.getSecurityManager();
        boolean exited = false;
        // checkPermission allows everything, so only checkExit takes effect: a System.exit during
        // the tap becomes a SecurityException instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int s) {
                throw new SecurityException("exit");
            }
        });
        try {
            tap(a, "EMS Strong");
        } catch (SecurityException e) {
            exited = true;
        } finally {
            // Restoring the old manager in finally keeps the replacement from reaching other
            // tests.
            System.setSecurityManager(old);
        }
        assertTrue(exited);
        assertTrue(a.isFinishing());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // The flags must match exactly, not just include these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        Fresh.reset();
        EncryptedStore.start(app);
        assertEquals("ems_strong", EncryptedStore.get("product.selected"));
    }

    // A refused save shows the toast and changes nothing else.
    @Test
    public void refusedSaveOnlyToasts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Makes the store's flush fail, so the save is refused.
        EncryptedStore.flushFailed = true;
        tap(a, "LEO Strong");
        assertEquals("Couldn't save that choice \u2014 storage may be full.", ShadowToast.getTextOfLatestToast());
        assertNull(EncryptedStore.get("product.selected"));
        assertNull(EncryptedStore.get("product.choiceCount"));
        assertNull(a.webView);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The picker stays up with all its rows.
        assertEquals(5, picker(a).getChildCount());
    }

    // The catalogue function returns the four products.
    @Test
    public void catalogueFunction() {
        List<?> l = (List<?>) new PriceCardBuilder().invoke("x");
        // assertSame checks that it is the same list instance, not just equal contents.
        assertSame(ReminderPresets.presets, l);
        assertSame(l, Products.INSTANCE.invoke());
        assertEquals(4, l.size());
    }
}
