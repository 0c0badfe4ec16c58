import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class SelectionTest {
  /** A type 0 level 0 tower at (1, 2), placed and idle. */
  static Level placed(Game game) {
    Host.press(game, Canvas.FIRE);
    Host.steps(game, 800);
    return (Level) game.towers.elementAt(0);
  }

  @Test
  public void anUpgradePaysTheNextTierAndRanksUp() throws Exception {
    Game game = Host.game();
    Level tower = placed(game);
    assertEquals(1f, Game.circleScale, 0); // the range circle has grown
    Image screen = Host.draw(game);
    boolean ring = false; // the range circle's right edge, on the tower's row
    for (int x = 48 + Level.radius[0] - 2; x <= 48 + Level.radius[0] + 2; x++) {
      ring |= Host.pixel(screen, x, 2 * Level.TILE + Level.TILE / 2 + Game.areaOffset) == 0xFFFFFF;
    }
    assertTrue(ring);
    assertEquals(0x505050, Host.pixel(screen, 49, 89)); // the empty star of rank 1
    Host.press(game, Canvas.RIGHT);
    Host.press(game, Canvas.LEFT); // back onto the tower: the circle grows again from 0
    game.step(100);
    assertEquals(.25f, Game.circleScale, 0);
    game.keyPressed(Canvas.KEY_NUM7);
    assertEquals(95 - Level.price[1], Game.money);
    assertEquals(1, tower.rank);
    Host.steps(game, 800);
    assertEquals(0, Game.busyCount);
    assertEquals(.25f, Game.circleScale, 0); // set to 0 as the upgrade ended, growing again
    assertEquals(0xFFE000, Host.pixel(Host.draw(game), 49, 89)); // now filled
    for (int row = 0; row <= 3; row++) { // radius 64 still covers two tiles each way
      assertEquals(1, BuildTest.at(row, 1).size());
      assertSame(tower, BuildTest.at(row, 1).elementAt(0));
    }
  }

  @Test
  public void aSoldTowerPaysHalfAndFreesItsTile() throws Exception {
    Game game = Host.game();
    Level tower = placed(game);
    game.keyPressed(Canvas.KEY_NUM9);
    assertEquals(95 + (Level.price[0] >> 1), Game.money);
    Host.steps(game, 500);
    assertTrue(game.towers.contains(tower));
    game.step(100);
    assertFalse(game.towers.contains(tower));
    for (int i = 0; i < Game.cellTowers.length; i++) {
      assertEquals(0, Game.cellTowers[i].size());
    }
    assertEquals(2, Game.mode);
    Host.press(game, Canvas.FIRE);
    assertEquals(1, game.towers.size());
  }

  @Test
  public void refusesUpgradesItCannotPayOrHoldAndBothDuringAnAnimation() throws Exception {
    Game game = Host.game();
    Host.press(game, Canvas.FIRE);
    game.keyPressed(Canvas.KEY_NUM7); // while it is being placed
    game.keyPressed(Canvas.KEY_NUM9);
    assertEquals(95, Game.money);
    Level tower = (Level) game.towers.elementAt(0);
    assertEquals(0, tower.rank);

    Host.steps(game, 800);
    Game.money = Level.price[1] - 1;
    game.keyPressed(Canvas.KEY_NUM7); // without the money
    assertEquals(0, tower.rank);
    assertEquals(4, tower.state);

    Game.money = 100;
    game.keyPressed(Canvas.KEY_NUM7);
    game.keyPressed(Canvas.KEY_NUM9); // while it is being upgraded
    assertEquals(100 - Level.price[1], Game.money);
    Host.steps(game, 800);
    game.keyPressed(Canvas.KEY_NUM7); // at rank 1, the capacity of type 0 level 0
    assertEquals(1, tower.rank);
    assertEquals(100 - Level.price[1], Game.money);
  }
}
