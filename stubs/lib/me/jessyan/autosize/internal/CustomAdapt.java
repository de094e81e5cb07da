// Stand-in for AndroidAutoSize's CustomAdapt interface (not served by the registry): the per-screen
// adaptation settings an activity declares. No scaling engine reads it here.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
