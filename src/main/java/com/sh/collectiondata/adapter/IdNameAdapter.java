/*
 * Adapts a list of IdName entries into one-TextView rows, drawing selected entries in blue and the
 * rest in gray. Each row's TextView carries its IdName as a tag and sends clicks to the
 * ListChoiceView given through setChoiceView. setList only swaps the reference, so the caller must
 * call notifyDataSetChanged afterwards for the rows to change.
 */
package com.sh.collectiondata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sh.collectiondata.bean.IdName;
import com.sh.collectiondata.ui.widget.ListChoiceView;
import com.sh.paipai.R;

import java.util.List;

public class IdNameAdapter extends BaseAdapter {
    Context context;
    List<IdName> list;
    ListChoiceView choiceView;

    public IdNameAdapter(Context context, List<IdName> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay attached to an entry when the list is
        // replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so the layout is inflated only
        // for new rows.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.list_view_idname_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        if (list.get(i).isSelect) {
            holder.textview.setTextColor(Color.parseColor("#0091ff"));
        } else {
            holder.textview.setTextColor(Color.parseColor("#666666"));
        }
        holder.textview.setText(list.get(i).name);
        // The tag lets a click handler read the IdName from the clicked view.
        holder.textview.setTag(list.get(i));
        // The listener is set again on each bind, so it is null until setChoiceView has been
        // called.
        holder.textview.setOnClickListener(choiceView);
        return view;
    }

    public void setList(List<IdName> list) {
        this.list = list;
    }

    public void setChoiceView(ListChoiceView choiceView) {
        this.choiceView = choiceView;
    }

    class ViewHolder {
        public TextView textview;

        public ViewHolder(View view) {
            textview = (TextView) view.findViewById(R.id.textview);
        }
    }
}
