package com.zaldalin.puzzle.zaldalin3d.Localization;

/**
 * 本地化字符串
 *
 */
public interface BCLocalizedString {

    /**
     * 获取本地化字符串
     * @param key 字符串key
     * @return 本地化字符串
     */
    String getString(String key);
}
