package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.altelor.location.ui.AbsListViewBaseActivity;
import com.altelor.location.ui.HomeActivity;
import com.altelor.location.ui.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest extends AppHarness {

    @Test
    public void asksPermissionsChecksVersionAndMovesOnToHome() throws Exception {
        AbsListViewBaseActivity.sVersion = null;
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        assertNotNull(shadowOf(welcome).getLastRequestedPermission());
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> AbsListViewBaseActivity.sVersion != null);
        assertEquals("1.1.0", AbsListViewBaseActivity.sVersion.versionName);
    }
}
