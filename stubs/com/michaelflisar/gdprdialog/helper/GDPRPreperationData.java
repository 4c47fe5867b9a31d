// Stand-in for a GDPR consent dialog library (not served here): the data handed to a callback before the dialog is needed.
package com.michaelflisar.gdprdialog.helper;

public class GDPRPreperationData {
}
