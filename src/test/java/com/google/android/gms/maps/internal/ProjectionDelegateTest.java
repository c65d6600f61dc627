/*
 * Checks that the Binder proxy for IProjectionDelegate carries each call and its result through a
 * Parcel to a local Stub and back. The Stub stores what it receives in receivedLatLng and
 * receivedWrapper, so each test can compare what went in at the proxy with what arrived at the
 * Stub. It returns the fixed values wrapper, POINT and region, which the proxy must hand back.
 */
package com.google.android.gms.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The projection delegate's calls cross a Binder; the test plays the renderer's side. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionDelegateTest {
    static final LatLng POINT = new LatLng(12.9753, 77.6063);
    /**
     * An empty Stub is enough to act as a Binder object, so the proxy can be checked to return
     * this very instance (assertSame), not just an equal one.
     */
    final IObjectWrapper wrapper = new IObjectWrapper.Stub() {
    };
    VisibleRegion region = new VisibleRegion(new LatLng(1, 2), new LatLng(1, 3), new LatLng(2, 2), new LatLng(2, 3),
            new LatLngBounds(new LatLng(1, 2), new LatLng(2, 3)));
    LatLng receivedLatLng;
    IObjectWrapper receivedWrapper;

    final IProjectionDelegate.Stub renderer = new IProjectionDelegate.Stub() {
        @Override
        public IObjectWrapper toScreenLocation(LatLng latLng) {
            receivedLatLng = latLng;
            // Null in gives null out, so the null test can tell that a null argument reached the
            // Stub as null.
            return latLng == null ? null : wrapper;
        }

        @Override
        public LatLng fromScreenLocation(IObjectWrapper objectWrapper) {
            receivedWrapper = objectWrapper;
            return objectWrapper == null ? null : POINT;
        }

        @Override
        public VisibleRegion getVisibleRegion() {
            return region;
        }

        @Override
        public IBinder asBinder() {
            // Returning itself makes this Stub the Binder that the proxy's transactions go to.
            return this;
        }
    };

    @Test
    public void theThreeCallsReachTheStubAndBringBackTheSameValues() throws RemoteException {
        IProjectionDelegate proxy = IProjectionDelegate.Stub.asInterface(renderer);
        // This proves asInterface built a proxy around the Stub, so the calls below go through
        // Parcel marshalling rather than straight into the Stub.
        assertNotSame(renderer, proxy);
        assertSame(wrapper, proxy.toScreenLocation(POINT));
        assertEquals(POINT, receivedLatLng);
        assertEquals(POINT, proxy.fromScreenLocation(wrapper));
        assertSame(wrapper, receivedWrapper);
        assertEquals(region, proxy.getVisibleRegion());
    }

    @Test
    public void nullsCrossAsNullAndTheDescriptorQueryAnswersTheName() throws RemoteException {
        IProjectionDelegate proxy = IProjectionDelegate.Stub.asInterface(renderer);
        // getVisibleRegion returns the field as it stands at call time, so clearing it first makes
        // the proxy bring back null.
        region = null;
        assertNull(proxy.toScreenLocation(null));
        assertNull(receivedLatLng);
        assertNull(proxy.fromScreenLocation(null));
        assertNull(receivedWrapper);
        assertNull(proxy.getVisibleRegion());
        // asInterface(null) gives null rather than a proxy.
        assertNull(IProjectionDelegate.Stub.asInterface(null));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION is the platform's descriptor query; the Stub answers by writing
        // its interface name into reply.
        renderer.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
        // Rewinds reply so readString starts at the written name.
        reply.setDataPosition(0);
        assertEquals("com.google.android.gms.maps.internal.IProjectionDelegate", reply.readString());
    }
}
