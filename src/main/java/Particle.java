import javax.microedition.lcdui.Graphics;

/**
 * A coloured square that flies at a fixed speed, in pixels per second, until its life ends.
 */
final class Particle {
  private float x, y;
  private final float vx, vy;
  private final int life, color, size;
  private int age;

  Particle(float x, float y, float vx, float vy, int life, int color) {
    this(x, y, vx, vy, life, color, 1);
  }

  Particle(float x, float y, float vx, float vy, int life, int color, int size) {
    this.x = x;
    this.y = y;
    this.vx = vx;
    this.vy = vy;
    this.life = life;
    this.color = color;
    this.size = size;
  }

  /** Moves and ages the particle by dt milliseconds; false once its life is spent. */
  boolean update(int dt) {
    x += vx * dt / 1000;
    y += vy * dt / 1000;
    return (age += dt) < life;
  }

  void paint(Graphics g, int x0, int y0) {
    g.setColor(color);
    g.fillRect((int) x - x0 - size / 2, (int) y - y0 - size / 2, size, size);
  }
}
