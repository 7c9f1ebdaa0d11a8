/*
 * Adapter that shows a mixed list of plain strings and HashMaps, each HashMap holding a StopBoard
 * under the key "stop_board", as a search header, a footer, blank rows, new-line rows and stop
 * content rows. getItemViewType maps each entry to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the row and wires click listeners that report the
 * row's position in the displayed list. Typing in the search header clears the displayed list and
 * rebuilds it from the copy set by setAllList, so setAllList must be called before any text is
 * entered.
 */
package com.sh.collectiondata.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.EmojiFilter;
import com.sh.collectiondata.adapter.view_holder.ContentHolder;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.ui.widget.EmojiEditText;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationStopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Displayed entries; this is the caller's own list object, which the search filter clears and
     * refills in place.
     */
    private List<Object> list;
    /**
     * Unfiltered source for the search filter; stays null until setAllList runs, and the filter
     * loop iterates it directly.
     */
    private List<Object> allList;
    private LayoutInflater inflater;
    private ItemPhotoAdapter.OnItemPhotoClickListener itemPhotoClickListener;
    private OnItemClickListener itemClickListener;
    private OnItemExistLineClickListener itemExistLineClickListener;
    private OnItemNoLineClickListener itemNoLineClickListener;
    private OnItemNoLineEditListener itemNoLineEditListener;
    private StopTask task;

    public StationStopAdapter(Activity activity, List<Object> list, StopTask task) {
        this.activity = activity;
        this.list = list;
        this.task = task;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAllList(List<Object> allList) {
        // Copied so that the filter clearing the displayed list, which may be the same list
        // object, does not also empty the source.
        this.allList = new ArrayList<>(allList);
    }

    public void addItemIntoAllList(int index, Object item) {
        // The index counts positions in the unfiltered copy, which differ from displayed positions
        // while a filter is active.
        allList.add(index, item);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemPhotoClickListener(ItemPhotoAdapter.OnItemPhotoClickListener itemPhotoClickListener) {
        this.itemPhotoClickListener = itemPhotoClickListener;
    }

    public void setItemExistLineClickListener(OnItemExistLineClickListener itemExistLineClickListener) {
        this.itemExistLineClickListener = itemExistLineClickListener;
    }

    public void setItemNoLineClickListener(OnItemNoLineClickListener itemNoLineClickListener) {
        this.itemNoLineClickListener = itemNoLineClickListener;
    }

    public void setItemNoLineEditListener(OnItemNoLineEditListener itemNoLineEditListener) {
        this.itemNoLineEditListener = itemNoLineEditListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type codes come from getItemViewType: 0 search header, 1 footer, 2 new-line stop, 4
        // blank row, anything else a content row.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.listview_header_search, parent, false);
            holder = new SearchHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.xlistview_footer_add, parent, false);
            holder = new AddHolder(view);
            // The footer is hidden only when the task has a non-empty exitsAll other than "1"; a
            // null task, an empty value or "1" keeps it visible. This is decided once when the
            // holder is created, not on rebind.
            if (task != null && !TextUtils.isEmpty(task.exitsAll) && !"1".equals(task.exitsAll)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else if(viewType == 2){
            View view = inflater.inflate(R.layout.item_station_new_add, parent, false);
            holder = new NewAddHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_station_blank, parent, false);
            holder = new BlankHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_station_stop_content, parent, false);
            holder = new ContentHolder(view, activity, itemPhotoClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SearchHolder) {

        } else if (holder instanceof AddHolder) {

        } else if (holder instanceof BlankHolder) {

        } else if(holder instanceof NewAddHolder){
            // Type 2 entries are always HashMaps whose StopBoard has lineType 1; only its keyName
            // is shown.
            String name = ((StopBoard)((HashMap)list.get(position)).get("stop_board")).keyName;
            ((NewAddHolder)holder).setName(name);
        } else {
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.setData((HashMap<String, Object>) list.get(position), position);
            // Each listener captures the position passed to this bind, so it reports where the row
            // sat when it was last bound, an index into the displayed list.
            contentHolder.tv_no_line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemNoLineClickListener != null) {
                        itemNoLineClickListener.OnItemNoLineClick(position);
                    }
                }
            });
            contentHolder.tv_exist_line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemExistLineClickListener != null) {
                        itemExistLineClickListener.OnItemExistLineClick(position);
                    }
                }
            });
            contentHolder.tv_no_line_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemNoLineEditListener != null) {
                        itemNoLineEditListener.OnItemNoLineEditClick(position);
                    }
                }
            });
        }
        // Every row type gets the whole-row click, including the search header, footer and blank
        // rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.OnItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the string "blank" gives 4, any string other than "搜索" or "blank" gives 1,
        // and a HashMap whose board has lineType 5 gives 3.
        Object object = list.get(position);
        if (object instanceof String) {
            if (object.equals("搜索")) {
                return 0;
            } else if (object.equals("blank")) {
                return 4;
            } else {
                return 1;
            }
        } else if (object instanceof HashMap) {
            HashMap<String, Object> childInfo = (HashMap<String, Object>) object;
            StopBoard board = (StopBoard) childInfo.get("stop_board");
            if(board.lineType == 1) return 2;
            else return 3;
        } else {
            // Entries that are neither strings nor HashMaps are treated as search headers.
            return 0;
        }
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        private EmojiEditText et_input;

        public SearchHolder(View itemView) {
            super(itemView);
            et_input = (EmojiEditText) itemView.findViewById(R.id.et_search);
            et_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The text is read back from the widget rather than from s, then
                    // emoji-filtered with mode 0 and stripped of spaces and newlines.
                    String str = et_input.getText().toString();
                    String stemp = EmojiFilter.stringFilter(str.toString(), 0);
                    String finaString = stemp.replace(" ", "");
                    finaString = finaString.replaceAll("\\n", "");
                    if(!str.equals(finaString)){
                        // setText fires this callback again with the cleaned text, so the nested
                        // call does the filtering; the caret is moved to the end because setText
                        // resets it.
                        et_input.setText(finaString);
                        et_input.setSelection(finaString.length());
                    }
                    // When the raw text was non-empty but cleans down to nothing, such as only
                    // spaces, the nested call from setText has already rebuilt the full list, so
                    // this outer call stops.
                    if (!"".equals(str) && !" ".equals(str) && "".equals(finaString)) {
                        return;
                    }
                    // The list is rebuilt in the order of the unfiltered copy; string entries are
                    // always kept so the header, footer and blank rows survive filtering.
                    list.clear();
                    for (Object object : allList) {
                        if (object instanceof HashMap) {
                            StopBoard board = (StopBoard) ((HashMap) object).get("stop_board");
                            // An empty filter keeps every board; otherwise a board is kept only if
                            // its lineName contains the text, e.g. "12" keeps "K12" and drops "5".
                            // A dropped board is simply not re-added, since the list was just
                            // cleared.
                            if (!board.lineName.contains(finaString) && !"".equals(finaString) && !" ".equals(finaString)) {
                                list.remove(object);
                            } else {
                                list.add(object);
                            }
                        } else {
                            list.add(object);
                        }
                    }
                    // A full refresh is needed because rows may have been removed or restored
                    // anywhere in the list.
                    notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private class AddHolder extends RecyclerView.ViewHolder {

        public AddHolder(View itemView) {
            super(itemView);
        }
    }

    private class BlankHolder extends RecyclerView.ViewHolder {

        public BlankHolder(View itemView) {
            super(itemView);
        }
    }

    private class NewAddHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;

        public NewAddHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public void setName(String name){
            tv_name.setText(name);
        }
    }

    /**
     * All four callbacks receive a position in the displayed, possibly filtered list, not in the
     * unfiltered copy.
     */
    public interface OnItemClickListener {
        void OnItemClick(int pos);
    }

    public interface OnItemExistLineClickListener {
        void OnItemExistLineClick(int pos);
    }

    public interface OnItemNoLineClickListener {
        void OnItemNoLineClick(int pos);
    }

    public interface OnItemNoLineEditListener {
        void OnItemNoLineEditClick(int pos);
    }

}
