/*
 * Wraps a list of Views in a ViewPager whose adapter can repeat them without end. In limitless
 * mode the page count is fixed at 32767, and each position maps to list index position % size. The
 * adapter reuses the same View objects for every repeat, moving a View between positions by
 * detaching and re-adding it. It reports every item as changed, so replaceViews rebuilds all
 * pages. Callback supplies titles and per-page setup, and onDestroy clears the list and drops the
 * adapter, after which the public getters return null or 0.
 */
package hf.lib.viewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hf.lib.data.Empty;
import hf.lib.data.Logger;

import java.util.List;

/**
 * 類名稱：VLoopPager<br>
 * 類描述：無限循環: ViewPager<br>
 * <br>
 * 使用：<br>
 *      VLoopPager view = new VLoopPager(this, callback, true);<br>
 *      view.replaceViews(ltv);<br>
 *      view.setTransformer(VLoopPager.TRANSFORMER_DEPTH);<br>
 *      view.moveToZero(false);<br>
 *<br>
 */
public class VLoopPager extends ViewPager
{
	DAdapter adapter;
	Callback callback;
	boolean isLimitless;
	
	public class DAdapter extends PagerAdapter
	{
		private List<View> ltv;
		int size;
		public void onDestroy()
		{
			this.ltv = null;
			this.mCurDisplayView = null;
		}
		/**
		 * 設置子項元素
		 * @param ltv
		 */
		private void replaceViews(List<View> ltv)
		{
			Logger.i("PagerAdapter replaceViews()");
			this.ltv = ltv;
			// The cached size is what getCount, destroyItem and moveToZero use to map positions to
			// list indices.
			this.size = Empty.isEmpty(ltv) ? 0 : ltv.size();
			notifyDataSetChanged();
		}
		/**
		 * 沒分頁顯示標題
		 */
		@Override
		public CharSequence getPageTitle(int position)
		{
			if ((!Empty.isEmpty(ltv))
					&& (size > 0)
					&& (null != callback))
			{
				// For example, with 3 views, position 7 maps to index 1, so repeated positions
				// share titles.
				int index = position % size;
				if (index >= 0 && index < ltv.size())
				{
					return callback.getPageTitle(ltv.get(index), index);
				}
			}
			return "Title " + position;
		}
		
		@Override
		public int getCount()
		{
			return isLimitless ? 32767 : size;// 無限循環時使用固定的大數量
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{// 移除該頁的 View; 頁面少時同一 View 仍用於其他顯示中的位置則保留
			int index = Empty.isEmpty(ltv) ? -1 : ltv.indexOf(object);
			int cur = getCurrentItem();
			// With few views, one View backs several positions. For example, with 2 views, an
			// offscreen limit of 1 and current item 10, destroying position 8 (index 0) is skipped
			// because position 10 still shows that View.
			for (int p = cur - getOffscreenPageLimit(); index >= 0 && p <= cur + getOffscreenPageLimit(); p++)
			{
				if (p != position && p >= 0 && p < getCount() && p % size == index)
				{
					return;
				}
			}
			container.removeView((View) object);
		}
		
		@Override // 给当前位置安装视图
		public Object instantiateItem(ViewGroup container, int position)
		{
			if ((!Empty.isEmpty(ltv))
					&& (size > 0))
			{
				int index = position % size;
				if (index >= 0 && index < ltv.size())
				{
					View v = ltv.get(index);
					// A View can have only one parent, so it is detached from the position where
					// it was last shown before being added here.
					if (v.getParent() != null)
					{
						((ViewGroup) v.getParent()).removeView(v);
					}
					container.addView(v);
					
					if(null != callback)
					{
						callback.onInitView(v, index);
					}
					return v;
				}
			}
			return null;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE makes every page rebuild on notifyDataSetChanged, and that
			// is how replaceViews refreshes the display.
			return POSITION_NONE;
		}

		/**
		 * ViewPager sets this to the page that currently has focus through setPrimaryItem, and it
		 * is read back by getPrimaryItem.
		 */
		View mCurDisplayView;
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			mCurDisplayView = (View) object;
		}

		public View getPrimaryItem()
		{
			return mCurDisplayView;
		}
		
		@Override
		public void finishUpdate(ViewGroup container)
		{
			super.finishUpdate(container);
		}
	}
	
	public interface Callback
	{
		public String getPageTitle(View view, int index);
		public void onInitView(View view, int index);
	}

	public VLoopPager(Context ctx, Callback cb)
	{
		super(ctx);
		init(ctx, cb, false);
	}
	public VLoopPager(Context ctx, Callback cb, boolean isLimitless)
	{
		super(ctx);
		init(ctx, cb, isLimitless);
	}
	private void init(Context ctx, Callback cb, boolean isLimitless)
	{
		callback = cb;
		this.isLimitless = isLimitless;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// callback and isLimitless are set before setAdapter because the adapter reads them as
		// soon as the pager asks for its count and pages.
		setAdapter(adapter = new DAdapter());
	}

	public static final int TRANSFORMER_NA = 0;
	public static final int TRANSFORMER_ALPHA = 1;
	public static final int TRANSFORMER_DEPTH = 2;
	public static final int TRANSFORMER_ROTATE = 3;
	public static final int TRANSFORMER_STACKED = 4;
	
	/**
	 * 設置切換效果
	 * @param type
	 */
	public void setTransformer(int type)
	{
		// An unknown type leaves the current transformer in place.
		switch (type)
		{
		case TRANSFORMER_NA:
			// The true flag reverses the child drawing order while a transformer is set, and
			// passing null removes any effect.
			setPageTransformer(true, null);
			break;
		case TRANSFORMER_ALPHA:
			setPageTransformer(true, new TransformerAlpha());
			break;
		case TRANSFORMER_DEPTH:
			setPageTransformer(true, new TransformerDepth());
			break;
		case TRANSFORMER_ROTATE:
			setPageTransformer(true, new TransformerRotate());
			break;
		case TRANSFORMER_STACKED:
			setPageTransformer(true, new TransformerStacked());
			break;
		}
	}
	/**
	 * 設置子項元素
	 * @param ltv
	 */
	public void replaceViews(List<View> ltv)
	{
		if(null != adapter)
		{
			adapter.replaceViews(ltv);
		}
	}
	/**
	 * 取得目前頁面顯示 View
	 * @return
	 */
	public View getPrimaryItem()
	{
		if(null != adapter)
		{
			return adapter.getPrimaryItem();
		}
		return null;
	}
	/**
	 * 轉到指定索引
	 * @param pos
	 * @param smoothScroll
	 */
	public void moveTo(int pos, boolean smoothScroll)
	{
		setCurrentItem(pos, smoothScroll);
	}
	/**
	 * 回到第一項(將第一項 以中心點的索引視為第一項)
	 */
	public void moveToZero(boolean smoothScroll)
	{
		int pos = 0;
		if(isLimitless
				&& null != adapter
				&& adapter.size > 0)
		{
			final int half = 16383;// getCount() 的一半
			// Starting near the middle of the 32767 positions leaves room to swipe far in both
			// directions, and subtracting the remainder lands on index 0. For example, 4 views
			// give 16383 % 4 = 3, so pos = 16380.
			pos = half - (half % adapter.size);
		}
		moveTo(pos, smoothScroll);
	}
	public List<View> getChildList()
	{
		if(null != adapter)
		{
			return adapter.ltv;
		}
		return null;
	}
	public int getChildSize()
	{
		if(null != adapter
				&& !Empty.isEmpty(adapter.ltv))
		{
			// Returns 0 for an empty or cleared list, even though size is stored separately from
			// ltv.
			return adapter.size;
		}
		return 0;
	}
	public void onDestroy()
	{
		// Clearing through replaceViews first resets size and refreshes the pager before the
		// adapter is released and set to null.
		this.replaceViews(null);
		this.destroyDrawingCache();
		this.removeAllViews();
		if(null != adapter)
		{
			adapter.onDestroy();
			adapter = null;
		}
	}

}
