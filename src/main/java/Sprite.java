import javax.microedition.lcdui.Graphics;

/**
 * Base of the things on the map: a position in pixels and the particles it throws.
 */
class Sprite {
  float x, y;
  boolean alive = true;
  Particle[] particles;

  /** Moves and ages the particles by dt milliseconds; a spent one is dropped. */
  final void updateParticles(int dt) {
    for (int i = 0; i < particles.length; i++) {
      if (particles[i] != null && !particles[i].update(dt)) {
        particles[i] = null;
      }
    }
  }

  final void paintParticles(Graphics g, int x0, int y0) {
    for (int i = 0; i < particles.length; i++) {
      if (particles[i] != null) {
        particles[i].paint(g, x0, y0);
      }
    }
  }
}
