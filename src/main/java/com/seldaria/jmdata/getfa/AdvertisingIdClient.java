/*
 * Reads the advertising ID by binding to the Google Play services identifier service and making
 * one raw Binder call. getAdvertisingIdInfo checks that the package is installed, binds, and
 * blocks up to TIMEOUT_SECONDS for the connection. It then writes the interface token, transacts
 * and reads the reply string. Once binding has succeeded it always unbinds. AdInfo only carries
 * the returned string.
 */
package com.seldaria.jmdata.getfa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 通过绑定Google Play服务读取广告ID，只能在后台线程调用
 */
public class AdvertisingIdClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_START = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final long TIMEOUT_SECONDS = 10;

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // 未安装时抛出 NameNotFoundException
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        // The queue holds one item, so the first binder delivered is kept and offer drops any
        // later one instead of blocking the callback.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
        // Connection callbacks arrive on the main thread. Called from the main thread, this method
        // would block the very thread that must deliver the binder, and the poll would time out.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION_START);
        intent.setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("bind advertising id service failed");
        }
        try {
            IBinder binder = queue.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service timeout");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                // readException rethrows any exception the service sent back, before the reply
                // string is read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
