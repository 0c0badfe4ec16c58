/**
 * An enemy that walks the path from its first tile to its last, tile centre to tile centre.
 */
final class Enemy extends Sprite {
  // Per type: pixels per second at full speed, health in the first wave, money for a kill, and
  // the colour and radius of the plain shape it is drawn as (there is no art for enemies).
  static final int[] speeds = { 20, 32, 14 };
  static final int[] healths = { 9, 6, 24 };
  static final int[] reward = { 3, 4, 6 };
  static final int[] colors = { 0xC03020, 0xE0A000, 0x6030A0 };
  static final int[] sizes = { 5, 4, 7 };
  static final int SLOW_TIME = 2000; // ms a slow lasts

  boolean active = true;
  boolean targetable = true;
  int health;
  int type;
  float speed = 1; // factor of the type's speed, below 1 while slowed
  int slowTimer;   // ms since the last slow
  int pathIndex;   // the path tile last left
  float stepIndex; // pixels walked from that tile's centre towards the next

  Enemy(int type, int wave) {
    this.type = type;
    health = healths[type] * (9 + wave) / 10; // a little stronger each wave
    update(0);
  }

  /** Walks dt milliseconds along the path; at the path's last tile the enemy leaves the map. */
  void update(int dt) {
    if (speed != 1 && (slowTimer += dt) >= SLOW_TIME) {
      speed = 1;
    }
    stepIndex += speeds[type] * speed * dt / 1000;
    for (; stepIndex >= Level.TILE; stepIndex -= Level.TILE) {
      if (++pathIndex == Game.PATH.length / 2 - 1) { // gone, with no reward
        active = false;
        die();
        return;
      }
    }
    int i = pathIndex << 1;
    x = Game.PATH[i] * Level.TILE + (Game.PATH[i + 2] - Game.PATH[i]) * stepIndex + Level.TILE / 2;
    y = Game.PATH[i + 1] * Level.TILE + (Game.PATH[i + 3] - Game.PATH[i + 1]) * stepIndex
        + Level.TILE / 2;
  }

  void die() {
    alive = false;
  }
}
