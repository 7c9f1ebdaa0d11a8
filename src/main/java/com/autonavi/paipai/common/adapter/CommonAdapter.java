package com.autonavi.paipai.common.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.paipai.common.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * listview adapter通用类
 *
 */
public abstract class CommonAdapter extends BaseAdapter {
	/**
	 * 数据list
	 */
	public ArrayList<?> list;
	/**
	 * view创建器
	 */
	public LayoutInflater inflater;
	/**
	 * 各item类名对应的 layoutId 和 viewId
	 */
	private HashMap<String, Integer[]> nameAndIds;
	/**
	 * Created on the first setImageUrl call and shared by every holder of this adapter.
	 */
	private ImageLoader imageLoader;

	/**
	 * nameAndIds maps each item's class name to {layoutId, rootViewId}. Every class that appears
	 * in list needs an entry, or getView fails when it reads ids.
	 */
	public CommonAdapter(ArrayList<?> list, LayoutInflater inflater,
			HashMap<String, Integer[]> nameAndIds) {
		this.list = list;
		this.inflater = inflater;
		this.nameAndIds = nameAndIds;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so item ids are neither unique nor stable.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = list.get(position);
		String className = object.getClass().getName();
		// The key is the fully qualified class name, so a subclass needs its own entry.
		Integer[] ids = nameAndIds.get(className);
		if (convertView == null) {
			// Inflated without a parent, so the root's layout_ attributes are not applied.
			convertView = inflater.inflate(ids[0].intValue(), null);
			convertView.setTag(new Holder(convertView));
		} else {
			// A recycled view is reused only when its id matches the expected root id. Otherwise a
			// view and holder of another layout would be filled with this item.
			if (convertView.getId() != ids[1].intValue()) {// 如果不是目标类型的view，重新创建并设置tag
				convertView = inflater.inflate(ids[0].intValue(), null);
				convertView.setTag(new Holder(convertView));
			}
		}
		initView((Holder) convertView.getTag(), object, position);
		return convertView;
	}

	/**
	 * 对每次生成的view进行初始化
	 * 
	 * @param holder
	 *            持有view的引用
	 * @param bean
	 * @param position
	 */
	public abstract void initView(Holder holder, Object bean, int position);

	/**
	 * 持有item view的引用，提高效率
	 */
	public class Holder {
		private SparseArray<View> views = new SparseArray<View>();
		/**
		 * @param convertView
		 *            item view
		 */
		public Holder(View convertView) {
			this.convertView = convertView;
		}

		private View convertView;

		/**
		 * @return convertView
		 */
		public View getConvertView() {
			return convertView;
		}

		/**
		 * 通过控件的ID获取对应控件，均使用View类型<br>
		 * 可适当设置相应属性 控件可以在initView中通过 findViewById获得
		 * 
		 * @param id
		 * @return 相应控件
		 */
		public View getView(int id) {
			View view = views.get(id);
			// A missing id caches null, so it is searched again on the next call.
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			return view;
		}
		
		/**
		 * 通过控件的ID获取对应控件，均使用View类型<br>
		 * 可适当设置相应属性 控件可以在initView中通过 findViewById获得<br>
		 * edittext 自动保存数据
		 * 
		 * @param id
		 * @return 相应控件
		 */
		public View getView(int id, final Object data) {
			View view = views.get(id);
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			} 
			// An EditText takes the data of each lookup, so a recycled row saves to its new item.
			if(view instanceof EditText){
				view.setTag(data);
			}
			return view;
		}

		/**
		 * 对TextView设置文本
		 * 
		 * @param id
		 * @param text
		 */
		public void setText(int id, String text) {
			((TextView) getView(id)).setText(text);
		}

		public void setImageUrl(int id, String url) {
			if(imageLoader == null){
				imageLoader = new ImageLoader(CommonAdapter.this.inflater.getContext());
			}
			imageLoader.DisplayImage(url, (ImageView)getView(id), false);
		}

		/**
		 * 设置视图VISIBLE，GONE，INVISIBLE
		 * 
		 * @param id
		 * @param visibility
		 */
		public void setVisible(int id, int visibility) {
			getView(id).setVisibility(visibility);
		}

		public void setTextColor(int id, int color) {
			((TextView) getView(id)).setTextColor(color);

		}

	}

}
