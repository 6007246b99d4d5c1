/*
 * A placeholder fragment that inflates R.layout.fragment_dummy, looks up its text_gallery TextView
 * and returns the layout as its view.
 */
package com.zenvatra.widimaster.android.dummy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenvatra.widimaster.android.R

class DummyFragment: Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
                             ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_dummy, container, false)
        val textView: TextView = root.findViewById(R.id.text_gallery)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
