/*
 * Bottom popup that lists LEDs with selection state held by DevicesSelectAdapter, sized so long
 * lists scroll inside a fixed height. Confirm behaviour comes from the caller, while cancel and
 * taps above the list dismiss the window. The caller reads the outcome through getIsSelected.
 */
package com.brirerex.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brirerex.R;
import com.brirerex.adapter.DevicesSelectAdapter;
import com.brirerex.bean.Led;

import java.util.ArrayList;

/**
 * 
 * <p>Title: DevicesPopupWindow</p>
 * <p>Description: 灯具选择界面</p>
 */
public class DevicesPopupWindow extends PopupWindow{
	private ListView lvDevices;
	private Button btnCancel;
	private Button btnConfirm;
	DevicesSelectAdapter adapter;
	/**
	 * Creates a window with no content; only the public constructor builds the layout and
	 * listeners.
	 */
	DevicesPopupWindow(){
		
	}
	
	private View popupWindow;
	/**
	 * ledList and isSelected go straight to DevicesSelectAdapter, and confirmOnClickListener is
	 * attached as given, so the caller decides whether to dismiss and when to read the selection.
	 */
	public DevicesPopupWindow(final Activity context,ArrayList<Led> ledList,boolean[] isSelected,View.OnClickListener confirmOnClickListener){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindow = inflater.inflate(R.layout.popup_devices, null);
		lvDevices = (ListView) popupWindow.findViewById(R.id.lv_devices);
		btnCancel = (Button) popupWindow.findViewById(R.id.btn_cancel);
		btnConfirm = (Button) popupWindow.findViewById(R.id.btn_confirm);
		
		adapter = new DevicesSelectAdapter(context,ledList,isSelected);
		
		
		// The cast requires lv_devices to sit directly inside a LinearLayout in popup_devices.
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) lvDevices.getLayoutParams();
		//设置listview的动态高度，如果设备数量达到5个，则将listview的高度设为固定值
		if(ledList.size() >= 5){
			lParams.height = (int) context.getResources().getDimension(R.dimen.popupwindow_height);
		}else{
			lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		lvDevices.setLayoutParams(lParams);
		
		lvDevices.setAdapter(adapter);
		//取消按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DevicesPopupWindow.this.dismiss();
			}
		});
		
		btnConfirm.setOnClickListener(confirmOnClickListener);
		
		this.setContentView(popupWindow);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.DialogAnimationOutUpInUp);
		// Together with setFocusable(true), a non-null background lets PopupWindow close on
		// outside touches and the back key on older platform versions.
		this.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DevicesPopupWindow.this.dismiss();
			}
		});
		//Listview外面可以点击
		popupWindow.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Compares the release point with the list's top edge in content-view
					// coordinates: if the list starts at 120 px, lifting at y=80 clicks and
					// dismisses, at y=300 nothing happens; returning true consumes every touch
					// that reaches the content view.
					int height = popupWindow.findViewById(R.id.lv_devices).getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
							v.performClick();
					}
					}
					return true;
			}
		});
		
	}
	
	/**
	 * Reads the selection through a static method of DevicesSelectAdapter, not through the adapter
	 * instance held in this window.
	 */
	public boolean[] getIsSelected(){
		return DevicesSelectAdapter.getIsSelected();
	}

}
