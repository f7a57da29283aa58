package com.tordetix.mango.mzcityex;

/**
 * UI strings of the exit confirmation (MzcityApplicationParent.onKeyBackDown).
 */
public final class MZCityConst {
	/** Title of the exit confirmation alert. */
	public static final String ALERT_TITLE = "提示";
	/** Text of the exit confirmation alert. */
	public static final String NOTICE_CONTENT = "确定要退出游戏吗？";
	/** Label of the command that quits. */
	public static final String OK_BUTTON = "确定";
	/** Label of the command that stays in the game. */
	public static final String CANCEL_BUTTON = "取消";

	private MZCityConst() {
	}
}
