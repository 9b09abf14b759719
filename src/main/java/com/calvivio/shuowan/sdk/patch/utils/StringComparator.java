/*
 * Orders strings by String.compareTo, the natural lexicographic order, and null arguments throw.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import java.util.Comparator;

final class StringComparator implements Comparator<String> {
   @Override
   public final int compare(String first, String second) {
      return first.compareTo(second);
   }
}
