package com.galberio.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheLogoOverTheGameAndKeepsThePushToken() {
        MainActivity activity = Phone.start(false, Phone.GLES_2);
        assertNotNull(activity.nativeAndroid.getRootFrameLayout().getParent());
        assertSame(activity.frameLayout, ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(1));
        Phone.send(activity, "getXGDeviceToken");
        assertTrue(activity.nativeAndroid.sentToGame.get(0).startsWith("sendToJS: xg_device:"));
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }
}
