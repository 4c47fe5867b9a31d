// Stand-in for the AdMob SDK (an ad service, not served here): the key under which AdMob's network
// extras (e.g. "npa") travel in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
