// Stand-in for a GDPR consent dialog library (not served here): showDialog shows a real dialog
// naming the setup's ad networks with a link to the privacy policy, offering personalized or
// non-personalized ads, and reports the choice to the activity's IGDPRCallback. With forced
// selection the dialog cannot be dismissed without a choice.
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.ArrayList;
import java.util.List;

public class GDPR {

    private static final GDPR INSTANCE = new GDPR();

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public void showDialog(final Activity activity, GDPRSetup setup, GDPRLocation location) {
        List<String> names = new ArrayList<>();
        for (GDPRNetwork network : setup.getNetworks()) {
            names.add(TextUtils.htmlEncode(network.getName()));
        }
        String message = "This app is free because it shows ads from " + TextUtils.join(", ", names)
                + ". May they be chosen from your personal data?";
        if (!TextUtils.isEmpty(setup.getPolicyLink())) {
            message += "<br><br><a href=\"" + TextUtils.htmlEncode(setup.getPolicyLink()) + "\">Privacy policy</a>";
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Your data and ads")
                .setMessage(Html.fromHtml(message))
                .setCancelable(!setup.isForceSelection())
                .setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        report(activity, GDPRConsent.PERSONAL_CONSENT);
                    }
                })
                .setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        report(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY);
                    }
                })
                .show();
        dialog.setCanceledOnTouchOutside(!setup.isForceSelection());
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The choice is only passed on to the callback and nothing is stored in this stub, while the
     * library itself keeps the user's consent state.
     */
    private static void report(Activity activity, GDPRConsent consent) {
        if (activity instanceof IGDPRCallback) {
            ((IGDPRCallback) activity).onConsentInfoUpdate(new GDPRConsentState(consent), true);
        }
    }

    public interface IGDPRCallback {

        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean canRequestAds);
    }
}
