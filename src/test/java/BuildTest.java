import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class BuildTest {
  /** The towers listed in the path cell at (row, col). */
  static java.util.Vector at(int row, int col) {
    return Game.cellTowers[Game.cellIndex[row][col]];
  }

  @Test
  public void buildsTheChosenTowerBesideThePath() throws Exception {
    Game game = Host.game();
    Host.press(game, Canvas.RIGHT); // the cursor from (1, 2) to (2, 2)
    assertEquals(2, Game.mode);
    game.keyPressed(Canvas.KEY_NUM3); // type 0 level 1
    game.keyPressed(Canvas.KEY_NUM3); // type 0 has no level 2 or more: type 1 level 0
    game.keyPressed(Canvas.KEY_NUM1);
    game.keyPressed(Canvas.KEY_NUM3);
    Host.press(game, Canvas.FIRE);

    assertEquals(100 - Level.price[Level.offsetOf(0, 0)], Game.money);
    assertEquals(1, game.towers.size());
    Level tower = (Level) game.towers.elementAt(0);
    assertEquals(1, tower.type);
    assertEquals(0, tower.level);
    assertEquals(1, Game.mode);
    // radius 62 covers the 5x5 tiles around (2, 2): path cells (0..4, 1) and (2..4, 4)
    for (int row = 0; row <= 4; row++) {
      assertSame(tower, at(row, 1).elementAt(0));
      assertEquals(1, at(row, 1).size());
    }
    for (int row = 2; row <= 4; row++) {
      assertSame(tower, at(row, 4).elementAt(0));
    }
    assertEquals(0, at(5, 1).size());
    assertEquals(0, at(2, 5).size());

    assertEquals(1, Game.busyCount);
    Host.steps(game, 800); // the placing animation, drawn state by state
    assertEquals(0, Game.busyCount);
    assertEquals(4, tower.state);
  }

  @Test
  public void refusesThePathATowerABusyGameAndAnEmptyPurse() throws Exception {
    Game game = Host.game();
    Host.press(game, Canvas.UP); // onto the path at (1, 1)
    assertEquals(0, Game.mode);
    Host.press(game, Canvas.FIRE);
    assertEquals(100, Game.money);
    assertEquals(0, game.towers.size());

    Host.press(game, Canvas.DOWN);
    Host.press(game, Canvas.FIRE);
    Host.press(game, Canvas.FIRE); // on the tower just built
    Host.press(game, Canvas.RIGHT);
    assertEquals(2, Game.mode);
    Host.press(game, Canvas.FIRE); // while it is being placed
    assertEquals(95, Game.money);
    assertEquals(1, game.towers.size());

    Host.steps(game, 800);
    game.keyPressed(Canvas.KEY_NUM1); // back to type 5 level 8, which costs 2000
    Host.press(game, Canvas.FIRE);
    assertEquals(95, Game.money);
    assertEquals(1, game.towers.size());
    assertEquals(0, Game.busyCount);
  }
}
