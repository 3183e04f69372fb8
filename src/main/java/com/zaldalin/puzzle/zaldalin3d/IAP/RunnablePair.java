package com.zaldalin.puzzle.zaldalin3d.IAP;

/**
 * 可运行对（其实就是两个{@link Runnable}）
 *
 */
public class RunnablePair {

    // 主要可运行对象
    public Runnable primaryRunnable = null;

    // 次要可运行对象
    public Runnable secondaryRunnable = null;

    /**
     * Equality is identity, so two pairs holding the same runnables are still unequal.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj; // refers to the same instance
    }
}
