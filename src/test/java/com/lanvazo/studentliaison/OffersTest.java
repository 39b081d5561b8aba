/*
 * Robolectric tests cover the concessions screen: its rows from the server, the local cache it
 * fills through DatabaseHandler, and what it shows when ConnectivityManager reports no active
 * network. noNetwork takes the active network away and is also used by the payment tests. row
 * reads one TextView from a laid-out RecyclerView row. The first test reaches the screen from the
 * landing grid and then reads the cache directly. The others build the screen alone after seeding
 * the cache or leaving it empty.
 */
package com.lanvazo.studentliaison;

import static com.lanvazo.studentliaison.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvazo.studentliaison.activity.LandingActivity;
import com.lanvazo.studentliaison.activity.StudentOfferActivity;
import com.lanvazo.studentliaison.database.DatabaseHandler;
import com.lanvazo.studentliaison.model.StudentOffers;
import com.lanvazo.studentliaison.services.StudentServices;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The student concessions, and their cache when there is no network. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /** The stand-in is up before the first screen of this class sends a request. */
    @BeforeClass
    public static void startTheServerStandIn() {
        TestSupport.server();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    static void noNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the screens treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static String row(RecyclerView list, int position, int view) {
        // findViewHolderForAdapterPosition gives null for rows not yet laid out, so callers wait
        // on the child count first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view))
                .getText().toString();
    }

    @Test
    public void offersShowAsPercentagesWithEvenRowsTintedAndAreCached() {
        LandingActivity landing = TestSupport.loggedInAgent("Devi");
        StudentOfferActivity offers = (StudentOfferActivity) LandingTest.tapGridItem(landing, 1,
                StudentOfferActivity.class);
        RecyclerView list = offers.findViewById(R.id.recycler_view);
        // The test waits for both the adapter's data and the laid-out children, because rows are
        // read through their view holders.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

        // Each offer value is shown with a percent sign: a value of 10 shows as "10%".
        assertEquals("10%", row(list, 0, R.id.percentage));
        assertEquals("Early admission discount", row(list, 0, R.id.discription));
        assertEquals("15%", row(list, 1, R.id.percentage));
        // Row 0 has a tinted card and row 1 has no background, so rows at even positions, counting
        // from zero, are tinted.
        assertEquals(Color.parseColor("#FFEDEE"), ((ColorDrawable) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.card_layout).getBackground()).getColor());
        assertNull(list.findViewHolderForAdapterPosition(1).itemView.getBackground());
        assertEquals(View.GONE, offers.findViewById(R.id.offers_empty).getVisibility());

        // The served offers are cached in the same order, and the price is kept as a plain number:
        // "15%" is stored as 15.
        List<StudentOffers> cached = new DatabaseHandler(app).getOfferAllOffers();
        assertEquals(3, cached.size());
        assertEquals("Merit scholarship", cached.get(1).getDescription());
        assertEquals(15, cached.get(1).getOfferPrice());
    }

    @Test
    public void withoutNetworkTheCachedOffersShow() {
        StudentOffers offer = new StudentOffers();
        offer.setId(7);
        offer.setOfferPrice(20);
        offer.setDescription("Cached offer");
        // One offer is seeded through updateOffers and then the network goes away, so any row
        // shown can only come from the cache.
        new StudentServices().updateOffers(app, Arrays.asList(offer));
        noNetwork();

        StudentOfferActivity offers = Robolectric.buildActivity(StudentOfferActivity.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1);

        assertEquals("20%", row(list, 0, R.id.percentage));
        assertEquals("Cached offer", row(list, 0, R.id.discription));
        assertEquals(View.GONE, offers.findViewById(R.id.offers_empty).getVisibility());
    }

    @Test
    public void withNoneCachedAndNoneServedTheEmptyTextShows() {
        noNetwork();
        StudentOfferActivity offers = Robolectric.buildActivity(StudentOfferActivity.class).setup().get();
        // Offline with an empty cache, the empty text is visible straight after setup, with no
        // wait.
        assertEquals(View.VISIBLE, offers.findViewById(R.id.offers_empty).getVisibility());
    }
}
