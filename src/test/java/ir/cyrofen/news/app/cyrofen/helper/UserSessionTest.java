package ir.cyrofen.news.app.cyrofen.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ir.cyrofen.news.app.cyrofen.model.User;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSessionTest {

    @Test
    public void savedUserReadsBackAndLogoutClearsIt() {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.saveUser("7", "09120000000", "Sara", "bio", "f", "1370/01/01", "Tehran", "a.jpg");

        User user = session.getUser();
        assertTrue(session.isLoggedIn());
        assertEquals("09120000000", user.getPhone());
        assertEquals("1370/01/01", user.getBirthday());
        assertEquals("Tehran", user.getCity());

        session.logout();
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserId());
    }
}
