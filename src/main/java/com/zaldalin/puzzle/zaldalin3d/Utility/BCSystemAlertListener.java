/*
 * Receives the index of the alert button or list item the user chose.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

/**
 * 系统警告监听器
 *
 */
public interface BCSystemAlertListener {

    public void onAlertButtonPressed(int buttonIndex);
}
