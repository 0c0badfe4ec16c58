import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game canvas: the map, the HUD, the rain, the keys, and the step of the world that paint runs
 * with the time since the last step.
 */
final class Game extends Canvas {
  static final int MAP_W = 10, MAP_H = 10; // map size in tiles
  static final int HUD = 16;                // HUD height in pixels, above the play area
  // The path from its first tile to its last, as (row, col) pairs: row is the x tile, col the y.
  static final byte[] PATH
      = { 0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1,
          7, 2, 7, 3, 7, 4,
          6, 4, 5, 4, 4, 4, 3, 4, 2, 4,
          2, 5, 2, 6, 2, 7,
          3, 7, 4, 7, 5, 7, 6, 7, 7, 7, 8, 7, 9, 7 };
  static final int CHOICES = 6 * 9; // (type, level) pairs of Level.capacity
  static final int FIRST_WAVE = 5000, WAVE_PAUSE = 8000, ENEMY_GAP = 1000; // ms

  static Game canvas;
  static final Random random = new Random();
  static int money, score, busyCount, mode; // mode: 0 path, 1 tower, 2 free tile under the cursor
  static float circleScale; // the selected tower's range circle grows to 1
  static int screenWidth, areaHeight, areaOffset;
  static Vector hudParticles, enemies;
  static int[][] cellIndex;   // [row][col]: the path cell's number, or -1
  static Vector[] cellTowers; // per path cell: the towers whose range covers it

  // Settings that nothing changes.
  static final int hudScale = 1; // 1: sparkles at the HUD
  static final float rewardScale = 1;
  static final boolean critEnabled = false;
  static final float[] critMultiplier = { 2, 2, 2 };
  static final float[] modeScale = { 1 };
  static final int targetMode = -1, defaultMode = 0;
  static final int dropHeight = 176; // how far above its tile a tower's pillars start
  static final int dustColor = 0xA89878, sparkColor = 0xFFF0A0;
  static final int[] panelRgb = filled(32 * 32, 0xA0102040); // the panel behind the rank stars

  // Image ids in Gfx.
  static int baseImage, coinImage, scoreImage, rangeFrame;
  static int[] starImages;                           // 0 filled, 1 empty
  static int[][] towerImages;                        // [level][pose * 2 + frame]
  static int[][] pillarImages;                       // [0 placing, 1 upgrade][0 left, 1 right]
  static int[][] projectileFrames, impactFrames, columnFrames;

  private static final int[][] rain = new int[12][3]; // y (0 = free slot), fall per tick, brightness
  private static byte phase;

  final Vector towers = new Vector(); // the placed Levels
  final Vector shots = new Vector();  // the Towers in flight
  private Selector selector;
  private Level selected; // the tower under the cursor
  private int choice;     // type * 9 + level of the next tower
  private int viewX, viewY;
  private int wave, waveLeft, waveTimer = FIRST_WAVE;
  private long lastStep = System.currentTimeMillis();

  Game() {
    canvas = this;
    screenWidth = getWidth();
    areaOffset = HUD;
    areaHeight = getHeight() - HUD;
    money = 100;
    score = 0;
    busyCount = 0;
    hudParticles = new Vector();
    enemies = new Vector();
    cellIndex = new int[MAP_W][];
    for (int row = 0; row < MAP_W; row++) {
      cellIndex[row] = filled(MAP_H, -1);
    }
    cellTowers = new Vector[PATH.length / 2];
    for (int i = 0; i < cellTowers.length; i++) {
      cellIndex[PATH[i << 1]][PATH[(i << 1) + 1]] = i;
      cellTowers[i] = new Vector();
    }

    baseImage = Gfx.create(26, 10, 0x707070);
    coinImage = Gfx.create(10, 10, 0xFFD000);
    scoreImage = Gfx.create(8, 8, 0x40A0FF);
    rangeFrame = Gfx.create(6, 6, 0xFFEE92);
    starImages = new int[] { Gfx.create(7, 7, 0xFFE000), Gfx.create(7, 7, 0x505050) };
    towerImages = new int[9][];
    for (int level = 0; level < towerImages.length; level++) { // poses 0-7, frames 0-2
      towerImages[level] = filled(17, Gfx.create(16, 22, hsvColor(level * 40, 60, 90)));
    }
    pillarImages = new int[][] { filled(2, Gfx.create(6, Level.TILE, 0xE0E0E0)),
                                 filled(2, Gfx.create(6, Level.TILE, 0xFFC040)) };
    int shot = Gfx.create(4, 4, 0xFFFFFF), impact = Gfx.create(12, 12, 0xFF8000);
    projectileFrames = new int[19][];
    for (int id = 0; id < projectileFrames.length; id++) {
      projectileFrames[id] = filled(id < Tower.animLengths.length ? Tower.animLengths[id] : 1, shot);
    }
    impactFrames = new int[Tower.frameCounts.length][];
    for (int kind = 0; kind < impactFrames.length; kind++) {
      impactFrames[kind] = filled(Tower.frameCounts[kind], impact);
    }
    int column = Gfx.create(6, Level.TILE, 0xA0E0FF);
    columnFrames = new int[][] { filled(2, column), filled(2, column), filled(2, column) };

    selector = new Selector((byte) 0, (byte) 0, (byte) 1, (byte) 2);
    select();
  }

  private static int[] filled(int length, int value) {
    int[] values = new int[length];
    for (int i = 0; i < length; i++) {
      values[i] = value;
    }
    return values;
  }

  static int[][] drops() {
    return rain;
  }

  static byte getPhase() {
    return phase;
  }

  static void setPhase(byte value) {
    phase = value;
  }

  static boolean inBounds(int row, int col) {
    return row >= 0 && row < MAP_W && col >= 0 && col < MAP_H;
  }

  static void drawImage(Graphics g, int id, int x, int y, int anchor) {
    g.drawImage(Gfx.image(id), x, y, anchor);
  }

  /** h in degrees 0-360, s and v 0-100. */
  static int hsvColor(int h, int s, int v) {
    int max = v * 255 / 100, min = max * (100 - s) / 100;
    int rise = min + (max - min) * (h % 60) / 60, fall = max + min - rise;
    switch (h / 60 % 6) {
      case 0: return max << 16 | rise << 8 | min;
      case 1: return fall << 16 | max << 8 | min;
      case 2: return min << 16 | max << 8 | rise;
      case 3: return min << 16 | fall << 8 | max;
      case 4: return rise << 16 | min << 8 | max;
      default: return max << 16 | min << 8 | fall;
    }
  }

  /** Brightens rgb towards white by amount 0-255. */
  static int tint(int rgb, int amount) {
    int result = 0;
    for (int shift = 0; shift < 24; shift += 8) {
      int c = rgb >> shift & 0xFF;
      result |= c + ((255 - c) * amount >> 8) << shift;
    }
    return result;
  }

  /** The sounds are missing too: a short tone per sound id. */
  static void playSound(int id, int loops) {
    try {
      Manager.playTone(60 + id * 4, 100 * loops, 60);
    } catch (MediaException e) {
    }
  }

  /** Finds the tower under the cursor and sets mode from the tile. */
  private Level select() {
    selected = null;
    for (int i = 0; i < towers.size(); i++) {
      Level tower = (Level) towers.elementAt(i);
      if (tower.row == selector.row && tower.col == selector.col) {
        selected = tower;
      }
    }
    mode = cellIndex[selector.row][selector.col] != -1 ? 0 : selected != null ? 1 : 2;
    return selected;
  }

  protected void keyPressed(int keyCode) {
    Level tower = selected;
    int row = selector.row, col = selector.col;
    switch (getGameAction(keyCode)) {
      case UP: col--; break;
      case DOWN: col++; break;
      case LEFT: row--; break;
      case RIGHT: row++; break;
      case GAME_A: choose(-1); break;
      case GAME_B: choose(1); break;
      case GAME_C:
        if (tower != null) tower.upgrade();
        break;
      case GAME_D:
        if (tower != null) tower.sell();
        break;
      case FIRE:
        int price = Level.price[Level.offsetOf(selector.level, 0)];
        if (mode == 2 && busyCount == 0 && money >= price) {
          tower = new Level(selector.type, selector.level, selector.row, selector.col);
          money -= price;
          tower.register();
          towers.addElement(tower);
        }
        break;
    }
    if (inBounds(row, col) && selector.moveTo(row, col)) {
      circleScale = 0;
      // the view follows the cursor
      viewX = Math.max(Math.min(viewX, (int) selector.x - Level.TILE / 2),
          (int) selector.x + Level.TILE / 2 - screenWidth);
      viewY = Math.max(Math.min(viewY, (int) selector.y - Level.TILE / 2),
          (int) selector.y + Level.TILE / 2 - areaHeight);
    }
    select();
  }

  /** Steps the build choice to the next (type, level) pair that Level.capacity allows. */
  private void choose(int step) {
    do {
      choice = (choice + step + CHOICES) % CHOICES;
    } while (Level.capacity[choice / 9][choice % 9] == -1);
    selector = new Selector((byte) (choice / 9), (byte) (choice % 9), selector.row, selector.col);
  }

  /** Steps the world by dt milliseconds. */
  void step(int dt) {
    if ((waveTimer -= dt) <= 0) {
      if (waveLeft == 0) {
        waveLeft = 5 + ++wave;
      }
      enemies.addElement(new Enemy((wave - 1) % 3, wave));
      waveTimer = --waveLeft == 0 ? WAVE_PAUSE : ENEMY_GAP;
    }
    for (int i = 0; i < enemies.size(); i++) {
      Enemy enemy = (Enemy) enemies.elementAt(i);
      enemy.update(dt);
      if (!enemy.alive) {
        enemies.removeElementAt(i--);
        continue;
      }
      // offered to the towers covering its cell that have no target and have it in range
      Vector cell = cellTowers[cellIndex[(int) enemy.x / Level.TILE][(int) enemy.y / Level.TILE]];
      for (int j = 0; j < cell.size(); j++) {
        Level tower = (Level) cell.elementAt(j);
        if (tower.target == null && tower.aimAt((int) enemy.x, (int) enemy.y)) {
          tower.target = enemy;
        }
      }
    }
    for (int i = 0; i < towers.size(); i++) {
      Level tower = (Level) towers.elementAt(i);
      if (tower.advance(dt)) {
        shots.addElement(new Tower(tower, tower.target));
      }
      if (!tower.alive) { // sold
        tower.unregister();
        towers.removeElementAt(i--);
      }
    }
    for (int i = 0; i < shots.size(); i++) {
      Tower shot = (Tower) shots.elementAt(i);
      shot.update(dt);
      if (!shot.alive) {
        shots.removeElementAt(i--);
      }
    }
    for (int i = 0; i < hudParticles.size(); i++) {
      if (!((Particle) hudParticles.elementAt(i)).update(dt)) {
        hudParticles.removeElementAt(i--);
      }
    }
    if (select() != null) {
      circleScale = Math.min(1, circleScale + dt / 400f);
    }
  }

  protected void paint(Graphics g) {
    long now = System.currentTimeMillis();
    step((int) (now - lastStep));
    lastStep = now;
    phase++;
    draw(g);
  }

  void draw(Graphics g) {
    int x0 = viewX, y0 = viewY - areaOffset; // world to screen
    g.setClip(0, areaOffset, screenWidth, areaHeight);
    for (int row = 0; row < MAP_W; row++) {
      for (int col = 0; col < MAP_H; col++) {
        g.setColor(cellIndex[row][col] == -1 ? 0x3C8C30 : 0xB08850);
        g.fillRect(row * Level.TILE - x0, col * Level.TILE - y0, Level.TILE, Level.TILE);
      }
    }
    if (selected != null) {
      selected.paintRange(g, x0, y0, 0, 0xFFFFFF, circleScale);
    }
    for (int i = 0; i < towers.size(); i++) {
      Level tower = (Level) towers.elementAt(i);
      if (tower.overlaps(viewX, viewY, screenWidth, areaHeight)) {
        tower.paint(g, x0, y0);
      }
    }
    for (int i = 0; i < enemies.size(); i++) {
      Enemy enemy = (Enemy) enemies.elementAt(i);
      int r = Enemy.sizes[enemy.type];
      g.setColor(Enemy.colors[enemy.type]);
      g.fillArc((int) enemy.x - x0 - r, (int) enemy.y - y0 - r, r << 1, r << 1, 0, 360);
    }
    for (int i = 0; i < shots.size(); i++) {
      Tower shot = (Tower) shots.elementAt(i);
      if (shot.hitTest(x0, y0, screenWidth, getHeight())) {
        shot.render(g, x0, y0);
      }
    }
    if (selected != null) {
      selected.paintSelection(g, x0, y0, 0, 1, true);
    } else if (selector.overlaps(viewX, viewY, screenWidth, areaHeight)) {
      selector.paint(g, x0, y0);
    } else if ((phase & 2) == 0) { // a blinking outline marks the cursor
      g.setColor(0xFFFFFF);
      g.drawRect(selector.row * Level.TILE - x0, selector.col * Level.TILE - y0,
          Level.TILE - 1, Level.TILE - 1);
    }
    for (int i = 0; i < rain.length; i++) {
      if (rain[i][0] != 0) {
        g.setColor(hsvColor(200, 25, rain[i][2]));
        int x = i * screenWidth / rain.length + 7;
        g.drawLine(x, rain[i][0] - rain[i][1], x, rain[i][0]);
      }
    }

    g.setClip(0, 0, screenWidth, getHeight());
    g.setColor(0x202020);
    g.fillRect(0, 0, screenWidth, areaOffset);
    g.setColor(0xFFFFFF);
    drawImage(g, scoreImage, 2, 5, Graphics.TOP | Graphics.LEFT);
    g.drawString(String.valueOf(score), 4 + Gfx.width(scoreImage), 2,
        Graphics.TOP | Graphics.LEFT);
    drawImage(g, coinImage, screenWidth - 70, 2, Graphics.TOP | Graphics.LEFT);
    g.drawString(String.valueOf(money), screenWidth - 68 + Gfx.width(coinImage), 2,
        Graphics.TOP | Graphics.LEFT);
    for (int i = 0; i < hudParticles.size(); i++) {
      ((Particle) hudParticles.elementAt(i)).paint(g, 0, 0);
    }
  }
}
