/*
 * Feeds a list view with one row per CycleTimer, showing its 1-based index, its minutes and its
 * brightness cut down to the channel count stored in the LED database. Rows are recycled through a
 * ViewHolder kept in each view's tag. setData only replaces the list reference and does not call
 * notifyDataSetChanged.
 */
package com.brirerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirerex.R;
import com.brirerex.bean.CycleTimer;
import com.brirerex.db.LedDBManager;

import java.util.ArrayList;

/**
 * 
 * 功能描述:循环时间显示适配器
 * 
 */
public class CycleAdapter extends BaseAdapter {

	Context ctx;
	ArrayList<CycleTimer> cycleTimers;

	public CycleAdapter(Context ctx, ArrayList<CycleTimer> cycleTimers) {
		this.ctx = ctx;
		this.cycleTimers = cycleTimers;
	}

	public void setData(ArrayList<CycleTimer> cycleTimers) {
		this.cycleTimers = cycleTimers;
	}

	@Override
	public int getCount() {
		return cycleTimers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CycleTimer at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.listview_item_cycle, parent, false);
			holder = new ViewHolder();

			holder.llCycleItem = (LinearLayout) convertView
					.findViewById(R.id.ll_cycleItem);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvMinutes = (TextView) convertView
					.findViewById(R.id.tv_minutes);
			holder.tvBrightness = (TextView) convertView
					.findViewById(R.id.tv_brightness);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvNum.setText(position + 1 +"");
		CycleTimer cycleTimer = cycleTimers.get(position);
		holder.tvMinutes.setText(cycleTimer.getMinutes()+"");
		
		//只显示当前通道对应的亮度值
		LedDBManager dbManager = LedDBManager.getLedDBManager();
		// The channel count is read from the database on every row bind, and the connection is
		// closed right after.
		int channelNum = dbManager.getChannelNum();
		dbManager.closeDatabase();
		
		String[] brightnessStr = cycleTimer.getBrightness().split(",");
		String brightness = "";
		// Keeps the first channelNum comma-separated values, so the brightness string must hold at
		// least that many; with channelNum 2, "10,20,30,40" shows as "10,20", and with 0 the text
		// is empty.
		for (int i = 0; i < channelNum; i++) {
			if (i == channelNum-1) {
				brightness += brightnessStr[i];
			}else {
				brightness += brightnessStr[i] + ",";
			}
		}
		holder.tvBrightness.setText(brightness);

		return convertView;
	}

	private class ViewHolder {

		LinearLayout llCycleItem;
		TextView tvNum;
		TextView tvMinutes;
		TextView tvBrightness;
	}

}
