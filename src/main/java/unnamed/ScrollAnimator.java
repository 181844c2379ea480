package unnamed;

/**
 * Scrolls a screen to its top or bottom and speeds up each frame.
 */
final class ScrollAnimator extends Thread
{
    private boolean forward;
    private int step;
    private final AppDisplay screen;

    public ScrollAnimator(AppDisplay screen, boolean forward)
    {
        this.screen = screen;
        step = 1;
        this.forward = forward;
    }

    public final void run()
    {
        super.run();
        // The lowest allowed offset; forward scrolling stops at 0.
        int endY = screen.contentHeight - screen.viewHeight;
        try
        {
            // Returns while another animation runs on this screen. This skips the reset below, so
            // that animation's flag is kept.
            if (AppDisplay.isAnimating(screen))
                return;

            AppDisplay.setAnimating(screen, true);
            if (forward)
            {
                // Scroll up
                while (screen.offset < 0 && AppDisplay.isAnimating(screen))
                {
                    // step grows each frame, so the movement grows with ease(step, 2)/16. The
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
                while (screen.offset > endY && AppDisplay.isAnimating(screen))
                {
                    screen.offset -= (int) (StreamUtil.power(step, 2) / 16);
                    if (screen.offset < endY)
                        screen.offset = endY;
                    animateStep();
                }
            }
        }
        catch (Throwable e)
        {
            ;
        }
        AppDisplay.setAnimating(screen, false);
    }

    private void animateStep()
    {
        try
        {
            // Pauses 2 ms between frames.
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
