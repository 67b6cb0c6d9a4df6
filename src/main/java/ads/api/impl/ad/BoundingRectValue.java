/*
 * Immutable BoundingRect holding left, top, height and width. It is equal to any BoundingRect with
 * the same four ints. Its hash applies multiply-by-1000003-then-XOR over the fields in that order.
 */
package ads.api.impl.ad;

final class BoundingRectValue extends AdDetails.BoundingRect {
  private final int left;
  private final int top;
  private final int height;
  private final int width;

  /**
   * Parameters arrive in the order left, top, height, width, as BoundingRect.of passes them.
   */
  BoundingRectValue(int left, int top, int height, int width) {
    this.left = left;
    this.top = top;
    this.height = height;
    this.width = width;
  }

  @Override
  public int getLeft() {
    return left;
  }

  @Override
  public int getTop() {
    return top;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AdDetails.BoundingRect) {
      AdDetails.BoundingRect that = (AdDetails.BoundingRect) o;
      return (this.left == that.getLeft())
          && (this.top == that.getTop())
          && (this.height == that.getHeight())
          && (this.width == that.getWidth());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With all fields zero, h is 1000003 after the first step. Each later multiplication overflows
    // and wraps within int, which keeps the hash deterministic.
    int h = 1;
    h *= 1000003;
    h ^= left;
    h *= 1000003;
    h ^= top;
    h *= 1000003;
    h ^= height;
    h *= 1000003;
    h ^= width;
    return h;
  }

  @Override
  public String toString() {
    return "BoundingRect{"
        + "left="
        + left
        + ", "
        + "top="
        + top
        + ", "
        + "height="
        + height
        + ", "
        + "width="
        + width
        + "}";
  }
}
