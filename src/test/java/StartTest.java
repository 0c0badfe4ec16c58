/*
 * Starts the real MIDlet in the headless host and checks the path map, the opening money and
 * layout, and the rain that the animator thread drives. It then closes the MIDlet, checks that the
 * drops stop changing, and samples pixels of a drawn frame.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
  @Test
  public void showsTheMapHudAndRainUntilClosed() throws Exception {
    GameMIDlet midlet = Host.start();
    Game game = Game.canvas;
    assertSame(game, Display.getDisplay(midlet).getCurrent());

    int cells = 0;
    for (int row = 0; row < Game.MAP_W; row++) {
      for (int col = 0; col < Game.MAP_H; col++) {
        if (Game.cellIndex[row][col] != -1) cells++;
      }
    }
    // Equals the pair count only if no path tile repeats.
    assertEquals(Game.PATH.length / 2, cells);
    for (int i = 0; i < cells; i++) {
      assertEquals(i, Game.cellIndex[Game.PATH[2 * i]][Game.PATH[2 * i + 1]]);
    }
    assertEquals(100, Game.money);
    assertEquals(0, Game.score);
    assertEquals(game.getWidth(), Game.screenWidth);
    assertEquals(game.getHeight(), Game.areaOffset + Game.areaHeight);

    // RainAnimator: a drop starts at y 1, falls 4-7 a tick, dims by 2 from 25-99, and its slot is
    // freed past the bottom or at brightness 25.
    int bottom = Game.areaOffset + Game.areaHeight;
    int[][] last = new int[12][3];
    boolean fell = false, freed = false;
    // Polls every 10 ms for up to 8 s until both a fall and a freed slot are seen.
    for (long end = System.currentTimeMillis() + 8000; !(fell && freed)
        && System.currentTimeMillis() < end; Thread.sleep(10)) {
      for (int i = 0; i < 12; i++) {
        // A copy, since the animator thread writes these arrays while the test reads them.
        int[] drop = Game.drops()[i].clone();
        // A drop at y 1 has just started; past that it has fallen whole steps, so y - 1 is a
        // multiple of its fall.
        if (drop[0] > 1) {
          assertTrue(drop[1] >= 4 && drop[1] <= 7);
          assertEquals(0, (drop[0] - 1) % drop[1]);
          assertTrue(drop[2] >= 25 && drop[2] <= 99);
          assertTrue(drop[0] < bottom + drop[1]);
          fell |= last[i][0] > 1 && drop[0] > last[i][0];
        }
        // Freed either after nearing the bottom or from the dimmest brightness seen before 25.
        freed |= drop[0] == 0 && last[i][0] > 1
            && (last[i][0] + last[i][1] >= bottom || last[i][2] <= 27);
        last[i] = drop;
      }
    }
    assertTrue(fell);
    assertTrue(freed);

    Host.close(midlet);
    int[][] frozen = new int[12][];
    for (int i = 0; i < 12; i++) {
      frozen[i] = Game.drops()[i].clone();
    }
    // Half a second without change shows the animator has stopped.
    Thread.sleep(500);
    assertArrayEquals(frozen, Game.drops());

    Image screen = Host.draw(game);
    assertEquals(0x3C8C30, Host.pixel(screen, 40, Game.areaOffset + 2)); // grass at (1, 0)
    assertEquals(0xB08850, Host.pixel(screen, 69, Game.areaOffset + 133)); // path at (2, 4)
    // The coin icon is 10 pixels wide from screenWidth - 70, and y 7 lies within its rows 2 to 11.
    assertEquals(0xFFD000, Host.pixel(screen, Game.screenWidth - 65, 7)); // the coin icon
  }
}
