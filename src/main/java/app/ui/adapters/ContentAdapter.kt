/*
 * Builds each row in code as a vertical cell that holds an injected AppMemeButton above a plain
 * tab button. It then binds the title, image, lock state and tab button from the item. updateItems
 * swaps the whole list and redraws every row, and the coroutine scope is handed to each unlocked
 * button for playback.
 */
package app.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.MemeButtonData
import app.listeners.AppMemeButton
import com.bumptech.glide.Glide
import com.ixvivo.memeinstants.R
import di.AppComponent
import kotlinx.coroutines.CoroutineScope

/**
 * One meme button per item; an invisible item keeps its cell, a locked one does not play.
 */
class ContentAdapter(private val scope: CoroutineScope) : RecyclerView.Adapter<ContentAdapter.ViewHolder>() {
    var items: List<MemeButtonData> = emptyList()

    fun updateItems(list: List<MemeButtonData>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val button = AppMemeButton(parent.context)
        AppComponent.from(parent.context).inject(button)
        val tabButton = Button(parent.context)
        val cell = LinearLayout(parent.context)
        cell.orientation = LinearLayout.VERTICAL
        cell.addView(button)
        cell.addView(tabButton)
        return ViewHolder(cell, button, tabButton)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val button = holder.button
        // INVISIBLE rather than GONE keeps the hidden item's space in the list.
        holder.itemView.visibility = if (item.isVisible) View.VISIBLE else View.INVISIBLE
        button.findViewById<TextView>(R.id.text).text = item.title
        Glide.with(button).load(item.image).into(button.findViewById<ImageView>(R.id.meme_image))
        button.alpha = if (item.locked) 0.4f else 1f
        // Rows are recycled, so a locked item must clear any callbacks that a previous unlocked
        // item left on the same button. Locked buttons are also dimmed to 0.4 alpha.
        if (item.locked) {
            button.downCallback = null
            button.upCallback = null
        } else {
            button.play(item.id, item.sound, item.title, scope, item.tabId)
        }
        // GONE, so a hidden tab button takes no room in the cell.
        holder.tabButton.visibility = if (item.showTabButton) View.VISIBLE else View.GONE
        holder.tabButton.text = item.tabName
        // Set on every bind, which replaces the listener left by the row's previous item.
        holder.tabButton.setOnClickListener { item.goToTab() }
    }

    class ViewHolder(view: View, val button: AppMemeButton, val tabButton: Button) : RecyclerView.ViewHolder(view)
}
