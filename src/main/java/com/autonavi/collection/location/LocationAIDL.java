/*
 * Written by hand in the form the aidl tool gives for LocationAIDL.aidl (the Maven build has no
 * aidl tool):
 *
 * package com.autonavi.collection.location;
 * import com.autonavi.collection.location.Point;
 * interface LocationAIDL {
 *     Point getPoint();
 *     void setRecord(boolean isrecord);
 *     void setTracePath(String tracePath);
 *     int getTracePointCount(String tracePath, long beginTime, long endTime);
 *     double getTraceMileage(String tracePath, long beginTime, long endTime);
 *     double getColMileage(String tracePath);
 *     Point getNewestPoint(String tracePath);
 *     List<Point> getPointListByPage(String trace, long startTime, long endTime, int pageNum, int pageSize);
 * }
 */
package com.autonavi.collection.location;

/**
 * This is both sides of one binder contract. The service extends Stub and implements the methods
 * below, while a client wraps the IBinder it gets from binding with Stub.asInterface and calls
 * them through Proxy. Every method can throw RemoteException when the call crosses processes.
 */
public interface LocationAIDL extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.autonavi.collection.location.LocationAIDL {
        /**
         * This token is written first in every request and checked by enforceInterface. Client and
         * service must agree on it exactly, otherwise each call fails with SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.autonavi.collection.location.LocationAIDL";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface recognises a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.autonavi.collection.location.LocationAIDL interface,
         * generating a proxy if needed.
         */
        public static com.autonavi.collection.location.LocationAIDL asInterface(android.os.IBinder obj) {
            // A null binder gives null rather than a proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub itself, so methods run
            // directly on the caller's thread with no parceling at all.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.autonavi.collection.location.LocationAIDL))) {
                return ((com.autonavi.collection.location.LocationAIDL) iin);
            }
            // Across processes every call is marshalled through a new Proxy that wraps the binder.
            return new com.autonavi.collection.location.LocationAIDL.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Dispatch is by transaction code. Each case must read its arguments in exactly the
            // order and types that the matching Proxy method writes them, and must write its reply
            // in the order Proxy reads it.
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is the framework's query for the descriptor, and it is
                    // answered without calling enforceInterface.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getPoint: {
                    // A request whose token does not match DESCRIPTOR is rejected here, before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    com.autonavi.collection.location.Point _result = this.getPoint();
                    // writeNoException goes before the result, because the Proxy side calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    // A leading int marks whether a value follows: 1 is followed by the Point's
                    // fields, and 0 stands for null, so the proxy can return null without reading
                    // further.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // Point.writeToParcel ignores the flags, so PARCELABLE_WRITE_RETURN_VALUE
                        // changes nothing in what is written.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setRecord: {
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    // Booleans travel as an int, and any non-zero value counts as true, which
                    // matches the 1/0 the proxy writes.
                    _arg0 = (0 != data.readInt());
                    this.setRecord(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTracePath: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // readString gives back null when the caller passed a null path, so the
                    // implementation may receive null here.
                    _arg0 = data.readString();
                    this.setTracePath(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTracePointCount: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    // Primitive results are written bare, with no presence marker, because they
                    // cannot be null.
                    int _result = this.getTracePointCount(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getTraceMileage: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    double _result = this.getTraceMileage(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeDouble(_result);
                    return true;
                }
                case TRANSACTION_getColMileage: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    double _result = this.getColMileage(_arg0);
                    reply.writeNoException();
                    reply.writeDouble(_result);
                    return true;
                }
                case TRANSACTION_getNewestPoint: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.autonavi.collection.location.Point _result = this.getNewestPoint(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPointListByPage: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    int _arg3;
                    // pageNum and pageSize are passed through unchanged. Their ranges are left
                    // entirely to the implementing service.
                    _arg3 = data.readInt();
                    int _arg4;
                    _arg4 = data.readInt();
                    java.util.List<com.autonavi.collection.location.Point> _result = this.getPointListByPage(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    // writeTypedList writes the size and then each element with its own presence
                    // marker. A null list is written as size -1, which createTypedArrayList on the
                    // proxy side turns back into null.
                    reply.writeTypedList(_result);
                    return true;
                }
                default: {
                    // Codes outside this interface are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.autonavi.collection.location.LocationAIDL {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // The proxy returns the remote binder, so calling asInterface on it again yields
                // another proxy for the same service.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public com.autonavi.collection.location.Point getPoint() throws android.os.RemoteException {
                // Both parcels come from a pool and are recycled in finally, so they are returned
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.autonavi.collection.location.Point _result;
                try {
                    // The token must come first, because Stub checks it with enforceInterface
                    // before reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so the calling thread waits until the
                    // service has written its reply.
                    mRemote.transact(Stub.TRANSACTION_getPoint, _data, _reply, 0);
                    // This rethrows any exception the service wrote into the reply; on success it
                    // just consumes the no-exception marker.
                    _reply.readException();
                    // This reads the presence int that Stub wrote, where 0 means the service
                    // returned null.
                    if ((0 != _reply.readInt())) {
                        _result = com.autonavi.collection.location.Point.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setRecord(boolean isrecord) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0 to match the non-zero test on the Stub side.
                    _data.writeInt(((isrecord) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setRecord, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTracePath(java.lang.String tracePath) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null tracePath is carried across as null rather than as an empty string.
                    _data.writeString(tracePath);
                    mRemote.transact(Stub.TRANSACTION_setTracePath, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTracePointCount(java.lang.String tracePath, long beginTime, long endTime) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tracePath);
                    // beginTime goes before endTime, and Stub reads the two longs in the same
                    // order, so swapping these writes would swap the arguments the service sees.
                    _data.writeLong(beginTime);
                    _data.writeLong(endTime);
                    mRemote.transact(Stub.TRANSACTION_getTracePointCount, _data, _reply, 0);
                    _reply.readException();
                    // After the exception header the reply holds only this int.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public double getTraceMileage(java.lang.String tracePath, long beginTime, long endTime) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                double _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tracePath);
                    _data.writeLong(beginTime);
                    _data.writeLong(endTime);
                    mRemote.transact(Stub.TRANSACTION_getTraceMileage, _data, _reply, 0);
                    _reply.readException();
                    // The result is read as a double, matching writeDouble in the getTraceMileage
                    // case of onTransact.
                    _result = _reply.readDouble();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public double getColMileage(java.lang.String tracePath) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                double _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tracePath);
                    mRemote.transact(Stub.TRANSACTION_getColMileage, _data, _reply, 0);
                    _reply.readException();
                    // The result is read as a double, matching writeDouble in the getColMileage
                    // case.
                    _result = _reply.readDouble();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public com.autonavi.collection.location.Point getNewestPoint(java.lang.String tracePath) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.autonavi.collection.location.Point _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tracePath);
                    mRemote.transact(Stub.TRANSACTION_getNewestPoint, _data, _reply, 0);
                    _reply.readException();
                    // As in getPoint, 0 means the service had no point, so the caller gets null
                    // rather than a Point with zero fields.
                    if ((0 != _reply.readInt())) {
                        _result = com.autonavi.collection.location.Point.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<com.autonavi.collection.location.Point> getPointListByPage(java.lang.String trace, long startTime, long endTime, int pageNum, int pageSize) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<com.autonavi.collection.location.Point> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order trace, startTime, endTime, pageNum, pageSize must match the read
                    // order in the getPointListByPage case of onTransact.
                    _data.writeString(trace);
                    _data.writeLong(startTime);
                    _data.writeLong(endTime);
                    _data.writeInt(pageNum);
                    _data.writeInt(pageSize);
                    mRemote.transact(Stub.TRANSACTION_getPointListByPage, _data, _reply, 0);
                    _reply.readException();
                    // This builds a new ArrayList from the reply, or null if the service returned
                    // a null list.
                    _result = _reply.createTypedArrayList(com.autonavi.collection.location.Point.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. Client and service must
         * be built from the same method order, or a call lands on the wrong method.
         */
        static final int TRANSACTION_getPoint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setRecord = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setTracePath = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getTracePointCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getTraceMileage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getColMileage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getNewestPoint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getPointListByPage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    }

    /**
     * The result may be null, and the presence marker carries that null across the binder.
     */
    public com.autonavi.collection.location.Point getPoint() throws android.os.RemoteException;

    public void setRecord(boolean isrecord) throws android.os.RemoteException;

    public void setTracePath(java.lang.String tracePath) throws android.os.RemoteException;

    /**
     * beginTime and endTime are sent exactly as given, so their unit and bounds are whatever the
     * implementing service uses.
     */
    public int getTracePointCount(java.lang.String tracePath, long beginTime, long endTime) throws android.os.RemoteException;

    public double getTraceMileage(java.lang.String tracePath, long beginTime, long endTime) throws android.os.RemoteException;

    public double getColMileage(java.lang.String tracePath) throws android.os.RemoteException;

    public com.autonavi.collection.location.Point getNewestPoint(java.lang.String tracePath) throws android.os.RemoteException;

    /**
     * The service may return null, which arrives as null rather than as an empty list.
     */
    public java.util.List<com.autonavi.collection.location.Point> getPointListByPage(java.lang.String trace, long startTime, long endTime, int pageNum, int pageSize) throws android.os.RemoteException;
}
