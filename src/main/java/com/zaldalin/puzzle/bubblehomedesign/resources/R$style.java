/*
 * Holds integer style resource IDs for the base Unity theme and its selector variants; its private
 * constructor prevents instances.
 */
package com.zaldalin.puzzle.bubblehomedesign.resources;

public final class R$style {
   public static final int BaseUnityTheme = 2131820706;
   public static final int UnityThemeSelector = 2131820825;
   public static final int UnityThemeSelector_Translucent = 2131820826;

   private R$style() {
   }
}
