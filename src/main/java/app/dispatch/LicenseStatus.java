/*
 * Immutable value pairing a LicenseState with a remaining-day count, a plan and an install id,
 * with equals, hashCode and toString built over all four fields.
 */
package app.dispatch;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseStatus {
    public final LicenseState state;
    public final int daysRemaining;
    public final String plan;
    public final String installId;

    public LicenseStatus(LicenseState state, int daysRemaining, String plan, String installId) {
        this.state = state;
        this.daysRemaining = daysRemaining;
        this.plan = plan;
        this.installId = installId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicenseStatus)) {
            return false;
        }
        LicenseStatus status = (LicenseStatus) obj;
        return this.state == status.state && this.daysRemaining == status.daysRemaining && Intrinsics.areEqual(this.plan, status.plan) && Intrinsics.areEqual(this.installId, status.installId);
    }

    public final int hashCode() {
        int result = this.state.hashCode() * 31;
        result = (Integer.hashCode(this.daysRemaining) + result) * 31;
        // plan is the only field hashed null-tolerantly, and it contributes 0 when absent. state
        // and installId are dereferenced directly, so hashing with either one null throws
        // NullPointerException.
        result = (result + (this.plan == null ? 0 : this.plan.hashCode())) * 31;
        return this.installId.hashCode() + result;
    }

    public final String toString() {
        // The text starts with Status( rather than the class name.
        return "Status(state=" + this.state + ", daysRemaining=" + this.daysRemaining + ", plan=" + this.plan + ", installId=" + this.installId + ")";
    }
}
