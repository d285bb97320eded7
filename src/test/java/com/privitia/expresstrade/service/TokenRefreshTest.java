/*
 * Checks that the anonymous user token is refreshed in the background, driven through Robolectric
 * against the in-process stub server. The first test stores a server-issued token, runs the
 * service that app start-up queued, takes the alarm that service schedules and sends its intent,
 * then waits until the stored token changes. The second test makes the token endpoint refuse,
 * sends both receivers a broadcast, and counts this client's requests to show that each receiver
 * asks again only after a pause. Every test reads and writes token state through
 * SharedPreferencesUtils, and the server's store decides which tokens are valid.
 */
package com.privitia.expresstrade.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privitia.expresstrade.AppTestSupport;
import com.privitia.expresstrade.broadcastreceiver.NetWorkReceiver;
import com.privitia.expresstrade.broadcastreceiver.UpdateUserTokenReceiver;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The token is kept fresh in the background, as MApplication, the service and the alarm's receiver join it. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    /**
     * Supplies the server that every test reaches through `running.server()`, with its store and
     * routes.
     */
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();

    @Test
    public void alarmReceiverReplacesTheStoredTokenWithAFreshOne() {
        Application app = RuntimeEnvironment.getApplication();
        String clientId = "" + running.server().store().registerClient().id;
        // Issued with a null account, so this is the token kept under "anonymous"; the test later
        // checks the server revoked it.
        String old = running.server().store().issue(null, clientId).value;
        SharedPreferencesUtils.setString(app, "clientId", clientId);
        SharedPreferencesUtils.setString(app, "anonymous", old);
        // Login status "0" keeps the client signed out, and the last assert checks the refresh
        // does not change that.
        SharedPreferencesUtils.setString(app, "loginStatus", "0");
        SharedPreferencesUtils.setString(app, "updateTokenInterval", "1800");
        SharedPreferencesUtils.setLong(app, "anonymousLastTime", System.currentTimeMillis());
        SharedPreferencesUtils.setLong(app, "lastTime", System.currentTimeMillis());

        // MApplication started the service; running it sets the alarm whose receiver refreshes.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateUserTokenService.class.getName(), started.getComponent().getClassName());
        // Creating and starting the service is what schedules the alarm; without this step the
        // alarm manager has nothing scheduled.
        Robolectric.buildService(UpdateUserTokenService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The pending intent's saved intent is the broadcast the alarm would send, and its target
        // must be the token receiver.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.privitia.expresstrade.broadcastreceiver.UpdateUserTokenReceiver", fire.getComponent().getClassName());
        // Sends the alarm's intent straight away rather than waiting for the scheduled time.
        app.sendBroadcast(fire);

        // `old` is the default, so a missing key counts as unchanged and the wait goes on.
        AppTestSupport.idleUntil("a fresh token", 10000,
                () -> !old.equals(SharedPreferencesUtils.getString(app, "anonymous", old)));
        String fresh = SharedPreferencesUtils.getString(app, "anonymous", "");
        assertNotNull(running.server().store().valid(fresh));
        // A refresh must both issue a new valid token and revoke the one it replaces.
        assertNull(running.server().store().valid(old));
        assertEquals("0", SharedPreferencesUtils.getString(app, "loginStatus", ""));
    }

    @Test
    public void aRefusedTokenRequestIsAskedAgainAfterAPauseNotAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        String clientId = "" + running.server().store().registerClient().id;
        SharedPreferencesUtils.setString(app, "clientId", clientId);
        AtomicInteger asked = new AtomicInteger();
        AtomicBoolean refuse = new AtomicBoolean(true);
        // Replaces the token route for this test: it counts the requests and either refuses or
        // issues an anonymous token.
        running.server().route("/identity/usertoken/request-user-token.action", r -> {
            // Receivers of earlier tests may still be asking, each for its own client.
            if (clientId.equals(r.param("clientId"))) {
                asked.incrementAndGet();
            }
            // While `refuse` is set, every request gets the refusal; afterwards the reply carries
            // a fresh token paired with 0.
            return refuse.get() ? Reply.refuse("请稍后再试")
                    : Reply.ok(Reply.pair(running.server().store().issue(null, clientId).value, 0));
        });

        // Both receivers ask for a token when none is stored (the network one when a network is up);
        // each is refused once in the first seconds.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network receiver asks only while a network is up, so a connected Wi-Fi network is
        // made the active one.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // `newInstance` takes no type name, so the name field is set directly by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(app, UpdateUserTokenReceiver.class));
        app.sendBroadcast(new Intent(app, NetWorkReceiver.class));
        // Idles the main looper for two seconds; the three-second timeout leaves room for that
        // wait.
        long end = System.currentTimeMillis() + 2000;
        AppTestSupport.idleUntil("two seconds", 3000, () -> System.currentTimeMillis() > end);
        // Exactly two requests, one per receiver, show that neither retried at once after its
        // refusal.
        assertEquals(2, asked.get());

        refuse.set(false);
        // Once refusals stop, each receiver's delayed retry brings the count from 2 to 4, and the
        // stored token must then be valid.
        AppTestSupport.idleUntil("each receiver's second request", 10000, () -> asked.get() == 4);
        assertNotNull(running.server().store().valid(SharedPreferencesUtils.getString(app, "anonymous", "")));
    }
}
