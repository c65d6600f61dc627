package com.google.android.gms.maps.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.c.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the projection delegate's calls cross a Binder; the test plays the renderer's side. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionDelegateTest {
    static final LatLng POINT = new LatLng(12.9753, 77.6063);
    final c_2 wrapper = new c_2.a_2() {
    };
    VisibleRegion region = new VisibleRegion(new LatLng(1, 2), new LatLng(1, 3), new LatLng(2, 2), new LatLng(2, 3),
            new LatLngBounds(new LatLng(1, 2), new LatLng(2, 3)));
    LatLng receivedLatLng;
    c_2 receivedWrapper;

    final f.a_2 renderer = new f.a_2() {
        @Override
        public c_2 a(LatLng latLng) {
            receivedLatLng = latLng;
            return latLng == null ? null : wrapper;
        }

        @Override
        public LatLng a(c_2 objectWrapper) {
            receivedWrapper = objectWrapper;
            return objectWrapper == null ? null : POINT;
        }

        @Override
        public VisibleRegion a() {
            return region;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Test
    public void theThreeCallsReachTheStubAndBringBackTheSameValues() throws RemoteException {
        f proxy = f.a_2.a(renderer);
        assertNotSame(renderer, proxy);
        assertSame(wrapper, proxy.a(POINT));
        assertEquals(POINT, receivedLatLng);
        assertEquals(POINT, proxy.a(wrapper));
        assertSame(wrapper, receivedWrapper);
        assertEquals(region, proxy.a());
    }

    @Test
    public void nullsCrossAsNullAndTheDescriptorQueryAnswersTheName() throws RemoteException {
        f proxy = f.a_2.a(renderer);
        region = null;
        assertNull(proxy.a((LatLng) null));
        assertNull(receivedLatLng);
        assertNull(proxy.a((c_2) null));
        assertNull(receivedWrapper);
        assertNull(proxy.a());
        assertNull(f.a_2.a((IBinder) null));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        renderer.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals("com.google.android.gms.maps.internal.IProjectionDelegate", reply.readString());
    }
}
