/*
 * Sorts news items newest first by date, casting both raw Comparator arguments to NewsItem.
 */
package com.lanretix.android.welsavio.activities.commons;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NewsItem;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

class DateComparator
   implements Comparator
{
   @Override
   public int compare(Object lhs, Object rhs)
   {
      return this.compareDates((NewsItem)lhs, (NewsItem)rhs);
   }
   
   public int compareDates(NewsItem lhs, NewsItem rhs)
   {
      int result = 0;
      
      try
      {
         String lInputText = DATE_FORMAT.format(Objects.requireNonNull(DATE_FORMAT.parse(lhs.getDate())));
         String rInputText = DATE_FORMAT.format(Objects.requireNonNull(DATE_FORMAT.parse(rhs.getDate())));
         
         // Parsing and reformatting as yyyy/MM/dd zero-pads one-digit months and days, so string
         // order matches calendar order, and the minus sign puts later dates first. A parse
         // failure is logged and leaves 0, so the pair ranks as equal.
         result = lInputText.compareTo(rInputText) * -1;
      }
      catch (Throwable e)
      {
         DebugLog.logException(e);
      }
      
      return result;
   }
   
   private static final SimpleDateFormat DATE_FORMAT =
      new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
}
