package com.renravia.gfruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renravia.gfruser.AppTestBase;
import com.renravia.gfruser.R;

import org.junit.Test;

public class MainTabsTest extends AppTestBase {

    @Test
    public void switchesTabsAndAsksForLoginOnOrders() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());

        main.findViewById(R.id.activity_main_LMe).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());

        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13800000001");
        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("order").isVisible());

        main.findViewById(R.id.activity_main_lhomepage).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }
}
