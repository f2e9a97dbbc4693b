// Stand-in for the Facebook Android SDK's FacebookError (an error answer from the service).
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
