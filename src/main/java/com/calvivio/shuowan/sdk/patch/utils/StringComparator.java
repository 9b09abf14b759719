package com.calvivio.shuowan.sdk.patch.utils;

import java.util.Comparator;

final class StringComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      String left = (String)first;
      String right = (String)second;
      return left.compareTo(right);
   }
}
