/*
 * Drives the app's account screens end to end under Robolectric, using AppRun to launch, tap, type
 * and wait, and AppServer to seed accounts and to query the server directly. Each test brackets
 * its steps between AppRun.start and AppRun.stop, creates any account it needs first, then walks
 * the screens from SplashActivity through the navigation helpers. The helper refused taps a
 * control and expects a toast without any change of screen, so most refusal tests tick through a
 * form's checks one at a time. Each outcome is checked in three places: the toast, the shared
 * preferences and UserSetTools, and a fresh login request through serverLogin, where result "1"
 * marks a login that succeeds and "0" one that fails.
 */
package com.melrenia.wearhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.melrenia.wearhealth.forget.EmailForgetPswActivity;
import com.melrenia.wearhealth.forget.ForgetPswActivity;
import com.melrenia.wearhealth.register.EmailRegistActivity;
import com.melrenia.wearhealth.register.RegistActivity;
import com.melrenia.wearhealth.setting.PrivacyProtocolActivity;
import com.melrenia.wearhealth.setting.ProfileActivity;
import com.melrenia.wearhealth.setting.ProfileInitActivity;
import com.melrenia.wearhealth.setting.UpdatePasswordActivity;
import com.melrenia.wearhealth.setting.UserProtocolActivity;
import com.melrenia.wearhealth.setting.WriteOffActivity;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.stub.server.AppServer;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs from the app's start against the server stand-in: consent, log in, register,
 * reset and change the password, the first profile, log out and delete the account. Phone
 * flows need the zh-CN locale (BengXinUtils.isZh); the default en-US locale uses mail flows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * PWD and NEW_PWD are both eight characters, a length every flow below accepts. They differ,
     * so a login with each one shows which password the server holds.
     */
    private static final String MAIL = "ann@example.com";
    private static final String PHONE = "13812345678";
    private static final String PWD = "secret12";
    private static final String NEW_PWD = "better34";

    /**
     * AppRun.start runs before every test and AppRun.stop after it, so no test relies on screens
     * or accounts left behind by another.
     */
    @Before
    public void setUp() {
        AppRun.start();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    // ---- consent ----

    @Test
    public void consentLeadsToLoginChoice() {
        // SplashActivity moves on by itself, so the test waits up to 3000 ms for the consent
        // screen instead of expecting it at once.
        AppRun.launch(SplashActivity.class);
        AppRun.waitFor(CheckAgreementActivity.class, 3000);
        // Each agreement link opens its own screen, and the header's back button must return to
        // the consent screen before the next link can be tapped.
        AppRun.tap(R.id.tv_user);
        AppRun.top(UserProtocolActivity.class);
        AppRun.tap(R.id.public_head_back);
        AppRun.tap(R.id.tv_privacy);
        AppRun.top(PrivacyProtocolActivity.class);
        AppRun.tap(R.id.public_head_back);
        AppRun.tap(R.id.cx_agree);
        AppRun.tap(R.id.btn_agree);
        AppRun.top(EasyLoginActivity.class);
        // Ticking the box and agreeing is what stores consent; the declining test below checks
        // that the flag stays false otherwise.
        assertTrue(new UserSetTools(app()).get_is_privacy_protocol());
    }

    @Test
    public void consentScreenRefusesUntickedAgreementAndDeclineCloses() {
        AppRun.launch(SplashActivity.class);
        AppRun.waitFor(CheckAgreementActivity.class, 3000);
        refused(R.id.btn_agree, R.string.agree_agreement_tip);
        AppRun.tap(R.id.btn_center);
        // A null top activity means declining closed the consent screen and left no other screen
        // open.
        assertNull(AppRun.top());
        assertFalse(new UserSetTools(app()).get_is_privacy_protocol());
    }

    // ---- log in ----

    @Test
    public void logInWithMail() {
        // AppRun.account returns the new account's uid, which the login must write to the "uid"
        // preference.
        String uid = AppRun.account(MAIL, PWD);
        toLogin();
        // Shown as plain text, the password field still takes text from the keyboard.
        AppRun.tap(R.id.cb_login_checkbox);
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((TextView) AppRun.find(R.id.activity_login_et_password)).getInputType() & InputType.TYPE_MASK_CLASS);
        logIn(MAIL, PWD);
        AppRun.waitFor(HomeActivity.class, 3000);
        assertEquals(str(R.string.login_ok), AppRun.toast());
        assertEquals(uid, sp("uid"));
        // The height of "170" comes from the profile of the account that AppRun.account creates,
        // copied into preferences at login.
        assertEquals("170", sp("height"));
        assertTrue(new UserSetTools(app()).get_user_login());
        // The stored "password" preference must not contain the typed password in plain text.
        assertFalse(sp("password").contains(PWD));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void logInWithPhone() {
        // phoneAccount registers by phone number, because the number holds no '@'.
        String uid = phoneAccount(PHONE, PWD);
        toLogin();
        logIn(PHONE, PWD);
        AppRun.waitFor(HomeActivity.class, 3000);
        assertEquals(uid, sp("uid"));
        // A phone login stores the number under the "mobile" preference.
        assertEquals(PHONE, sp("mobile"));
    }

    @Test
    public void loginScreenRefusals() {
        AppRun.account(MAIL, PWD);
        toLogin();
        // toLogin already ticked the agreement box, so this tap clears it and the next tap ticks
        // it again. The refusals show the order of the checks: agreement, empty mail, mail format,
        // empty password, wrong password, and finally an address with no account.
        AppRun.tap(R.id.cx_agree);
        refused(R.id.tv_login, R.string.agree_agreement_tip);
        AppRun.tap(R.id.cx_agree);
        refused(R.id.tv_login, R.string.input_your_email);
        // A phone number typed into the mail login fails the mail format check.
        AppRun.type(R.id.activity_login_et_username, PHONE);
        refused(R.id.tv_login, R.string.wrong_input_format_email);
        AppRun.type(R.id.activity_login_et_username, MAIL);
        refused(R.id.tv_login, R.string.input_your_pas);
        AppRun.type(R.id.activity_login_et_password, "wrong99");
        // With a registered address and a wrong password, the toast names a wrong account or
        // password; the unknown address on the next step gets a different toast.
        refused(R.id.tv_login, R.string.account_number_or_password_is_wrong);
        AppRun.type(R.id.activity_login_et_username, "bob@example.com");
        refused(R.id.tv_login, R.string.the_account_is_not_registered);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneLoginRefusalsThenMailWorks() {
        // Both a phone account and a mail account exist with the same password, so the mail login
        // that follows must find the mail account.
        phoneAccount(PHONE, PWD);
        String uid = AppRun.account(MAIL, PWD);
        toLogin();
        refused(R.id.tv_login, R.string.input_your_mobile_phone);
        // "12345" is too short to pass the phone format check.
        AppRun.type(R.id.activity_login_et_username, "12345");
        refused(R.id.tv_login, R.string.wrong_input_your_mobile_phone);
        // A registered number with a wrong password reaches the server and is refused there with a
        // toast.
        logIn(PHONE, "wrong99");
        assertEquals(str(R.string.account_number_or_password_is_wrong), AppRun.toast());
        // The second attempt sends the mail address alone, not the phone number of the first.
        logIn(MAIL, PWD);
        AppRun.waitFor(HomeActivity.class, 3000);
        assertEquals(uid, sp("uid"));
    }

    @Test
    public void incompleteProfileLogsInToFirstProfile() {
        // A height of "10" and an empty weight make a profile the login does not accept as
        // complete, so it opens ProfileInitActivity and leaves the user marked as not logged in.
        register(MAIL, PWD, "10", "");
        toLogin();
        logIn(MAIL, PWD);
        AppRun.waitFor(ProfileInitActivity.class, 3000);
        assertFalse(new UserSetTools(app()).get_user_login());
    }

    @Test
    public void weightWithDecimalsLogsIn() {
        // A weight of "65.5" is saved as 65, both as the preference string and as the UserSetTools
        // int; the fraction is dropped, not rounded up to 66.
        register(MAIL, PWD, "170", "65.5");
        toLogin();
        logIn(MAIL, PWD);
        AppRun.waitFor(HomeActivity.class, 3000);
        assertEquals("65", sp("weight"));
        assertEquals(65, new UserSetTools(app()).get_user_weight());
    }

    // ---- register ----

    @Test
    @Config(qualifiers = "zh-rCN")
    public void registerByPhone() {
        toEasyLogin();
        AppRun.tap(R.id.tv_easy_regist);
        AppRun.top(RegistActivity.class);
        AppRun.type(R.id.et_phone_number, PHONE);
        // Requesting a code makes AppServer record it for this number, and lastCode reads it back
        // so the form can be filled as a user would.
        AppRun.tap(R.id.btn_regist_get_code);
        String code = AppServer.lastCode(PHONE);
        assertNotNull(code);
        AppRun.type(R.id.activity_regist_msgcode, code);
        AppRun.type(R.id.regist_et_password1, PWD);
        AppRun.type(R.id.regist_et_password2, PWD);
        AppRun.tap(R.id.cx_agree);
        AppRun.tap(R.id.btn_regist_ok);
        AppRun.waitFor(ProfileInitActivity.class, 3000);
        assertEquals(str(R.string.regist_ok), AppRun.toast());
        // The uid saved by the app must match the c_uid that the server reports on a fresh login
        // with the same number and password.
        assertEquals(serverLogin(PHONE, "", PWD).optJSONObject("data").optString("c_uid"), sp("uid"));
        assertFalse(sp("password").contains(PWD));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneRegistrationRefusals() {
        // This number is registered first so that the "user already exists" check can be reached.
        phoneAccount("13900000000", PWD);
        toEasyLogin();
        AppRun.tap(R.id.tv_easy_regist);
        refused(R.id.btn_regist_get_code, R.string.input_your_mobile);
        // A ten-digit number starting with 2 fails the format check before any server call.
        AppRun.type(R.id.et_phone_number, "2381234567");
        refused(R.id.btn_regist_get_code, R.string.wrong_input_format_phone);
        AppRun.type(R.id.et_phone_number, "13900000000");
        refused(R.id.btn_regist_get_code, R.string.user_already_exists);
        // The already-registered number is refused before any code is sent, so AppServer holds no
        // code for it.
        assertNull(AppServer.lastCode("13900000000"));
        AppRun.type(R.id.et_phone_number, PHONE);
        // From here the refusals come from the register button, in this order: agreement, empty
        // code, empty password, length, mismatch, then the code itself.
        refused(R.id.btn_regist_ok, R.string.agree_agreement_tip);
        AppRun.tap(R.id.cx_agree);
        refused(R.id.btn_regist_ok, R.string.input_code);
        AppRun.type(R.id.activity_regist_msgcode, "000000");
        refused(R.id.btn_regist_ok, R.string.input_your_pas);
        // "abc12" is five characters and is refused for its length; the eight-character PWD
        // passes.
        AppRun.type(R.id.regist_et_password1, "abc12");
        refused(R.id.btn_regist_ok, R.string.password_size_wrong);
        AppRun.type(R.id.regist_et_password1, PWD);
        AppRun.type(R.id.regist_et_password2, NEW_PWD);
        refused(R.id.btn_regist_ok, R.string.password_not_same);
        AppRun.type(R.id.regist_et_password2, PWD);
        // The code "000000" is only checked after every local check passes, and is refused here.
        refused(R.id.btn_regist_ok, R.string.code_wrong_try_again);
        // Result "0" shows that no account was created for PHONE, even though the form was
        // complete apart from the code.
        assertEquals("0", serverLogin(PHONE, "", PWD).optString("result"));
    }

    @Test
    public void registerByMail() {
        toEasyLogin();
        AppRun.tap(R.id.tv_easy_regist);
        AppRun.top(EmailRegistActivity.class);
        // The mail registration screen reuses the et_phone_number id for its address field.
        AppRun.type(R.id.et_phone_number, MAIL);
        AppRun.type(R.id.regist_et_password1, PWD);
        AppRun.type(R.id.regist_et_password2, PWD);
        AppRun.tap(R.id.cx_agree);
        AppRun.tap(R.id.btn_regist_ok);
        AppRun.waitFor(ProfileInitActivity.class, 3000);
        assertEquals(serverLogin("", MAIL, PWD).optJSONObject("data").optString("c_uid"), sp("uid"));
        assertFalse(sp("password").contains(PWD));
    }

    @Test
    public void mailRegistrationRefusals() {
        // The address is registered first so that the final step reaches the "user already exists"
        // refusal.
        AppRun.account(MAIL, PWD);
        toEasyLogin();
        AppRun.tap(R.id.tv_easy_regist);
        // Unlike the phone form, the mail form checks the agreement box before the address.
        refused(R.id.btn_regist_ok, R.string.agree_agreement_tip);
        AppRun.tap(R.id.cx_agree);
        refused(R.id.btn_regist_ok, R.string.input_your_email);
        AppRun.type(R.id.et_phone_number, "bob@");
        refused(R.id.btn_regist_ok, R.string.wrong_input_format_email);
        AppRun.type(R.id.et_phone_number, MAIL);
        refused(R.id.btn_regist_ok, R.string.input_your_pas);
        // Twenty-one characters are refused as too long, just as five are refused as too short.
        AppRun.type(R.id.regist_et_password1, "x".repeat(21));
        refused(R.id.btn_regist_ok, R.string.password_size_wrong);
        AppRun.type(R.id.regist_et_password1, PWD);
        refused(R.id.btn_regist_ok, R.string.password_not_same);
        AppRun.type(R.id.regist_et_password2, PWD);
        // This form needs no code, so a complete form for a taken address is refused by the
        // server.
        refused(R.id.btn_regist_ok, R.string.user_already_exists);
    }

    // ---- reset the password ----

    @Test
    @Config(qualifiers = "zh-rCN")
    public void resetPasswordByPhone() {
        phoneAccount(PHONE, PWD);
        // Within zh-CN the login's "forgot" link leads to the phone reset screen.
        resetPassword(PHONE, ForgetPswActivity.class);
    }

    /** Resets the password on the screen the login's "forgot" link opens, then logs in with it. */
    private void resetPassword(String account, Class<? extends android.app.Activity> screen) {
        toLogin();
        AppRun.tap(R.id.rl_forget_paswd);
        // The phone and mail reset screens share the same view ids, which lets one helper drive
        // both.
        AppRun.top(screen);
        AppRun.type(R.id.et_modefine_number, account);
        AppRun.tap(R.id.btn_modefine_get_code);
        // lastCode returns the code that the tap above asked AppServer to send to this account.
        AppRun.type(R.id.activity_modefine_msgcode, AppServer.lastCode(account));
        AppRun.type(R.id.forget_password1, NEW_PWD);
        AppRun.type(R.id.forget_password2, NEW_PWD);
        AppRun.tap(R.id.btn_modefine_ok);
        assertEquals(str(R.string.change_ok), AppRun.toast());
        // A successful reset returns to LoginActivity, whose agreement box must be ticked again
        // before logging in.
        AppRun.top(LoginActivity.class);
        AppRun.tap(R.id.cx_agree);
        // The old password must now be refused and the new one accepted.
        logIn(account, PWD);
        assertEquals(str(R.string.account_number_or_password_is_wrong), AppRun.toast());
        logIn(account, NEW_PWD);
        AppRun.waitFor(HomeActivity.class, 3000);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneResetRefusals() {
        phoneAccount(PHONE, PWD);
        toLogin();
        AppRun.tap(R.id.rl_forget_paswd);
        refused(R.id.btn_modefine_get_code, R.string.input_your_mobile);
        // Ten digits fail the phone format check.
        AppRun.type(R.id.et_modefine_number, "1381234567");
        refused(R.id.btn_modefine_get_code, R.string.wrong_input_format_phone);
        // A well-formed number with no account is refused before a code is sent.
        AppRun.type(R.id.et_modefine_number, "13900000000");
        refused(R.id.btn_modefine_get_code, R.string.the_account_is_not_registered);
        resetRefusalsAfterTheCode(PHONE);
        // Result "1" shows the original password still works, because every reset attempt here was
        // refused.
        assertEquals("1", serverLogin(PHONE, "", PWD).optString("result"));
    }

    /** The reset screens' refusals once the account is accepted: code and new password checks. */
    private static void resetRefusalsAfterTheCode(String account) {
        // The account is accepted and a code is sent, so the later refusals come from the confirm
        // button.
        AppRun.type(R.id.et_modefine_number, account);
        AppRun.tap(R.id.btn_modefine_get_code);
        refused(R.id.btn_modefine_ok, R.string.input_code);
        // Prefixing "x" gives a wrong code that is not empty, so it passes the empty-code check
        // and is refused only after every password check, as the last step shows.
        AppRun.type(R.id.activity_modefine_msgcode, "x" + AppServer.lastCode(account));
        refused(R.id.btn_modefine_ok, R.string.input_your_pas);
        // "abc" is too short; NEW_PWD then passes the length check and is refused until the second
        // field matches.
        AppRun.type(R.id.forget_password1, "abc");
        refused(R.id.btn_modefine_ok, R.string.password_size_wrong);
        AppRun.type(R.id.forget_password1, NEW_PWD);
        refused(R.id.btn_modefine_ok, R.string.password_not_same);
        AppRun.type(R.id.forget_password2, NEW_PWD);
        refused(R.id.btn_modefine_ok, R.string.code_wrong_try_again);
    }

    @Test
    public void resetPasswordByMail() {
        AppRun.account(MAIL, PWD);
        // Under the default locale the same link opens the mail reset screen.
        resetPassword(MAIL, EmailForgetPswActivity.class);
    }

    @Test
    public void mailResetRefusals() {
        AppRun.account(MAIL, PWD);
        toLogin();
        AppRun.tap(R.id.rl_forget_paswd);
        refused(R.id.btn_modefine_get_code, R.string.input_your_email);
        // An address without '@' fails the format check.
        AppRun.type(R.id.et_modefine_number, "ann.example.com");
        refused(R.id.btn_modefine_get_code, R.string.wrong_input_format_email);
        AppRun.type(R.id.et_modefine_number, "bob@example.com");
        refused(R.id.btn_modefine_get_code, R.string.the_account_is_not_registered);
        resetRefusalsAfterTheCode(MAIL);
        // Result "1" shows the original password still works after all refusals.
        assertEquals("1", serverLogin("", MAIL, PWD).optString("result"));
    }

    // ---- first profile ----

    @Test
    public void firstProfileIsSavedAndOpensHome() {
        // Registered with a height of "10" and no weight, so logging in lands on the first profile
        // screen.
        register(MAIL, PWD, "10", "");
        toLogin();
        logIn(MAIL, PWD);
        AppRun.waitFor(ProfileInitActivity.class, 3000);
        // Each profile row opens a dialog whose OK button saves that one field.
        AppRun.tap(R.id.rl_profile_int_name);
        AppRun.type(R.id.et_nick_name, "Ann");
        AppRun.tap(R.id.tv_nick_name_ok);
        AppRun.tap(R.id.rl_profile_init_sex);
        AppRun.tap(R.id.iv_boy_dialog);
        AppRun.tap(R.id.tv_sex_ok);
        AppRun.tap(R.id.rl_profile_init_birthday);
        ((DatePicker) AppRun.find(R.id.dp_birthday)).updateDate(1990, 4, 1);
        AppRun.tap(R.id.tv_birthday_ok);
        AppRun.tap(R.id.rl_profile_init_height);
        // Dragging the height wheel up by five rows gives the 175 cm checked below.
        AppRun.drag(R.id.pv_height, -5 * pickerRow());
        AppRun.tap(R.id.tv_height_ok);
        AppRun.tap(R.id.rl_profile_init_weight);
        // Weight is confirmed without dragging, and the test expects 65 kg for it.
        AppRun.tap(R.id.tv_weight_ok);
        AppRun.tap(R.id.rl_profile_par);
        // Dragging this wheel up by three rows gives blood pressure level 3, stored with
        // calibration values 140 and 80 as the checks below show.
        AppRun.drag(R.id.wheel, -3 * pickerRow());
        AppRun.tap(R.id.tv_par_ok);
        // The height row must show the picked value with the centimetre unit before the profile is
        // sent.
        assertTrue(AppRun.texts(), AppRun.texts().contains("175" + str(R.string.centimeter)));
        AppRun.tap(R.id.button_complete);
        AppRun.waitFor(HomeActivity.class, 3000);
        assertEquals(str(R.string.info_entry_success), AppRun.toast());
        JSONObject p = serverLogin("", MAIL, PWD).optJSONObject("data");
        // Tapping the boy image and confirming gives c_sex "0".
        assertEquals("Ann|0|1990-5-1|175|65|3|140|80", p.optString("c_name") + "|" + p.optString("c_sex") + "|"
                + p.optString("c_birthday") + "|" + p.optString("c_height") + "|" + p.optString("c_weight") + "|"
                + p.optString("c_blood_pressure_level") + "|" + p.optString("c_calibration_systolic") + "|"
                + p.optString("c_calibration_diastolic"));
        UserSetTools tools = new UserSetTools(app());
        // After the profile is saved, UserSetTools holds the same height, weight and calibration
        // values, and the user now counts as logged in.
        assertEquals("175|65|140|80|true", tools.get_user_height() + "|" + tools.get_user_weight() + "|"
                + tools.get_calibration_par1() + "|" + tools.get_calibration_par2() + "|" + tools.get_user_login());
        assertEquals("Ann", sp("username"));
    }

    @Test
    public void firstProfileRefusalsAndImperialUnits() {
        register(MAIL, PWD, "10", "");
        toLogin();
        logIn(MAIL, PWD);
        AppRun.waitFor(ProfileInitActivity.class, 3000);
        // An empty profile is refused with the same toast that later flags fields still missing.
        refused(R.id.button_complete, R.string.user_par_erroe1);
        // Back does not leave the first profile screen, so a user cannot skip it.
        backKey();
        AppRun.top(ProfileInitActivity.class);
        AppRun.tap(R.id.rl_profile_int_name);
        // The nickname dialog refuses an empty name.
        refused(R.id.tv_nick_name_ok, R.string.nick_name_not_bull);
        AppRun.type(R.id.et_nick_name, "Ann");
        AppRun.tap(R.id.tv_nick_name_ok);
        AppRun.tap(R.id.rl_profile_init_birthday);
        ((DatePicker) AppRun.find(R.id.dp_birthday)).updateDate(2099, 0, 1);
        refused(R.id.tv_birthday_ok, R.string.birthday_error);
        ((DatePicker) AppRun.find(R.id.dp_birthday)).updateDate(1985, 11, 24);
        AppRun.tap(R.id.tv_birthday_ok);
        // Opening the date dialog again and cancelling keeps the date picked before.
        AppRun.tap(R.id.rl_profile_init_birthday);
        AppRun.tap(R.id.tv_birthday_cancel);
        // Cancelling the sex dialog keeps the sex chosen before (none yet, so female is offered).
        AppRun.tap(R.id.rl_profile_init_sex);
        AppRun.tap(R.id.iv_boy_dialog);
        AppRun.tap(R.id.tv_sex_cancel);
        AppRun.tap(R.id.rl_profile_init_sex);
        AppRun.tap(R.id.tv_sex_ok);
        // A name, birthday and sex are not enough, because height and weight are still missing.
        refused(R.id.button_complete, R.string.user_par_erroe1);
        // Imperial: the pickers show inches and pounds, the server still gets centimetres and kilograms.
        AppRun.tap(R.id.text_unit_yingzhi);
        assertFalse(new UserSetTools(app()).get_user_unit_type());
        assertEquals(0, new BleDeviceTools(app()).get_device_unit());
        AppRun.tap(R.id.rl_profile_init_height);
        // Four rows up on the inch wheel gives 72 in, and eleven rows down on the pound wheel
        // gives 132 lb. The server receives 183 cm (72 × 2.54 = 182.88) and 60 kg (132 lb ≈ 59.9
        // kg).
        AppRun.drag(R.id.pv_height, -4 * pickerRow());
        AppRun.tap(R.id.tv_height_ok);
        AppRun.tap(R.id.rl_profile_init_weight);
        AppRun.drag(R.id.pv_weight, 11 * pickerRow());
        AppRun.tap(R.id.tv_weight_ok);
        assertTrue(AppRun.texts(), AppRun.texts().contains("72" + str(R.string.unit_in)));
        assertTrue(AppRun.texts(), AppRun.texts().contains("132" + str(R.string.unit_lb)));
        AppRun.tap(R.id.button_complete);
        AppRun.waitFor(HomeActivity.class, 3000);
        JSONObject p = serverLogin("", MAIL, PWD).optJSONObject("data");
        // c_sex is "1" here because the boy tap was cancelled and the reopened dialog was
        // confirmed with its first choice. The blood pressure level is "2", since its wheel was
        // never dragged in this test.
        assertEquals("Ann|1|1985-12-24|183|60|2", p.optString("c_name") + "|" + p.optString("c_sex") + "|"
                + p.optString("c_birthday") + "|" + p.optString("c_height") + "|" + p.optString("c_weight") + "|"
                + p.optString("c_blood_pressure_level"));
    }

    // ---- signed in: change the password, log out, delete the account ----

    @Test
    public void changePassword() {
        toProfile();
        AppRun.tap(R.id.rl_profile_modefy_pas);
        AppRun.top(UpdatePasswordActivity.class);
        AppRun.type(R.id.et_old_password, PWD);
        AppRun.type(R.id.et_new_password, NEW_PWD);
        AppRun.type(R.id.et_new_password_again, NEW_PWD);
        AppRun.tap(R.id.btn_update_password_ok);
        assertEquals(str(R.string.change_ok), AppRun.toast());
        AppRun.top(ProfileActivity.class);
        // After the change the old password fails and the new one succeeds.
        assertEquals("0", serverLogin("", MAIL, PWD).optString("result"));
        assertEquals("1", serverLogin("", MAIL, NEW_PWD).optString("result"));
    }

    @Test
    public void changePasswordRefusals() {
        toProfile();
        AppRun.tap(R.id.rl_profile_modefy_pas);
        // The old password is checked against the account before any new password is looked at.
        refused(R.id.btn_update_password_ok, R.string.input_old_password);
        AppRun.type(R.id.et_old_password, "wrong99");
        refused(R.id.btn_update_password_ok, R.string.old_password_wrong);
        AppRun.type(R.id.et_old_password, PWD);
        refused(R.id.btn_update_password_ok, R.string.input_your_pas);
        AppRun.type(R.id.et_new_password, "abc");
        refused(R.id.btn_update_password_ok, R.string.password_size_wrong);
        AppRun.type(R.id.et_new_password, NEW_PWD);
        refused(R.id.btn_update_password_ok, R.string.password_not_same);
        // Every attempt was refused, so the original password still logs in.
        assertEquals("1", serverLogin("", MAIL, PWD).optString("result"));
    }

    @Test
    public void logOut() {
        toProfile();
        AppRun.tap(R.id.bt_profile_exit);
        // The confirm dialog's button is found by its text, not by an id.
        AppRun.tap(str(R.string.dialog_yes));
        AppRun.top(EasyLoginActivity.class);
        assertFalse(new UserSetTools(app()).get_user_login());
        // Logging out leaves "uid" empty; sp returns "" for a missing key too.
        assertEquals("", sp("uid"));
        // A fresh start goes straight to the login choice without the consent screen, because
        // consent was stored earlier.
        AppRun.launch(SplashActivity.class);
        AppRun.waitFor(EasyLoginActivity.class, 3000);
    }

    @Test
    public void deleteAccount() {
        toProfile();
        AppRun.tap(R.id.rl_profile_delUser);
        AppRun.top(WriteOffActivity.class);
        // The delete screen first refuses an empty password without opening the confirm dialog.
        refused(R.id.bt_write_off, R.string.input_your_pas);
        AppRun.type(R.id.edit_password, "wrong99");
        AppRun.tap(R.id.bt_write_off);
        // A wrong password is only refused after the dialog is confirmed, and the screen stays
        // open.
        AppRun.tap(str(R.string.dialog_yes));
        assertEquals(str(R.string.account_number_or_password_is_wrong), AppRun.toast());
        AppRun.top(WriteOffActivity.class);
        AppRun.type(R.id.edit_password, PWD);
        AppRun.tap(R.id.bt_write_off);
        AppRun.tap(str(R.string.dialog_yes));
        AppRun.waitFor(EasyLoginActivity.class, 3000);
        assertEquals("", sp("uid"));
        assertFalse(new UserSetTools(app()).get_user_login());
        // After deletion the server refuses a login, and the app reports the address as not
        // registered.
        assertEquals("0", serverLogin("", MAIL, PWD).optString("result"));
        // The login choice and the login screen each have their own agreement box, and both must
        // be ticked.
        AppRun.tap(R.id.cx_agree);
        AppRun.tap(R.id.tv_easy_login);
        AppRun.tap(R.id.cx_agree);
        logIn(MAIL, PWD);
        assertEquals(str(R.string.the_account_is_not_registered), AppRun.toast());
    }

    // ---- helpers ----

    /** From the app's start through consent to the login choice, with its agreement box ticked. */
    private static void toEasyLogin() {
        AppRun.launch(SplashActivity.class);
        AppRun.waitFor(CheckAgreementActivity.class, 3000);
        // The consent box is ticked here and the login choice's box at the end, so callers can tap
        // its buttons straight away.
        AppRun.tap(R.id.cx_agree);
        AppRun.tap(R.id.btn_agree);
        AppRun.top(EasyLoginActivity.class);
        AppRun.tap(R.id.cx_agree);
    }

    /** From the app's start to the login screen, its agreement box ticked too. */
    private static void toLogin() {
        toEasyLogin();
        AppRun.tap(R.id.tv_easy_login);
        AppRun.top(LoginActivity.class);
        // The login screen's own box is ticked as well; tests that want it cleared tap it once
        // more.
        AppRun.tap(R.id.cx_agree);
    }

    /** Signed in with a complete mail account, the "Me" tab's profile screen. */
    private static void toProfile() {
        // The account must exist before the login, and its complete profile makes the login open
        // HomeActivity instead of the first profile screen.
        AppRun.account(MAIL, PWD);
        toLogin();
        logIn(MAIL, PWD);
        AppRun.waitFor(HomeActivity.class, 3000);
        AppRun.tap(R.id.mine);
        AppRun.tap(R.id.rl_mines_editor_profile);
        AppRun.top(ProfileActivity.class);
    }

    /** Fills in the login screen (its agreement box already ticked) and taps log in. */
    private static void logIn(String account, String password) {
        // Typing replaces any earlier text, so tests can call this again with other values on the
        // same screen.
        AppRun.type(R.id.activity_login_et_username, account);
        AppRun.type(R.id.activity_login_et_password, password);
        AppRun.tap(R.id.tv_login);
    }

    /** Presses and releases the Back key on the top screen. */
    private static void backKey() {
        // A full press sends both the down and the up events; AppRun.run(100) then runs before the
        // caller checks the top screen.
        AppRun.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.run(100);
    }

    /** Taps the view and expects this toast, with the same screen still on top. */
    private static void refused(int id, int toast) {
        // The top screen is captured before the tap so that assertSame can show the refusal caused
        // no change of screen.
        Activity before = AppRun.top();
        // Clearing the toast record first makes sure the toast read after the tap came from this
        // tap, not from an earlier step.
        ShadowToast.reset();
        AppRun.tap(id);
        assertEquals(str(toast), AppRun.toast());
        assertSame(before, AppRun.top());
    }

    /** Distance between two entries of a picker wheel (view.PickerView), in pixels. */
    private static float pickerRow() {
        // Row height is 22 scaled pixels times 1.8; at a scaled density of 1 that is 39.6 px, so a
        // drag of -5 rows moves 198 px.
        return 22 * app().getResources().getDisplayMetrics().scaledDensity * 1.8f;
    }

    private static String phoneAccount(String phone, String password) {
        // Height 170 and weight 65 make a complete profile, so phone accounts log straight into
        // HomeActivity.
        return register(phone, password, "170", "65");
    }

    /** An account on the server stand-in (by phone number, or by mail when it holds '@'); its uid. */
    private static String register(String account, String password, String height, String weight) {
        String key = account.contains("@") ? "c_mail" : "c_mobile";
        return reply("{c:\"ctl000001\",m:\"rU\",data:{" + key + ":\"" + account + "\",c_password:\"" + password
                + "\",c_name:\"ann\",c_nick:\"nick\",c_height:\"" + height + "\",c_weight:\"" + weight
                + "\",c_birthday:\"1990-05-01\",c_sex:\"0\"}}").optString("c_uid");
    }

    /** The server stand-in's answer to a login with these values. */
    private static JSONObject serverLogin(String mobile, String mail, String password) {
        // Both c_mobile and c_mail are always sent; callers pass "" for whichever one is unused.
        return reply("{c:\"ctl000001\",m:\"gL\",data:{c_mobile:\"" + mobile + "\",c_mail:\"" + mail
                + "\",c_password:\"" + password + "\"}}");
    }

    private static JSONObject reply(String body) {
        // JSONException is checked, so it is rethrown unchecked; a reply that is not JSON then
        // fails the test at once, and the helpers need no throws clauses.
        try {
            return new JSONObject(AppServer.request(body));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sp(String key) {
        // Missing keys read as "", which the logout and delete tests rely on when they check
        // "uid".
        return SharedPreferencesUitls.getStringData(app(), key, "");
    }

    private static String str(int id) {
        return app().getString(id);
    }

    private static Context app() {
        // The Robolectric application is the context for preferences, strings and display metrics
        // throughout the test.
        return RuntimeEnvironment.getApplication();
    }
}
