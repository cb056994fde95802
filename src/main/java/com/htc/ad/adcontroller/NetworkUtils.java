/*
 * Static helpers used around ad requests: reading the wlan0 hardware address as hex, draining a
 * stream into a string, hashing text to MD5 hex, and asking ConnectivityManager about the active
 * network. The first three catch their own failures and return a fallback value instead of
 * throwing.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class NetworkUtils {
    public static String getWlanMacAddress() {
        // Returned when interfaces cannot be listed, when reading the address throws, or when no
        // wlan0 interface exists. A wlan0 that reports a null hardware address returns an empty
        // string instead.
        String strMacAddress = "020000000000";
        List<NetworkInterface> interfaces;

        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (Exception e) {
            return strMacAddress;
        }

        for (NetworkInterface networkInterface : interfaces) {
            if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                byte[] macAddress;

                try {
                    macAddress = networkInterface.getHardwareAddress();
                }
                catch (SocketException e) {
                    return strMacAddress;
                }

                if (macAddress == null) {
                    return "";
                }

                StringBuilder byteBuilder = new StringBuilder();
                for (byte macByte : macAddress) {
                    // Each byte is masked to 0..255 before conversion, so a byte of -1 becomes ff
                    // rather than ffffffff.
                    byteBuilder.append(Integer.toHexString(macByte & 0xFF));
                }

                strMacAddress = byteBuilder.toString().toUpperCase(Locale.getDefault());
                break;
            }
        }

        return strMacAddress;
    }

    public static String readStreamToString(InputStream inputStream) {
        String readedString = null;
        byte[] buffer = new byte[1024];
        int len = 0;
        if (inputStream == null)
            return null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Reads in 1 KB chunks until end of stream; an IOException stops reading, and the
            // bytes gathered so far are still returned.
            while ( ( len = inputStream.read(buffer) ) != -1 )
                bos.write(buffer, 0, len);
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
        }

        // Decodes with the platform's default charset.
        readedString = new String(bos.toByteArray());
        return readedString;
    }

    public static String md5Hex(String source) {
        String retMD5 = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte md5[] = digest.digest(source.getBytes());
            // Signum 1 makes the digest positive. toString(16) drops leading zero digits, which
            // the loop restores to reach 32 characters. Example: a digest starting with byte 0x0a
            // gives 31 digits and gets one zero in front.
            BigInteger bigInt = new BigInteger(1, md5);
            retMD5 = bigInt.toString(0x10);

            while (retMD5.length() < 32)
                retMD5 = "0" + retMD5;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

        return retMD5;
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connManager =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as available only when an active network exists and is connected.
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
            return true;
        else
            return false;
    }

    public static boolean isWifiConnected(Context c) {
        ConnectivityManager connManager =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // Checks only that the active network's type is Wi-Fi, not that it is connected, so this
        // can be true while isNetworkAvailable is false.
        if(netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        else
            return false;
    }
}
