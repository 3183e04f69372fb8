/*
 * Shows a native alert dialog on the UI thread and reports the chosen button to a listener by
 * index. Up to three titles become the dialog's positive, negative and neutral buttons, and the
 * message is shown. Four or more titles become a selectable list, and the message is not set. With
 * any titles at all, Back cannot cancel the dialog.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

public class BCSystemAlert {

    /**
     * 显示警告
     * @param title 标题
     * @param message 消息
     * @param buttonTitles 按钮标题数组
     * @param listener 系统警告监听器
     */
    public static void showAlert(final String title, final String message, final String[] buttonTitles, final BCSystemAlertListener listener) {
        // 当前活动
        final Activity activity = BCAppActivity.getInstance();
        // Without a current activity the call does nothing and the listener is never called.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {

                // 要构建的可重复使用对话框的构建器
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // 设置警告框的标题
                builder.setTitle(title);

                // With zero titles the dialog stays cancellable, so the user can dismiss it and
                // the listener gets no call.
                if (buttonTitles.length > 0) {
                    // 设置该对话框是否可通过按 BACK 键取消
                    builder.setCancelable(false);
                }

                // 按钮标题长度小于等于3时
                if (buttonTitles.length <= 3) {
                    // 设置要显示的消息
                    builder.setMessage(message);

                    // 设置积极按钮
                    if (buttonTitles.length > 0) {
                        // The listener receives the array index (0 positive, 1 negative, 2
                        // neutral), not the platform's which value for the button.
                        builder.setPositiveButton(buttonTitles[0], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onAlertButtonPressed(0);
                            }
                        });
                    }

                    // 设置消极按钮
                    if (buttonTitles.length > 1) {
                        builder.setNegativeButton(buttonTitles[1], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onAlertButtonPressed(1);
                            }
                        });
                    }

                    // 设置中立按钮
                    if (buttonTitles.length > 2) {
                        builder.setNeutralButton(buttonTitles[2], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onAlertButtonPressed(2);
                            }
                        });
                    }
                }
                // 否则
                else {
                    // 设置列表项目 选中一项会立即关闭对话框
                    builder.setItems(buttonTitles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // In list mode which is the item position, so with five titles tapping
                            // the fourth reports 3.
                            listener.onAlertButtonPressed(which);
                        }
                    });
                }

                final AlertDialog alert = builder.create();
                // 显示警告框
                alert.show();
            }
        });
    }
}
