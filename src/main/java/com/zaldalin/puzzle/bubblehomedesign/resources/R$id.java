/*
 * Holds the generated view resource ID unitySurfaceView; its private constructor prevents
 * instances.
 */
package com.zaldalin.puzzle.bubblehomedesign.resources;

public final class R$id {
   public static final int unitySurfaceView = 2131362230;

   private R$id() {
   }
}
