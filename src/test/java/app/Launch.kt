package app

import android.view.ViewGroup
import android.widget.TextView
import com.umna.deviceinfo.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in Robolectric, which stands in for the phone, and prints what the screen shows.
 * Surefire's default includes skip it: run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun show() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = activity.findViewById<TextView>(R.id.tv_wifi).parent as ViewGroup
        val views = listOf(activity.findViewById<TextView>(R.id.tv_title)) +
            (0 until rows.childCount).map { rows.getChildAt(it) as TextView }
        for (view in views) {
            println("${activity.resources.getResourceEntryName(view.id)}: ${view.text}")
        }
    }
}
