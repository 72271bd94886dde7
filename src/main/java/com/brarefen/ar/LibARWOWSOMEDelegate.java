/*
 * Public contract that hosts use to embed the AR screen: they get a fragment, drive tracking,
 * video, analytics, location and user data through it, and subscribe to integer event codes. @Keep
 * keeps these names through code shrinking.
 */
package com.brarefen.ar;

import android.location.Location;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

import java.util.HashMap;

@Keep
public interface LibARWOWSOMEDelegate
{
    @Keep
    interface WSEventListener
    {
        /**
         * Codes passed to onWSEventReceived, telling which augmentation is shown or whether AR
         * started.
         */
        int event_3d_augmentation = 0;
        int event_2d_augmentation = 1;

        int event_ar_init_success = 2;
        int event_ar_init_fail = 3;

        void onWSEventReceived(int wsEvent);
    }

    void addNewAnalyticEvent(String event, HashMap<String, String> eventProps);

    void enableARToast(boolean isChecked);

    Fragment getInteractivePrintFragment(Location location);

    void pauseLoadingProgress(boolean isEnabled);
    void playVideo(boolean isEnabled);

    void registerEventListener(WSEventListener listener);

    void resumeAR(boolean isEnabled);

    void shouldSendAnalytics(boolean isEnabled);

    void unregisterEventListener(WSEventListener listener);

    void updateLocation(Location location);

    void updateUserData(String client_Id, int locType, String org_Id);
}
