/*
 * Declares a Binder interface for a service with four calls, plus the client-side Stub plumbing.
 * asInterface turns an IBinder into an OpenCVEngine: it returns the object itself when that object
 * lives in this process, and otherwise wraps it in a Proxy. Each Proxy method writes the interface
 * token and its argument into a Parcel and sends them with a fixed transaction code. It then
 * rethrows any remote exception and reads the result from the reply.
 */
package com.brivolia.touchretouch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenCVEngine extends IInterface {
    int getVersion() throws RemoteException;

    boolean isModelLoaded(String modelPath) throws RemoteException;

    String getResultPath(String requestId) throws RemoteException;

    String processImage(String dataJson) throws RemoteException;

    public static abstract class Stub extends Binder implements OpenCVEngine {

        /**
         * Both sides must agree on the codes and the argument order: getVersion uses 1,
         * processImage 2, isModelLoaded 3 and getResultPath 4.
         */
        private static class Proxy implements OpenCVEngine {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.brivolia.touchretouch.OpenCVEngine
            public int getVersion() throws RemoteException {
                // Parcels come from a pool and are returned in finally, so they are recycled even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token lets the receiving side check that the caller targets this
                    // interface before it reads the arguments.
                    _data.writeInterfaceToken("com.brivolia.touchretouch.OpenCVEngineInterface");
                    this.remote.transact(1, _data, _reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply,
                    // before a result is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.brivolia.touchretouch.OpenCVEngine
            public boolean isModelLoaded(String modelPath) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.brivolia.touchretouch.OpenCVEngineInterface");
                    _data.writeString(modelPath);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The boolean travels as an int: any nonzero value means true, and 0 means
                    // false.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.brivolia.touchretouch.OpenCVEngine
            public String processImage(String dataJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.brivolia.touchretouch.OpenCVEngineInterface");
                    _data.writeString(dataJson);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.brivolia.touchretouch.OpenCVEngine
            public String getResultPath(String requestId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.brivolia.touchretouch.OpenCVEngineInterface");
                    _data.writeString(requestId);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static OpenCVEngine asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.brivolia.touchretouch.OpenCVEngineInterface");
            // queryLocalInterface returns a local object only when one was attached under this
            // token in this process; anything else is wrapped in a Proxy that calls across Binder.
            if (iin == null || !(iin instanceof OpenCVEngine)) {
                return new Proxy(obj);
            }
            return (OpenCVEngine) iin;
        }
    }
}
