/*
 * Runs MainActivity under Robolectric and checks that the features screen in its container reports
 * each phone feature as "Available" or "Not supported", follows the Wi-Fi network, resets its
 * header when shown again, opens the drawer and colours the system bars. Feature rows are checked
 * through the rows table: declareEveryOther sets features on the shadowed package manager, launch
 * builds a fresh activity, and assertRows compares every row's text with that set. Tests that
 * declare features do so before launch(), so the screen is built while they are set.
 */
package app.features

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.MainActivity
import com.umna.deviceinfo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneFeaturesFragmentTest {

    /**
     * Maps each row's view id to the feature it must report; mapOf keeps this order, so the index
     * parity in declareEveryOther always picks the same rows. The Wi-Fi row is not listed here and
     * is checked on its own.
     */
    private val rows = mapOf(
        R.id.tv_wifi_direct to PackageManager.FEATURE_WIFI_DIRECT,
        R.id.tv_bluetooth to PackageManager.FEATURE_BLUETOOTH,
        R.id.tv_bluetooth_le to PackageManager.FEATURE_BLUETOOTH_LE,
        R.id.tv_gps to PackageManager.FEATURE_LOCATION_GPS,
        R.id.tv_camera_flash to PackageManager.FEATURE_CAMERA_FLASH,
        R.id.tv_camera_front to PackageManager.FEATURE_CAMERA_FRONT,
        R.id.tv_microphone to PackageManager.FEATURE_MICROPHONE,
        R.id.tv_nfc to PackageManager.FEATURE_NFC,
        R.id.tv_usb_host to PackageManager.FEATURE_USB_HOST,
        R.id.tv_usb_accessory to PackageManager.FEATURE_USB_ACCESSORY,
        R.id.tv_multitouch to PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH,
        R.id.tv_audio_low_latency to PackageManager.FEATURE_AUDIO_LOW_LATENCY,
        R.id.tv_audio_output to PackageManager.FEATURE_AUDIO_OUTPUT,
        R.id.tv_professional_audio to PackageManager.FEATURE_AUDIO_PRO,
        R.id.tv_consumer_ir to PackageManager.FEATURE_CONSUMER_IR,
        R.id.tv_gamepad_support to PackageManager.FEATURE_GAMEPAD,
        R.id.tv_hifi_sensor to PackageManager.FEATURE_HIFI_SENSORS,
        R.id.tv_printing to PackageManager.FEATURE_PRINTING,
        R.id.tv_cdma to PackageManager.FEATURE_TELEPHONY_CDMA,
        R.id.tv_gsm to PackageManager.FEATURE_TELEPHONY_GSM,
        R.id.tv_fingerprint to PackageManager.FEATURE_FINGERPRINT,
        R.id.tv_app_widgets to PackageManager.FEATURE_APP_WIDGETS,
        R.id.tv_sip to PackageManager.FEATURE_SIP,
        R.id.tv_sip_based_voip to PackageManager.FEATURE_SIP_VOIP,
    )

    /** Declares every other row's feature, so each row is checked against its own feature. */
    private fun declareEveryOther(): Set<Int> {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Indices 0, 2, 4 and so on are declared, so 12 of the 24 rows, tv_wifi_direct but not
        // tv_bluetooth, for example. Neighbouring rows then expect opposite texts, and a row read
        // from the wrong feature fails.
        val declared = rows.keys.filterIndexed { index, _ -> index % 2 == 0 }.toSet()
        declared.forEach { packageManager.setSystemFeature(rows.getValue(it), true) }
        return declared
    }

    private fun assertRows(root: View, declared: Set<Int>) {
        for (id in rows.keys) {
            val expected = if (id in declared) "Available" else "Not supported"
            val name = root.resources.getResourceEntryName(id)
            // The row's resource name is the assertion message, so a failure names the row.
            assertEquals(name, expected, root.findViewById<TextView>(id).text.toString())
        }
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Fails with a ClassCastException if the container holds any other fragment.
     */
    private fun MainActivity.fragment() =
        supportFragmentManager.findFragmentById(R.id.container) as PhoneFeaturesFragment

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun rowsTellWhatThePhoneDeclares() {
        val declared = declareEveryOther()
        val activity = launch()
        assertRows(activity.window.decorView, declared)
        // With no Wi-Fi state set, the default shadowed connectivity makes this row read
        // "Available".
        assertEquals("Available", activity.text(R.id.tv_wifi))
    }

    @Test
    fun wifiRowFollowsTheWifiNetworkAndItsAbsence() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A disconnected Wi-Fi network must read "Not supported"; each launch() builds a new
        // activity, so the row reflects the state set just before it.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        assertEquals("Not supported", launch().text(R.id.tv_wifi))
        // Removing the Wi-Fi network entirely must also give "Not supported".
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        assertEquals("Not supported", launch().text(R.id.tv_wifi))
    }

    @Test
    fun headerIsSetAgainWhenShownAndLeftAloneOnceRemoved() {
        val activity = launch()
        val title = activity.findViewById<TextView>(R.id.tv_title)
        val menu = activity.findViewById<View>(R.id.iv_menu)
        val back = activity.findViewById<View>(R.id.iv_back)
        assertEquals("Features", title.text.toString())
        assertEquals(View.VISIBLE, menu.visibility)
        assertEquals(View.GONE, back.visibility)

        val fragment = activity.fragment()
        val manager = activity.supportFragmentManager
        // Hiding, changing the header, then showing the fragment again must put the header back to
        // this screen's title and buttons.
        manager.beginTransaction().hide(fragment).commitNow()
        title.text = "Other"
        menu.visibility = View.GONE
        back.visibility = View.VISIBLE
        manager.beginTransaction().show(fragment).commitNow()
        assertEquals("Features", title.text.toString())
        assertEquals(View.VISIBLE, menu.visibility)
        assertEquals(View.GONE, back.visibility)

        // Once removed, a direct onHiddenChanged(false) call must not touch the header, so "Other"
        // stays.
        manager.beginTransaction().remove(fragment).commitNow()
        title.text = "Other"
        fragment.onHiddenChanged(false)
        assertEquals("Other", title.text.toString())
    }

    @Test
    fun menuButtonOpensTheDrawer() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        activity.findViewById<View>(R.id.iv_menu).performClick()
        // Advances the main looper's clock so the drawer's opening animation can run;
        // computeScroll and the later idle let it settle before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun systemBarsAreDarkBrown() {
        val activity = launch()
        val darkBrown = activity.getColor(R.color.dark_brown)
        // The status bar and the navigation bar must both use the same colour resource.
        assertEquals(darkBrown, activity.window.statusBarColor)
        assertEquals(darkBrown, activity.window.navigationBarColor)
    }

    @Test
    fun rowsAreFilledOnTheViewMadeAgain() {
        val declared = declareEveryOther()
        val activity = launch()
        val fragment = activity.fragment()
        val oldView = fragment.requireView()
        // Detaching and attaching destroys and recreates the fragment's view; assertNotSame proves
        // it is a new view, so the row checks below pass only if the rows are filled again.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val newView = fragment.requireView()
        assertNotSame(oldView, newView)
        assertRows(newView, declared)
        assertEquals("Available", newView.findViewById<TextView>(R.id.tv_wifi).text.toString())
    }
}
