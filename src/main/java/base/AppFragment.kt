package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Base of the app's screens: owns the layout id and inflates it. */
abstract class AppFragment : Fragment() {

    open val layoutId: Int
        get() = getLayoutResId()

    open fun getLayoutResId(): Int = layoutId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)
}
