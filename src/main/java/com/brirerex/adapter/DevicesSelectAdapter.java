/*
 * Shows a checkable list of LEDs for choosing timer targets, keeping each row's checked state in a
 * boolean array indexed by position. The array is static, so every instance and the static
 * getIsSelected share one selection, and the last constructor or setIsSelected call decides which
 * array that is. Tapping a row toggles its CheckBox and writes the result to that slot, while
 * binding reads the slot to restore the check on a recycled row.
 */
package com.brirerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirerex.R;
import com.brirerex.bean.Led;

import java.util.List;

/**
 * 
 * 功能描述：定时器的设备选择适配器
 * 
 */
public class DevicesSelectAdapter extends BaseAdapter {

	private Context mContext = null;
	private static boolean[] isSelected;
	private List<Led> data;

	public DevicesSelectAdapter(Context ctx, List<Led> data, boolean[] isSelected) {
		this.mContext = ctx;
		this.data = data;

		// An empty array means there is no prior selection, so a fresh all-false array sized to
		// data is made; otherwise the caller's array is used as is and must be at least as long as
		// data, or binding a row past its end throws.
		if (isSelected.length == 0) {
			this.isSelected = new boolean[data.size()];
			for (int i = 0; i < data.size(); i++) {
				this.isSelected[i] = false;
			}
		}else {
			this.isSelected = isSelected;
		}

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_devices_select, parent, false);
			holder = new ViewHolder();

			holder.llDevices = (LinearLayout) convertView
					.findViewById(R.id.ll_devices);
			holder.tvDevicesName = (TextView) convertView
					.findViewById(R.id.tv_devicesName);
			holder.cbDevices = (CheckBox) convertView
					.findViewById(R.id.cb_devices);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A final copy lets the click listener reach this row's views.
		final ViewHolder itemHolder = holder;

		Led led = data.get(position);
		holder.tvDevicesName.setText(led.getLedName());
		holder.cbDevices.setChecked(getIsSelected()[position]);
		holder.llDevices.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 改变CheckBox的状态
				itemHolder.cbDevices.toggle();
				// 将CheckBox的选中状况记录下来
				isSelected[position] = itemHolder.cbDevices.isChecked();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		LinearLayout llDevices;
		CheckBox cbDevices;
		TextView tvDevicesName;
	}

	public static boolean[] getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean[] isSelected) {
		this.isSelected = isSelected;
	}
}
