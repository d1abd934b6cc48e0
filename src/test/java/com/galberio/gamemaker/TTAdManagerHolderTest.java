/*
 * Drives the rewarded-video path by sending game messages through Phone, with the ad SDK stub
 * standing in for the ad service, then reads back what the app told the game and the toast it
 * showed. The stub plays a loaded ad straight through, so each check runs without waiting.
 */
package com.galberio.gamemaker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTAdManagerHolderTest {
    @Test
    public void aRewardedVideoPlaysToItsRewardAndEnd() {
        MainActivity activity = Phone.start();
        // The reward name and amount in this message come back in the toast below, because the
        // stub verifies the reward with the slot's own values.
        Phone.send(activity, "playTTad#lvl3#u1#901#coin#10");
        List<String> sent = activity.nativeAndroid.sentToGame;
        // adPlayFinish has to come just before adPlayEnd, matching the stub's order of reward
        // verified, then closed.
        assertEquals("sendToJS: adPlayFinish", sent.get(sent.size() - 2));
        assertEquals("sendToJS: adPlayEnd", Phone.lastSent(sent));
        assertEquals("verify:true amount:10 name:coin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSlotWithoutCodeIdFails() {
        MainActivity activity = Phone.start();
        // Only the empty fourth field differs from the test above, so the slot has no code id, the
        // stub's load reports an error, and the game gets adPlayFail#1.
        Phone.send(activity, "playTTad#lvl3#u1##coin#10");
        assertEquals("sendToJS: adPlayFail#1", Phone.lastSent(activity));
    }
}
