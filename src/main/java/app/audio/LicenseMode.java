package app.audio;

/** Licence state of the program. */
public enum LicenseMode {
    FREE, ACTIVE
}
