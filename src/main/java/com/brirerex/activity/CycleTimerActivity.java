/*
 * Edits one cycle timer, made of a minute count and three colour levels. The "isAdd" extra chooses
 * the mode: when adding, the negative button just closes; when editing, it deletes the row named
 * by "timerID", and the fields are prefilled from the "minutes" and "brightness" extras. The seek
 * bars write their levels into three text views, and save builds the stored brightness string from
 * those texts rather than from the bars.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brirerex.R;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.ToastUtil;

public class CycleTimerActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.back)
	private ImageView back; // back
	@ViewInject(R.id.edt_minutes)
	private EditText edtMinutes;

	@ViewInject(R.id.btn_negative)
	private Button btnNegative;
	@ViewInject(R.id.btn_save)
	private Button btnSave;

	Bundle bundle;
	LedDBManager dbManager;
	boolean isAdd; // 用来判断是要Add还是Update
	private TextView progressWhite;
	private TextView progressRed;
	private TextView progressBlue;
	private SeekBar sbWhite;
	private SeekBar sbRed;
	private SeekBar sbBlue;
	private LinearLayout llTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cycletimer);
		ViewUtils.inject(this);
		dbManager = LedDBManager.getLedDBManager();
		bundle = getIntent().getExtras();

		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			CycleTimerActivity.this.finish();
			break;
		case R.id.btn_negative:
			if (isAdd) {
				CycleTimerActivity.this.finish();
			} else {
				// Deletes by the id the list screen passed for the tapped row.
				dbManager.deleteCycleTimer(bundle.getInt("timerID"));
				CycleTimerActivity.this.finish();
			}
			break;
		case R.id.btn_save:
			String minutesString = edtMinutes.getText().toString();
			// Empty input gets its own message before any parsing.
			if (minutesString.length() == 0) {
				ToastUtil.make(getString(R.string.input_empty));
			} else {
				// A number too long for an int is out of range too.
				int minutes = 0;
				// Stays 0 when parsing fails, so text such as "abc" falls into the range check
				// below and shows the time error.
				try {
					minutes = Integer.parseInt(minutesString);
				} catch (NumberFormatException e) {
				}
				// Accepts 1 to 240 inclusive; e.g. 240 is saved, while 0 and 241 are rejected.
				if (minutes < 1 || minutes > 240) {
					// 非空有误
					ToastUtil.make(getString(R.string.input_time_error));
				} else {
					// 合法
					String brightness = progressWhite.getText() + "," + progressRed.getText() + ","
							+ progressBlue.getText() + ",0,0,0,0,0";
					// The string holds white, red and blue followed by five zeros; e.g. levels 50,
					// 20 and 0 give "50,20,0,0,0,0,0,0". initView reads back only the first three
					// fields.
					if (isAdd) {
						dbManager.addCycleTimer(minutes, brightness);
					} else {
						// Updates the row whose id was passed in by the list screen.
						int timerID = bundle.getInt("timerID");
						dbManager.updateCycleTimer(timerID, minutes, brightness);
					}
					CycleTimerActivity.this.finish();
				}
			}
			break;
		default:
			break;
		}
	}

	public void initView() {
		bundle = getIntent().getExtras();
		isAdd = bundle.getBoolean("isAdd");
		// 初始化界面
		back.setOnClickListener(this);
		btnNegative.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		dbManager.getChannelNum();

		SeebarChangeListener seebarChangeListener = new SeebarChangeListener();
		sbWhite = (SeekBar) findViewById(R.id.sb_color_white);
		sbRed = (SeekBar) findViewById(R.id.sb_color_red);
		sbBlue = (SeekBar) findViewById(R.id.sb_color_blue);

		progressWhite = (TextView) findViewById(R.id.progress_white);
		progressRed = (TextView) findViewById(R.id.progress_red);
		progressBlue = (TextView) findViewById(R.id.progress_blue);

		llTemp = (LinearLayout) findViewById(R.id.ll_temp);
		llTemp.setVisibility(View.GONE);
		sbWhite.setOnSeekBarChangeListener(seebarChangeListener);
		sbRed.setOnSeekBarChangeListener(seebarChangeListener);
		sbBlue.setOnSeekBarChangeListener(seebarChangeListener);

		// 根 据 isAdd 显 示
		if (!isAdd) { // update
			// In edit mode the negative button turns into delete.
			btnNegative.setText(R.string.delete);

			String minutes = bundle.getInt("minutes") + "";
			edtMinutes.setText(minutes);
			// Places the cursor after the prefilled minutes.
			edtMinutes.setSelection(minutes.length());

			// When a value differs from the bar's current one, setProgress calls the listener,
			// which copies it into the text view that save reads.
			String[] value = bundle.getString("brightness").split(",");
			sbWhite.setProgress(Integer.parseInt(value[0]));
			sbRed.setProgress(Integer.parseInt(value[1]));
			sbBlue.setProgress(Integer.parseInt(value[2]));
		}
	}

	/**
	 * One instance serves all three bars and picks the text view by the bar's id; changes made
	 * from code and by the user are handled alike.
	 */
	public class SeebarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			switch (seekBar.getId()) {
			case R.id.sb_color_white:
				progressWhite.setText(progress + "");
				break;
			case R.id.sb_color_red:
				progressRed.setText(progress + "");
				break;
			case R.id.sb_color_blue:
				progressBlue.setText(progress + "");
				break;
			default:
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}
}
