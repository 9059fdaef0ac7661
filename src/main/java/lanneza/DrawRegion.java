/*
 * Canvas that hands all painting to its WindowFrame and converts percent coordinates to pixels, so
 * drawings scale with the canvas size.
 */
package lanneza;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.image.BufferStrategy;

class DrawRegion extends Canvas {
  WindowFrame frame;
  BufferStrategy strategy;
  public DrawRegion(WindowFrame fr)
  {
    super();
    frame = fr;
    setBounds(0,0,500,400);
  }

  @Override
  public void update(Graphics g)
  {
    // Skips the default background clear, since drawCanvas fills the whole area itself.
    paint(g);

  }

  @Override
  public void paint(Graphics g)
  {
    frame.drawCanvas();
  }

  /**
   * Truncates to whole pixels, e.g. 10 percent of a 500-pixel width gives 50.
   */
  public int pWidth(double w)
  {
    return (int)(w*getWidth()/100.0);
  }

  public int pHeight(double h)
  {
    return (int)(h*getHeight()/100.0);
  }

  /** Line in percent coordinates */
  public void drawPLine(Graphics g,double x1,double y1,double x2,double y2)
  {
    g.drawLine(pWidth(x1),pHeight(y1),pWidth(x2),pHeight(y2));
  }



}
