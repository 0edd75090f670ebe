package com.dravolio.mujuren;

import com.dravolio.mujuren.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void regId() throws Exception {
        IndexActivity home = Pages.home();
        Pages.call(home, "getJPushRegId", "onRegId", "{}");
        String js = Pages.lastJs(home);
        System.out.println(js);
        assertEquals(true, js.startsWith("javascript:onRegId('"));
    }
}
