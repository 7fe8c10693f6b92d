/*
 * Reaches the Play Store's install-referrer service over a raw Binder transaction. startConnection
 * binds to the service and reports through the callback: OK once connected, SERVICE_UNAVAILABLE
 * when the bind is refused, and onServiceDisconnected if the link drops, moving state between
 * connecting, connected and disconnected. getInstallReferrer then sends this app's package name
 * and reads back the reply Bundle.
 */
package referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import callbacks.InstallReferrerCallback;
import logging.DebugLog;

/** Binds to the Play Store's install-referrer service and asks it for this app's referrer details. */
public class InstallReferrerHelper {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final ComponentName SERVICE = new ComponentName(
            "com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    public static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    public final Context context;
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int state;
    public ServiceConnection connection;
    public IBinder service;

    public InstallReferrerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startConnection(InstallReferrerCallback callback) {
        state = 1;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                DebugLog.verbose("Install Referrer service connected.");
                service = binder;
                state = 2;
                callback.onSetupFinished(OK);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DebugLog.verbose("Install Referrer service disconnected.");
                service = null;
                state = 0;
                callback.onServiceDisconnected();
            }
        };
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(SERVICE);
        // The bind was refused, so the failure is reported here and state goes back to
        // disconnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            DebugLog.verbose("Connection to service is blocked.");
            state = 0;
            callback.onSetupFinished(SERVICE_UNAVAILABLE);
        }
    }

    /** Asks the connected service for this package's referrer details. */
    public Bundle getInstallReferrer() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            Bundle request = new Bundle();
            request.putString("package_name", context.getPackageName());
            // The interface token must come first, ahead of the request Bundle, so the service can
            // check which interface the call is for.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeBundle(request);
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows an exception that the service wrote, before the Bundle is read.
            reply.readException();
            return reply.readBundle(getClass().getClassLoader());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
