/*
 * Draws a line chart of LED brightness over a day using AChartEngine. onCreate styles the shared
 * renderer. The first onResume builds the chart view and reads the timer list and channel count
 * from LedDBManager. It then adds one series per channel, each plotting the timers' start times
 * against that channel's brightness. Later onResume calls only repaint the existing view, so data
 * is loaded once per activity instance.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brirerex.R;
import com.brirerex.bean.Timer;
import com.brirerex.db.LedDBManager;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartActivity extends Activity {
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private GraphicalView mChartView;
	private String[] seriesTitle = {"Led 1","Led 2","Led 3","Led 4","Led 5","Led 6","Led 7","Led 8"};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initRendererParameter();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The chart is built only once; without this check each resume would add another view and
		// duplicate series.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			mChartView = ChartFactory.getLineChartView(this, mDataset, mRenderer);
			mRenderer.setClickEnabled(false);  
			mRenderer.setSelectableBuffer(10); 
			int[] color = {
					getResources().getColor(R.color.red),
					getResources().getColor(R.color.green),
					getResources().getColor(R.color.yellow),
					getResources().getColor(R.color.orange),
					getResources().getColor(R.color.violet),
					getResources().getColor(R.color.chocolate),
					getResources().getColor(R.color.indigo),
					getResources().getColor(R.color.blue)
					};
			
			LedDBManager dbManager =  LedDBManager.getLedDBManager();
			ArrayList<Timer> timerList = dbManager.getTimer();
			int mChannelNum = dbManager.getChannelNum();
			// Closed straight after reading, since timerList and mChannelNum are all the chart
			// needs.
			dbManager.closeDatabase();
			// One series per channel; mChannelNum is expected to be at most eight, the number of
			// entries in seriesTitle and color.
			for(int j = 0;j<mChannelNum;j++){
				XYSeries series = new XYSeries(seriesTitle[j]);
				for(int i = 0;i<timerList.size();i++){
					// Each timer gives one point: start time is "HH:mm", and brightness is a
					// comma-separated list with one value per channel.
					String[] stringTimeStr=timerList.get(i).getStartTime().split(":");
					String[] brightnessStr=timerList.get(i).getBrightness().split(",");
					// Converts to fractional hours, e.g. "07:30" gives 7 + 30/60 = 7.5.
					double x=Double.parseDouble(stringTimeStr[0])+Double.parseDouble(stringTimeStr[1])/60;
					double y=Double.parseDouble(brightnessStr[j]);
					System.out.println(seriesTitle[j]+"  x="+x+"  y="+y);
					series.add(x, y);
				}
				seriesAdd(series,color[j]);
			}
			// Added to the layout only after all series exist, filling the chart container.
			layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			mChartView.repaint();
		}
	}
	
	/** 图表设置*/
	public void initRendererParameter(){
		mRenderer.setPanEnabled(false);     
		mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL); 
		mRenderer.setChartTitle(getResources().getString(R.string.brightness_change_chart));     //设置图表标题 
		mRenderer.setChartTitleTextSize(60);      //设置图表标题字体大小 
		mRenderer.setXTitle("Time(h)");   //设置x轴标题 
		mRenderer.setYTitle("Brightness(%)");   //设置y轴标题 
		mRenderer.setAxisTitleTextSize(50);   // 设置轴标题字体大小 
		mRenderer.setLabelsColor(Color.WHITE);     //设置坐标轴标签颜色 
		mRenderer.setAxesColor(Color.WHITE);
		mRenderer.setShowGrid(true);    //设置是否显示网格 
		mRenderer.setGridColor(Color.LTGRAY);     //设置网格颜色 
		
		// X spans a full day in hours, with a little room past 24 so late points are not drawn on
		// the edge.
		mRenderer.setXAxisMax(24.9);      //设置x坐标轴的最大值 
		mRenderer.setXAxisMin(0);      //设置x坐标轴的最小值 
		mRenderer.setXLabels(25);
		mRenderer.setXLabelsColor(Color.WHITE);
		// Brightness is a percentage, so the range runs a little past 100 to keep the top points
		// visible.
		mRenderer.setYAxisMax(109);      //设置y坐标轴的最大值 
		mRenderer.setYAxisMin(0);      //设置y坐标轴的最小值 
		mRenderer.setYLabels(11);
		mRenderer.setYLabelsColor(0, Color.WHITE);
		mRenderer.setLabelsTextSize(30);   // 设置坐标轴字体大小
		mRenderer.setLegendTextSize(30);
		// Margins are in top, left, bottom, right order, leaving room for the large axis titles
		// and labels.
		mRenderer.setMargins(new int[]{100, 100, 100, 40});    //设置样式外边距 
		
		mRenderer.setZoomButtonsVisible(false);    //设置是否显示缩放按钮 
		mRenderer.setPointSize(5);      //设置描绘点大小 
		
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);
		mRenderer.setMarginsColor(Color.BLACK);
	}
	
	/** 添加一个链路****/
	public void seriesAdd(XYSeries series,int color){
		// Series and renderer are added together so their indexes stay paired, because
		// AChartEngine matches the nth renderer to the nth series.
		mDataset.addSeries(series); 
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		mRenderer.addSeriesRenderer(renderer);
		
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setDisplayChartValues(false);
		renderer.setChartValuesTextSize(30);
		renderer.setDisplayChartValuesDistance(20);
		renderer.setLineWidth(4);
		renderer.setColor(color);
		
		// Redraws after each series so the view follows the dataset as it grows.
		mChartView.repaint();
	}

}
