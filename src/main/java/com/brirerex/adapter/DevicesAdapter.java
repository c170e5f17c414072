package com.brirerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brirerex.R;
import com.brirerex.bean.Led;
import com.brirerex.utility.Utility;

import java.util.ArrayList;

import me.imid.view.SwitchButton;

/**
 * 
 * 功能描述：设备管理页面适配器
 * 
 */
public class DevicesAdapter extends BaseAdapter {

	Context ctx;
	ArrayList<Led> ledList;

	private OnCheckedChangeListener mCheckListener = null;

	public DevicesAdapter(Context ctx, ArrayList<Led> ledList) {
		this.ctx = ctx;
		this.ledList = ledList;
	}

	@Override
	public int getCount() {
		return ledList.size();
	}

	@Override
	public Object getItem(int position) {
		return ledList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.listview_item_devices, parent, false);

			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvIsOnLine = (TextView) convertView
					.findViewById(R.id.tv_isOnline);
			holder.tvTemp = (TextView) convertView.findViewById(R.id.tv_temp);
			holder.switchBtn = (SwitchButton) convertView.findViewById(R.id.swb_ctrl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(ledList.get(position).getLedName());
		holder.tvIsOnLine.setText(R.string.off_line);
		holder.tvIsOnLine.setTextColor(Color.GRAY);
		// Utility.isOn is indexed by list position, so it must have at least as many entries as
		// ledList. A recycled row's listener belongs to its previous position, so it is taken off
		// before the state is restored.
		holder.switchBtn.setOnCheckedChangeListener(null);
		holder.switchBtn.setChecked(Utility.isOn[position]);
		// Every row starts as offline in gray and only turns online when its UUID matches an entry
		// in Utility.onLineLedList; the reset is needed because recycled rows keep the last state.
		for (int i = 0; i < Utility.onLineLedList.size(); i++) {
			if (Utility.onLineLedList.get(i).getLedUUID()
					.equals(ledList.get(position).getLedUUID())) {
				holder.tvIsOnLine.setText(R.string.on_line);
				holder.tvIsOnLine.setTextColor(ctx.getResources().getColor(
						R.color.seagreen));
				System.out.println("在线： " + ledList.get(position).getLedUUID());
				break;
			}
		}

		int temp = ledList.get(position).getLedTemperature();
		System.out.println("更新温度： " + temp);
		// Only positive temperatures are shown; otherwise the text is cleared, so a recycled row
		// does not keep the previous device's temperature.
		if (temp > 0) {
			// Celsius to Fahrenheit, truncated toward zero: 25 gives 77.0, shown as "25℃/77℉".
			int fahrenheit = (int) (1.8 * temp + 32);
			holder.tvTemp.setText(temp + "℃" + "/" + fahrenheit + "℉");
		} else {
			holder.tvTemp.setText("");
		}

		// This row's listener is set after setChecked above, so restoring the state does not fire
		// it.
		holder.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckListener != null) {
                    // The shared state is only updated when an outside listener is registered.
                    Utility.isOn[position] = isChecked;
                    mCheckListener.onCheckedChanged(buttonView, position, isChecked);
                }
			}
		});

		return convertView;
	}

	private class ViewHolder {

		TextView tvName;
		TextView tvIsOnLine;
		TextView tvTemp;
		SwitchButton switchBtn;
	}

	public void setOnItemCheckedChangeListener(OnCheckedChangeListener listener) {
		this.mCheckListener = listener;
	}

	/**
	 * Reports a switch toggle along with the row position it belongs to.
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, int position, boolean isChecked);
	}
}
