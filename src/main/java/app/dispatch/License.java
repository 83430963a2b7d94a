/*
 * Immutable value holding an install id, a plan and two epoch-day counts, with equals, hashCode
 * and toString built over all four fields.
 */
package app.dispatch;

import kotlin.jvm.internal.Intrinsics;

public final class License {
    public final String installId;
    public final String plan;
    public final long expiryEpochDay;
    public final long issuedEpochDay;

    public License(String installId, String plan, long expiryEpochDay, long issuedEpochDay) {
        this.installId = installId;
        this.plan = plan;
        this.expiryEpochDay = expiryEpochDay;
        this.issuedEpochDay = issuedEpochDay;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof License)) {
            return false;
        }
        License license = (License) obj;
        return Intrinsics.areEqual(this.installId, license.installId) && Intrinsics.areEqual(this.plan, license.plan) && this.expiryEpochDay == license.expiryEpochDay && this.issuedEpochDay == license.issuedEpochDay;
    }

    public final int hashCode() {
        // Folds the fields in declaration order with the usual multiplier of 31. For counts from 0
        // to 2^31-1, Long.hashCode returns the count itself, so issuedEpochDay 19000 versus 19001
        // changes the hash by exactly 1. installId and plan are dereferenced directly, so they
        // must be non-null here, unlike in the null-tolerant equals.
        return Long.hashCode(this.issuedEpochDay) + ((Long.hashCode(this.expiryEpochDay) + ((this.plan.hashCode() + (this.installId.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "License(installId=" + this.installId + ", plan=" + this.plan + ", expiryEpochDay=" + this.expiryEpochDay + ", issuedEpochDay=" + this.issuedEpochDay + ")";
    }
}
