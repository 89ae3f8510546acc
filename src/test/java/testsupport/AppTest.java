package testsupport;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestRule;

/**
 * The base of the app's Robolectric tests: the stand-in server is started and the app pointed at it
 * before the app is created, and the activities a test leaves open are ended after it.
 */
public abstract class AppTest {

    @Rule
    public final TestRule endActivities = AppHost.endActivitiesAfterTest();

    @BeforeClass
    public static void server() {
        AppHost.start();
    }
}
