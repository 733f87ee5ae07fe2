package com.mivitra.taxi.client.feature.update;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.client.core.app.QUpMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S7: the server's forceUpdate opens the update screen only when its minimum revision is newer than
 * this app's (2.15.0).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void forceUpdateWithNewerMinimumOpensUpdateScreen() {
        QUpMainActivity main = Phone.signedIn();
        Phone.server("/push", "{\"event\":\"forceUpdate\",\"args\":[{\"minRevSupport\":\"2.15.0\"}]}");
        Phone.run(1500);
        assertSame(main, Phone.current());

        Phone.server("/push", "{\"event\":\"forceUpdate\",\"args\":[{\"minRevSupport\":\"2.16.0\"}]}");
        assertTrue(Phone.waitFor(UpdateActivity.class));
    }
}
