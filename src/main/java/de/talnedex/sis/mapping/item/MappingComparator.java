/*
 * Builds comparators that order MappingElementObject items by display name, by path or by
 * position, each a raw Comparator that casts both arguments to MappingElementObject. The name and
 * path variants use String.compareTo or compareToIgnoreCase, chosen by the flag passed when the
 * comparator is created.
 */
package de.talnedex.sis.mapping.item;

import de.talnedex.sis.mapping.item.mappingelement.MappingElementObject;

import java.util.Comparator;

public class MappingComparator
{

  public static Comparator displayName(boolean casesensitive)
  {
    return (new Comparator()
    {
      public int compare(Object a, Object b)
      {
        MappingElementObject elementa = (MappingElementObject) a;
        MappingElementObject elementb = (MappingElementObject) b;

        if (elementa.getDisplayName() == null || elementb.getDisplayName() == null)
        {
          return -1;

        }
        // The flag is fixed when the factory is called, so one comparator instance keeps one case
        // mode; for example "abc" against "ABD" is positive when case-sensitive and negative when
        // not.
        if (casesensitive)
        {
          return elementa.getDisplayName().compareTo(elementb.getDisplayName());
        }
        else
        {
          return elementa.getDisplayName().compareToIgnoreCase(elementb.getDisplayName());
        }
      }
    });
  }

  public static Comparator path(boolean casesensitive)
  {
    return (new Comparator()
    {
      public int compare(Object a, Object b)
      {

        MappingElementObject elementa = (MappingElementObject) a;
        MappingElementObject elementb = (MappingElementObject) b;

        if (elementa.getPath() == null || elementb.getPath() == null)
        {
          return -1;

        }
        if (casesensitive)
        {
          return elementa.getPath().compareTo(elementb.getPath());
        }
        else
        {
          return elementa.getPath().compareToIgnoreCase(elementb.getPath());
        }

      }
    });

  }

  public static Comparator position()
  {
    return (new Comparator()
    {
      public int compare(Object a, Object b)
      {

        MappingElementObject elementa = (MappingElementObject) a;
        MappingElementObject elementb = (MappingElementObject) b;

        // Orders by ascending position through plain subtraction; for example positions 3 and 5
        // give -2, so element a sorts first.
        return elementa.getPosition() - elementb.getPosition();
      }
    });
  }

}
