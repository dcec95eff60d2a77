/*
 * Drives Start_Main's key button through Robolectric against the intercom started in setUp, then
 * checks the OpenDoorFragment key grid, the opening record it leaves, the refusal without a
 * network, and the Bluetooth screen reached from the keys. Each test starts the intercom and logs
 * in before it runs, and tearDown stops it. The helpers find each screen through the intent the
 * previous one started and find each key through the grid's child views, so Screen.settle must run
 * first so the grid is laid out.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.yzy.Intercom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import launcher.Screen;

/** The key list behind Start_Main's key button, and the Bluetooth locks screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    /**
     * Home screen from the login in setUp. keys() clicks on it and reads the intent it starts.
     */
    private Start_Main main;

    @Before
    public void setUp() throws Exception {
        Intercom.start();
        main = Intercom.login();
        // The home page logs the link in after 10 s; the door stations then report online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Screen.settle();
    }

    @After
    public void tearDown() {
        Intercom.stop();
    }

    /**
     * Clicks the lock button and builds the activity from the intent that main started.
     * getNextStartedActivity consumes that intent, so every call needs its own click. Settling
     * lets the grid create its children before any tapKey.
     */
    private OpenDoorFragment keys() {
        main.findViewById(R.id.lin_lock).performClick();
        OpenDoorFragment keys = Robolectric.buildActivity(OpenDoorFragment.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle();
        return keys;
    }

    /**
     * Passes position as both the item position and the id. getChildAt only returns laid-out
     * children, so position must be a visible row.
     */
    private static void tapKey(OpenDoorFragment keys, int position) {
        GridView grid = keys.findViewById(R.id.unlock_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Taps the key that shows this lock and says whether it showed the lock online (its name in blue). */
    private static boolean tapKey(OpenDoorFragment keys, String lock) {
        GridView grid = keys.findViewById(R.id.unlock_gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.open_key);
            if (name.getText().toString().equals(lock)) {
                tapKey(keys, i);
                // The colour must match exactly, so any other shade, including the grey an offline
                // lock gets, counts as not online.
                return name.getCurrentTextColor() == Color.parseColor("#25b6e5");
            }
        }
        // Fails the test instead of returning false, so a lock that is missing is not mistaken for
        // one that is offline.
        throw new AssertionError(lock + " not among the keys");
    }

    @Test
    public void anOnlineLockOpensAndTheDoorStationsReplyIsShownAnOfflineOneSaysSo() {
        OpenDoorFragment keys = keys();
        assertTrue(((ImageView) keys.findViewById(R.id.image_view)).getDrawable()
                instanceof GlideBitmapDrawable);
        // A door station that loses power while the list is shown goes grey to the end.
        Intercom.link().power("door1036", false);
        Screen.settle();
        String shown = Screen.of(keys);
        // The screen text is the assertion message, so a failure prints everything that was shown.
        assertTrue(shown, shown.indexOf("1栋1单元门") < shown.indexOf("阳光花园东门"));
        assertFalse(tapKey(keys, "阳光花园东门"));
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());

        // Back online, its key turns blue again and opens that lock.
        Intercom.link().power("door1036", true);
        Screen.settle();
        assertTrue(tapKey(keys, "阳光花园东门"));
        // The opening text is read before the next settle, while the open request is still waiting
        // for its reply.
        assertTrue(Screen.of(keys).contains("正在开门"));
        Screen.settle();
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        // Once the reply has arrived, the progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The server recorded the opening of the lock that was tapped.
        Screen.tap(main, "开门记录");
        OpenTheDoorToRecordActivity records = Robolectric.buildActivity(OpenTheDoorToRecordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle();
        RecyclerView list = records.findViewById(R.id.record_list);
        assertEquals("阳光花园东门", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withoutNetworkNoOpeningIsSent() {
        OpenDoorFragment keys = keys();
        ConnectivityManager cm = (ConnectivityManager) keys.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the tap stops at the network toast and no opening dialog
        // appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapKey(keys, 0);
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertFalse(Screen.of(keys).contains("正在开门"));
    }

    @Test
    public void aNearbyLockFoundOverBluetoothOpensFromItsRow() {
        OpenDoorFragment keys = keys();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts disabled so the test can see that tapping the Bluetooth entry turns
        // it on.
        shadowOf(adapter).setEnabled(false);
        Screen.tap(keys, "蓝牙开门");
        assertTrue(adapter.isEnabled());
        BleActivity ble = Robolectric.buildActivity(BleActivity.class,
                shadowOf(keys).getNextStartedActivity()).setup().get();
        assertTrue(Screen.of(ble).contains("正在搜索…"));

        // getSingleLeScanCallback expects exactly one running LE scan, so BleActivity must have
        // started a single scan by the end of setup.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // Two advertisements arrive, and only the first becomes a row. That row shows the lock's
        // full name, not the name the device advertised.
        scan.onLeScan(device("00:11:22:33:44:55", "1单元门"), -60, new byte[0]);
        scan.onLeScan(device("00:11:22:33:44:66", "MiBand"), -70, new byte[0]);
        Screen.settle();
        ListView list = ble.findViewById(R.id.ble_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screen.of(ble).contains("1栋1单元门"));

        Screen.tap(ble, "开门");
        Screen.settle();
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A Robolectric device with only an address and a name, which is all the scan callback is
     * given here.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }
}
