package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Прелоадер.
 */
public final class PreloaderScreen extends AppDisplay implements StepProgressListener, Runnable {
    /**
     * Анимация.
     */
    private static final TileSheet spinnerImages;

    /**
     * Х-координата анимации.
     */
    private int imageX = -1;

    /**
     * У-координата анимации.
     */
    private int imageY = -1;

    /**
     * Загрузчик.
     */
    private Cancellable source;

    /**
     * Флаг работы потока анимации.
     */
    private boolean running = false;

    /**
     * Флаг загрузки данных.
     */
    private boolean loading = false;
    private String[] lines = null;
    private int frame = 0;
    /**
     * Индикатор прогресса загрузки.
     */
    private final BarGraph progressBar;
    private static PreloaderScreen instance;
    private String caption;

    /**
     * Lazily creates one shared screen. Its animation thread starts with the first call.
     */
    public static PreloaderScreen getInstance() {
        if(instance == null) instance = new PreloaderScreen();
        return instance;
    }

    private PreloaderScreen() {
        super(-1, null);
        this.progressBar = new BarGraph();
        super.listMode = false;
        super.closable = false;
        this.running = true;
        super.menu.showBar = false;
        try {
            // A missing or unreadable sheet is ignored. Paint then skips the spinner because the
            // tile count is 0.
            spinnerImages.loadTiles("/mPreloader.png", 32, 32);
        } catch (final Throwable e) {
        }

        new Thread(this).start();
    }

    /**
     * Waits until onStart notifies, unless a load already began. Then it repaints every 100 ms,
     * releasing the lock between repaints, until loading or running is cleared, and goes back to
     * waiting.
     */
    public final synchronized void run() {
        while (running) {
            try {
                if(!loading) wait();
            } catch (final InterruptedException e) {
            }
            while (loading && running) {
                repaint();
                try {
                    wait(100);
                } catch (final InterruptedException e) {
                }
            }
        }
    }

    protected final void paint(final Graphics graphics) {
        super.paint(graphics);
        graphics.setClip(0, 0, AppDisplay.width, AppDisplay.height);
        graphics.setColor(0);
        graphics.setFont(CanvasItem.defaultFont);
        // Centres the 32x32 tile. For example, a width of 240 gives x = 104.
        this.imageX = AppDisplay.width / 2 - 16;
        this.imageY = AppDisplay.height / 2 - 16;
        Image image = null;
        if(spinnerImages != null && spinnerImages.getTileCount() != 0)
            image = spinnerImages.getTile(this.frame);

        if(image != null)
            graphics.drawImage(image, this.imageX, this.imageY, Graphics.TOP | Graphics.LEFT);

        // Wrapped text is cached until onStart clears lines. The 6 px gives a side margin.
        if(lines == null) {
            String text = null;
            if(this.source != null) text = this.source.getName();
            if(text == null) text = "";
            lines = TextItem.wrapText(CanvasItem.defaultFont, text, AppDisplay.width - 6);
        }

        // Text starts 8 px below the 32 px spinner, one font height per line.
        for(int i = 0; i < lines.length; i++)
            graphics.drawString(lines[i], AppDisplay.width / 2, this.imageY + 32 + 8 + i * CanvasItem.defaultFont.getHeight(), Graphics.HCENTER | Graphics.TOP);

        // Cycles frames 0 to 11, so the sheet is expected to hold 12 tiles.
        this.frame++;
        if(this.frame > 11) this.frame = 0;
        if(progressBar.visible) {
            progressBar.paintBar(graphics, 0, AppDisplay.height - 5, AppDisplay.width, 5);
        }

        if(this.caption != null) {
            graphics.setColor(0x808080);
            graphics.setFont(CanvasItem.tinyFont);
            graphics.drawString(this.caption, 3, AppDisplay.height - 5 - CanvasItem.tinyFont.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Resets per-load state before waking the animation thread, so the new source's name is
     * wrapped afresh.
     */
    public final synchronized void onStart(final Cancellable source) {
        this.source = source;
        this.caption = null;
        this.frame = 0;
        loading = true;
        lines = null;
        progressBar.visible = false;
        notifyAll();
        AppDisplay.show(this);
    }

    /**
     * Clearing loading ends the repaint loop at its next check. A request that left no screen below
     * (the first one after start-up) ends on the main screen.
     */
    public final void onEnd() {
        this.loading = false;
        this.source = null;
        AppDisplay.hide(this);
        if(AppDisplay.current() == null) AppDisplay.show(AppController.mainScreen);
        super.menu.clearCommands();
        this.caption = null;
    }

    /**
     * When busy, the bar shows OK, and OK triggers source.cancel through onEvent.
     */
    public final void setBusy(final boolean busy) {
        super.menu.setDefaultCommand(busy ? AppController.okCommand : null);
        super.menu.setListener(busy ? this : null);
        super.menu.showBar = busy;
    }

    public final void onEvent(final CanvasItem item, final short event) {
        if(item.getSelectedCommand() == AppController.okCommand)
            if(event == 3 && this.source != null)
                this.source.cancel();
    }

    /**
     * The index is used as the number of bars.
     */
    public final void setStepCount(final int index) {
        this.caption = null;
        progressBar.setBarCount(index);
        progressBar.visible = true;
        progressBar.barHeight = 5;
        progressBar.backColor = 13758190;
        progressBar.foreColor = 8046029;
        progressBar.showBorder = false;
    }

    public final void onStepDone() {
        progressBar.advance();
    }

    /**
     * The loaders give the total first and then the count done.
     */
    public final void setProgressMax(final int maxValue) {
        progressBar.setMaxValue(maxValue);
    }

    public final void setProgressValue(final int value) {
        progressBar.setValue(value);
    }

    public final void showMessage(final String message) {
        this.caption = message;
        super.dirty = true;
    }

    static {
        spinnerImages = new TileSheet();
    }
}
