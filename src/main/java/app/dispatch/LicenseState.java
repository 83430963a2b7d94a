package app.dispatch;

public enum LicenseState {
    TRIAL,
    TRIAL_ENDED,
    ACTIVE,
    EXPIRED
}
