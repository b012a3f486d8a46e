// Stand-in for the Audience Network SDK 4.x (the served 5.x lacks the calls the code makes): loads answer no fill.
package com.facebook.ads;

/**
 * An ad, as the listener callbacks name it.
 */
public interface Ad {
}
