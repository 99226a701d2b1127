/*
 * Checks under Robolectric which screen SplashActivity leads to. With nothing set up beforehand it
 * must reach CheckAgreementActivity. After an account is created and signed in, it must reach
 * HomeActivity, with the stored login flag true and the lbl_tab_mine string among the screen
 * texts. AppRun.start runs before each test and AppRun.stop after it.
 */
package com.melrenia.wearhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrenia.wearhealth.sharedpreferences.UserSetTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: SplashActivity chooses the consent screen, the login screen or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppRun.start();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void freshInstallAsksForConsent() {
        AppRun.launch(SplashActivity.class);
        AppRun.waitFor(CheckAgreementActivity.class, 3000);
    }

    @Test
    public void signedInStartGoesStraightHome() {
        AppRun.account("ann@example.com", "secret12");
        // The sign-in's result must be a HomeActivity before SplashActivity is launched.
        assertTrue(AppRun.signIn("ann@example.com", "secret12") instanceof HomeActivity);
        AppRun.launch(SplashActivity.class);
        AppRun.waitFor(HomeActivity.class, 3000);
        assertTrue(new UserSetTools(RuntimeEnvironment.getApplication()).get_user_login());
        // AppRun.texts() is also the failure message, so a failing run reports what text was on
        // screen.
        assertTrue(AppRun.texts(), AppRun.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.lbl_tab_mine)));
    }
}
