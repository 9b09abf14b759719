/*
 * Vertical pager that stacks pages one inner height apart and scrolls between them. populate keeps
 * ViewItem records only for the current page, the page the scroll position shows, and one
 * neighbour on each side; it asks the PageAdapter to instantiate or destroy the rest. onLayout
 * places each page at its offset times the height. Touch handling tracks drags and flings, then
 * setCurrentItemInternal clamps the target, repopulates and either jumps or animates with the
 * Scroller. CursorHelper hears about page selections and every scroll change, and SavedState keeps
 * the current page across state saves.
 */
package com.calvivio.shuowan.sdk.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 竖直翻页的容器：充值中心右侧每种支付方式一页（PayOptionsLayout），上下滑动或点击左侧名称翻页。
 * 当前页及上下各一页由 PageAdapter 生成，其余的页交还给适配器。
 */
public class PayPager extends ViewGroup {

	static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.layout_gravity };

	static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;
	/**
	 * Upper limit in milliseconds for a settle animation, applied in smoothScrollTo.
	 */
	private static final int MAX_SETTLE_DURATION = 600;
	/**
	 * Minimum drag in dp for a fling; the constructor converts it by density, so at density 2 a
	 * drag must exceed 50 px.
	 */
	private static final int MIN_FLING_DISTANCE = 25;

	/**
	 * Records of the pages now instantiated, kept sorted by position after each populate.
	 */
	private final ArrayList<ViewItem> items = new ArrayList<>();
	/**
	 * Children sorted by ViewOrderComparator; getChildDrawingOrder uses this list only while its
	 * size matches the child count.
	 */
	private final ArrayList<View> drawingOrderedChildren = new ArrayList<>();
	private final PositionComparator positionComparator = new PositionComparator();
	private final ViewOrderComparator viewOrderComparator = new ViewOrderComparator();
	/**
	 * Posted by completeScroll once a settle has ended.
	 */
	private final Runnable endScrollRunnable = new AutoScrollTask(this);
	private final PagerAccessibilityDelegate accessibilityDelegate = new PagerAccessibilityDelegate(this);

	PageAdapter adapter;
	/**
	 * Selected page, kept within 0..count-1 by setCurrentItemInternal and dataSetChanged.
	 */
	int currentItem;

	/**
	 * Page restored from saved state before any adapter existed; -1 means none, and setAdapter
	 * consumes it.
	 */
	private int restoredCurItem = -1;
	private AdapterObserver observer;
	private CursorHelper pageChangeListener;
	private Scroller scroller;
	/**
	 * Holds one of the SCROLL_STATE values; completeScroll acts only on SETTLING.
	 */
	private int scrollState;

	private boolean isBeingDragged;
	/**
	 * Set after a mostly horizontal move, so the rest of the gesture is left to the children until
	 * up or cancel.
	 */
	private boolean isUnableToDrag;
	private int touchSlop;
	/**
	 * Y of the down event; the total drag on release is measured from here.
	 */
	private float initialMotionY;
	/**
	 * Written only on down, so horizontal movement is measured from the start of the gesture.
	 */
	private float lastMotionX;
	private float lastMotionY;
	/**
	 * Pointer being followed; -1 between gestures.
	 */
	private int activePointerId = -1;
	private VelocityTracker velocityTracker;
	private int minimumVelocity;
	private int maximumVelocity;
	private int flingDistance;

	public PayPager(Context context) {
		super(context);
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		// Turns on getChildDrawingOrder so children draw in drawingOrderedChildren order.
		setChildrenDrawingOrderEnabled(true);
		scroller = new Scroller(context, new QuintEaseOutInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Paging touch slop: how far a finger must travel before a drag begins.
		touchSlop = configuration.getScaledPagingTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		flingDistance = (int) (MIN_FLING_DISTANCE * context.getResources().getDisplayMetrics().density);
		ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);
	}

	public void setAdapter(PageAdapter adapter) {
		// Tear down every page of the old adapter and return to the top before switching; passing
		// null stops after this and leaves the pager empty.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
			for (int i = 0; i < items.size(); i++) {
				ViewItem ii = items.get(i);
				this.adapter.destroyItem(this, ii.position, ii.value);
			}
			items.clear();
			removeNonDecorViews();
			currentItem = 0;
			scrollTo(0, 0);
		}
		this.adapter = adapter;
		if (adapter != null) {
			// One observer is created and reused for every later adapter.
			if (observer == null) {
				observer = new AdapterObserver(this);
			}
			adapter.registerDataSetObserver(observer);
			// A page restored before any adapter existed is applied now and then cleared.
			if (restoredCurItem >= 0) {
				setCurrentItemInternal(restoredCurItem, false, 0);
				restoredCurItem = -1;
			} else {
				populate();
			}
		}
	}

	public void setPageChangeListener(CursorHelper listener) {
		pageChangeListener = listener;
	}

	/** 直接翻到第 index 页（不带动画） */
	public void setCurrentPage(int index) {
		setCurrentItemInternal(index, false, 0);
	}

	/** 平滑滚动到第 item 页 */
	public void setCurrentItem(int item) {
		setCurrentItemInternal(item, true, 0);
	}

	private void setCurrentItemInternal(int item, boolean smooth, int velocity) {
		// Nothing happens without pages; otherwise item is clamped, so -3 becomes 0, and 7 with
		// five pages becomes 4.
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		if (item < 0) {
			item = 0;
		} else if (item >= adapter.getCount()) {
			item = adapter.getCount() - 1;
		}
		// Compared before currentItem changes, so selectPage fires only for a new page.
		boolean changed = currentItem != item;
		currentItem = item;
		populate();
		// With a client height of 400, page 2 sits at scroll position 800.
		int destY = getClientHeight() * item;
		if (smooth) {
			smoothScrollTo(destY, velocity);
		} else {
			// A running settle is finished first so it cannot move the view after the jump.
			completeScroll();
			scrollTo(0, destY);
		}
		if (changed && pageChangeListener != null) {
			pageChangeListener.selectPage(item);
		}
	}

	void setScrollState(int state) {
		scrollState = state;
	}

	/** 适配器数据变化：页数可能改变，全部重新生成 */
	void dataSetChanged() {
		// Every page is destroyed, not just those now out of range, so all pages are rebuilt from
		// the adapter.
		for (int i = 0; i < items.size(); i++) {
			ViewItem ii = items.get(i);
			adapter.destroyItem(this, ii.position, ii.value);
		}
		items.clear();
		int count = adapter.getCount();
		// When the count shrinks below the current page it clamps to the last page, or 0 when
		// empty: with 3 pages, currentItem 5 becomes 2.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		populate();
		scrollTo(0, getClientHeight() * currentItem);
		requestLayout();
	}

	/** 生成当前页（滚动中则包括滚动经过的页）及上下各一页，交还其余的页 */
	void populate() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int height = getClientHeight();
		// shown is the page whose top is at or above the scroll position; before layout the height
		// is 0 and currentItem is used instead.
		int shown = height > 0 ? getScrollY() / height : currentItem;
		// The window spans currentItem and shown plus one page each side: currentItem 3 while page
		// 1 is shown keeps pages 0 to 4, limited to count-1. With no pages last is -1, so all
		// records are destroyed and none created.
		int first = Math.max(0, Math.min(currentItem, shown) - 1);
		int last = Math.min(count - 1, Math.max(currentItem, shown) + 1);

		// Walks backwards so removing an entry does not skip the next one.
		for (int i = items.size() - 1; i >= 0; i--) {
			ViewItem ii = items.get(i);
			if (ii.position < first || ii.position > last || ii.position >= count) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.value);
			}
		}
		// Only missing positions are instantiated; live pages are kept.
		for (int pos = first; pos <= last; pos++) {
			if (infoForPosition(pos) == null) {
				ViewItem ii = new ViewItem();
				ii.position = pos;
				ii.value = adapter.instantiateItem(this, pos);
				items.add(ii);
			}
		}
		Collections.sort(items, positionComparator);
		// Each child gets its index and, for pages, its position as offset, which onLayout
		// multiplies by the height.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ChargeLayoutParams lp = (ChargeLayoutParams) child.getLayoutParams();
			lp.childIndex = i;
			ViewItem ii = infoForChild(child);
			if (!lp.isDecor && ii != null) {
				lp.offset = ii.position;
			}
		}
		// Rebuilt on every populate so drawing order follows the current children.
		drawingOrderedChildren.clear();
		for (int i = 0; i < getChildCount(); i++) {
			drawingOrderedChildren.add(getChildAt(i));
		}
		Collections.sort(drawingOrderedChildren, viewOrderComparator);
	}

	private ViewItem infoForPosition(int position) {
		for (int i = 0; i < items.size(); i++) {
			ViewItem ii = items.get(i);
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	/**
	 * Matches a child to its record through adapter.isViewFromObject; decor views and other
	 * children give null.
	 */
	private ViewItem infoForChild(View child) {
		for (int i = 0; i < items.size(); i++) {
			ViewItem ii = items.get(i);
			if (adapter.isViewFromObject(child, ii.value)) {
				return ii;
			}
		}
		return null;
	}

	/**
	 * Decor children survive an adapter change; only pages are removed.
	 */
	private void removeNonDecorViews() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (!((ChargeLayoutParams) getChildAt(i).getLayoutParams()).isDecor) {
				removeViewAt(i);
			}
		}
	}

	/**
	 * Height available to one page, which is also the scroll distance between adjacent pages.
	 */
	private int getClientHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Falls back to natural order when the sorted list is out of date, such as after children
		// were added since the last populate.
		if (drawingOrderedChildren.size() != childCount) {
			return i;
		}
		return indexOfChild(drawingOrderedChildren.get(i));
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Every child gets ChargeLayoutParams because measure, layout and populate cast to that
		// type.
		return new ChargeLayoutParams();
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// The incoming params are discarded; a fresh ChargeLayoutParams replaces them.
		return new ChargeLayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ChargeLayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ChargeLayoutParams && super.checkLayoutParams(p);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The pager takes the size its parent offers; each child spans the inner width, pages get
		// exactly the inner height, and decor children size their height from their own params.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ChargeLayoutParams lp = (ChargeLayoutParams) child.getLayoutParams();
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			if (lp.isDecor) {
				child.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			} else {
				child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// After a height change the old scroll offset no longer lines up with a page, so any
		// settle is ended and the view jumps to currentItem at the new height.
		if (h != oldh) {
			completeScroll();
			scrollTo(0, getClientHeight() * currentItem);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ChargeLayoutParams lp = (ChargeLayoutParams) child.getLayoutParams();
			int top;
			if (lp.isDecor) {
				// Decor views add the scroll offset so they stay fixed on screen, pinned to the
				// bottom for BOTTOM gravity and otherwise to the top.
				top = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
						? getScrollY() + b - t - getPaddingBottom() - child.getMeasuredHeight()
						: getScrollY() + getPaddingTop();
			} else {
				// Pages stack one inner height apart: with height 400 and top padding 10, page 2
				// is laid out at 810.
				top = getPaddingTop() + (int) (height * lp.offset);
			}
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every scroll step, including each animation frame, moves the cursor.
		if (pageChangeListener != null) {
			pageChangeListener.updateCursorPosition();
		}
	}

	@Override
	public void computeScroll() {
		// Runs with each draw: while the Scroller is running its position is applied and another
		// frame scheduled; after it ends completeScroll settles the state.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
			return;
		}
		completeScroll();
	}

	private void smoothScrollTo(int y, int velocity) {
		int dy = y - getScrollY();
		// A zero distance or an unmeasured pager jumps at once and goes idle.
		if (dy == 0 || getClientHeight() <= 0) {
			completeScroll();
			scrollTo(0, y);
			populate();
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		int duration;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			// With a fling velocity the duration is four times the time to cover dy at that speed:
			// dy 300 at 3000 px/s gives 4 × 100 = 400 ms.
			duration = 4 * Math.round(1000 * Math.abs((float) dy / velocity));
		} else {
			// Without velocity it grows with pages travelled: one full page of 400 px gives (1 +
			// 1) × 100 = 200 ms; both results are capped at 600 ms.
			duration = (int) ((Math.abs((float) dy) / getClientHeight() + 1) * 100);
		}
		duration = Math.min(duration, MAX_SETTLE_DURATION);
		scroller.startScroll(0, getScrollY(), 0, dy, duration);
		postInvalidateOnAnimation();
	}

	/** 结束滚动：停在终点，之后由 AutoScrollTask 重新生成页 */
	private void completeScroll() {
		// Acts only while settling, so calls when idle or dragging change nothing; jumping to
		// getFinalY completes an interrupted animation.
		if (scrollState == SCROLL_STATE_SETTLING) {
			scroller.abortAnimation();
			int y = scroller.getFinalY();
			if (getScrollY() != y) {
				scrollTo(0, y);
			}
			setScrollState(SCROLL_STATE_IDLE);
			post(endScrollRunnable);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Up or cancel ends the gesture, clearing the drag flags and the velocity tracker.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endDrag();
			return false;
		}
		// Once a gesture has been decided, later events are answered without more checks.
		if (action != MotionEvent.ACTION_DOWN) {
			if (isBeingDragged) {
				return true;
			}
			if (isUnableToDrag) {
				return false;
			}
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = initialMotionY = ev.getY();
			activePointerId = ev.getPointerId(0);
			isUnableToDrag = false;
			scroller.computeScrollOffset();
			// A touch during a settle with more than the slop still to go catches the animation
			// and starts a drag at once; otherwise the settle is completed.
			if (scrollState == SCROLL_STATE_SETTLING && Math.abs(scroller.getFinalY() - scroller.getCurrY()) > touchSlop) {
				scroller.abortAnimation();
				isBeingDragged = true;
				setScrollState(SCROLL_STATE_DRAGGING);
			} else {
				completeScroll();
				isBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				break;
			}
			float x = ev.getX(index);
			float y = ev.getY(index);
			float dx = Math.abs(x - lastMotionX);
			float dy = Math.abs(y - lastMotionY);
			// A drag starts only for vertical movement past the slop that is more than twice the
			// horizontal one: with a slop under 20, dy 20 and dx 9 start a drag, dx 11 does not.
			if (dy > touchSlop && dy * 0.5f > dx) {
				startDrag(y);
			} else if (dx > touchSlop) {
				// A horizontal move past the slop leaves the rest of the gesture to the children.
				isUnableToDrag = true;
			}
			break;
		default:
			break;
		}
		// Moves seen while only intercepting also feed the tracker, so release velocity covers the
		// whole gesture.
		trackVelocity(ev);
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without pages, touches are not consumed.
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastMotionY = initialMotionY = ev.getY();
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				break;
			}
			float y = ev.getY(index);
			// A drag beginning here rather than in onInterceptTouchEvent needs only vertical
			// movement past the slop.
			if (!isBeingDragged && Math.abs(y - lastMotionY) > touchSlop) {
				startDrag(y);
			}
			if (isBeingDragged) {
				performDrag(y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				// Velocity in pixels per second, capped at the system maximum; positive means the
				// finger moved down.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocity = (int) velocityTracker.getYVelocity(activePointerId);
				int height = getClientHeight();
				int scrollY = getScrollY();
				// page is the page at or above the viewport top and pageOffset how far the next
				// one has scrolled in: scrollY 520 at height 400 gives page 1 and offset 0.3.
				int page = height > 0 ? scrollY / height : currentItem;
				float pageOffset = height > 0 ? (float) (scrollY - page * height) / height : 0;
				int index2 = ev.findPointerIndex(activePointerId);
				// Uses the last tracked position if the active pointer is absent from this event.
				float y2 = index2 >= 0 ? ev.getY(index2) : lastMotionY;
				int totalDelta = (int) (y2 - initialMotionY);
				setCurrentItemInternal(determineTargetPage(page, pageOffset, velocity, totalDelta), true, velocity);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				// A cancelled drag settles back on the current page.
				setCurrentItemInternal(currentItem, true, 0);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int pointerIndex = ev.getActionIndex();
			// If the followed finger lifts, tracking moves to another finger so the drag continues
			// without a jump.
			if (ev.getPointerId(pointerIndex) == activePointerId) {
				int newIndex = pointerIndex == 0 ? 1 : 0;
				lastMotionY = ev.getY(newIndex);
				activePointerId = ev.getPointerId(newIndex);
			}
			break;
		default:
			break;
		}
		// Always consumes, so the rest of the gesture keeps arriving here.
		return true;
	}

	private void startDrag(float y) {
		isBeingDragged = true;
		lastMotionY = y;
		setScrollState(SCROLL_STATE_DRAGGING);
		// Stops ancestors from intercepting, so a scrolling parent cannot take over the drag.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void performDrag(float y) {
		// Moving the finger up scrolls down; the result is clamped between 0 and the top of the
		// last page, 0 to 1600 for five pages of 400, and populate runs each step so pages coming
		// into view exist.
		float delta = lastMotionY - y;
		lastMotionY = y;
		int max = getClientHeight() * Math.max(0, adapter.getCount() - 1);
		int scrollY = (int) Math.max(0, Math.min(max, getScrollY() + delta));
		scrollTo(getScrollX(), scrollY);
		populate();
	}

	private int determineTargetPage(int page, float pageOffset, int velocity, int deltaY) {
		int target;
		// A fling needs both distance and speed: moving down picks page, the one above the
		// viewport top, moving up picks page + 1. Otherwise it rounds, so offset 0.3 stays on page
		// and 0.6 goes to page + 1; the result is clamped into range.
		if (Math.abs(deltaY) > flingDistance && Math.abs(velocity) > minimumVelocity) {
			target = velocity > 0 ? page : page + 1;
		} else {
			target = (int) (page + pageOffset + 0.5f);
		}
		return Math.max(0, Math.min(target, adapter.getCount() - 1));
	}

	private void trackVelocity(MotionEvent ev) {
		// Obtained lazily on the first event and recycled in endDrag.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void endDrag() {
		isBeingDragged = false;
		isUnableToDrag = false;
		activePointerId = -1;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		// Actions the framework does not handle go to the pager's own accessibility delegate.
		return super.performAccessibilityAction(action, arguments)
				|| accessibilityDelegate.performAccessibilityAction(this, action, arguments);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState ss = new SavedState(super.onSaveInstanceState());
		// Only currentItem is saved.
		ss.position = currentItem;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Without an adapter the page waits in restoredCurItem until setAdapter runs.
		if (adapter != null) {
			setCurrentItemInternal(ss.position, false, 0);
		} else {
			restoredCurItem = ss.position;
		}
	}

	/** 保存当前页 */
	public static class SavedState extends View.BaseSavedState {
		/**
		 * The framework rebuilds this state from a parcel through SavedStateCreator.
		 */
		public static final Parcelable.Creator CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());

		int position;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in, ClassLoader loader) {
			super(in, loader);
			// Reads must follow writeToParcel's order: superclass data, then position.
			position = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
		}
	}
}
