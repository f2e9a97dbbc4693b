// Stand-in for the Facebook Android SDK's DialogError (a dialog's failure).
package com.facebook.android;

public class DialogError extends Throwable {
}
