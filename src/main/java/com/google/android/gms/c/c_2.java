package com.google.android.gms.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of an object wrapper: it carries an object across a Binder call by reference.
 */
public interface c_2 extends IInterface {

    abstract class a_2 extends Binder implements c_2 {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public a_2() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise a proxy.
         */
        public static c_2 a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return iInterface instanceof c_2 ? (c_2) iInterface : new a_3(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class a_3 implements c_2 {
            private final IBinder a;

            a_3(IBinder remote) {
                this.a = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }
        }
    }
}
