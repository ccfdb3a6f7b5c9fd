package start;

import static org.junit.Assert.assertEquals;
import android.widget.AdapterView;
import apphost.AppHost;
import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.AddFavoriteCategoryFragment;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.DashboardFragment;
import com.solrorex.twente_enschede_base.ui.fragments.deals.DealsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventCategoryFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AppPageFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationCategoriesFragment;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzPlacesDebugTest {
    @Test
    public void leftMenuRowsOpenTheirScreens() throws Exception {
        MainActivity main = AppHost.openApp();
        AdapterView<?> menu = Steps.leftMenu(main);
        Object[][] rows = {
            {"Calendar", EventCategoryFragment.class, "Events"}, {"Deals", DealsFragment.class, "Deals"},
            {"Spotlight", DashboardFragment.class, "Home"}, {"Tips", AppPageFragment.class, "Tips"},
            {"Outskirts", LocationCategoriesFragment.class, "Outskirts"},
            {"Add favourites", AddFavoriteCategoryFragment.class, "Add favourites"}};
        for (Object[] row : rows) {
            Steps.tapRow(menu, (String) row[0]);
            assertEquals(row[1], Steps.current(main).getClass());
            assertEquals(row[2], Steps.title(main));
        }
        AdapterView<?> categories = (AdapterView<?>) Steps.current(main).getView().findViewById(R.id.fragment_addfavoritecategory_listview);
        try {
            AppHost.waitFor("the categories", () -> AppHost.rows(categories).contains("Restaurants"));
        } catch (AssertionError e) {
            System.out.println("DBG rows " + AppHost.rows(categories));
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                String st = Arrays.toString(t.getValue());
                if (st.contains("solrorex") || st.contains("sqlite") || st.contains("SQLite")) {
                    System.out.println("DBG thread " + t.getKey().getName() + " " + st);
                }
            }
            throw e;
        }
    }
}
