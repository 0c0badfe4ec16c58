import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts: it shows the game and runs the thread that repaints it.
 */
public final class GameMIDlet extends MIDlet {
  private RainAnimator animator;

  protected void startApp() {
    if (animator == null) {
      Game game = new Game();
      Display.getDisplay(this).setCurrent(game);
      animator = new RainAnimator(game);
      animator.start();
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    animator.halt();
  }
}
