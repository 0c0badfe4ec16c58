import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image table, by int id. The art is missing: each image is a blank placeholder of one plain
 * colour per kind, made in code.
 */
final class Gfx {
  private static final Vector images = new Vector();

  /** Makes a w x h image of one colour and returns its id. */
  static int create(int w, int h, int color) {
    Image image = Image.createImage(w, h);
    Graphics g = image.getGraphics();
    g.setColor(color);
    g.fillRect(0, 0, w, h);
    images.addElement(image);
    return images.size() - 1;
  }

  static Image image(int id) {
    return (Image) images.elementAt(id);
  }

  static int width(int id) {
    return image(id).getWidth();
  }

  static int height(int id) {
    return image(id).getHeight();
  }

  /** Draws an image with its top-left corner at x, y; transform 1 mirrors it left-right. */
  static void drawTransformed(Graphics g, int id, int x, int y, int transform) {
    Image image = image(id);
    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
        transform == 1 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, x, y,
        Graphics.TOP | Graphics.LEFT);
  }
}
