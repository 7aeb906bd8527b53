/*
 * Lets the user drag the content down to trigger a refresh or up to trigger a load, then animates
 * it back. dispatchTouchEvent turns finger movement into pullDownY or pullUpY, moves state through
 * INIT, the RELEASE_TO states, REFRESHING or LOADING and DONE, and calls the listener on release.
 * onLayout then places head, content and footer shifted by that offset. The owner must call
 * refreshFinish once the work ends; it shows the result briefly and starts hideRunnable, the step
 * animation that returns the offset to its resting value.
 */
package com.caltatia.mmsh.customview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltatia.mmsh.R;

/**
 * 下拉刷新、上拉加载的布局：子视图依次为头部、实现Pullable的内容视图、底部。
 * 布局里只写内容视图时，头部(refresh_head)和底部(load_more)由本类加上。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** 刷新/加载成功 */
	public static final int SUCCEED = 0;
	/** 刷新/加载失败 */
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** 回弹一步的间隔（毫秒） */
	private static final int MOVE_INTERVAL = 10;
	/** 显示结果的时间（毫秒） */
	private static final int RESULT_SHOW_TIME = 800;

	private int state = INIT;
	private OnRefreshListener mListener;

	private float lastY;
	/** 下拉距离，>=0 */
	private float pullDownY = 0;
	/** 上拉距离，<=0 */
	private float pullUpY = 0;
	/** 超过此距离松手即刷新（头部高度） */
	private float refreshDist = 200;
	/** 超过此距离松手即加载（底部高度） */
	private float loadmoreDist = 200;
	/** 手指滑动距离与界面移动距离的比例 */
	private float radio = 2;
	private boolean canPullDown = true;
	private boolean canPullUp = true;
	private boolean isLayout = false;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;
	private TextView refreshStateTextView;
	private View refreshingView;
	private TextView loadStateTextView;
	private View loadingView;

	/** 回弹：刷新/加载中回到头部/底部高度，否则回到0 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Step size grows with the total offset: with a 1000px-tall layout and 500px pulled,
			// tan(pi/4) = 1 gives 13px per step, and near zero the step drops toward 8px.
			float speed = (float) (8 + 5 * Math.tan(Math.PI / 2 / Math.max(getMeasuredHeight(), 1)
					* (pullDownY + Math.abs(pullUpY))));
			boolean moving = false;
			if (pullDownY > 0) {
				// While refreshing, the head stays visible at its own height instead of returning
				// to zero.
				float target = state == REFRESHING ? refreshDist : 0;
				if (pullDownY > target) {
					pullDownY = Math.max(target, pullDownY - speed);
					moving = pullDownY > target;
				}
			} else if (pullUpY < 0) {
				float target = state == LOADING ? -loadmoreDist : 0;
				if (pullUpY < target) {
					pullUpY = Math.min(target, pullUpY + speed);
					moving = pullUpY < target;
				}
			}
			// Back at rest with no work running, the texts are reset for the next pull.
			if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
			requestLayout();
			if (moving) {
				postDelayed(this, MOVE_INTERVAL);
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// When the layout holds only the content view, the head goes in at index 0 and the footer
		// at the end, giving the order head, content, footer.
		if (getChildCount() == 1) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			addView(inflater.inflate(R.layout.refresh_head, this, false), 0);
			addView(inflater.inflate(R.layout.load_more, this, false));
		}
		refreshView = getChildAt(0);
		// The content child must implement Pullable, because dispatchTouchEvent casts it on every
		// move.
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
	}

	/**
	 * 结束正在进行的刷新或加载
	 * @param result SUCCEED 或 FAIL
	 */
	public void refreshFinish(int result) {
		if (state == REFRESHING) {
			refreshingView.setVisibility(View.GONE);
			refreshStateTextView.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
		} else if (state == LOADING) {
			loadingView.setVisibility(View.GONE);
			loadStateTextView.setText(result == SUCCEED ? "加载成功" : "加载失败");
		}
		// If the content is still shifted, state becomes DONE without changeState, so the success
		// or failure text stays on screen for RESULT_SHOW_TIME before the rebound.
		if (pullDownY > 0 || pullUpY < 0) {
			state = DONE;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// DONE has no case in changeState, so this call only sets the state.
					changeState(DONE);
					hide();
				}
			}, RESULT_SHOW_TIME);
		} else {
			changeState(DONE);
			hide();
		}
	}

	private void hide() {
		// Removing first keeps two rebound loops from running at once.
		removeCallbacks(hideRunnable);
		post(hideRunnable);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
			case INIT:
				refreshStateTextView.setText("下拉刷新");
				refreshingView.setVisibility(View.GONE);
				loadStateTextView.setText("上拉加载更多");
				loadingView.setVisibility(View.GONE);
				break;
			case RELEASE_TO_REFRESH:
				refreshStateTextView.setText("释放立即刷新");
				break;
			case REFRESHING:
				refreshStateTextView.setText("正在刷新...");
				refreshingView.setVisibility(View.VISIBLE);
				break;
			case RELEASE_TO_LOAD:
				loadStateTextView.setText("释放立即加载");
				break;
			case LOADING:
				loadStateTextView.setText("正在加载...");
				loadingView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	private void releasePull() {
		canPullDown = true;
		canPullUp = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				// A new touch stops any rebound, so the finger picks up the content at its current
				// offset.
				removeCallbacks(hideRunnable);
				releasePull();
				break;
			case MotionEvent.ACTION_MOVE:
				Pullable pullable = (Pullable) pullableView;
				// Pulling down continues while the content is already shifted down. It starts only
				// when the content is at its top, the pull is not blocked for this gesture and no
				// load is running.
				if (pullDownY > 0 || (pullable.canPullDown() && canPullDown && state != LOADING)) {
					pullDownY = pullDownY + (ev.getY() - lastY) / radio;
					if (pullDownY < 0) {
						pullDownY = 0;
						// Dragging back past zero ends the pull-down for this gesture and lets the
						// same drag continue as a pull-up.
						canPullDown = false;
						canPullUp = true;
					}
					if (pullDownY > getMeasuredHeight()) {
						pullDownY = getMeasuredHeight();
					}
				} else if (pullUpY < 0 || (pullable.canPullUp() && canPullUp && state != REFRESHING)) {
					pullUpY = pullUpY + (ev.getY() - lastY) / radio;
					if (pullUpY > 0) {
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					if (pullUpY < -getMeasuredHeight()) {
						pullUpY = -getMeasuredHeight();
					}
				} else {
					releasePull();
				}
				// Each delta is measured from the previous event and divided by radio. At rest
				// radio is 2, so 100px of finger travel moves the content 50px; at half the layout
				// height radio reaches 4.
				lastY = ev.getY();
				// 拉得越远越难拉
				radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(getMeasuredHeight(), 1)
						* (pullDownY + Math.abs(pullUpY))));
				if (pullDownY > 0 || pullUpY < 0) {
					requestLayout();
				}
				if (pullDownY > 0) {
					// Dropping back below refreshDist while armed, or while a finished result is
					// still shown, returns to INIT so that a new refresh can be armed.
					if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
						changeState(INIT);
					}
					if (pullDownY >= refreshDist && state == INIT) {
						changeState(RELEASE_TO_REFRESH);
					}
				} else if (pullUpY < 0) {
					if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
						changeState(INIT);
					}
					if (-pullUpY >= loadmoreDist && state == INIT) {
						changeState(RELEASE_TO_LOAD);
					}
				}
				// 正在拉动时不让内容视图响应点击
				if (pullDownY + Math.abs(pullUpY) > 8) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release decides the outcome: an armed state starts the work and notifies the
				// listener, and hide() then rebounds to the head or footer height or to zero.
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				} else if (state == RELEASE_TO_LOAD) {
					changeState(LOADING);
					if (mListener != null) {
						mListener.onLoadMore(this);
					}
				}
				hide();
				break;
			default:
				break;
		}
		// The child still sees every event, but returning true keeps this layout receiving the
		// whole gesture even if the child declines it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!isLayout) {
			changeState(INIT);
			isLayout = true;
		}
		if (refreshView.getMeasuredHeight() > 0) {
			// The thresholds follow the measured head and footer heights and fall back to 200px
			// until those are measured.
			refreshDist = refreshView.getMeasuredHeight();
		}
		if (loadmoreView.getMeasuredHeight() > 0) {
			loadmoreDist = loadmoreView.getMeasuredHeight();
		}
		// Example: with a 150px head and pullDownY 60, the head sits at -90..60 and the content
		// starts at 60, with the footer directly below the content.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(),
				refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
				offset + contentHeight + loadmoreView.getMeasuredHeight());
	}
}
