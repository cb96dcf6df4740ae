package app.features

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.umna.deviceinfo.R

/**
 * Opens the navigation drawer of the activity that the clicked view lies in. One instance is
 * shared by every screen's header.
 */
class MenuClickListener private constructor() : View.OnClickListener {

    override fun onClick(view: View) {
        view.rootView.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(GravityCompat.START)
    }

    companion object {
        val INSTANCE = MenuClickListener()
    }
}
