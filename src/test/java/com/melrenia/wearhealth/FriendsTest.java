package com.melrenia.wearhealth;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrenia.wearhealth.bean.ChatInfo;
import com.melrenia.wearhealth.friend.AddAndSearchActivity;
import com.melrenia.wearhealth.friend.ChatActivity;
import com.melrenia.wearhealth.friend.ContactFriendActivity;
import com.melrenia.wearhealth.friend.FriendRankInfoActivity;
import com.melrenia.wearhealth.friend.FriendRecordActivity;
import com.melrenia.wearhealth.friend.NewFriendActivity;
import com.melrenia.wearhealth.healthy.blood.BloodHistoryActivity;
import com.melrenia.wearhealth.healthy.heart.HeartHistoryActivity;
import com.melrenia.wearhealth.healthy.mesure.MesureHistoryActivity;
import com.melrenia.wearhealth.stub.server.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The friends tab and what it leads to (search and requests, friend details, delete, rank history,
 * contacts, chat), with two accounts on the server stand-in: Ann signs in, Bob's side is driven
 * through the server stand-in or, for chat, as a second client of the chat stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private static final String ANN = "ann@example.com", BOB = "bob@example.com", PWD = "secret12";
    /**
     * An ISO date such as 2024-03-05, used both as the c_date of posted data and as the day label
     * expected in rank history.
     */
    private static final String TODAY = LocalDate.now().toString();
    /** App time, and real time, to wait for a chat line: it comes over a real socket. */
    private static final long SOCKET_MS = 30000;
    /**
     * The uids of the two accounts, returned by AppRun.account and set afresh before each test.
     */
    private String ann, bob;

    @Before
    public void setUp() {
        AppRun.start();
        ann = AppRun.account(ANN, PWD);
        bob = AppRun.account(BOB, PWD);
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void searchFindsUserAndSendsRequest() {
        openFriendsTab(ANN);
        AppRun.tap(R.id.lin_friend_rank_add);
        AppRun.waitFor(AddAndSearchActivity.class, 1000);
        search("bob");
        // The current screen texts are the failure message, so a wrong row shows what was on
        // screen.
        assertTrue(AppRun.texts(), AppRun.until(() -> AppRun.texts().contains("bob | " + text(R.string.add)), 3000));
        AppRun.tap(text(R.string.add));
        assertTrue(AppRun.texts(), AppRun.until(() -> AppRun.texts().contains("bob | " + text(R.string.already_issued)), 3000));
        // The request must also be stored on the server, addressed to the second account with the
        // first as its source.
        String requests = server("ctl000003", "gFRL", "c_des_uid:\"" + bob + "\"");
        assertTrue(requests, requests.contains("\"c_src_uid\":\"" + ann + "\""));
    }

    @Test
    public void emptySearchIsRefused() {
        openFriendsTab(ANN);
        AppRun.tap(R.id.lin_friend_rank_add);
        AppRun.waitFor(AddAndSearchActivity.class, 1000);
        // A key of spaces only; after a second neither the no-user view nor any result row may
        // appear.
        search("   ");
        AppRun.run(1000);
        // A search that reached the server would show its list or the "no user found" view.
        assertFalse(AppRun.find(R.id.ll_null_data_seek_friend).isShown());
        assertEquals(0, ((ListView) AppRun.find(R.id.lv_search_listview)).getCount());
    }

    @Test
    public void requestIsCountedAndAccepted() {
        // The request is inserted on the server with its message before BOB signs in, so his count
        // must read 1 on arrival.
        server("ctl000003", "aF", "c_src_uid:\"" + ann + "\",c_des_uid:\"" + bob + "\",c_message:\"Hello from Ann\"");
        openFriendsTab(BOB);
        AppRun.tap(R.id.lin_friend_rank_add);
        AppRun.waitFor(AddAndSearchActivity.class, 1000);
        TextView count = (TextView) AppRun.find(R.id.add_friend_size);
        assertTrue(AppRun.until(count::isShown, 3000));
        assertEquals("1", count.getText().toString());
        AppRun.tap(R.id.public_accept_friends_relat);
        AppRun.waitFor(NewFriendActivity.class, 1000);
        assertTrue(AppRun.until(() -> AppRun.texts().contains("ann | Hello from Ann"), 3000));
        AppRun.tap(R.id.bt_new_friend_add);
        // Accepting returns to the search screen with the already_added toast.
        AppRun.waitFor(AddAndSearchActivity.class, 3000);
        assertEquals(text(R.string.already_added), AppRun.toast());
        AppRun.tap(R.id.public_head_back);
        AppRun.waitFor(HomeActivity.class, 1000);
        assertTrue(AppRun.texts(), AppRun.until(() -> AppRun.texts().contains("| 2 | ann |"), 3000));
        // The friendship must be visible from the other side as well.
        String annFriends = server("ctl000003", "getFriendList", "c_uid:\"" + ann + "\"");
        assertTrue(annFriends, annFriends.contains("\"c_name\":\"bob\""));
    }

    @Test
    public void friendDetailShowsReadingsAndOpensHistories() {
        befriend();
        // One health reading at 08:30 today; the next request posts the day's steps, calories,
        // distance and sleep.
        AppServer.request("{c:\"ctl000016\",m:\"postHealthData\",data:[{c_uid:\"" + bob + "\",c_date:\"" + TODAY
                + " 08:30:00\",c_heart:\"72\",c_systolic:\"118\",c_diastolic:\"76\",c_ecg_report:\"0\"}]}");
        AppServer.request("{c:\"ctl000016\",m:\"hpin7\",data:[{c_uid:\"" + bob + "\",c_date:\"" + TODAY
                + "\",c_step:\"6000\",c_calorie:\"240\",c_distance:\"4.2\",c_sleep_total_time:\"479\",c_stay_up_time:\"30\"}]}");
        openFriendsTab(ANN);
        AppRun.tap("bob");
        AppRun.waitFor(FriendRankInfoActivity.class, 1000);
        assertTrue(AppRun.until(() -> "6000".equals(shown(R.id.tv_friend_info_steps)), 3000));
        assertEquals("72", shown(R.id.friend_healthy_heart));
        assertEquals("118", shown(R.id.friend_healthy_systolic));
        assertEquals("76", shown(R.id.friend_healthy_diastolic));
        assertEquals(text(R.string.ecg_report_normal), shown(R.id.friend_healthy_presentation));
        assertEquals("240", shown(R.id.tv_friend_info_calory));
        assertEquals("4.2", shown(R.id.tv_friend_info_distance));
        assertEquals(75, ((ProgressBar) AppRun.find(R.id.progress_friendinfo)).getProgress());
        // 479 minutes of sleep are shown as 7 hours and 59 minutes (479 = 7 × 60 + 59).
        assertEquals("7", shown(R.id.tv_friend_sleep_hour));
        assertEquals("59", shown(R.id.tv_friend_sleep_second));
        assertEquals("30", shown(R.id.tv_friend_stayup_second));
        // Each row opens a history screen for the friend's uid: heart history must show 72, the
        // other two 118.
        for (int row : new int[]{R.id.friend_healthy_heart_rela, R.id.friend_healthy_xueya_rela, R.id.lin_friend_info_meause}) {
            AppRun.tap(row);
            assertEquals(bob, AppRun.top().getIntent().getStringExtra("HealthyUID"));
            assertTrue(AppRun.texts(), AppRun.until(() -> AppRun.texts().contains(row == R.id.friend_healthy_heart_rela ? "72" : "118"), 3000));
            AppRun.back();
            AppRun.waitFor(FriendRankInfoActivity.class, 1000);
        }
    }

    @Test
    public void deletedFriendLeavesTheList() {
        befriend();
        openFriendsTab(ANN);
        AppRun.tap("bob");
        AppRun.waitFor(FriendRankInfoActivity.class, 1000);
        AppRun.tap(R.id.bton_friendinfo_delete);
        AppRun.tap(text(R.string.dialog_yes));
        AppRun.waitFor(HomeActivity.class, 3000);
        assertTrue(AppRun.until(() -> AppRun.texts().contains(text(R.string.friend_rank_no_friend)), 3000));
        assertFalse(AppRun.texts().contains("bob"));
        // Deletion must remove the friendship on both sides: the second account's list no longer
        // names ann.
        assertFalse(server("ctl000003", "getFriendList", "c_uid:\"" + bob + "\"").contains("\"c_name\":\"ann\""));
    }

    @Test
    public void rankHistoryListsOwnDaysWithRank() {
        befriend();
        String yesterday = LocalDate.now().minusDays(1).toString();
        // Today ANN's 9000 steps beat BOB's 7000, rank 1; yesterday her 5000 trail his 7000, rank
        // 2.
        AppServer.request("{c:\"ctl000016\",m:\"hpin7\",data:[{c_uid:\"" + ann + "\",c_date:\"" + yesterday + "\",c_step:\"5000\"},"
                + "{c_uid:\"" + ann + "\",c_date:\"" + TODAY + "\",c_step:\"9000\"},"
                + "{c_uid:\"" + bob + "\",c_date:\"" + yesterday + "\",c_step:\"7000\"},"
                + "{c_uid:\"" + bob + "\",c_date:\"" + TODAY + "\",c_step:\"7000\"}]}");
        openFriendsTab(ANN);
        AppRun.tap(R.id.lin_friend_rank_record);
        AppRun.waitFor(FriendRecordActivity.class, 1000);
        // date, steps, likes and rank among the friends of each day, newest first
        String row = " | %s | " + text(R.string.lbl_steps) + " | 0 | " + text(R.string.lbl_likes) + " | %s | ";
        assertTrue(AppRun.texts(), AppRun.until(() -> AppRun.texts().contains(TODAY + String.format(row, 9000, 1)), 3000));
        assertTrue(AppRun.texts(), AppRun.texts().contains(yesterday + String.format(row, 5000, 2)));
    }

    @Test
    public void contactsThatUseTheAppCanBeAdded() throws Exception {
        // A third account registered by mobile number only, whose uid is read from the server's
        // JSON answer.
        String carl = new JSONObject(AppServer.request("{c:\"ctl000001\",m:\"rU\",data:{c_mobile:\"13800138000\","
                + "c_password:\"" + PWD + "\",c_name:\"carl\"}}")).getString("c_uid");
        MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
        // Once country code, spaces and dashes are dropped, the first number is the third
        // account's mobile; the second matches no account, so only the first contact is expected.
        contacts.addRow(new Object[]{"Carl Meyer", "+86 138-0013-8000"});
        contacts.addRow(new Object[]{"Dora", "+86 139 0000 0000"});
        // The provider answers every contacts query with the same cursor.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts(contacts));
        // The permission is granted in advance; the app's own prompt is still answered by tapping
        // alow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        openFriendsTab(ANN);
        AppRun.tap(R.id.lin_friend_rank_add);
        AppRun.waitFor(AddAndSearchActivity.class, 1000);
        AppRun.tap(R.id.lin_add_from_contact);
        AppRun.tap(text(R.string.alow));
        AppRun.waitFor(ContactFriendActivity.class, 1000);
        assertTrue(AppRun.texts(), AppRun.until(() -> AppRun.texts().contains("Carl Meyer | carl | " + text(R.string.add)), 3000));
        assertFalse(AppRun.texts().contains("Dora"));
        AppRun.tap(text(R.string.add));
        assertTrue(AppRun.until(() -> AppRun.texts().contains("carl | " + text(R.string.already_issued)), 3000));
        assertTrue(server("ctl000003", "gFRL", "c_des_uid:\"" + carl + "\"").contains("\"c_src_uid\":\"" + ann + "\""));
    }

    /**
     * Android starts no foreground and posts nothing for startForeground with id 0, which BleService
     * calls every second. Robolectric would post its notification under id 0, over the chat's.
     */
    @Implements(Service.class)
    public static class ForegroundIdZeroPostsNothing extends ShadowService {
        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            // Any other id goes through to Robolectric's normal handling.
            if (id != 0) {
                super.startForeground(id, notification);
            }
        }
    }

    @Test
    @Config(shadows = ForegroundIdZeroPostsNothing.class)
    public void chatSendsReceivesNotifiesAndKeepsHistory() throws Exception {
        befriend();
        // Bob's socket connects before ANN signs in and is closed by the try-with-resources.
        try (Peer bobPhone = new Peer(bob)) {
            List<String> sent = new ArrayList<>();
            // Each send waits for the server's receipt, so all 20 are held by the server before
            // ANN's chat opens.
            for (int i = 1; i <= 20; i++) {
                sent.add("Hi Ann " + i);
                bobPhone.send(ann, "Hi Ann " + i);
            }
            openFriendsTab(ANN);
            AppRun.tap(text(R.string.friend_rank_chat));
            AppRun.waitFor(ChatActivity.class, 1000);
            // Kept by the chat server while Ann was away, handed over once when her chat connects.
            assertTrue(AppRun.until(() -> messages().size() == 20, SOCKET_MS, SOCKET_MS));
            // One more second, so a stray extra message would show in the exact comparison that
            // follows.
            AppRun.run(1000);
            assertEquals(sent, messages());
            assertEquals(text(R.string.lbl_back), shown(R.id.tv_back));
            AppRun.type(R.id.et_content, "Hello Bob");
            AppRun.tap(R.id.btn_send_msg);
            // Bob's socket must get ANN's line within its 5 s read timeout, with sender, receiver
            // and text as typed.
            JSONObject got = new JSONObject(bobPhone.message());
            assertEquals(ann + " > " + bob + ": Hello Bob",
                    got.getString("c_from") + " > " + got.getString("c_to") + ": " + got.getString("c_message"));

            // With the app on the home screen, Bob's next message is expected as a notification in
            // the "chat" channel, titled with the sender's name.
            AppRun.home();
            bobPhone.send(ann, "See you");
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(AppRun.until(() -> chatNotification(nm) != null, SOCKET_MS, SOCKET_MS));
            Notification n = chatNotification(nm);
            assertEquals("bob: See you", n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            // Sending the notification's intent must open the chat with the sender as friend_id.
            n.contentIntent.send();
            AppRun.run(500);
            assertEquals(bob, AppRun.top(ChatActivity.class).getIntent().getStringExtra("friend_id"));
            // The latest 20 messages, oldest first.
            sent.addAll(Arrays.asList("Hello Bob", "See you"));
            // 22 messages were exchanged and the list keeps the latest 20, so the first two drop
            // out: "Hi Ann 3" through "See you".
            assertEquals(sent.subList(2, 22), messages());
        }
    }

    @Test
    public void sendWithoutChatServerShowsFailed() throws Exception {
        befriend();
        openFriendsTab(ANN);
        String port = System.getProperty("wearhealth.chat_port");
        // Port 0 lets the system choose a free port; the socket closes at the end of the try, so
        // nothing listens there when the chat connects.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("wearhealth.chat_port", String.valueOf(free.getLocalPort()));
        }
        try {
            AppRun.tap(text(R.string.friend_rank_chat));
            AppRun.waitFor(ChatActivity.class, 1000);
            AppRun.run(500);
            AppRun.type(R.id.et_content, "Are you there");
            AppRun.tap(R.id.btn_send_msg);
            AppRun.run(300);
        } finally {
            System.setProperty("wearhealth.chat_port", port);
        }
        View row = rowOf("Are you there");
        assertNotNull(AppRun.texts(), row);
        // The visible status view on the sent row marks the failed send.
        assertTrue(row.findViewById(R.id.msg_status).isShown());
    }

    /** Ann and Bob are friends already. */
    private void befriend() {
        server("ctl000003", "aFN", "c_src_uid:\"" + ann + "\",c_des_uid:\"" + bob + "\"");
    }

    private void openFriendsTab(String mail) {
        assertTrue(AppRun.signIn(mail, PWD) instanceof HomeActivity);
        AppRun.tap(R.id.friends);
        // The wait's outcome is not asserted; callers check the screen themselves.
        AppRun.until(() -> AppRun.texts().contains(text(R.string.friend_rank_me)), 3000);
    }

    /** Types a key into the search field and presses the keyboard's search key. */
    private static void search(String key) {
        AppRun.type(R.id.edit_friend_search, key);
        ((TextView) AppRun.find(R.id.edit_friend_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.run(100);
    }

    private static Notification chatNotification(NotificationManager nm) {
        // Returns the first notification in channel "chat", or null, which the polling in the chat
        // test waits past.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("chat".equals(n.getChannelId())) {
                return n;
            }
        }
        return null;
    }

    private static String shown(int id) {
        return ((TextView) AppRun.find(id)).getText().toString();
    }

    /** The texts of the messages the open chat lists. */
    private static List<String> messages() {
        ListView list = (ListView) AppRun.find(R.id.lv_chat);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads adapter items, so every listed message counts, not only rows on screen.
            texts.add(((ChatInfo) list.getItemAtPosition(i)).c_message);
        }
        return texts;
    }

    /** The chat row showing this sent text, or null. */
    private static View rowOf(String sent) {
        ListView list = (ListView) AppRun.find(R.id.lv_chat);
        // Only child views are searched, that is rows currently laid out; a row scrolled off
        // returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.send_content);
            if (content != null && sent.contentEquals(content.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String server(String c, String m, String data) {
        // Wraps a fragment of object members into a request: server("ctl000003", "gFRL",
        // "c_des_uid:\"x\"") sends {c:"ctl000003",m:"gFRL",data:{c_des_uid:"x"}}.
        return AppServer.request("{c:\"" + c + "\",m:\"" + m + "\",data:{" + data + "}}");
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The phone's address book: the given rows of names and numbers. */
    private static final class Contacts extends ContentProvider {
        private final Cursor rows;

        Contacts(Cursor rows) {
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // URI, projection, selection and order are all ignored.
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The address book is read-only here: writes change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Bob's phone: a second client of the chat stand-in, speaking its text lines. */
    private static final class Peer implements AutoCloseable {
        private final Socket socket;
        private final BufferedReader in;
        private final Writer out;
        private final String uid;

        Peer(String uid) throws Exception {
            this.uid = uid;
            socket = new Socket(InetAddress.getLoopbackAddress(), AppRun.CHAT_PORT);
            // With a 5 s timeout a silent server makes readLine throw instead of blocking the
            // test.
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
            // The first line identifies this connection by its uid, before any message is sent.
            line(new JSONObject().put("c", "ctl000012").put("m", "rM").put("u", uid)
                    .put("data", new JSONObject().put("c_uid", uid)).toString());
        }

        /** Sends a message and waits for the server's receipt. */
        void send(String to, String text) throws Exception {
            // The creation time comes from the local clock in the server's date format.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            line(new JSONObject().put("c", "ctl000012").put("m", "sM").put("u", uid).put("data", new JSONObject()
                    .put("c_from", uid).put("c_to", to).put("c_message", text).put("c_crt_tm", now)
                    .put("c_from_nme", "bob")).toString());
            // Only a line containing "result" ends the wait.
            while (!in.readLine().contains("\"result\"")) {
                // skips heartbeats and messages
            }
        }

        /** The next message line sent to this phone. */
        String message() throws Exception {
            // Returns the first line carrying c_message; a timeout throws after 5 s, and a closed
            // stream fails the test.
            for (String l; (l = in.readLine()) != null; ) {
                if (l.contains("c_message")) {
                    return l;
                }
            }
            throw new AssertionError("chat closed");
        }

        private void line(String s) throws Exception {
            // Each request ends with a newline, and the flush pushes it out of the writer's buffer
            // at once.
            out.write(s + "\n");
            out.flush();
        }

        @Override
        public void close() throws Exception {
            // Closing the socket also closes both of its streams.
            socket.close();
        }
    }
}
