/*
 * Copies the text shown in the fragment's tvLogs view to the system clipboard as plain text and
 * confirms with a short toast, acting as a click handler for AddEditGroupFragment.
 */
package app.group

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zenvatra.widimaster.android.R
import com.zenvatra.widimaster.android.group.detail.AddEditGroupFragment

internal class CopyLogsClickListener(
  private val fragment: AddEditGroupFragment,
) : (View) -> Unit {

  override fun invoke(view: View) {
    // requireContext and requireView throw if the fragment is detached or has no view, so this
    // only works while the screen is shown.
    val clipboard = fragment.requireContext().applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("text", fragment.requireView().findViewById<TextView>(R.id.tvLogs).text.toString())
    clipboard.setPrimaryClip(clip)
    Toast.makeText(fragment.requireContext(), "Logs copied", Toast.LENGTH_SHORT).show()
  }
}
