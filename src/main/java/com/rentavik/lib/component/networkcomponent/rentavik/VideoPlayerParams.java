/*
 * Per-video settings: weakly held adaptor, midpoint and end tracking URLs, prepared flag.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.lang.ref.WeakReference;

final class VideoPlayerParams {
    
    WeakReference<RentavikVideoAdaptor> mComponent;
    
    String[] mMiddleVideoCallback;
    
    String[] mEndVideoCallback;
    
    boolean mIsPrepared;
}
