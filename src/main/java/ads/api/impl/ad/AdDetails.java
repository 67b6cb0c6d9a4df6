/*
 * Declares an ad's details as an abstract value type whose implementation is named by the
 * ValueClass annotation. The details are id, duration, linearity, title, description, content
 * type, timestamp, and two rectangles for bounds and position. Instances come from builder(),
 * whose setters each return the builder for chaining before build(). BoundingRect instances come
 * from of().
 */
package ads.api.impl.ad;

import lib.core.value.ValueClass;

@ValueClass(value = AdDetailsValue.class)
public abstract class AdDetails {

  public abstract BoundingRect getBounds();

  public abstract String getAdId();

  public abstract double getDuration();

  public abstract boolean isLinear();

  public abstract String getTitle();

  public abstract String getDescription();

  public abstract String getContentType();

  public abstract long getTimeStamp();

  public abstract BoundingRect getPosition();

  public interface AdDetailsBuilder {

    AdDetailsBuilder setBounds(BoundingRect rect);

    AdDetailsBuilder setAdId(String id);

    AdDetailsBuilder setDuration(double duration);

    AdDetailsBuilder setLinear(boolean bool);

    AdDetailsBuilder setTitle(String title);

    AdDetailsBuilder setDescription(String description);

    AdDetailsBuilder setContentType(String contentType);

    AdDetailsBuilder setTimeStamp(long timeStamp);

    AdDetailsBuilder setPosition(BoundingRect position);

    AdDetails build();
  }

  /** Returns a new builder for AdDetails. */
  public static AdDetailsBuilder builder() {
    return new AdDetailsValue.Builder();
  }

  @ValueClass(value = BoundingRectValue.class)
  public abstract static class BoundingRect {

    public abstract int getLeft();

    public abstract int getTop();

    public abstract int getHeight();

    public abstract int getWidth();

    /**
     * Arguments go in the order left, top, height, width, with height before width, matching the
     * BoundingRectValue constructor.
     */
    public static BoundingRect of(int left, int top, int height, int width) {
      return new BoundingRectValue(left, top, height, width);
    }
  }
}
