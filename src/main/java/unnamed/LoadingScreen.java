/*
 * Draws the full-screen loading or saving screen into the given Graphics and asks the canvas to
 * show it. drawStatus paints a fixed frame with the status text and an empty bar. drawProgress
 * repaints everything each call: dots that advance every 300 ms, a green bar sized from the
 * midlet's load step, and the world's bonus score when there is one. drawProgress reads the saving
 * flag left by the last drawStatus call.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Graphics;

// Sub-context for level loading
public final class LoadingScreen {
    
    // Drawing state
    private Graphics    graphics;
    private GameView canvas;
    private int         screenWidth;
    private int         screenHeight;
    /**
     * Starts at zero, so the first drawProgress call always advances the dots.
     */
    private long        lastFrameTime;
    
    /**
     * Taken modulo 4 to choose one, two, three or no dots.
     */
    private int         dotPhase    = 1;
    
    private int         fontHeight;
    
    /**
     * Keeps its previous value when the bonus cannot be read.
     */
    private int         score       = 0;
    
    private boolean     saving      = false;
    
    // Whether the score is drawn under the loading bar
    private boolean     visible     = true;
    
    public LoadingScreen(Graphics graphics, GameView canvas) {
        this.graphics = graphics;
        this.canvas = canvas;
        
        this.screenWidth = this.canvas.getWidth();
        this.screenHeight = this.canvas.getHeight();
    }
    
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * The trailing three spaces match the width of the dot strings, so the text stays put when
     * drawProgress takes over.
     */
    public final void drawStatus(boolean saving) {
        this.saving = saving;
        
        graphics.setColor(0);
        graphics.fillRect(0,
                          0,
                          screenWidth,
                          screenHeight);
        
        fontHeight = graphics.getFont().getHeight();
        
        graphics.setColor(0, 255, 0);
        if (this.saving)
            graphics.drawString(LocaleStrings.translate("Application.Saving") + "   ",
                                screenWidth / 2,
                                screenHeight / 2 - 10,
                                Graphics.HCENTER
                                        | Graphics.TOP);
        else graphics.drawString(LocaleStrings.translate("Application.Loading") + "   ",
                                 screenWidth / 2,
                                 screenHeight / 2 - 10,
                                 Graphics.HCENTER
                                         | Graphics.TOP);
        
        // Draw progress bar background
        graphics.setColor(200, 200, 200);
        // Grey track a quarter of the screen in from the left, half the screen wide and 2 pixels
        // high, just under the text.
        graphics.fillRect(screenWidth / 4,
                          screenHeight / 2 + fontHeight,
                          screenWidth / 2,
                          2);
        
        canvas.repaint();
    }
    
    public final void drawProgress() {
        long currentTime = System.currentTimeMillis() - lastFrameTime;
        
        graphics.setColor(0);
        graphics.fillRect(0,
                          0,
                          screenWidth,
                          screenHeight);
        // The midlet, canvas or world may not exist yet while loading, and a null link leaves
        // score unchanged.
        try {
            score = PegasusMidlet.getInstance().getGameCanvas().world.getBonus();
        } catch (NullPointerException e) {
        }
        
        // Animated dots after the status text
        String dots = "";
        try {
            graphics.setColor(0, 255, 0);
            
            dots = "   ";
            // Advances only once more than 300 ms have passed, so with about 30 calls a second
            // each dot pattern shows for about a third of a second.
            if (currentTime > 300) {
                lastFrameTime = System.currentTimeMillis();
                dotPhase++;
            }
        } catch (NullPointerException e) {
            System.err.println(e);
        }
        
        switch (dotPhase % 4) {
        case 1:
            dots = ".  ";
            break;
        case 2:
            dots = ".. ";
            break;
        case 3:
            dots = "...";
            break;
        case 0:
            dots = "   ";
            break;
        }
        
        // Saving is shown only while the load step is below 3, and Loading from then on.
        if (saving && PegasusMidlet.getInstance().getLoadStep() < 3)
            graphics.drawString(LocaleStrings.translate("Application.Saving") + dots,
                                screenWidth / 2,
                                screenHeight / 2 - 10,
                                Graphics.HCENTER
                                        | Graphics.TOP);
        else graphics.drawString(LocaleStrings.translate("Application.Loading") + dots,
                                 screenWidth / 2,
                                 screenHeight / 2 - 10,
                                 Graphics.HCENTER
                                         | Graphics.TOP);
        
        int fontHeight = graphics.getFont().getHeight();
        
        graphics.setColor(200, 200, 200);
        graphics.fillRect(screenWidth / 4,
                          screenHeight / 2 + fontHeight,
                          screenWidth / 2,
                          2);
        
        graphics.setColor(0, 255, 0);
        
        // Example: with a 240-pixel screen, step 9 gives 10 * 240 / 20 = 120, the full track width
        // of screenWidth / 2.
        int loadingBarWidth = ((PegasusMidlet.getInstance().getLoadStep() + 1) * screenWidth) / 20;
        
        graphics.fillRect(screenWidth / 4,
                          screenHeight / 2 + fontHeight,
                          loadingBarWidth,
                          2);
        
        // The score, if any, is written under the loading bar
        if (visible && score > 0) graphics.drawString("Score: " + score,
                                           screenWidth / 2,
                                           screenHeight / 2 + fontHeight * 2,
                                           Graphics.HCENTER
                                                   | Graphics.TOP);
        // flushGraphics pushes the drawn frame to the display before repaint is requested.
        canvas.flushGraphics();
        canvas.repaint();
    }
}
