/*
 * Checks WelcomActivity's start-up under Robolectric. It first asks for runtime permissions, and
 * the request shows as one started intent whose action ends in REQUEST_PERMISSIONS. It starts
 * HomeActivity only after the grant result arrives. Separately, it fetches the app version into
 * the static AbsListViewBaseActivity.sVersion.
 */
package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altelor.location.ui.AbsListViewBaseActivity;
import com.altelor.location.ui.HomeActivity;
import com.altelor.location.ui.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest extends AppHarness {

    @Test
    public void asksPermissionsChecksVersionAndMovesOnToHome() throws Exception {
        // sVersion is static and may have been left set by an earlier test, so it is cleared to
        // make the wait below mean that this launch fetched it.
        AbsListViewBaseActivity.sVersion = null;
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertTrue(shadowOf(welcome).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // A zero-filled array grants every permission, because PERMISSION_GRANTED is 0.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        waitFor(() -> AbsListViewBaseActivity.sVersion != null);
        assertEquals("1.1.0", AbsListViewBaseActivity.sVersion.versionName);
    }
}
