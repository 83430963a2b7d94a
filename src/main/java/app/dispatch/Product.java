/*
 * Immutable product description with value equality over all five fields.
 */
package app.dispatch;

import kotlin.jvm.internal.Intrinsics;

public final class Product {
    public final int accent;
    public final String id;
    public final String name;
    public final String prefix;
    public final String who;

    public Product(String id, String name, String who, String prefix, int accent) {
        this.id = id;
        this.name = name;
        this.who = who;
        this.prefix = prefix;
        this.accent = accent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Product)) {
            return false;
        }
        Product product = (Product) obj;
        // Strings are compared with null-tolerant areEqual, the accent by value.
        if (!Intrinsics.areEqual(this.id, product.id) || !Intrinsics.areEqual(this.name, product.name) || !Intrinsics.areEqual(this.who, product.who) || !Intrinsics.areEqual(this.prefix, product.prefix) || this.accent != product.accent) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination over id, name, who, prefix and accent, plus the
        // constant Boolean.hashCode(false), 1237, so equal products always hash alike.
        return Boolean.hashCode(false) + ((Integer.hashCode(this.accent) + ((this.prefix.hashCode() + ((this.who.hashCode() + ((this.name.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // pendingWording is printed as a constant false; it is not a field and plays no part in
        // equals.
        return "Product(id=" + this.id + ", name=" + this.name + ", who=" + this.who + ", prefix=" + this.prefix + ", accent=" + this.accent + ", pendingWording=false)";
    }
}
