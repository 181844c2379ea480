/*
 * Draws a horizontal progress bar that can be split into several equal bars, each an IntPair whose
 * first value is the maximum and second the current value. cursor marks the bar in progress, and
 * the bars before it count as full. paint fills cursor whole bar widths plus the current bar's
 * fraction, either in foreColor or as gradients set by setSegmentColors. setValue and setMaxValue
 * change only the bar at cursor, and advance fills that bar and moves on to the next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BarGraph extends CanvasItem
{

    public BarGraph(int maxValue)
    {
        this(new IntPair[] {
            new IntPair(maxValue)
        });
    }

    private BarGraph(IntPair bars[])
    {
        showBorder = true;
        barHeight = 8;
        focusable = false;
        striped = false;
        this.bars = bars;
        cursor = 0;
        // Any null entry becomes a bar of maximum 100; setBarCount relies on this to populate the
        // new empty array it creates.
        fillBars();
    }

    public BarGraph()
    {
    	this(100);
    }

    private void fillBars() {
        for(int i = 0; i < bars.length; i++) {
            if(bars[i] == null) {
            	bars[i] = new IntPair(100);
            }
        }

    }

    /**
     * Resets to count fresh bars of maximum 100, with the cursor on the first bar. count must be
     * at least 1, since paint divides the width by bars.length.
     */
    public final void setBarCount(int count) {
    	cursor = 0;
    	bars = new IntPair[count];
    	filledWidth = 0;
    	fillBars();
    }

    protected final int computeHeight(int width)
    {
        return barHeight;
    }

    protected final void paint(Graphics g)
    {
        if(showBorder)
        {
            g.setColor(foreColor);
            g.drawRect(0, 0, lastLayoutWidth - 1, lastLayoutHeight - 1);
        }
        int innerWidth = lastLayoutWidth - 3;
        if(cursor >= bars.length)
            cursor = 0;
        // Example: a width of 103 gives innerWidth 100, so 4 bars are 25 wide each. At cursor 2,
        // with the bar at 50 of 100, filledWidth is 25*50/100 + 2*25 = 12 + 50 = 62. A bar maximum
        // of 0 makes this division throw ArithmeticException.
        int barWidth = innerWidth / bars.length;
        IntPair bar = bars[cursor];
        filledWidth = barWidth * bar.second / bar.first;
        filledWidth += cursor * barWidth;
        if(segmentColors != null && segmentColors.length > 1)
        {
            // Each adjacent colour pair spans an equal slice of the full width, and the clip keeps
            // only the filled part, so colours stay tied to positions as the bar grows.
            int segmentWidth = lastLayoutWidth / (segmentColors.length - 1);
            g.setClip(1, 1, filledWidth + 1, lastLayoutHeight - 2);
            for(int i = 0; i < segmentColors.length - 1; i++)
            {
                int startColor = segmentColors[i];
                int endColor = segmentColors[i + 1];
                AppDisplay.fillGradient(false, g, 1 + i * lastLayoutWidth / (segmentColors.length - 1), 1, 1 + segmentWidth, lastLayoutHeight - 2, endColor, startColor);
            }

        } else
        {
            g.setColor(foreColor);
            g.fillRect(1, 1, filledWidth + 1, lastLayoutHeight - 2);
        }
    }

    /**
     * Paints the bar at x,y in a w by h box, without a screen.
     */
    public final void paintBar(Graphics g, int x, int y, int w, int h)
    {
        // Setting the layout size here lets paint use w and h without a layout pass.
        lastLayoutWidth = w;
        lastLayoutHeight = h;
        paintBackground(g, x, y, w, h);
        paintAt(g, x, y, w, h);
    }

    public final void setSegmentColors(int[] segmentColors)
    {
        this.segmentColors = segmentColors;
    }

    public final void setValue(int value)
    {
        if(bars.length <= cursor)
            cursor = 0;
        IntPair bar = bars[cursor];
        // Only a changed value marks layout and the screen dirty, notifies listeners with event 1
        // and repaints. A value above the bar's maximum is stored as the maximum.
        if(bars[cursor].second != value)
        {
            if(value > bar.first)
                value = bar.first;
            needsLayout = true;
            if(screen != null)
            	screen.dirty = true;
            bar.second = value;
            notifyListeners((short)1);
            requestRepaint();
        }
    }

    public final void setMaxValue(int value)
    {
        // Changes only the current bar's maximum and flags layout without repainting. A current
        // value already above the new maximum is kept as it is.
        IntPair bar = bars[cursor];
        if(bar.first != value)
        {
            needsLayout = true;
            bar.first = value;
        }
    }

    /**
     * Marks the current bar complete and moves the cursor to the next bar, wrapping to the first
     * after the last.
     */
    public final void advance()
    {
        IntPair bar = bars[cursor];
        if(bar.second != bar.first)
            bar.second = bar.first;
        if(++cursor >= bars.length)
            cursor = 0;
        needsLayout = true;
    }

    public boolean showBorder;
    private int[] segmentColors;
    private IntPair[] bars;
    /**
     * Fixed height in pixels that computeHeight returns for any width.
     */
    int barHeight;
    private int cursor;
    private int filledWidth;

    /**
     * Three colours, which give two gradient segments when passed to setSegmentColors.
     */
    public static final int DEFAULT_COLORS[] = {
        0xff0000, 0xffff00, 0xff00
    };

}
