/*
 * Shows, for a fixed list of hardware and software capabilities, whether this device reports each
 * one. onCreateView inflates the layout under a dedicated theme, tints the activity's system bars,
 * stores each row's TextView in a field and keeps the PackageManager. onActivityCreated then
 * checks each capability with PackageManager.hasSystemFeature and writes the available or not
 * supported string into its row. Wi-Fi is the exception: it is judged from ConnectivityManager
 * network info. Two USB rows have no fields and are fetched through an id-keyed view cache that
 * onDestroyView clears.
 */
package app.features

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.umna.deviceinfo.R

class PhoneFeaturesFragment : Fragment() {

    /**
     * Header views used by setupHeader. They stay null until onCreateView assigns them, and any id
     * missing from the layout leaves its field null.
     */
    private var menuButton: ImageView? = null
    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    /**
     * Maps a view id to the view found for it. getCachedView creates it on first use, and
     * onDestroyView clears it so views from a destroyed hierarchy are not handed back later.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Assigned in onCreateView and read in onActivityCreated. Touching it before onCreateView has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var packageManager: PackageManager

    /**
     * Each row field is written once in onActivityCreated through ?., so a row whose id is absent
     * from the layout is simply not updated.
     */
    private var wifiView: TextView? = null
    private var wifiDirectView: TextView? = null
    private var bluetoothView: TextView? = null
    private var bluetoothLeView: TextView? = null
    private var gpsView: TextView? = null
    private var cameraFlashView: TextView? = null
    private var cameraFrontView: TextView? = null
    private var microphoneView: TextView? = null
    private var nfcView: TextView? = null

    private var multitouchView: TextView? = null
    private var lowLatencyAudioView: TextView? = null
    private var audioOutputView: TextView? = null
    private var proAudioView: TextView? = null
    private var consumerIrView: TextView? = null
    private var gamepadView: TextView? = null
    private var hifiSensorView: TextView? = null
    private var printingView: TextView? = null
    private var cdmaView: TextView? = null
    private var gsmView: TextView? = null
    private var fingerprintView: TextView? = null
    private var appWidgetsView: TextView? = null
    private var sipView: TextView? = null
    private var sipVoipView: TextView? = null

    /**
     * The cached views belong to the hierarchy being torn down. Clearing the cache forces
     * getCachedView to search the next inflated view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * Called when a fragment transaction shows or hides this fragment. The isAdded check skips
     * header setup while the fragment is not attached to an activity.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden && isAdded) {
            setupHeader()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cloning the inflater with a ContextThemeWrapper makes the layout's attributes resolve
        // against FeaturesTheme whatever the activity's theme is. attachToRoot is false because
        // the fragment manager attaches the returned view itself.
        val themedInflater = inflater.cloneInContext(android.view.ContextThemeWrapper(activity, R.style.FeaturesTheme))
        val view = themedInflater.inflate(R.layout.fragment_phone_features, container, false)
        // statusBarColor and navigationBarColor exist from API 21. They take effect only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why the flag comes first. These calls
        // change the activity's window, not this fragment's view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val window = requireActivity().window
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dark_brown)
            window.navigationBarColor = resources.getColor(R.color.dark_brown)
        }
        menuButton = view.findViewById(R.id.iv_menu)
        backButton = view.findViewById(R.id.iv_back)
        titleView = view.findViewById(R.id.tv_title)
        
        wifiView = view.findViewById(R.id.tv_wifi)
        wifiDirectView = view.findViewById(R.id.tv_wifi_direct)
        bluetoothView = view.findViewById(R.id.tv_bluetooth)
        bluetoothLeView = view.findViewById(R.id.tv_bluetooth_le)
        gpsView = view.findViewById(R.id.tv_gps)
        cameraFlashView = view.findViewById(R.id.tv_camera_flash)
        cameraFrontView = view.findViewById(R.id.tv_camera_front)
        microphoneView = view.findViewById(R.id.tv_microphone)
        nfcView = view.findViewById(R.id.tv_nfc)
        
        multitouchView = view.findViewById(R.id.tv_multitouch)
        lowLatencyAudioView = view.findViewById(R.id.tv_audio_low_latency)
        audioOutputView = view.findViewById(R.id.tv_audio_output)
        proAudioView = view.findViewById(R.id.tv_professional_audio)
        consumerIrView = view.findViewById(R.id.tv_consumer_ir)
        gamepadView = view.findViewById(R.id.tv_gamepad_support)
        hifiSensorView = view.findViewById(R.id.tv_hifi_sensor)
        printingView = view.findViewById(R.id.tv_printing)
        cdmaView = view.findViewById(R.id.tv_cdma)
        gsmView = view.findViewById(R.id.tv_gsm)
        fingerprintView = view.findViewById(R.id.tv_fingerprint)
        appWidgetsView = view.findViewById(R.id.tv_app_widgets)
        sipView = view.findViewById(R.id.tv_sip)
        sipVoipView = view.findViewById(R.id.tv_sip_based_voip)
        
        // requireActivity throws IllegalStateException if the fragment is not attached at this
        // point.
        packageManager = requireActivity().packageManager
        return view
    }

    /**
     * Runs after onCreateView, so the row fields and packageManager are already set when the
     * checks below read them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupHeader()
        
        // getNetworkInfo can return null when the device has no Wi-Fi network type. In that case
        // `networkInfo?.isAvailable == true` evaluates null == true, which is false, and the row
        // shows not supported. The available text here is a literal rather than
        // R.string.available.
        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkInfo?.isAvailable == true) {
            wifiView?.text = "Available"
        } else {
            wifiView?.text = getString(R.string.not_supported)
        }
        
        // From here on every row follows one pattern: a single hasSystemFeature flag picks one of
        // two string resources. No row is checked against another.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
            wifiDirectView?.text = getString(R.string.available)
        } else {
            wifiDirectView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            bluetoothView?.text = getString(R.string.available)
        } else {
            bluetoothView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothLeView?.text = getString(R.string.available)
        } else {
            bluetoothLeView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            gpsView?.text = getString(R.string.available)
        } else {
            gpsView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            cameraFlashView?.text = getString(R.string.available)
        } else {
            cameraFlashView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            cameraFrontView?.text = getString(R.string.available)
        } else {
            cameraFrontView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            microphoneView?.text = getString(R.string.available)
        } else {
            microphoneView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcView?.text = getString(R.string.available)
        } else {
            nfcView?.text = getString(R.string.not_supported)
        }
        
        // These lookups work because onCreateView has already returned, so getView() is non-null
        // here. The cast to TextView? throws ClassCastException if the id belongs to a view of
        // another type.
        val usbHostView: TextView? = getCachedView(R.id.tv_usb_host) as TextView?
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            usbHostView?.text = getString(R.string.available)
        } else {
            usbHostView?.text = getString(R.string.not_supported)
        }
        
        val usbAccessoryView: TextView? = getCachedView(R.id.tv_usb_accessory) as TextView?
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY)) {
            usbAccessoryView?.text = getString(R.string.available)
        } else {
            usbAccessoryView?.text = getString(R.string.not_supported)
        }
        
        // PackageManager reports multitouch as its own feature, separate from the basic
        // touchscreen feature, so only this flag is shown here.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            multitouchView?.text = getString(R.string.available)
        } else {
            multitouchView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)) {
            lowLatencyAudioView?.text = getString(R.string.available)
        } else {
            lowLatencyAudioView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)) {
            audioOutputView?.text = getString(R.string.available)
        } else {
            audioOutputView?.text = getString(R.string.not_supported)
        }
        
        // The pro audio, low-latency audio and audio output flags are read independently. A device
        // can report any combination of them.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO)) {
            proAudioView?.text = getString(R.string.available)
        } else {
            proAudioView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)) {
            consumerIrView?.text = getString(R.string.available)
        } else {
            consumerIrView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_GAMEPAD)) {
            gamepadView?.text = getString(R.string.available)
        } else {
            gamepadView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_HIFI_SENSORS)) {
            hifiSensorView?.text = getString(R.string.available)
        } else {
            hifiSensorView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_PRINTING)) {
            printingView?.text = getString(R.string.available)
        } else {
            printingView?.text = getString(R.string.not_supported)
        }
        
        // The CDMA and GSM flags are separate, so a device may show both rows as available, or
        // neither.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)) {
            cdmaView?.text = getString(R.string.available)
        } else {
            cdmaView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)) {
            gsmView?.text = getString(R.string.available)
        } else {
            gsmView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            fingerprintView?.text = getString(R.string.available)
        } else {
            fingerprintView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS)) {
            appWidgetsView?.text = getString(R.string.available)
        } else {
            appWidgetsView?.text = getString(R.string.not_supported)
        }
        
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_SIP)) {
            sipView?.text = getString(R.string.available)
        } else {
            sipView?.text = getString(R.string.not_supported)
        }
        
        // SIP and SIP-based VoIP are separate feature flags. Each row reflects only its own flag.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_SIP_VOIP)) {
            sipVoipView?.text = getString(R.string.available)
        } else {
            sipVoipView?.text = getString(R.string.not_supported)
        }
    }

    /**
     * Makes the header show the menu button instead of the back button, with a literal title. It
     * runs from onActivityCreated and again whenever the fragment is shown. The click listener is
     * the shared MenuClickListener.INSTANCE, so every call reattaches the same object.
     */
    private fun setupHeader() {
        menuButton?.visibility = View.VISIBLE
        backButton?.visibility = View.GONE
        titleView?.text = "Features"
        menuButton?.setOnClickListener(MenuClickListener.INSTANCE)
    }

    /**
     * Lookup order: create the map if needed, try the cache, and on a miss search the root view
     * and store whatever findViewById returned. Because a stored null reads back the same as a
     * missing entry, an id absent from the layout is searched again on every call. For example,
     * the first call for tv_usb_host searches the root and caches the view, and a second call
     * returns it straight from the map.
     */
    private fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            val parent: View? = getView()
            // getView() is null before onCreateView returns and after onDestroyView. In those
            // cases null is returned and nothing is cached.
            if (parent == null) return null
            view = parent.findViewById<View>(id)
            viewCache?.put(id, view)
        }
        return view
    }
}
