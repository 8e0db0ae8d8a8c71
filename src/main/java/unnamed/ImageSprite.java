/*
 * Draws one image inside its component bounds. tick sets the component width to the given width
 * and its height to the image height, then centres the image rectangle in those bounds. tickFrame
 * re-aligns the image top with the component top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends UiComponent
{
  private Image icon;
  private Rect position;

  public ImageSprite(Image icon)
  {
    this.icon = icon;
    this.position = new Rect();
    this.position.width = this.icon.getWidth();
    this.position.height = this.icon.getHeight();
  }

  protected final void tick(int w)
  {
    bounds.width = w;
    bounds.height = position.height;
    Point center = new Point();
    bounds.getCenter(center);
    position.setCenter(center.x, center.y);
  }

  public final void paint(Graphics graphics)
  {
    WidgetRenderer.drawImageClipped(graphics, icon, position);
  }

  /**
   * h is ignored, because the height always comes from the image.
   */
  public final void setSize(int w, int h)
  {
    tick(w);
  }

  public final void tickFrame()
  {
    position.y = bounds.y;
  }
}
