/*
 * Holds integer resource IDs for the app name and game view content description strings.
 */
package com.zaldalin.puzzle.bubblehomedesign.resources;

public final class R$string {
   public static final int app_name = 2131755044;
   public static final int game_view_content_description = 2131755091;

   private R$string() {
   }
}
