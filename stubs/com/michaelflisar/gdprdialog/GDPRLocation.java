// Stand-in for a GDPR consent dialog library (not served here): where the user is.
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    IN_EAA_OR_UNKNOWN
}
