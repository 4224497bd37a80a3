/*
 * Tests the push services under Robolectric against a fresh stub server. A refreshed Firebase
 * token must reach the server for the signed-in user, and a refused update must be reported to
 * Sentry. Incoming messages must post a notification that opens MainActivity, with the app name as
 * the title when none is given. A message carrying only data must post nothing.
 */
package com.brasavo.blurry.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brasavo.blurry.MainActivity;
import com.brasavo.blurry.R;
import com.brasavo.blurry.TestSupport;
import com.brasavo.blurry.network.NetworkManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import io.sentry.Sentry;
import io.sentry.event.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    private StubApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.fresh();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and creates the service the way Android would, then fires the refresh callback
     * directly.
     */
    private static void refreshToken() {
        Robolectric.buildService(CustomFirebaseInstanceIdService.class).create().get().onTokenRefresh();
    }

    @Test
    public void aRefreshedTokenReachesTheServerForTheUser() throws Exception {
        boolean[] answered = {false};
        // The listener sees every finished request on the queue; `|=` keeps the flag true once the
        // PUSH_UPDATE request has finished. An array is used because the lambda can only capture
        // effectively final variables.
        NetworkManager.getInstance(context).getRequestQueue()
                .addRequestFinishedListener(r -> answered[0] |= "PUSH_UPDATE".equals(r.getTag()));

        refreshToken();

        // The update is sent asynchronously, so the test waits for it to finish before asking the
        // server.
        TestSupport.await(() -> answered[0]);
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                server.pushTokenOf(NetworkManager.getInstance(context).getUserId()));
    }

    @Test
    public void aRefusedTokenIsReportedToSentry() throws Exception {
        // A bogus access token makes the server refuse the token update.
        NetworkManager.setAccessToken("bogus");
        NetworkManager.getInstance(context);
        List<Event> events = new ArrayList<>();
        // Returning false records each event without sending it.
        Sentry.getStoredClient().addShouldSendEventCallback(event -> {
            events.add(event);
            return false;
        });

        refreshToken();

        // Passes only once an event with exactly this message has been captured.
        TestSupport.await(() -> events.stream().anyMatch(e ->
                "Failed to update push notification token refreshed by Firebase!".equals(e.getMessage())));
    }

    /**
     * Returns every notification posted so far, so later calls in one test also see earlier
     * notifications.
     */
    private List<Notification> receive(RemoteMessage message) {
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get().onMessageReceived(message);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void aNotificationIsShownAndOpensMainActivity() {
        List<Notification> shown = receive(new RemoteMessage("sender", null, new RemoteMessage.Notification("Hi", "New moment")));

        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New moment", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noTitleFallsBackToTheAppNameAndDataOnlyShowsNothing() {
        // A message with data but no notification part posts nothing.
        assertTrue(receive(new RemoteMessage("sender", Collections.singletonMap("k", "v"), null)).isEmpty());

        // The list is empty before this call, so index 0 is the notification just posted.
        Notification n = receive(new RemoteMessage("sender", null, new RemoteMessage.Notification(null, "Body"))).get(0);
        assertEquals(context.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
