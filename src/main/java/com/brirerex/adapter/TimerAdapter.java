/*
 * Feeds a list view with one row per Timer, showing its 1-based index, its start time and its
 * brightness cut down to the channel count read from the LED database. In preview mode the row at
 * Utility.discolorPosition is highlighted yellow and every other row white; outside preview the
 * layout's own background is left unchanged.
 */
package com.brirerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirerex.R;
import com.brirerex.bean.Timer;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.Utility;

import java.util.ArrayList;

/**
 * 
 * 功能描述：普通定时器适配器
 * 
 */
public class TimerAdapter extends BaseAdapter {

	Context ctx;
	ArrayList<Timer> timerList;

	public TimerAdapter(Context ctx, ArrayList<Timer> timersList) {
		this.ctx = ctx;
		this.timerList = timersList;
	}

	public void setData(ArrayList<Timer> timerList) {
		this.timerList = timerList;
	}

	@Override
	public int getCount() {
		return timerList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Timer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so no holder is kept and
		// no background or text carries over from a reused row.
		convertView = LayoutInflater.from(ctx).inflate(
				R.layout.listview_item_timer, parent, false);
		LinearLayout llTimer = (LinearLayout) convertView
				.findViewById(R.id.ll_item_timer);
		TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
		TextView tvStartTime = (TextView) convertView
				.findViewById(R.id.tv_startTime);
		TextView tvBrightness = (TextView) convertView
				.findViewById(R.id.tv_brightness);

		// 设置预览颜色
		if (Utility.PREVIEW && position == Utility.discolorPosition) {
			// 预览状态为当前选中的定时器背景颜色黄色
			llTimer.setBackgroundColor(Color.YELLOW);
		} else if (Utility.PREVIEW) {
			// 预览状态为其他定时器背景颜色白色
			llTimer.setBackgroundColor(Color.WHITE);
		}

		tvNum.setText((position + 1) + "");
		Timer timer = timerList.get(position);
		tvStartTime.setText(timer.getStartTime());

		// 只显示当前通道对应的亮度值
		LedDBManager dbManager = LedDBManager.getLedDBManager();
		int channelNum = dbManager.getChannelNum();
		dbManager.closeDatabase();

		String[] brightnessStr = timer.getBrightness().split(",");
		String brightness = "";
		// Joins the first channelNum comma-separated brightness values, which must number at least
		// channelNum; for example, "80,60,40,20" with channelNum 3 gives "80,60,40".
		for (int i = 0; i < channelNum; i++) {
			if (i == channelNum - 1) {
				brightness += brightnessStr[i];
			} else {
				brightness += brightnessStr[i] + ",";
			}
		}
		tvBrightness.setText(brightness);
		return convertView;
	}

}
