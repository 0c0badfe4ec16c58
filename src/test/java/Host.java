import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless host, the way the README's start command does. */
final class Host {
  static GameMIDlet start() throws InterruptedException {
    Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
    GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
      Thread.sleep(20); // the host shows it on its event thread
    }
    return midlet;
  }

  /** Closes the MIDlet and waits until its animator and the last repaint it asked for are done. */
  static void close(GameMIDlet midlet) throws InterruptedException {
    midlet.destroyApp(true);
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof RainAnimator) thread.join(1000);
    }
    Game.canvas.serviceRepaints();
  }

  /** A new world, after the started MIDlet is closed so that nothing else steps the game. */
  static Game game() throws InterruptedException {
    close(start());
    return new Game();
  }

  /** Steps the game ms milliseconds, 100 at a time, drawing it after each step. */
  static void steps(Game game, int ms) {
    for (int t = 0; t < ms; t += 100) {
      game.step(100);
      draw(game);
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
