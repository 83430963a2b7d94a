/*
 * Fixed catalogue of four Product presets, built once by the static initializer. It offers a
 * parallel list of each preset's prefix field, a lookup by id, and a brand name that falls back to
 * fixed text when no product is selected.
 */
package app.dispatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.common.Entitlements;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class ReminderPresets {
    public static final ArrayList<String> presetNames;
    public static final List presets;

    static {
        List<Product> list = CollectionsKt.listOf(new Product[]{
                new Product("dispatcher_strong", "Dispatcher Strong", "For 911 dispatchers and public-safety telecommunicators.", "dstrong.v1.", -2575778),
                new Product("leo_strong", "LEO Strong", "For law enforcement professionals.", "leostrong.v1.", -11032674),
                new Product("fire_strong", "Fire Strong", "For firefighters.", "firestrong.v1.", -1528736),
                new Product("ems_strong", "EMS Strong", "For EMTs and paramedics.", "emsstrong.v1.", -6900845)
        });
        presets = list;
        // Capacity comes out as the preset count, 4, because the list is a collection; the default
        // of 10 applies only to non-collection iterables.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = presets.iterator();
        while (it.hasNext()) {
            // Each entry is the preset's prefix field, kept in preset order, so dstrong.v1. comes
            // first.
            arrayList.add(((Product) it.next()).prefix);
        }
        presetNames = arrayList;
    }

    /**
     * Linear scan that returns the first preset whose id equals the argument, or null when none
     * does, which is also the result for a null id.
     */
    public static final Product findPreset(String id) {
        Object next;
        Iterator it = presets.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (Intrinsics.areEqual(((Product) next).id, id)) {
                break;
            }
        }
        return (Product) next;
    }

    public static final String getBrandName() {
        String name;
        Product selectedProduct = Entitlements.getSelectedProduct();
        // Both a null selected product and a null name produce Public Safety Strong.
        return (selectedProduct == null || (name = selectedProduct.name) == null) ? "Public Safety Strong" : name;
    }
}
