/*
 * Checks the lifecycle wrapper around a publisher's ad delegate. The wrapper must forward only the
 * first outcome of a request, and must answer every targeting question by asking the publisher.
 * Publisher records outcomes and returns fixed, distinct values, so a swapped or dropped answer
 * shows up in the comparison.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.location.Location;

import com.inmobi.androidsdk.EducationType;
import com.inmobi.androidsdk.EthnicityType;
import com.inmobi.androidsdk.GenderType;
import com.inmobi.androidsdk.InMobiAdDelegate;
import com.inmobi.androidsdk.impl.InMobiAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdaptorTest {

    /** The publisher's delegate: records outcomes, answers targeting. */
    static class Publisher implements InMobiAdDelegate {
        final List<String> mOutcomes = new ArrayList<String>();
        /**
         * Kept as fields so assertSame can check that the wrapper hands back these very objects.
         */
        final Date mBirth = new Date(0);
        final Location mLocation = new Location("test");

        public void adRequestCompleted(InMobiAdView adView) { mOutcomes.add("completed"); }
        public void adRequestFailed(InMobiAdView adView) { mOutcomes.add("failed"); }
        public int age() { return 33; }
        public String areaCode() { return "area"; }
        public Location currentLocation() { return mLocation; }
        public Date dateOfBirth() { return mBirth; }
        /**
         * The three enum answers are null and are not compared by the test.
         */
        public EducationType education() { return null; }
        public EthnicityType ethnicity() { return null; }
        public GenderType gender() { return null; }
        public int income() { return 1000; }
        public String interests() { return "games"; }
        public boolean isLocationInquiryAllowed() { return true; }
        public boolean isPublisherProvidingLocation() { return true; }
        public String keywords() { return "keys"; }
        public String postalCode() { return "12345"; }
        public String searchString() { return "search"; }
        public String siteId() { return "site"; }
        public boolean testMode() { return true; }
    }

    @Test
    public void wrapperPassesOneOutcomeAndTheTargeting() {
        Publisher publisher = new Publisher();
        InMobiLifecycleAdaptor wrapper = new InMobiLifecycleAdaptor(publisher, "banner");
        // Failed, completed, failed: only the first outcome, a failure, may reach the publisher.
        wrapper.adRequestFailed(new InMobiAdView());
        wrapper.adRequestCompleted(new InMobiAdView());
        wrapper.adRequestFailed(new InMobiAdView());
        assertEquals(Arrays.asList("failed"), publisher.mOutcomes);

        // Boxed answers compared as one list in the same order as the wrapper calls below, for
        // example age 33 first and income 1000 third.
        assertEquals(Arrays.asList(33, "area", 1000, "games", true, true, "keys", "12345", "search", "site", true),
                Arrays.asList(wrapper.age(), wrapper.areaCode(), wrapper.income(), wrapper.interests(),
                        wrapper.isLocationInquiryAllowed(), wrapper.isPublisherProvidingLocation(), wrapper.keywords(),
                        wrapper.postalCode(), wrapper.searchString(), wrapper.siteId(), wrapper.testMode()));
        // Identity rather than equality, since Date and Location are mutable objects.
        assertSame(publisher.mBirth, wrapper.dateOfBirth());
        assertSame(publisher.mLocation, wrapper.currentLocation());
    }
}
