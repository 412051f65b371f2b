package me.calnezo.taxi;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands (type 0) or collapses (type 1) a history row's bottom container by changing its
 * height. With flag set, the list scrolls to the selected row once the animation ends.
 */
public class CustomAnimationForHistoryList extends Animation implements Animation.AnimationListener {
	private View view;
	private int type;
	private int height;
	private boolean flag;
	private HistoryActivity historyActivity;

	public CustomAnimationForHistoryList(View view, int duration, boolean flag, int type,
			HistoryActivity historyActivity) {
		this.view = view;
		this.flag = flag;
		this.type = type;
		this.historyActivity = historyActivity;
		// the height to collapse from; an expansion gets its own through setHeight
		height = view.getHeight();
		setDuration(duration);
		setAnimationListener(this);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (type == 0) {
			view.getLayoutParams().height = (int) (height * interpolatedTime);
		} else {
			view.getLayoutParams().height = height - (int) (height * interpolatedTime);
		}
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (type == 1) {
			view.setVisibility(View.GONE);
		}
		if (flag) {
			historyActivity.scrollToPosition();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
