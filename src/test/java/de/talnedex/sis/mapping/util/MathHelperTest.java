package de.talnedex.sis.mapping.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MathHelperTest {

  private static PointXY p(int x, int y) {
    return new PointXY(x, y);
  }

  @Test
  void isInRangeUsesTheHeightsOfBothEnds() {
    // sides 5,3,4: ha=2.4, hb=4
    assertTrue(MathHelper.isInRange(p(0, 0), p(4, 0), p(0, 3), 3));
    assertFalse(MathHelper.isInRange(p(0, 0), p(4, 0), p(0, 3), 2));
    // a point on the line gives area 0
    assertTrue(MathHelper.isInRange(p(0, 0), p(100, 50), p(50, 25), 0));
    // coinciding points give NaN
    assertFalse(MathHelper.isInRange(p(5, 5), p(5, 5), p(5, 5), 10));
  }

  @Test
  void isOnVectorComparesTheDirectionFromP1() {
    assertTrue(MathHelper.isOnVector(p(0, 0), p(2, 4), p(1, 2)));
    // not limited to the stretch between p1 and p2
    assertTrue(MathHelper.isOnVector(p(0, 0), p(2, 4), p(3, 6)));
    assertFalse(MathHelper.isOnVector(p(0, 0), p(2, 4), p(2, 2)));
    // p1 itself is at p1's height
    assertFalse(MathHelper.isOnVector(p(0, 0), p(2, 4), p(0, 0)));
    // horizontal: between the ends, whichever end is p1
    assertTrue(MathHelper.isOnVector(p(10, 5), p(0, 5), p(4, 5)));
    assertTrue(MathHelper.isOnVector(p(0, 5), p(10, 5), p(4, 5)));
    assertFalse(MathHelper.isOnVector(p(10, 5), p(0, 5), p(11, 5)));
  }

  @Test
  void isOnVectorWithDiviationTriesShiftedLines() {
    // (1,3) lies on the line shifted by +1
    assertFalse(MathHelper.isOnVector(p(0, 0), p(2, 4), p(1, 3), 0));
    assertTrue(MathHelper.isOnVector(p(0, 0), p(2, 4), p(1, 3), 1));
    assertFalse(MathHelper.isOnVector(p(0, 0), p(2, 4), p(1, 5), 1));
  }
}
