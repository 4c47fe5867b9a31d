/*
 * Checks whether the device has a usable Internet link and opens HTTP connections with fixed
 * timeouts. isInternetAvailable asks the connectivity service for every network and looks each
 * one's type up in a sorted table of accepted types. openHttpConnection builds an unconnected
 * HttpURLConnection on which the caller can still set headers such as HEADER_USER_AGENT before
 * connecting.
 */
package com.pririrex.libs.commons.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class Networks
{
    public static final int NETWORK_IO_BUFFER_SIZE = 8192;
    public static final int NETWORK_IO_TIMEOUT = 30000;

    public static final String USER_AGENT_MOZILLA_FIREFOX_FEDORA_23_64BIT = "Mozilla/5.0 (X11; Fedora; Linux x86_64; rv:45.0) Gecko/20100101 Firefox/45.0";
    public static final String HEADER_USER_AGENT = "User-Agent";

    private static final String CLASSNAME = Networks.class.getName();
    private static final Uri DUMMY_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(CLASSNAME)
            .build();

    /**
     * Accepted network types; binarySearch in isInternetAvailable needs this array sorted, which
     * the static block does once at class load.
     */
    private static final int[] INTERNET_NETWORK_TYPES = {
            ConnectivityManager.TYPE_ETHERNET,
            ConnectivityManager.TYPE_MOBILE,
            ConnectivityManager.TYPE_MOBILE_DUN,
            ConnectivityManager.TYPE_VPN,
            ConnectivityManager.TYPE_WIFI,
            ConnectivityManager.TYPE_WIMAX};

    static
    {
        // The constants' numeric order is not known here, so sorting is what makes binarySearch
        // valid.
        Arrays.sort(INTERNET_NETWORK_TYPES);
    }

    private Networks()
    {
    }

    /**
     * Is the Internet available?
     * <p/>
     * This method requires permission {@link android.Manifest.permission#ACCESS_NETWORK_STATE}.
     *
     * @param context the context.
     * @return {@code true} if "INTERNET" is available.
     */
    public static boolean isInternetAvailable(final Context context)
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network[] networks = connectivityManager.getAllNetworks();
        // A null array means no networks, so the Internet counts as unavailable.
        if (networks == null)
            return false;

        for (final Network network : networks)
        {
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            // Networks that yield no info are skipped rather than ending the loop.
            if (networkInfo == null)
                continue;
            // A network counts only when it is both available and connected and its type is in the
            // table; the first match returns true at once.
            if (networkInfo.isAvailable() && networkInfo.isConnected()
                    && Arrays.binarySearch(INTERNET_NETWORK_TYPES, networkInfo.getType()) >= 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Open Http connection.
     *
     * @param url the url.
     * @return the {@link HttpURLConnection} instance.
     * @throws IOException
     */
    public static HttpURLConnection openHttpConnection(final String url) throws IOException
    {
        // A malformed URL throws MalformedURLException, an IOException. A scheme whose connection
        // is not HTTP fails the cast with ClassCastException.
        final HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        // Both connect and read time out after NETWORK_IO_TIMEOUT, 30000 ms.
        urlConnection.setConnectTimeout(NETWORK_IO_TIMEOUT);
        urlConnection.setReadTimeout(NETWORK_IO_TIMEOUT);
        return urlConnection;
    }
}
