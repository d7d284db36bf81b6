/*
 * Mirrors a ViewPager as a sideways-scrolling row of TextView tabs. setViewPager installs the
 * inner PageListener on the pager and rebuilds the tabs from the adapter. From then on, the
 * pager's scroll events set currentPosition and currentPositionOffset, which onDraw uses to slide
 * the indicator. Its selection events set selectedPosition, which colours the selected title.
 * Every event is then passed on to the listener given to setOnPageChangeListener.
 */
package com.dalvedor.fspackage.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, taken from the adapter's page titles, with a line under the
 * current tab that follows the pager as it scrolls. Tapping a title shows its page. The tabs share
 * the width when they fit and scroll sideways when they do not.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The indicator colour is also the colour of the selected tab's title.
	 */
	private static final int INDICATOR_COLOR = 0xff2e9e5b;
	private static final int UNDERLINE_COLOR = 0x1a000000;
	private static final int DIVIDER_COLOR = 0x1a000000;
	private static final int TEXT_COLOR = 0xff666666;

	/**
	 * The one listener placed on the pager; outside listeners must go through
	 * delegatePageListener, because ViewPager.setOnPageChangeListener keeps only one listener.
	 */
	private final PageListener pageListener = new PageListener();
	private ViewPager.OnPageChangeListener delegatePageListener;

	private final LinearLayout tabsContainer;
	private ViewPager pager;

	/**
	 * The tab count as of the last rebuild; the drawing, styling and measuring loops all use it.
	 */
	private int tabCount;
	/**
	 * currentPosition and currentPositionOffset are the page at the pager's left edge and how far,
	 * from 0 to 1, it has moved towards the next page.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;

	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final int indicatorHeight;
	private final int underlineHeight;
	private final int dividerPadding;
	private final int tabPadding;
	private final int scrollOffset;
	private float tabTextSizeSp = 15;
	/**
	 * The last target passed to scrollTo, so repeated events with the same target do not scroll
	 * again.
	 */
	private int lastScrollX;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the tabs container to the strip's width when the tabs are
		// narrower. setWillNotDraw(false) is needed because the indicator is drawn in onDraw,
		// which a ViewGroup otherwise skips.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		underlineHeight = Math.max(1, (int) density);
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (12 * density);
		// Once the strip scrolls, the current tab sits this far, 52 dp, from the left edge, so the
		// tab before it stays partly visible.
		scrollOffset = (int) (52 * density);

		dividerPaint.setStrokeWidth(Math.max(1, (int) density));
		dividerPaint.setColor(DIVIDER_COLOR);
	}

	/**
	 * Builds the tabs from the pager's adapter, which must be set already, and follows the pager
	 * from now on. It can be called again after the adapter's pages change.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This replaces any listener set on the pager before, so other code should listen through
		// setOnPageChangeListener on the strip.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * Receives the pager's page events after the strip has handled them.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * The tab title size, in sp.
	 */
	public void setTextSize(int textSize) {
		this.tabTextSizeSp = textSize;
		updateTabStyles();
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A page with a null title gets an empty tab rather than failing.
			addTextTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();
		// New tabs have no positions until the next layout pass, so the scroll to the current tab
		// is posted to run after it.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a tab only moves the pager; the strip then updates from the pager's own
				// events.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			// The instanceof check skips any child that is not a TextView.
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSp);
				tab.setTextColor(i == selectedPosition ? INDICATOR_COLOR : TEXT_COLOR);
			}
		}
	}

	/**
	 * Each tab is at least an equal share of the strip's width, so a few tabs fill the strip.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (tabCount == 0) {
			return;
		}
		// With a 1080 px strip and 4 tabs, each tab gets at least 270 px. A tab whose text needs
		// more keeps its own width, so the row can grow wider than the strip and scroll.
		int share = getMeasuredWidth() / tabCount;
		boolean changed = false;
		for (int i = 0; i < tabCount; i++) {
			View tab = tabsContainer.getChildAt(i);
			// Only a tab whose minimum actually changes sets changed, so the second measure pass
			// runs after a size change but not on every measure.
			if (tab != null && tab.getMinimumWidth() != share) {
				tab.setMinimumWidth(share);
				if (tab instanceof TextView) {
					((TextView) tab).setMinWidth(share);
				}
				changed = true;
			}
		}
		if (changed) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		View child = tabsContainer.getChildAt(position);
		if (child == null) {
			return;
		}
		int newScrollX = child.getLeft() + offset;
		// The first tab with no offset scrolls to exactly 0. Any other target is pulled back by
		// scrollOffset: a tab at 400 px with a 156 px offset gives 244.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// the line under the current tab, moving towards the next one while the pager scrolls
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab != null) {
			float lineLeft = currentTab.getLeft();
			float lineRight = currentTab.getRight();
			// Example: at offset 0.25, with the current tab spanning 0 to 200 and the next tab 200
			// to 380, the line runs from 50 to 245.
			if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
				View nextTab = tabsContainer.getChildAt(currentPosition + 1);
				lineLeft = currentPositionOffset * nextTab.getLeft()
						+ (1f - currentPositionOffset) * lineLeft;
				lineRight = currentPositionOffset * nextTab.getRight()
						+ (1f - currentPositionOffset) * lineRight;
			}
			rectPaint.setColor(INDICATOR_COLOR);
			canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		}

		// the thin line along the whole strip
		rectPaint.setColor(UNDERLINE_COLOR);
		// The thin line is drawn across the container's full width, so it covers every tab even
		// when the row is scrolled.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// dividers between the tabs
		for (int i = 0; i < tabCount - 1; i++) {
			// Each divider sits on the right edge of a tab; the last tab gets none.
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding,
					dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The scroll target moves by the same fraction of the current tab's width as the
				// pager has moved, so the tabs slide in step with the pages.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling settles, the strip snaps to the selected page's tab with no
				// offset, clearing any leftover partial scroll.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only selection changes the title colours; scrolling moves the indicator alone.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
