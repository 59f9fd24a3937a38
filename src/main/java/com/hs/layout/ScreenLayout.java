package com.hs.layout;

/**
 * ScreenLayout — координаты экрана и элементов в пикселях.
 */
public class ScreenLayout {

    // Смещения, задаваемые в конструкторе
    public double offsetX = 0;
    public double offsetY = 0;

    // Размеры экрана и элемента (в пикселях)
    public double screenWidth = 1920;
    public double screenHeight = 1080;
    public double itemWidth = 340;
    public double itemHeight = 68;

    /**
     * Fixed pixel values; changing the screen size does not rescale them.
     */
    public double anchorX = 773;
    public double anchorY = 357;

    public double targetX = 774;
    public double targetY = 454;

    public double originX = 773;
    public double originY = 544;

    /**
     * Only stores the offsets; anchor, target and origin keep their fixed values and are not
     * shifted here.
     */
    public ScreenLayout(double offsetX, double offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

}
