/**
 * Background thread that repaints the game canvas and animates the drops.
 */
final class RainAnimator extends Thread {
    /**
     * Volatile so that a halt() call from another thread is seen by the loop in run().
     */
    private volatile boolean running = true;

    /**
     * The game argument is not stored; run() works only through Game's static members.
     */
    RainAnimator(Game game) {
    }

    /**
     * Repaints the canvas, then moves, fades, spawns and resets the drops every 100 ms until halted.
     */
    public final void run() {

        // Checked once per 100 ms tick, so a halt takes effect after the current pass and its
        // sleep.
        while (this.running) {
            Game.canvas.repaint();
            int dropIndex = 0;

            while (true) {
                if (dropIndex < 12) {
                    // A first slot of 0 marks an idle drop; each tick it starts with a 1 in 32
                    // chance.
                    if (Game.drops()[dropIndex][0] == 0) {
                        if (Game.random.nextInt(32) == 0) {
                            Game.drops()[dropIndex][0] = 1;
                            Game.drops()[dropIndex][1] = 4 + Game.random.nextInt(4);
                            Game.drops()[dropIndex][2] = 25 + Game.random.nextInt(75);
                        }
                    } else {
                        // Example: starting at 30, the third slot goes 28, 26, then 25, which
                        // resets the drop.
                        Game.drops()[dropIndex][2] = Math.max(25, Game.drops()[dropIndex][2] - 2);
                        Game.drops()[dropIndex][0] += Game.drops()[dropIndex][1];
                        if (Game.drops()[dropIndex][0] >= Game.areaHeight + Game.areaOffset || Game.drops()[dropIndex][2] <= 25) {
                            Game.drops()[dropIndex][0] = 0;
                        }
                    }

                    ++dropIndex;
                    continue;
                }

                // Keeps only the low two bits, so the phase stays between 0 and 3.
                Game.setPhase((byte) (Game.getPhase() & 3));

                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
                // Leaves the inner loop so the running flag is checked again.
                break;
            }
        }

    }

    /**
     * Stops {@link RainAnimator} thread.
     */
    public final void halt() {
        this.running = false;
    }
}
