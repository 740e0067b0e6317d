/*
 * Three value kinds, listed through a Kotlin entries view.
 */
package app.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ValueKind {
   VALUE,
   SECRET,
   REQUEST;

   /**
    * Built once from values(), so every getEntries call shares it.
    */
   private static final EnumEntries<ValueKind> ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<ValueKind> getEntries() {
      return ENTRIES;
   }
}
