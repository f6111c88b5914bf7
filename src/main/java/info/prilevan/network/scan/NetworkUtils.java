/*
 * Builds the list of IPv4 address strings to scan from the start and end addresses stored in
 * preferences, with both ends included. An end before the start, or an address that cannot be
 * resolved, is reported through the listener, and the method then returns null instead of an
 * array.
 */
package info.prilevan.network.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.prilevan.network.R;
import info.prilevan.network.ScanCompletionListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class NetworkUtils {
    public static String[] prepareIpRange(Context context, ScanCompletionListener scanCompletionListener) {
        ArrayList<String> ipRange = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String startIpAddress = prefs.getString(context.getString(R.string.start_ip),
                context.getString(R.string.default_ip_start));
        String endIpAddress = prefs.getString(context.getString(R.string.end_ip),
                context.getString(R.string.default_ip_end));
        try {
            // A plain address literal resolves without a lookup, while a host name would be
            // resolved through DNS.
            byte[] startBytes = InetAddress.getByName(startIpAddress).getAddress();
            byte[] endBytes = InetAddress.getByName(endIpAddress).getAddress();
            int[] start = new int[4];
            int[] end = new int[4];
            boolean checkStart = true;
            for (int i = 0; i < 4; i++) {
                // Java bytes are signed, so an octet of 192 arrives as -64 and & 0xFF restores
                // 192.
                start[i] = (startBytes[i] >= 0) ? startBytes[i] : (startBytes[i] & 0xFF);
                end[i] = (endBytes[i] >= 0) ? endBytes[i] : (endBytes[i] & 0xFF);
                if (checkStart) {
                    if(start[i] < end[i]) {
                        checkStart = false;
                    }
                    if(start[i] > end[i]) {
                        scanCompletionListener.onScanError(context.getString(R.string.start_ip_is_later_than_end));
                        return null;
                    }
                }
            }
            // Every address from start to end as one 32-bit number, so ranges may cross octet
            // boundaries.
            long first = ((long) start[0] << 24) | (start[1] << 16) | (start[2] << 8) | start[3];
            long last = ((long) end[0] << 24) | (end[1] << 16) | (end[2] << 8) | end[3];
            for (long address = first; address <= last; address++) {
                String ip = new StringBuilder()
                        .append(address >> 24)
                        .append('.')
                        .append((address >> 16) & 0xFF)
                        .append('.')
                        .append((address >> 8) & 0xFF)
                        .append('.')
                        .append(address & 0xFF).toString();
                ipRange.add(ip);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            scanCompletionListener.onScanError(context.getString(R.string.scan_error, e.getMessage()));
            return null;
        }
        String[] toReturn = new String[ipRange.size()];
        ipRange.toArray(toReturn);
        return toReturn;
    }
}
