/*
 * A rectangular trigger area that holds press, enable and active flags, an optional label, value,
 * values array and timeout, and can test overlap with a MobileSprite. Every constructor stores the
 * size and calls computeBounds, so the inset box exists before any collision test. setOffset
 * places the box in the level, setPressed records when a press began, and collidesWith combines
 * offset and inset box and checks them against the sprite's own bounds box.
 */
package unnamed;

// A trigger area of a level
public final class Button {
    public int     kind;
    
    // Button label, value, and potential values
    public String  label      = "";
    public boolean pressed    = false;
    public boolean enabled    = true;
    public boolean justPressed= false;

    /**
     * Set from the system clock by setPressed, and only when the new state is pressed.
     */
    public long    pressTime  = 0;
    public int     value;
    public int[]   values;

    public long    timeout    = 0;

    public LevelState listener   = null;

    public boolean active     = true;
    
    // Size and offset (can be moved around)
    private int     boxWidth;
    private int     boxHeight;
    
    private int     offsetX;
    private int     offsetY;

    /**
     * Hit box relative to the offset as x, y, width, height, filled by computeBounds.
     */
    private int[]   bounds;
    
    // Repeat flag, set through the matching constructor
    public boolean     repeat;
    
    public Button(int     width,
                  int     height,
                  int     kind,
                  boolean enabled) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.kind = kind;
        this.enabled = enabled;
        
        if (this.kind == 1) computeBounds();
        computeBounds();
    }
    
    public Button(int     width,
                  int     height,
                  int     kind,
                  boolean enabled,
                  boolean repeat) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.kind = kind;
        this.enabled = enabled;
        this.repeat = repeat;
        
        if (this.kind == 1) {
            computeBounds();
        }
        computeBounds();
    }
    
    public Button(int     width,
                  int     height,
                  int     kind,
                  boolean enabled,
                  int     offsetX,
                  int     offsetY) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.kind = kind;
        this.enabled = enabled;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        computeBounds();
    }
    
    // Constructor for text buttons
    public Button(int     width,
                  int     height,
                  int     kind,
                  boolean enabled,
                  String  label) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.kind = kind;
        this.enabled = enabled;
        this.label = label;
        computeBounds();
    }

    // Constructor for buttons with values
    public Button(int     width,
                  int     height,
                  int     kind,
                  boolean enabled,
                  int value) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.kind = kind;
        this.enabled = enabled;
        this.value = value;
        computeBounds();
    }

    // Constructor for buttons with values and a timeout time
    public Button(int     width,
                  int     height,
                  int     kind,
                  boolean enabled,
                  int value,
                  long timeoutMillis) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.kind = kind;
        this.enabled = enabled;
        this.value = value;
        this.timeout = timeoutMillis;
        computeBounds();
    }

    // Constructor for buttons with values, multiple values, and a timeout time
    public Button(int     width,
                  int     height,
                  int     kind,
                  boolean enabled,
                  int value,
                  int[] values,
                  long timeoutMillis) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.kind = kind;
        this.enabled = enabled;
        this.value = value;
        this.values = values;
        this.timeout = timeoutMillis;
        computeBounds();
    }

    // Constructor for buttons with values and multiple values
    public Button(int     width,
                  int     height,
                  int     kind,
                  boolean enabled,
                  int value,
                  int[] values) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.kind = kind;
        this.enabled = enabled;
        this.value = value;
        this.values = values;
        computeBounds();
    }

    /**
     * Shrinks the box by 2 pixels on each side, so a 20 by 10 button gets {2, 2, 16, 6}; a width
     * or height under 4 gives a negative size.
     */
    private void computeBounds() {
        bounds = new int[]{2, 2, boxWidth-4, boxHeight-4};
    }
    
    /**
     * Only the offset changes; bounds is relative to it, so it needs no recomputing.
     */
    public final void setOffset(int x,
                                int y) {
        this.offsetX = x;
        this.offsetY = y;
    }
    
    /**
     * justPressed and pressTime change only on a press, so releasing leaves them as they were and
     * nothing here clears justPressed.
     */
    public final void setPressed(boolean state) {
        this.pressed = state;
        if (pressed) {
            justPressed = true;
            pressTime = System.currentTimeMillis();
        }
    }
    
    public final void enable() {
        this.enabled = true;
    }
    
    public final void disable() {
        this.enabled = false;
    }

    /**
     * Example: a 20 by 10 button at offset (100, 50) tests x 102 to 118 and y 52 to 58 against the
     * sprite box.
     */
    public final boolean collidesWith(MobileSprite m) {
        int oX1 = offsetX;
        int oY1 = offsetY;
        int w1 = boxWidth;
        int h1 = boxHeight;

        if (bounds != null) {
            oX1 += bounds[0];
            oY1 += bounds[1];
            w1 = bounds[2];
            h1 = bounds[3];
        }

        // The sprite's bounds are read as x, y, width, height added to its current position.
        int[] bounds2 = m.bounds;

        int oX2 = m.getX() + bounds2[0];
        int oY2 = m.getY() + bounds2[1];
        int w2 = bounds2[2];
        int h2 = bounds2[3];

        // The comparisons use >= and <=, so boxes that only touch at an edge still count as
        // colliding.
        if (oY1 + h1 >= oY2
                && oY1 <= oY2 + h2) {
            if (oX1 + w1 >= oX2
                    && oX1 <= oX2 + w2) {
                return true;
            }
        }
      return false;
    }

}
