/*
 * Tests the app's request classes against a stub API server under Robolectric, with each test
 * starting from the server returned by TestSupport.fresh(). TestSupport.send is given a Reply and
 * a factory, and the same Reply is passed to each request as both of its listener arguments. The
 * test then reads the Reply's value on success or its error on failure. The tests cover enrolling
 * on first use, calls that need no sign-in, searching, push tokens, short links, and how
 * NetworkErrorHelper turns each kind of Volley error into a message.
 */
package com.brasavo.blurry.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.brasavo.blurry.R;
import com.brasavo.blurry.TestSupport;
import com.brasavo.blurry.TestSupport.Reply;
import com.brasavo.blurry.network.api_models.FetchGroupsRequest;
import com.brasavo.blurry.network.api_models.GroupCreateRequest;
import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.brasavo.blurry.network.api_models.GroupShareReferrerRequest;
import com.brasavo.blurry.network.api_models.GroupType;
import com.brasavo.blurry.network.api_models.InitialData;
import com.brasavo.blurry.network.api_models.PushTokenRequest;
import com.brasavo.blurry.network.api_models.SearchRequest;
import com.brasavo.blurry.network.api_models.firebase.DynamicLinkInfo;
import com.brasavo.blurry.network.api_models.firebase.ShortLinkRequest;
import com.brasavo.blurry.network.api_models.firebase.ShortLinkResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Kept so tests can check what the server recorded, such as the push token stored for a user.
     */
    private StubApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no groups, tokens or users carry over from one test to the
        // next.
        server = TestSupport.fresh();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Both listener arguments are the Reply itself, so `value` is null whenever the request
     * failed.
     */
    private List<GroupMetadata> fetchGroups() throws Exception {
        return TestSupport.send(new Reply<List<GroupMetadata>>(), r -> new FetchGroupsRequest2(r, r, new FetchGroupsRequest())).value;
    }

    @Test
    public void aFreshInstallEnrollsStoresItsCredentialsAndSignsIn() throws Exception {
        // No sign-in step comes before this call, so the stored credentials checked below must
        // come from this first request.
        List<GroupMetadata> groups = fetchGroups();

        // The first group in the list is expected to be the global one.
        assertEquals(GroupType.GLOBAL_GROUP.name(), groups.get(0).getGroupType());
        // The file name and keys must match what the app writes, or these lookups return null.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.blurry-app.blurry.SECURE_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        assertNotNull(prefs.getString("OAUTH_CLIENT_ID", null));
        assertNotNull(prefs.getString("OAUTH_CLIENT_SECRET", null));
        // The user id persisted in preferences and the one the manager reports must agree.
        assertEquals(prefs.getString("USER_ID", null), NetworkManager.getInstance(context).getUserId());
    }

    @Test
    public void initialDataNeedsNoSignIn() throws Exception {
        Reply<InitialData> reply = TestSupport.send(new Reply<InitialData>(), r -> new InitialDataRequest(r, r));

        assertNotNull(reply.value);
        // A null user id shows this request did not enroll or sign in.
        assertNull(NetworkManager.getInstance(context).getUserId());
    }

    @Test
    public void searchFindsACreatedPublicGroup() throws Exception {
        GroupCreateRequest create = new GroupCreateRequest();
        create.setGroupName("Searchable");
        // The reply is ignored; only the group's existence matters for the search.
        TestSupport.send(new Reply<GroupMetadata>(), r -> new CreateGroupRequest(r, r, create));

        // An empty SearchRequest is expected to match the group created above.
        List<GroupMetadata> found = TestSupport.send(new Reply<List<GroupMetadata>>(),
                r -> new SearchGroupsRequest(r, r, new SearchRequest())).value;
        assertTrue(found.stream().anyMatch(g -> g.getGroupName().equals("Searchable")));
    }

    @Test
    public void thePushTokenAndAConsumedShareLinkReachTheServer() throws Exception {
        PushTokenRequest token = new PushTokenRequest();
        token.setPushToken("device-token");
        // A Void reply has no value, so a null error is the only sign of success.
        assertNull(TestSupport.send(new Reply<Void>(), r -> new SetPushTokenRequest(r, r, token)).error);
        // The server stores tokens by user id, so this checks that the token was sent for the
        // signed-in user.
        assertEquals("device-token", server.pushTokenOf(NetworkManager.getInstance(context).getUserId()));

        assertNull(TestSupport.send(new Reply<Void>(),
                r -> new ShareLinkConsumedRequest(r, r, new GroupShareReferrerRequest())).error);
    }

    @Test
    public void aShortLinkIsMadeOnTheRequestedDomain() throws Exception {
        DynamicLinkInfo info = new DynamicLinkInfo();
        info.setDynamicLinkDomain("example.page.link");
        info.setLink("https://example.com/group?groupId=1");
        ShortLinkRequest request = new ShortLinkRequest();
        request.setDynamicLinkInfo(info);

        ShortLinkResponse link = TestSupport.send(new Reply<ShortLinkResponse>(),
                r -> new CreateShortLinkRequest(r, r, request)).value;
        // The short link must start with the domain set on DynamicLinkInfo.
        assertTrue(link.getShortLink().startsWith("https://example.page.link/"));
    }

    @Test
    public void aBadTokenOrJoinCodeReachesTheErrorListenerWithTheServersMessage() throws Exception {
        Reply<GroupMetadata> join = TestSupport.send(new Reply<GroupMetadata>(), r -> new JoinGroupRequest(r, r, "NOPE99"));
        // The server's own message is passed through unchanged as the error text.
        assertEquals("No group has the join code NOPE99.", NetworkErrorHelper.getErrorMessage(join.error));

        // The token is replaced before the next request, so the server rejects it and Volley
        // reports an AuthFailureError.
        NetworkManager.setAccessToken("bogus");
        Reply<List<GroupMetadata>> fetch = TestSupport.send(new Reply<List<GroupMetadata>>(),
                r -> new FetchGroupsRequest2(r, r, new FetchGroupsRequest()));
        assertTrue(fetch.error instanceof AuthFailureError);
        assertEquals("Missing or unknown access token.", NetworkErrorHelper.getErrorMessage(fetch.error));
    }

    @Test
    public void errorMessagesFallBackByKindOfError() {
        String unknown = context.getString(R.string.unknown_error);
        // Worked cases: JSON with "message" gives that text; JSON without it makes getErrorMessage
        // return the raw body; a non-JSON or empty body gives a fixed English text, or the
        // unknown_error resource when localized.
        assertEquals("Boom", NetworkErrorHelper.getLocalizedErrorMessage(serverError("{\"message\":\"Boom\"}"), context));
        assertEquals("{\"errorCode\":3}", NetworkErrorHelper.getErrorMessage(serverError("{\"errorCode\":3}")));
        assertEquals("An unknown network error occurred.", NetworkErrorHelper.getErrorMessage(serverError("<html>")));
        assertEquals(unknown, NetworkErrorHelper.getLocalizedErrorMessage(serverError("<html>"), context));
        assertEquals(unknown, NetworkErrorHelper.getLocalizedErrorMessage(serverError(""), context));
        // A missing connection has its own network_error string, while a timeout falls back to the
        // unknown-error text.
        assertEquals(context.getString(R.string.network_error),
                NetworkErrorHelper.getLocalizedErrorMessage(new NoConnectionError(), context));
        assertEquals(unknown, NetworkErrorHelper.getLocalizedErrorMessage(new TimeoutError(), context));
        assertEquals("An unknown network error occurred.", NetworkErrorHelper.getErrorMessage(new TimeoutError()));
    }

    /**
     * Wraps a raw body in a ServerError so the helper can be tested without a server.
     */
    private static ServerError serverError(String body) {
        return new ServerError(new NetworkResponse(body.getBytes()));
    }
}
