/*
 * Builds a centered footer row for a list: a progress indicator followed by a text label, on a
 * divider-colored background. The constructor picks one of two indicators by style and records the
 * height to restore when shown. setVisible and getLoadMoreVisible treat the footer as hidden when
 * it is invisible or its layout height is 0. onDestroy drops the children and nulls the view
 * fields, and the text setters skip their work once textView is null.
 */
package hf.lib.recycler;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hf.lib.controls.CircularProgressView;
import hf.lib.data.CLR;
import hf.lib.data.HZDodo;
import hf.lib.data.Logger;
import hf.lib.recycler.data.LoadMoreTextConfig;

public class VLoad extends LinearLayout {
	private static final int HEIGHT_DP = 32;
	LinearLayout container;
	ProgressBar progressBar;
	CircularProgressView circularProgress;
	TextView textView;
	/**
	 * Height restored by setVisible: the clamped indicator size plus one padding, not the height
	 * passed to the constructor.
	 */
	int viewHeight;
	int padding;
	public VLoad(Context context){
		this(context, 0);
	}
	public VLoad(Context context, int style) {
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, HZDodo.dip2px(context, HEIGHT_DP), style);
	}
	public VLoad(Context context, int width, int height, int style) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		setGravity(Gravity.CENTER);
		setBackgroundColor(CLR.DIVIDER);

		padding = HZDodo.dip2px(context, 5);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);

		int size = HZDodo.dip2px(context, HEIGHT_DP);
		// The indicator never exceeds the row height; e.g. a height of 20 px with a larger
		// HEIGHT_DP size gives size 20 and viewHeight 20 + padding.
		size =  (size > height) ? height : size;
		// Style 1 builds only circularProgress; every other value, including the default 0, builds
		// only progressBar.
		switch (style) {
			case 1: {
				int borderWidth = HZDodo.dip2px(context, 2);
				viewHeight = size + padding;
				circularProgress = new CircularProgressView(context, false, size, size);
				circularProgress.setPadding(padding, padding, padding, padding);
				circularProgress.setBGAttribute(borderWidth, 0x14ffffff);
				circularProgress.setBorderWidth(borderWidth);
				circularProgress.setSweepColor(0xff00558e);
			}
				break;
			default: {
				viewHeight = size + padding;
				progressBar = new ProgressBar(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				progressBar.setLayoutParams(lp);
				progressBar.setIndeterminateDrawable(
						new FoldingCirclesDrawable(new int[]{CLR.HOLO_BLUE_LIGHT, CLR.HOLO_RED_LIGHT, CLR.HOLO_GREEN_LIGHT, CLR.HOLO_ORANGE_LIGHT}));
				progressBar.setPadding(padding, padding, padding, padding);
			}
				break;
		}
		textView = new TextView(context);
		textView.setText("加载中");
		textView.setTextSize(12);
		textView.setTextColor(0xff768282);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		// Exactly one of the two indicators is non-null here, so only one is added before the
		// label.
		if (progressBar != null) {
			container.addView(progressBar);
		} else if (circularProgress != null) {
			container.addView(circularProgress);
		}
		container.addView(textView);
		addView(container);
	}

	/**
	 * Unlike viewHeight, this ignores the clamp and padding.
	 */
	public int getHeightEx(){
		return HZDodo.dip2px(getContext(), HEIGHT_DP);
	}
	/**
	 * A null config leaves the label unchanged; a null typeface or a non-positive size is skipped,
	 * but value is always applied.
	 */
	public void setLoadMoreTextConfig(LoadMoreTextConfig cfg){
		if (cfg != null){
			setTextSizePx(cfg.size);
			setLoadingMoreString(cfg.value);
			setTypeface(cfg.tf);
		}
	}

	private void setTextSizePx(int sizePx){
		if (textView != null && sizePx > 0){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
		}
	}
	private void setLoadingMoreString(String text){
		if(textView != null){
			textView.setText(text);
		}
	}
	private void setTypeface(Typeface tf){
		if (tf == null) return;
		if (textView != null){
			textView.setTypeface(tf);
		}
	}

	// Collapses the height to 0 when gone so the footer takes no space
	public void setVisible(int visible){
		int v = getVisibility();
		Logger.i("VLoad setVisible() " + v +" -> " + visible);
		// Calls with the current visibility do nothing, so the layout height is not reset.
		if (v != visible){
			ViewGroup.LayoutParams lp = getLayoutParams();
			// Without layout params only the visibility changes.
			if (lp != null) {
				if (visible == View.GONE){
					lp.height = 0;
				}else {
					lp.height = viewHeight;
				}
				Logger.i("VLoad vh:" + lp.height);
				setLayoutParams(lp);
			}
			setVisibility(visible);
		}
	}
	public boolean getLoadMoreVisible(){
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			// Visible with a 0 height still counts as hidden.
			return getVisibility() == View.VISIBLE && lp.height > 0;
		}
		return getVisibility() == View.VISIBLE;
	}

	public void onDestroy(){
		// After this, the setters skip the label and setVisible still works on this view itself.
		removeAllViews();
		if (container != null) container.removeAllViews();
		progressBar = null;
		circularProgress = null;
		textView = null;
	}

}
