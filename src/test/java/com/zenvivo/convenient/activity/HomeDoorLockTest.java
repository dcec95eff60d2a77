/*
 * Plays the lock's Wi-Fi module with a UDP socket bound on a fixed local port, so each test can
 * read what the activity sends and reply to it. menu opens the screen's popup, checks both item
 * titles and fires the chosen item. receive and answer then exchange UTF-8 text datagrams, and
 * answer replies to the address the last received packet came from. Each socket is bound before
 * the activity is built and is closed by try-with-resources, so a failing test still frees its
 * port.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.utils.HomeDoorLockDialog1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

import launcher.Screen;

/**
 * Wi-Fi door lock setup (HomeDoorLockActivity, started directly: nothing in the app opens it). The
 * test plays the lock's Wi-Fi module on the local network.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDoorLockTest {

    /**
     * Clicks the nav image to show the popup, checks both titles and that the chosen item has an
     * icon, then calls the listener registered on the popup directly with that item instead of
     * tapping a row.
     */
    private static void menu(HomeDoorLockActivity screen, int item) {
        screen.findViewById(R.id.nav_list_image).performClick();
        // getLatestPopupMenu returns the popup shown most recently, so the click above must have
        // shown one; otherwise the lines below throw a NullPointerException.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("绑定门锁", menu.getMenu().findItem(R.id.binding_locks).getTitle().toString());
        assertEquals("搜索门锁", menu.getMenu().findItem(R.id.connect_wifi).getTitle().toString());
        assertNotNull(menu.getMenu().findItem(item).getIcon());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /**
     * Blocks until a datagram arrives or the socket timeout passes, in which case receive throws
     * SocketTimeoutException and the test fails. Only getLength bytes are decoded, not the whole
     * 256-byte buffer.
     */
    private static String receive(DatagramSocket module, DatagramPacket packet) throws Exception {
        module.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /**
     * Sends to the socket address of a received packet, so the reply reaches whatever port the
     * activity sent from without the test knowing it.
     */
    private static void answer(DatagramSocket module, DatagramPacket to, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        module.send(new DatagramPacket(bytes, bytes.length, to.getSocketAddress()));
    }

    @Test
    public void bindingSendsTheWifiPasswordToTheLock() throws Exception {
        // The dialog's Wi-Fi field is expected to show this SSID once the shadow WifiManager
        // reports this connection.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home-5F");
        // The five-second timeout bounds each wait in receive, so a send that never comes fails
        // the test instead of hanging it.
        try (DatagramSocket module = new DatagramSocket(49999)) {
            module.setSoTimeout(5000);
            HomeDoorLockActivity screen = Robolectric.buildActivity(HomeDoorLockActivity.class).setup().get();
            // Set after setup but before the binding item is chosen, so the connection is already
            // in place when the dialog opens.
            shadowOf((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            menu(screen, R.id.binding_locks);
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText ssid = dialog.findViewById(R.id.wifi_edit_text);
            assertEquals("Home-5F", ssid.getText().toString());
            // The SSID comes from the connection and cannot be edited, so only the password is
            // typed.
            assertFalse(ssid.isEnabled());
            ((EditText) dialog.findViewById(R.id.pwd_edit_text)).setText("pass1234");
            // Tapping 确定 must close the dialog and send exactly the datagram read below.
            assertTrue(launcher.Screen.tap(screen, "确定"));
            assertFalse(dialog.isShowing());

            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            // The payload is the SSID and the password joined by a single newline, with nothing
            // after it.
            assertEquals("Home-5F\npass1234", receive(module, packet));
            // The module answers with its id; no assertion follows, so only the send is checked.
            answer(module, packet, "ACCF23000001");
        }
    }

    @Test
    public void searchBroadcastsTheScanCommandAndDecodesModuleReplies() throws Exception {
        // Bound to the port the search is expected to reach, so the scan command lands on this
        // socket.
        try (DatagramSocket module = new DatagramSocket(48899)) {
            module.setSoTimeout(5000);
            HomeDoorLockActivity screen = Robolectric.buildActivity(HomeDoorLockActivity.class).setup().get();
            menu(screen, R.id.connect_wifi);
            HomeDoorLockDialog1 dialog = (HomeDoorLockDialog1) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(Screen.of(screen).contains("正在搜索门锁"));

            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            // The first datagram is the scan command as plain text.
            assertEquals("HF-A11ASSISTHREAD", receive(module, packet));
            // Sends the same module twice, then a bare acknowledgement with no commas, then a
            // second module. The list must therefore drop the duplicate and skip the line that is
            // not IP, MAC and model separated by commas.
            answer(module, packet, "192.168.1.23,ACCF23000001,HF-LPB100");
            answer(module, packet, "192.168.1.23,ACCF23000001,HF-LPB100");
            answer(module, packet, "+ok");
            answer(module, packet, "192.168.1.24,ACCF23000002,HF-LPB100");

            // Each module that answered shows once, with its MAC and IP, and the wheel stops.
            assertTrue(Screen.until(() -> Screen.of(screen).contains("ACCF23000001 192.168.1.23\nACCF23000002 192.168.1.24\n")));
            // Two rows: neither the repeated reply nor +ok adds one.
            assertEquals(2, ((ListView) dialog.findViewById(R.id.door_lock_list)).getCount());
            // The wheel's state is read from its private spinning field by reflection; false means
            // it has stopped.
            assertFalse(ReflectionHelpers.<Boolean>getField(dialog.findViewById(R.id.progress_wheel), "spinning"));
        }
    }
}
