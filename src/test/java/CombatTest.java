/*
 * Exercises combat through the same calls the canvas makes: Game.step spawns and moves enemies and
 * hands them to towers, Tower shots fly and hit, and the money and score change. Each test starts
 * from a fresh world from Host.game(). The helper puts a first-wave enemy at a chosen path
 * position and adds it to Game.enemies, so later steps move it and towers can target it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class CombatTest {
  /** An enemy of the first wave standing on the path. */
  static Enemy enemy(int type, int pathIndex, float stepIndex) {
    // Wave 1 scales health by (9 + 1) / 10, so health equals Enemy.healths[type] and the tests can
    // compare against that table directly.
    Enemy enemy = new Enemy(type, 1);
    enemy.pathIndex = pathIndex;
    enemy.stepIndex = stepIndex;
    // A zero step only recomputes x and y from the path position set above.
    enemy.update(0);
    Game.enemies.addElement(enemy);
    return enemy;
  }

  @Test
  public void aTowerShootsThePassingWaveAndThePlayerIsPaid() throws Exception {
    Game game = Host.game();
    Host.press(game, Canvas.FIRE); // type 0 level 0 at (1, 2), beside the path
    int money = Game.money;
    Enemy first = null;
    boolean shot = false;
    // Runs until the first kill changes the score, or 20 s of game time; the first enemy appears
    // once FIRST_WAVE has run down.
    for (int t = 0; t < 20000 && Game.score == 0; t += 100) {
      game.step(100);
      Host.draw(game);
      if (first == null && Game.enemies.size() > 0) {
        first = (Enemy) Game.enemies.elementAt(0);
        // A new enemy starts at the centre of path cell 0.
        assertEquals(0, Game.cellIndex[(int) first.x / Level.TILE][(int) first.y / Level.TILE]);
      }
      shot |= game.shots.size() > 0;
    }
    assertTrue(shot);
    assertFalse(first.alive);
    assertEquals(money + Enemy.reward[first.type], Game.money);
    assertEquals(Enemy.reward[first.type], Game.score);
    assertEquals(16, Game.hudParticles.size()); // at the money and at the score
    // The dead enemy leaves the list only when the next step updates it.
    game.step(100);
    assertFalse(Game.enemies.contains(first));
    Host.steps(game, 500);
    assertEquals(0, Game.hudParticles.size());
  }

  @Test
  public void anEnemyInTheTowersSquareButOutOfItsRangeHoldsUpNoOther() throws Exception {
    Game game = Host.game();
    SelectionTest.placed(game);
    // Path cell 14 is tile (3, 4), two tiles down and right of the tower at (1, 2).
    Enemy held = enemy(2, 14, 0); // on (3, 4): a corner cell of the tower's square
    Enemy walker = enemy(1, 0, 0);
    for (int t = 0; t < 4000 && Game.score == 0; t += 100) {
      // Resetting the step each time pins this enemy to its cell, so the walker from cell 0 must
      // still be targeted and killed.
      held.stepIndex = 0;
      game.step(100);
    }
    assertFalse(walker.alive);
    assertEquals(Enemy.reward[walker.type], Game.score);
  }

  @Test
  public void theSplashHitsWithinItsRadiusAndSlowsAllButTypeTwoForAWhile() throws Exception {
    Game game = Host.game();
    Level tower = new Level((byte) 2, (byte) 2, (byte) 3, (byte) 2); // tier 12: splash 18, slow .7
    Enemy target = enemy(0, 3, 0);
    // On the straight from cell 3 to cell 4, this enemy sits exactly at the splash radius and the
    // next one a pixel past it.
    Enemy edge = enemy(2, 3, Level.splashRadius[12]);
    Enemy beyond = enemy(1, 3, Level.splashRadius[12] + 1);
    Tower shot = new Tower(tower, target);
    for (int t = 0; t < 2000 && target.health == Enemy.healths[0]; t += 50) {
      shot.update(50);
    }
    assertEquals(Enemy.healths[0] - Level.damage[12], target.health);
    assertEquals(Enemy.healths[2] - Level.damage[12], edge.health);
    assertEquals(Enemy.healths[1], beyond.health);
    assertEquals(.7f, target.speed, 0);
    assertEquals(1, edge.speed, 0);
    assertEquals(1, beyond.speed, 0);
    // Takes the slow timer to 1999 ms, still short of SLOW_TIME; the next millisecond reaches 2000
    // and restores full speed.
    target.update(Enemy.SLOW_TIME - 1);
    assertEquals(.7f, target.speed, 0);
    target.update(1);
    assertEquals(1, target.speed, 0);
  }

  @Test
  public void everyTowerAndItsShotAreDrawnInTheirOwnWayAndHit() throws Exception {
    Game game = Host.game();
    // Visits every type * 9 + level pair that Game.choose can reach.
    for (int choice = 0; choice < Game.CHOICES; choice++) {
      if (Level.capacity[choice / 9][choice % 9] == -1) continue;
      Level tower = new Level((byte) (choice / 9), (byte) (choice % 9), (byte) 4, (byte) 2);
      Enemy target = enemy(2, 2, 20);
      for (int t = 0; t < 800; t += 100) {
        tower.advance(100); // placed
      }
      tower.aimAt((int) target.x, (int) target.y); // up and left: a mirrored pose
      tower.paint(Host.draw(game).getGraphics(), 0, -Game.areaOffset);
      Tower shot = new Tower(tower, target);
      // Fails rather than loops forever if a shot never ends.
      for (int t = 0; shot.alive; t += 50) {
        assertTrue(t < 5000);
        shot.update(50);
        if (shot.hitTest(0, -Game.areaOffset, Game.screenWidth, game.getHeight())) {
          shot.render(Host.draw(game).getGraphics(), 0, -Game.areaOffset);
        }
      }
      assertEquals(Enemy.healths[2] - Level.damage[tower.tier], target.health);
    }
  }

  @Test
  public void anEnemyAtThePathsEndLeavesWithoutPaying() throws Exception {
    Game game = Host.game();
    // Cell 24 of 26, a pixel short of cell 25: type 1 walks 32 * 100 / 1000 = 3.2 px, reaches
    // index 25, the last, and leaves.
    Enemy enemy = enemy(1, Game.PATH.length / 2 - 2, Level.TILE - 1);
    game.step(100);
    assertFalse(enemy.alive);
    assertFalse(Game.enemies.contains(enemy));
    assertEquals(100, Game.money);
    assertEquals(0, Game.score);
  }
}
