/*
 * Finds the device's current address each time start is called. It checks permission, takes the
 * newest last-known fix among enabled providers or requests one update, then reverse-geocodes on a
 * worker thread and posts the result to the main thread. Each path that gets past the in-progress
 * check ends in a broadcast on getAction: through finish, which also clears the in-progress flag,
 * or directly when permission or the location service is missing. Receivers read mAddress from the
 * singleton, which keeps the last successful address.
 */
package com.lf.controler.tools.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * 定位当前所在地址。{@link #start()} 开始一次定位，结束后 {@link #mAddress} 是地址（失败时不变），
 * 并发广播 {@link #getAction()}（成功与否都发）。需要定位权限，没有权限时直接广播。
 */
public class Location2 {
    /**
     * The single instance is built with the context from the first call; contexts passed later are
     * ignored.
     */
    private static Location2 mLocation;

    /** 最近一次定位到的地址，还没定位到时为 null */
    public Address mAddress;

    private Context mContext;
    private boolean mLocating;

    private Location2(Context context) {
        Context app = context.getApplicationContext();
        // The application context is used so the long-lived singleton does not keep an Activity.
        mContext = app != null ? app : context;
    }

    public static Location2 getInstance(Context context) {
        if (mLocation == null) {
            mLocation = new Location2(context);
        }
        return mLocation;
    }

    public String getAction() {
        return Location2.class.getName() + ".LOCATION_RESULT";
    }

    /** 开始定位（正在定位时不重复） */
    public void start() {
        // A start during a running lookup returns without broadcasting; the running lookup
        // broadcasts once when it ends.
        if (mLocating) {
            return;
        }
        // Either coarse or fine permission is enough; only when both are denied does it broadcast
        // with no lookup.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // mLocating has not been set yet, so this early path has nothing to clear.
            sendResult();
            return;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            sendResult();
            return;
        }
        mLocating = true;
        try {
            Location last = null;
            // getProviders(true) lists only enabled providers; the fix with the largest getTime
            // wins, so a fix with time 2000 beats one with 1000.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                geocode(last);
                return;
            }
            // The network provider is preferred when it is on, otherwise GPS; if GPS is also off,
            // finish broadcasts with no new address.
            String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (!manager.isProviderEnabled(provider)) {
                finish();
                return;
            }
            // Passing the main looper delivers the listener callbacks on the main thread.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    geocode(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    finish();
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // A permission revoked between the check and the request lands here and still ends
            // with a broadcast.
            finish();
        }
    }

    /** 在后台线程把坐标解析成地址 */
    private void geocode(final Location location) {
        // With no geocoder backend on the device, finish broadcasts and mAddress is left as it
        // was.
        if (!Geocoder.isPresent()) {
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    // Asks for at most one address; the lookup can do network I/O, which is why it
                    // runs on its own thread.
                    List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0);
                    }
                } catch (Exception e) {
                    // 解析失败，地址不变
                }
                final Address result = address;
                // Posting back means mAddress and the in-progress flag are written on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            mAddress = result;
                        }
                        finish();
                    }
                });
            }
        }, "Location2").start();
    }

    private void finish() {
        // The flag is cleared before broadcasting, so a start made after the result is announced
        // is accepted.
        mLocating = false;
        sendResult();
    }

    private void sendResult() {
        Intent intent = new Intent(getAction());
        // setPackage keeps the broadcast within this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
