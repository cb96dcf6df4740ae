package app

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.features.PhoneFeaturesFragment
import com.umna.deviceinfo.R

/**
 * The launcher: a navigation drawer around the container that holds the Features screen.
 */
class MainActivity : FragmentActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, PhoneFeaturesFragment()).commit()
        }
    }
}
