package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas subcontext for displaying a splash screen
// (Before the game loads)
public final class SplashCanvas extends Canvas implements Runnable {

    private boolean running = true;
    
    // Off-screen buffer the splash is drawn into
    private Image buffer;
    private Graphics bufferGraphics;
    
    // Drawing state for loading up the splash screen
    private Image splashImage;
    private Font fixedWidthBold;
    
    // Determines behavior when pressing keys
    public boolean anyKeyEnabled = false;
    
    // Also determines what happens after the splash ends
    // 0: control is always handed back to the midlet
    private int startMode;
    
    private int width = getWidth();
    private int height = getHeight();

    private long timer;

    public SplashCanvas() {
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        try {
            splashImage = Image.createImage("/splash_screen02.png");
        } catch (IOException e) {
            System.err.println("Failed loading splash title image!");
        }
        fixedWidthBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bufferGraphics.setFont(fixedWidthBold);
    }
    
    // Continually draws the screen while waiting for a key press
    public final void run() {
        
        while (running) {
            long start = System.currentTimeMillis();
            repaint();
            long diff = System.currentTimeMillis() - start;
            
            if (diff < 33) { // aims for about 30 fps
                try {
                    Thread.sleep(33 - diff);
                } catch (InterruptedException e) {
                }
            }
        }
        
        // Prepares and hands control back to midlet after a key is pressed
        splashImage = null;
        if (startMode == 0 || PegasusMidlet.getInstance().getGameCanvas().state == GameView.STATE_GAME_OVER) {
            PegasusMidlet.getInstance().showMainMenu();
        }
    }
    
    // Draw the screen
    private void drawSplash() {
        long diff = (System.currentTimeMillis()-timer);

        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);

        if (splashImage != null) {
            bufferGraphics.drawImage(splashImage, width / 2, (height / 2 - 10), Graphics.HCENTER | Graphics.VCENTER);
        }
        
        bufferGraphics.setColor(255, 255, 255);

        // When user presses a key, starts loading the game
        if (anyKeyEnabled) {

            if (diff < 300) {

                bufferGraphics.setColor(150, 150, 150);

                bufferGraphics.drawString(LocaleStrings.translate("Application.Press key"),
                        (width / 2) + 1,
                        (height / 2) + 1,
                        Graphics.HCENTER
                                | Graphics.TOP);

                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.drawString(LocaleStrings.translate("Application.Press key"),
                        (width / 2),
                        (height / 2),
                        Graphics.HCENTER
                                | Graphics.TOP);
            } else if (diff > 600) {
                timer = System.currentTimeMillis();
            }
        } else {

              bufferGraphics.setColor(150, 150, 150);

              bufferGraphics.drawString(LocaleStrings.translate("Application.Loading"),
              (width / 2) + 1,
                (height / 2) + 1,
                Graphics.HCENTER
                      | Graphics.TOP);

              bufferGraphics.setColor(255, 255, 255);
              bufferGraphics.drawString(LocaleStrings.translate("Application.Loading"),
                width / 2,
                (height / 2),
                Graphics.HCENTER
                      | Graphics.TOP);
        }
    }

    public final void paint(Graphics g) {
        try {
            drawSplash();
        } catch (NullPointerException e) {
            System.err.println(e);
        }

        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    }
    
    // Nothing happens unless key presses are enabled
    public final void keyPressed(int keyCode) {
        if (anyKeyEnabled)
            running = false;
    }
    
    public final void start(int startMode) {
        running = true;
        this.startMode = startMode;
        Thread looper = new Thread(this);
        looper.start();
    }
}
