/*
 * Defines a Binder interface with calls that convert between a LatLng and an IObjectWrapper and
 * that fetch a VisibleRegion, plus a Stub that unpacks incoming transactions and a Proxy that
 * packs outgoing ones. Callers get an implementation through Stub.asInterface, which returns the
 * in-process object when there is one and a Proxy otherwise. Each Proxy method writes the
 * interface token and then its arguments, sends a blocking transaction, rethrows any remote
 * exception and reads the result. The Stub reads and writes the same fields in the same order. A
 * nullable parcelable travels as an int flag, 1 for present or 0 for null, followed by its fields
 * when present.
 */
package com.google.android.gms.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Binder contract for the projection delegate. Code 1 maps an IObjectWrapper to a LatLng, code 2
 * maps a LatLng to an IObjectWrapper, code 3 gets the visible region. The stub and the proxy must
 * agree on codes and parcel layout.
 */
public interface IProjectionDelegate extends IInterface {
    IObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException;

    LatLng fromScreenLocation(IObjectWrapper wrapper) throws RemoteException;

    VisibleRegion getVisibleRegion() throws RemoteException;

    abstract class Stub extends Binder implements IProjectionDelegate {
        /**
         * A null binder gives null. queryLocalInterface returns an object only when the binder
         * lives in this process and was attached under this descriptor, so those calls skip
         * parceling. Any other binder is wrapped in a Proxy.
         */
        public static IProjectionDelegate asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                return iInterface instanceof IProjectionDelegate ? (IProjectionDelegate) iInterface : new Proxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IObjectWrapper wrapper;
            LatLng latLng;
            VisibleRegion visibleRegion;
            switch (code) {
                case 1:
                    // Checks the token the proxy wrote first and throws SecurityException on a
                    // mismatch. It must run before any argument is read, so that reading starts
                    // just past the token.
                    data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                    // A null binder read from the parcel becomes a null wrapper, because
                    // asInterface returns null for null.
                    latLng = fromScreenLocation(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception header has to come before the result, because the proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    if (latLng != null) {
                        reply.writeInt(1);
                        latLng.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                    // This flag mirrors what the proxy wrote, and 0 means the caller passed a null
                    // LatLng.
                    if (data.readInt() != 0) {
                        latLng = LatLng.CREATOR.createFromParcel(data);
                    } else {
                        latLng = null;
                    }

                    wrapper = this.toScreenLocation(latLng);
                    reply.writeNoException();
                    // A null result goes out as a null binder, which the proxy's asInterface turns
                    // back into null.
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                    visibleRegion = this.getVisibleRegion();
                    reply.writeNoException();
                    if (visibleRegion != null) {
                        reply.writeInt(1);
                        visibleRegion.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                // A descriptor query is answered with the interface name.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.google.android.gms.maps.internal.IProjectionDelegate");
                    return  true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds only the remote binder, so each call builds its own parcels and stands alone.
         */
        private static class Proxy implements IProjectionDelegate {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
                // Parcels come from a shared pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IObjectWrapper result;
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
                    if (latLng != null) {
                        data.writeInt(1);
                        // The stub reads these fields with LatLng.CREATOR right after the flag.
                        latLng.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // toScreenLocation uses code 2 and fromScreenLocation uses code 1. Keep these
                    // matched to the stub's cases.
                    this.remote.transact(2, data, reply, 0);
                    // Throws whatever the stub side reported before any result is read, so a
                    // failed call returns no partial value.
                    reply.readException();
                    result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public LatLng fromScreenLocation(IObjectWrapper wrapper) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                LatLng result;
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
                    data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    // Flags 0 makes the call blocking, so transact returns only after the stub has
                    // written the reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The stub writes 1 and then the LatLng, or only 0 when its method returned
                    // null.
                    if (reply.readInt() != 0) {
                        result = LatLng.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public VisibleRegion getVisibleRegion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                VisibleRegion result;
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
                    // Code 3 carries no arguments after the interface token.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = VisibleRegion.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
