/*
 * Lists file names as tappable rows, showing each without ".pdf" and passing the full stored
 * string to click. The list is public and has no setter hook, so callers who change it must call a
 * notify method themselves.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sh.paipai.R

class GuideAdapter(val click: (String) -> Unit) :
    RecyclerView.Adapter<GuideAdapter.GuideViewHolder>() {
    val list: MutableList<String> = mutableListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_line_guide, parent, false)
        return GuideViewHolder(view)

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv = itemView.findViewById<TextView>(R.id.tv)
        fun bind(position: Int) {
            // replace drops every ".pdf" in the name, e.g. "guide.pdf" becomes "guide".
            tv.text = list[position].replace(".pdf", "")
            tv.setOnClickListener {
                // Reads the list when tapped, using the position captured at bind time.
                click.invoke(list[position])
            }
        }
    }
}
