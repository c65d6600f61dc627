package com.google.android.gms.maps.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.c.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Binder contract for the projection delegate. Code 1 maps c_2 to LatLng, code 2 maps LatLng to
 * c_2, code 3 gets the visible region. The stub and the proxy must agree on codes and parcel
 * layout.
 */
public interface f extends IInterface {
    c_2 a(LatLng latLng) throws RemoteException;

    LatLng a(c_2 wrapper) throws RemoteException;

    VisibleRegion a() throws RemoteException;

    abstract class a_2 extends Binder implements f {
        /**
         * Returns the local object when the binder lives in this process, otherwise a proxy.
         */
        public static f a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                return iInterface instanceof f ? (f) iInterface : new a_3(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            c_2 wrapper;
            LatLng latLng;
            VisibleRegion visibleRegion;
            switch (code) {
                case 1:
                    // Rejects calls whose interface token does not match the descriptor the proxy
                    // wrote.
                    data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                    latLng = a(c_2.a_2.a(data.readStrongBinder()));
                    reply.writeNoException();
                    if (latLng != null) {
                        // The 1/0 presence flag comes before the parcelable. The proxy reads it to
                        // tell null from a value.
                        reply.writeInt(1);
                        latLng.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                    if (data.readInt() != 0) {
                        latLng = LatLng.CREATOR.createFromParcel(data);
                    } else {
                        latLng = null;
                    }

                    wrapper = this.a(latLng);
                    reply.writeNoException();
                    reply.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                    visibleRegion = this.a();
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
                    // Unknown codes fall through to Binder, which reports them as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class a_3 implements f {
            private IBinder a;

            a_3(IBinder remote) {
                this.a = remote;
            }

            @Override
            public c_2 a(LatLng latLng) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                c_2 result;
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
                    if (latLng != null) {
                        data.writeInt(1);
                        // Flag 0 because this is an argument, not a return value.
                        latLng.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // a(LatLng) uses code 2 and a(c_2) uses code 1. Keep these matched to the
                    // stub's cases.
                    this.a.transact(2, data, reply, 0);
                    // Rethrows an exception written by the remote side before any payload is read.
                    reply.readException();
                    result = c_2.a_2.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public LatLng a(c_2 wrapper) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                LatLng result;
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
                    data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
                    this.a.transact(1, data, reply, 0);
                    reply.readException();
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
            public VisibleRegion a() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                VisibleRegion result;
                try {
                    data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
                    this.a.transact(3, data, reply, 0);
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
                return this.a;
            }
        }
    }
}
