import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless host, the way the README's start command does. */
final class Host {
  static GameMIDlet start() {
    Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
    return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
  }

  /** A new world, after the started MIDlet is closed so that nothing else steps the game. */
  static Game game() throws InterruptedException {
    start().destroyApp(true);
    Thread.sleep(300); // the animator's last tick and repaint
    return new Game();
  }

  static void steps(Game game, int ms) {
    for (int t = 0; t < ms; t += 100) {
      game.step(100);
    }
  }

  /** Draws the game into an image as the canvas shows it. */
  static Image draw(Game game) {
    Image image = Image.createImage(game.getWidth(), game.getHeight());
    game.draw(image.getGraphics());
    return image;
  }

  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  static void press(Game game, int action) {
    game.keyPressed(game.getKeyCode(action));
  }
}
