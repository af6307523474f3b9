/*
 * Follows a shared location through the chat screen: a place is picked and sent, checked on the
 * server, then opened again on a map screen that hands navigation to an installed map app. The map
 * type saved through ResearchCommon decides which picker the chat's location button starts, and
 * the "baidu_location" preference gives the coordinates the picker and the sent message use. The
 * Google-based picker and viewer are checked as far as they run here: the guard against sending
 * with no chosen place, the address text, and the permission callback that completes setup. Every
 * chat here is opened through openChatWith with the LOCATION permissions.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pick a place and send it, view a received place. The location fix and the address look-up are stand-ins
 * (the fix from "baidu_location", the address = the point's coordinates); the Google screens need Play services,
 * which a test host has not, so they are tested up to that edge.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationShareTest {
    /**
     * Permissions passed to openChatWith for every chat opened in these tests.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void thePickedPlaceReachesTheFriendAndOpensOnTheMapWithNavigation() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        Application app = RuntimeEnvironment.getApplication();
        // The map type decides the picker class asserted below; the saved latitude and longitude
        // are the values later expected on the server and on the map screen.
        ResearchCommon.setTheCurrentMapType(app, "baidu");
        app.getSharedPreferences("baidu_location", 0).edit().putString("latitude", "22.543096").putString("longitude", "114.057865").commit();
        ChatActivity chat = openChatWith(bob, LOCATION);

        click(chat, R.id.chat_more_location);
        Intent pickIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(BaiduLocation.class.getName(), pickIntent.getComponent().getClassName());
        BaiduLocation pick = Robolectric.buildActivity(BaiduLocation.class, pickIntent).setup().get();
        ListView places = pick.findViewById(R.id.poi_listview);
        // The nearby-place list fills asynchronously, so the confirm button is pressed only once
        // the list has a row.
        await(() -> places.getCount() > 0);
        click(pick, R.id.tv_right_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Robolectric does not deliver activity results by itself, so the picker's result is
        // handed to the chat by hand, which then sends the place.
        shadowOf(chat).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        // A one-slot array lets the lambda keep the last fetched list, since a lambda cannot
        // assign a local variable.
        JsonArray[] got = new JsonArray[1];
        await(() -> (got[0] = pending(bob)).size() == 1);
        JsonObject sent = got[0].get(0).getAsJsonObject();
        // The sent message carries typefile 4 and both picked coordinates, matched to within one
        // millionth.
        assertEquals(4, sent.get("typefile").getAsInt());
        assertEquals(22.543096, sent.get("lat").getAsDouble(), 1e-6);
        assertEquals(114.057865, sent.get("lng").getAsDouble(), 1e-6);

        // the sent row opens the place on the map; navigation goes to an installed map app
        ListView list = chat.findViewById(R.id.chat_list);
        // The row view is built straight from the adapter without laying out the list, and its
        // location block is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_location).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(LocationNavAct.class.getName(), view.getComponent().getClassName());
        LocationNavAct nav = Robolectric.buildActivity(LocationNavAct.class, view).setup().get();
        // The address shown is the point's latitude and longitude joined by a comma and a space.
        assertEquals("22.543096, 114.057865", ((TextView) nav.findViewById(R.id.tv_location)).getText().toString());
        click(nav, R.id.tv_navi);
        // With no map app installed, navigation shows only the no_map_found toast and starts
        // nothing.
        assertEquals(app.getString(R.string.no_map_found), ShadowToast.getTextOfLatestToast());
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // Installing a package under that name makes the next navigation press offer a dialog
        // entry for it.
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
        click(nav, R.id.tv_navi);
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_baidu_map_tv).performClick();
        Intent navi = shadowOf(nav).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        // The navigation intent is bound to the installed package and its data uses that app's
        // direction URI; the data string doubles as the failure message.
        assertTrue(navi.getDataString(), navi.getDataString().startsWith("baidumap://map/direction?"));
    }

    @Test
    public void withGoogleMapsAPlaceMustBeChosenBeforeSending() {
        JsonObject bob = otherUser("Bob");
        loggedInUser("Ann");
        Application app = RuntimeEnvironment.getApplication();
        ResearchCommon.setTheCurrentMapType(app, "google");
        ChatActivity chat = openChatWith(bob, LOCATION);
        click(chat, R.id.chat_more_location);
        Intent pickIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GoogleLocation.class.getName(), pickIntent.getComponent().getClassName());
        GoogleLocation pick = Robolectric.buildActivity(GoogleLocation.class, pickIntent).setup().get();
        // Confirming with no chosen place shows please_select_map and keeps the picker open.
        click(pick, R.id.tv_right_btn);
        assertEquals(app.getString(R.string.please_select_map), ShadowToast.getTextOfLatestToast());
        assertTrue(!pick.isFinishing());

        // The viewer in show mode takes lat, lng and addr from the intent; the addr text is what
        // its location row shows.
        Intent view = new Intent(app, GoogleLocationNavAct.class).putExtra("show", true)
                .putExtra("lat", 48.8584).putExtra("lng", 2.2945).putExtra("addr", "Champ de Mars");
        GoogleLocationNavAct nav = Robolectric.buildActivity(GoogleLocationNavAct.class, view).setup().get();
        assertEquals("Champ de Mars", ((TextView) nav.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void theGoogleMapScreenSetsUpOnceTheAskedLocationPermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(app, GoogleLocationNavAct.class)
                .putExtra("lat", 48.8584).putExtra("lng", 2.2945).putExtra("addr", "Champ de Mars");
        GoogleLocationNavAct nav = Robolectric.buildActivity(GoogleLocationNavAct.class, view).setup().get();
        // The screen asks for permissions during setup; the test grants exactly what was asked and
        // replays the callback with a zero-filled array, zero being PERMISSION_GRANTED for each
        // entry.
        ShadowActivity.PermissionsRequest asked = shadowOf(nav).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        nav.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals("Champ de Mars", ((TextView) nav.findViewById(R.id.tv_location)).getText().toString());
    }
}
