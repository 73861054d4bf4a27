package com.miritec.android.map;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.backend.BackendStandIn;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Nearby police, fire stations and hospitals: the map overlay's load of the safety points around the map's centre from
 * the backend stand-in. (The overlay itself draws on a GoogleMap, which Robolectric cannot provide.)
 */
@RunWith(RobolectricTestRunner.class)
public class PublicOfficeOverlayTest {

    @Test
    public void loadsTheSafetyPointsAroundTheMapCentre() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);

            List<PublicOffice> offices = PublicOfficeOverlayHelper.loadPublicOffices(RuntimeEnvironment.getApplication(),
                    new LatLng(37.7749, -122.4194));

            List<String> names = new ArrayList<>();
            for (PublicOffice office : offices) {
                names.add(office.type + ":" + office.name);
            }
            
            assertEquals("[POLICE_OFFICE_TYPE:Northern Police Station, POLICE_OFFICE_TYPE:Mission Police Station, FIRE_OFFICE_TYPE:Fire Station 36, HOSPITAL_OFFICE_TYPE:General Hospital]", names.toString());
        }
    }
}
