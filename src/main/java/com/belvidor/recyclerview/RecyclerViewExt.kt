/*
 * Attaches a generic adapter to a RecyclerView, built from a list, a row layout, a binding lambda
 * and a click lambda. The adapter keeps the caller's list and reads its size each time, so changes
 * to that list show once the adapter is notified.
 */
package com.belvidor.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun <T> RecyclerView.setUp(items: MutableList<T>,
                           layoutResId: Int,
                           bindHolder: View.(T) -> Unit,
                           itemClick: T.(View, Int) -> Unit) {
    adapter = ItemAdapter(items, layoutResId, bindHolder, itemClick)
}

fun <T> RecyclerView.setUp(items: MutableList<T>,
                           layoutResId: Int,
                           bindHolder: View.(T) -> Unit,
                           itemClick: T.(View, Int) -> Unit,
                           manager: RecyclerView.LayoutManager) {
    setUp(items, layoutResId, bindHolder, itemClick)
    layoutManager = manager
}

class ItemAdapter<T>(private val items: MutableList<T>,
                     private val layoutResId: Int,
                     private val bindHolder: View.(T) -> Unit,
                     private val itemClick: T.(View, Int) -> Unit) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * The row is inflated without being attached, because RecyclerView adds it to the parent
         * itself.
         */
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The listener captures the position at bind time. Because it is replaced on every bind, a
        // reused row never keeps an earlier item's click.
        holder.itemView.setOnClickListener { item.itemClick(it, position) }
        holder.itemView.bindHolder(item)
    }

    override fun getItemCount(): Int = items.size
}
