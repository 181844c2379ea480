/*
 * Thread that animates a screen's scroll offset toward 0 at the top or toward the bottom bound.
 * Each frame moves further than the last and repaints. A shared animating flag on the screen stops
 * a second animator from starting, and clearing the flag ends the loop.
 */
package unnamed;

final class ScrollAnimator extends Thread
{
    private boolean toTop;
    private int step;
    private final AppDisplay screen;

    public ScrollAnimator(AppDisplay screen, boolean toTop)
    {
        this.screen = screen;
        step = 1;
        this.toTop = toTop;
    }

    public final void run()
    {
        super.run();
        // The bottom-most allowed offset; scrolling to the top stops at 0.
        int maxOffset = screen.contentHeight - screen.viewHeight;
        try
        {
            // An animator that finds the flag already set returns here without clearing it, so the
            // running animator keeps control.
            if (AppDisplay.isAnimating(screen))
                return;

            AppDisplay.setAnimating(screen, true);
            if (toTop)
            {
                // Scroll up
                while (screen.offset < 0 && AppDisplay.isAnimating(screen))
                {
                    // step grows each frame, so the movement grows with power(step, 2)/16. The
                    // offset is clamped at the bound.
                    screen.offset += (int) (StreamUtil.power(step, 2) / 16);
                    if (screen.offset > 0)
                        screen.offset = 0;
                    animateStep();
                }
            }
            else
            {
                // Scroll down
                while (screen.offset > maxOffset && AppDisplay.isAnimating(screen))
                {
                    // Steps 1 to 3 move 0 pixels after rounding, step 4 moves 1 and step 8 moves
                    // 4; the upward case moves the same amounts.
                    screen.offset -= (int) (StreamUtil.power(step, 2) / 16);
                    if (screen.offset < maxOffset)
                        screen.offset = maxOffset;
                    animateStep();
                }
            }
        }
        catch (Throwable e)
        {
            ;
        }
        // Any throwable also ends the animation, and the flag is cleared after either loop
        // finishes.
        AppDisplay.setAnimating(screen, false);
    }

    /**
     * One frame: a 2 ms pause, a larger step for the next move, then a repaint.
     */
    private void animateStep()
    {
        try
        {
            Thread.sleep(2);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        step++;
        screen.repaint();
    }
}
