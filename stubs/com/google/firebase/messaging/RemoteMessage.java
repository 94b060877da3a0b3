/*
 * Stand-in for the messaging service's RemoteMessage: firebase-messaging is not served here as a
 * usable jar. It holds the two fields that RemoteMessageCreator writes and reads.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Unlike the library's RemoteMessage, no getData() or getFrom() accessors.
 */
public final class RemoteMessage {

    public final int a;
    public final Bundle b;

    public RemoteMessage(int a, Bundle b) {
        this.a = a;
        this.b = b;
    }
}
