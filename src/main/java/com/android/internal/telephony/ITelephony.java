package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * The app's own copy of the hidden telephony interface it calls (only endCall).
 */
public interface ITelephony {
	/**
	 * The only call the app makes through this interface; callers must handle RemoteException.
	 */
	boolean endCall() throws RemoteException;
}
