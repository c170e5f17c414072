package com.mideria.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for SwipeMenuListView: a ListView whose rows, swiped left, show the menu that the
 * creator builds; tapping an item reports the row and the item's index, and a false answer closes
 * the menu.
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private float downX;
	private int downPosition;
	private int openPosition = INVALID_POSITION;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// The wrapper gives every row one view type whatever the wrapped adapter reports, whereas
		// the library's wrapper passes the wrapped adapter's view types through.
		super.setAdapter(new BaseAdapter() {
			{
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MenuRow row = (MenuRow) convertView;
				View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
				if (row == null || row.getChildAt(0) != content) {
					row = new MenuRow(content);
				}
				row.position = position;
				row.menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
				return row;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Unlike the library, which slides the menu in as the finger moves, this stub shows it at
		// once when a leftward swipe ends, and a rightward swipe does not close it.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(ev)
				&& downPosition != INVALID_POSITION) {
			showMenu(downPosition);
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(ev);
	}

	/** Shows the menu of the row at this position and hides the others. */
	private void showMenu(int position) {
		openPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			MenuRow row = (MenuRow) getChildAt(i);
			row.menuView.setVisibility(row.position == openPosition ? VISIBLE : GONE);
		}
	}

	private boolean isSwipe(MotionEvent ev) {
		return downX - ev.getX() > 30 * getResources().getDisplayMetrics().density;
	}

	/** A row: the adapter's view, then its menu, hidden until the row is swiped. */
	private class MenuRow extends LinearLayout {
		final LinearLayout menuView;
		int position;

		MenuRow(View content) {
			super(content.getContext());
			addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			menuView = new LinearLayout(getContext());
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			final SwipeMenu menu = new SwipeMenu();
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				menuView.addView(item.view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				item.view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							showMenu(INVALID_POSITION);
						}
					}
				});
			}
		}
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
