package com.zaldalin.puzzle.zaldalin3d.Utility;

import android.util.Log;

/**
 * 日志工具
 *
 */
public class BCLog {

    /**
     * 打印错误日志
     * @param tag 标签
     * @param message 消息
     */
	public static void logError(String tag, String message) {
		// Always logs at error level; there is no level switch here.
		Log.e(tag, message);
	}

}
