/*
 * Robolectric tests for several app parts: startup component discovery through
 * ComponentInitializer and InitializationProvider, the WebView multi-process feature flag,
 * ProductChoiceHandler.findAnyOf, the f0.e_2 helpers, and back presses against the FragmentManager
 * in stubs. The static log records the order in which A and B are created. setUp clears that log,
 * resets ComponentInitializer.instance and calls Fresh.reset() before each test, so components
 * created in one test do not show up in the next.
 */
package com.caltavel.dispatcherstrong;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.*;
import app.dispatch.*;
import app.startup.*;
import app.webview.*;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * A's and B's create methods append here, and discoverComponents checks the order, so setUp
     * must clear it before each test.
     */
    static final List<String> log = new ArrayList<>();

    /**
     * A depends on B, so discovery must create B first, which gives the log order [B, A].
     */
    public static class A implements Component {
        public Object create(Context c) { log.add("A"); return null; }
        public List dependencies() { return List.of(B.class); }
    }
    public static class B implements Component {
        public Object create(Context c) { log.add("B"); return null; }
        public List dependencies() { return List.of(); }
    }
    /**
     * C lists itself as a dependency, a one-class cycle that the test expects to surface as
     * InstallInfo wrapping an IllegalStateException.
     */
    public static class C implements Component {
        public Object create(Context c) { return null; }
        public List dependencies() { return List.of(C.class); }
    }

    @Before
    public void setUp() {
        Fresh.reset();
        // Reset so that providerStartsStore reads the instance its own provider set up, not one
        // left by an earlier test.
        ComponentInitializer.instance = null;
        log.clear();
    }

    // The startup provider creates StoreComponent, which starts the store.
    @Test
    public void providerStartsStore() {
        // Robolectric creates the provider and calls its onCreate, which is where the test expects
        // the startup components to be created.
        Robolectric.setupContentProvider(InitializationProvider.class);
        assertNotNull(EncryptedStore.primaryFile);
        assertTrue(ComponentInitializer.instance.instances.containsKey(StoreComponent.class));
    }

    // Dependencies first, each once, other values skipped; cycle and unknown class -> InstallInfo.
    @Test
    public void discoverComponents() {
        Context app = RuntimeEnvironment.getApplication();
        // The marker value is read from a resource, so the test uses whatever value the
        // initializer compares against.
        String m = app.getString(0x7f0e001b);
        var ci = new ComponentInitializer(app);
        Bundle b = new Bundle();
        b.putString(A.class.getName(), m);
        // An unknown class with a different value must be skipped, not loaded; loading it would
        // raise ClassNotFoundException.
        b.putString("no.such.Skipped", "other");
        ci.discoverComponents(b);
        // A second call on the same initializer must not create A or B again, so the log keeps
        // exactly two entries.
        ci.discoverComponents(b);
        assertEquals(List.of("B", "A"), log);
        // Each key gets a fresh initializer: C fails on its self-cycle and no.such.Cls fails to
        // load, and the class of the cause tells the two apart.
        for (String k : new String[] {C.class.getName(), "no.such.Cls"}) {
            Bundle x = new Bundle();
            x.putString(k, m);
            try {
                new ComponentInitializer(app).discoverComponents(x);
                fail(k);
            } catch (InstallInfo e) {
                assertEquals(k.startsWith("no") ? ClassNotFoundException.class : IllegalStateException.class, e.getCause().getClass());
            }
        }
    }

    // No WebView glue: flag unset -> false, flag set -> UnsupportedOperationException.
    @Test
    public void multiProcess() {
        // With the system property unset, isEnabled gives false before any WebView check is
        // reached.
        assertFalse(WebViewFeatures.MULTI_PROCESS.isEnabled());
        System.setProperty("MULTI_PROCESS", "true");
        try {
            // A newly built feature that reads the same property still gives false; only the
            // shared MULTI_PROCESS constant is expected to throw.
            assertFalse(new WebViewMultiProcessFeature("M", "MULTI_PROCESS", 99).isEnabled());
            WebViewFeatures.MULTI_PROCESS.isEnabled();
            fail();
        } catch (UnsupportedOperationException e) {
        } finally {
            // Cleared in finally so the property cannot leak into later tests in the same JVM.
            System.clearProperty("MULTI_PROCESS");
        }
    }

    // Chars with/without case, strings, String or not, start index, no match.
    @Test
    public void findAnyOf() {
        // ci matches 'B' ignoring case, cs matches it exactly, and c2 matches either 'x' or 'c';
        // results print as (index, length).
        var ci = new ProductChoiceHandler(new char[] {'B'}, true, 1);
        var cs = new ProductChoiceHandler(new char[] {'B'}, false, 1);
        var c2 = new ProductChoiceHandler(new char[] {'x', 'c'}, false, 1);
        // Starting at 2 in "abcb" skips the b at 1 and finds the one at 3.
        assertEquals("(3, 1)", "" + ci.findAnyOf("abcb", 2));
        // A negative start behaves like 0, so the b at 1 is found.
        assertEquals("(1, 1)", "" + ci.findAnyOf("abcb", -4));
        // A start equal to the length leaves nothing to search, so the result is null.
        assertNull(ci.findAnyOf("abcb", 4));
        assertNull(cs.findAnyOf("abcb", 0));
        // An exact match skips both lowercase b's and finds B at index 4.
        assertEquals("(4, 1)", "" + cs.findAnyOf("abcbB", 0));
        // Any CharSequence is accepted; in "abcx" the c at 2 comes before the x at 3.
        assertEquals("(2, 1)", "" + c2.findAnyOf(new StringBuilder("abcx"), 0));
        var s = new ProductChoiceHandler(List.of("cd", "b"), false, 2);
        // From 0, the "b" at 1 is the earliest match of either string, so the length reported is
        // 1.
        assertEquals("(1, 1)", "" + s.findAnyOf("abcd", 0));
        // From 2, the only match is "cd" at 2, with length 2.
        assertEquals("(2, 2)", "" + s.findAnyOf("abcd", 2));
        assertEquals("(2, 2)", "" + s.findAnyOf(new StringBuilder("abcd"), 2));
        // From 3 only "d" remains, which is too short for "cd" and is not "b".
        assertNull(s.findAnyOf("abcd", 3));
        assertEquals("(2, 2)", "" + new ProductChoiceHandler(List.of("CD"), true, 2).findAnyOf("abcd", 0));
        var one = new ProductChoiceHandler(List.of("cd"), false, 2);
        // In "abcdcd" from 3, the "cd" at 2 starts too early, so the match is the one at 4.
        assertEquals("(4, 2)", "" + one.findAnyOf("abcdcd", 3));
        // Without ignoring case, "CD" in the text does not match "cd".
        assertNull(one.findAnyOf("abCD", 0));
    }

    // Iterators shorter or longer than size(), new or supplied arrays.
    @Test
    public void toArray() {
        // l reports size 5 but its iterator yields two items; g reports size 1 but yields three.
        var l = new AbstractCollection<String>() {
            public Iterator<String> iterator() { return List.of("x", "y").iterator(); }
            public int size() { return 5; }
        };
        var g = new AbstractCollection<String>() {
            public Iterator<String> iterator() { return List.of("x", "y", "z").iterator(); }
            public int size() { return 1; }
        };
        assertArrayEquals(new Object[] {"x", "y"}, f0.e_2.a(l));
        assertArrayEquals(new Object[] {"x", "y", "z"}, f0.e_2.a(g));
        assertSame(f0.e_2.a, f0.e_2.a(List.of()));
        var r = f0.e_2.b(l, new String[1]);
        assertArrayEquals(new String[] {"x", "y"}, r);
        assertEquals(String[].class, r.getClass());
        String[] big = {"p", "q", "r", "s", "t"};
        assertSame(big, f0.e_2.b(l, big));
        assertArrayEquals(new String[] {"x", "y", null, "s", "t"}, big);
        assertArrayEquals(new Object[] {"x", "y", "z"}, f0.e_2.b(g, new String[1]));
        f0.e_2.b(List.of(), big);
        assertNull(big[0]);
    }

    // Back pops only the top record and drops its fragments; empty stack -> fallback.
    @Test
    public void fragmentBack() {
        int[] ran = {0};
        // Counts how often the fallback runs; it is an array so the lambda can increment it.
        var fm = new FragmentManager(() -> ran[0]++);
        // Kept so the test can check that the first press leaves r1 as the only record.
        var r1 = new BackStackRecord(Map.of("f1", "F1"));
        fm.backStack.add(r1);
        fm.backStack.add(new BackStackRecord(Map.of("f2", "F2")));
        // The active map mirrors the records' added maps, so the removal of a popped record's
        // fragments can be seen.
        fm.fragmentStore.active.put("f1", "F1");
        fm.fragmentStore.active.put("f2", "F2");
        // Pops only the top record, f2's; r1 and F1 stay.
        fm.onBackPressedCallback.handleBack();
        assertEquals(List.of(r1), fm.backStack);
        assertEquals(Map.of("f1", "F1"), fm.fragmentStore.active);
        fm.onBackPressedCallback.handleBack();
        // The second press empties both the stack and the active map, leaves executingActions
        // cleared and does not call the fallback.
        assertTrue(fm.backStack.isEmpty() && fm.fragmentStore.active.isEmpty() && !fm.executingActions && ran[0] == 0);
        // With the stack now empty, the press goes to the dispatcher's fallback, which raises ran
        // to 1.
        fm.onBackPressedCallback.handleBack();
        assertEquals(1, ran[0]);
    }
}
