/*
 * Dialog for picking several strings from list, each shown as a row with a check mark. The initial
 * selection comes from s, split on "|", with any entry not in list dropped. Tapping a row toggles
 * it in resultList and redraws every row. The confirm button joins the selection with "|" and
 * hands it to choiceFun before dismissing.
 */
package com.sh.collectiondata.ui.widget

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sh.paipai.R

class ListDialog(context: Context, val list: List<String>, s: String, val choiceFun: (String) -> Unit) : Dialog(context) {

    private val resultList = mutableListOf<String>()

    init {
        setContentView(R.layout.dialog_list_check)
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = ListAdapter()
        // Example: s = "a|x|b" with list [a, b] gives resultList [a, b] once the loop below
        // removes x.
        if (!TextUtils.isEmpty(s)) resultList.addAll(s.split("|"))
        val iterator = resultList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (!list.contains(next)) {
                iterator.remove()
            }
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val sb = StringBuilder()
            // The order is the order of picking, not of list. With picks b then a, the output is
            // "b|a". With nothing picked, the output is an empty string.
            for (i in resultList.indices) {
                sb.append(resultList[i])
                if (i != resultList.size -1) sb.append("|")
            }


            choiceFun(sb.toString())
            dismiss()
        }
    }

    inner class ListAdapter : RecyclerView.Adapter<ListAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_before, parent, false))
        }

        override fun onBindViewHolder(holder: ListAdapter.MyViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class MyViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {

            private val tv = containerView.findViewById<TextView>(R.id.tv)
            private val iv_check = containerView.findViewById<ImageView>(R.id.iv_check)
            fun bind(position: Int) {
                val text = list[position]
                tv.text = text
                tv.setOnClickListener {
                    if (resultList.contains(text)) {
                        resultList.remove(text)
                    } else {
                        resultList.add(text)
                    }
                    // A full refresh rebinds every row, so the check icons match resultList again.
                    this@ListAdapter.notifyDataSetChanged()
                }
                if (resultList.contains(text)) {
                    iv_check.visibility = View.VISIBLE
                } else {
                    iv_check.visibility = View.GONE
                }
            }
        }
    }
}
