package com.miritec.koko.settings.location_sharing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.bluelinelabs.conductor.Controller;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 76: Location sharing on the settings home; the user's switch for a circle turns her sharing there off at the backend. */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest {

    @Test
    public void turningTheCirclesSwitchOffStopsSharingThere() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle family = server.state().circles().get(0);
            RootActivity root = KokoSession.launch();
            KokoSession.settingsHome(root).showLocationSharing(family.id);
            Switch[] toggle = new Switch[1];
            // The one-element array lets the lambda keep the switch it finds; waiting for it to be
            // checked also means the setting has loaded as on before it is turned off.
            SafetyTestSupport.await(() -> (toggle[0] = sharingSwitch(KokoSession.top(root))) != null && toggle[0].isShown() && toggle[0].isChecked());
            assertNotNull(toggle[0]);
            // The switch must not overlap the name view in the same parent row.
            assertFalse(KokoSession.overlap(toggle[0], ((View) toggle[0].getParent()).findViewById(R.id.name)));

            KokoSession.touch(KokoSession.top(root).getView(), toggle[0]);
            SafetyTestSupport.await(() -> !family.members.get(ann.id).shareLocation);
            assertFalse(family.members.get(ann.id).shareLocation);
            assertFalse(toggle[0].isChecked());
        }
    }

    private static Switch sharingSwitch(Controller top) {
        // Returns null while another controller is on top or the screen has no view yet, which the
        // await takes as a reason to keep waiting.
        return top instanceof LocationSharingController && top.getView() != null ? top.getView().findViewById(R.id.sharing_switch) : null;
    }
}
