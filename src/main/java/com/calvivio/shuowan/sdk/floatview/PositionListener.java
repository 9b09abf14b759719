package com.calvivio.shuowan.sdk.floatview;

/**
 * 悬浮窗位置监听器
 */
public interface PositionListener
{
	/**
	 * 悬浮窗移到了屏幕的另一侧
	 * @param left 是否在左侧
	 */
	void onSideChanged(boolean left);

	/**
	 * 悬浮窗位置变化
	 * @param y 纵坐标
	 * @param x 横坐标
	 */
	void onPositionChanged(int y, int x);
}
