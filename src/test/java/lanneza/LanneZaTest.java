/*
 * Drives the desktop program end to end: before each test, main is run on the event thread and the
 * live frame and its WindowFrame are found. Tests change Swing controls on that thread, then read
 * WindowFrame fields or a screen capture of the canvas. Pixel bands are given in percent and
 * turned into pixels through the canvas's pHeight and pWidth. The static helpers edt, newClock and
 * waitFor are shared with the applet test.
 */
package lanneza;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One test a job of the desktop program, started through LanneZa.main; runs under a display (Xvfb). */
public class LanneZaTest
{
  /**
   * Set by start before each test: the live frame, its first content component, and the Clock
   * thread that launch created.
   */
  LanneZa f;
  WindowFrame ui;
  Thread clock;

  static void edt(Runnable r) throws Exception
  {
    // Blocks until r has run, so the caller sees its Swing changes.
    SwingUtilities.invokeAndWait(r);
  }

  static Set<Thread> clocks()
  {
    Set<Thread> s=new HashSet<Thread>();
    // Matches by name only, so clocks still alive from earlier tests are counted too.
    for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("Clock")) s.add(t);
    return s;
  }

  /** Runs start on the event thread, returns the one "Clock" thread it started. */
  static Thread newClock(Runnable start) throws Exception
  {
    // The snapshot before start is what separates the new clock from older ones.
    Set<Thread> s=clocks();
    edt(start);
    // An empty task queued behind start lets work that start posted to the event thread run before
    // the second snapshot.
    edt(() -> {});
    Set<Thread> n=clocks();
    n.removeAll(s);
    assertEquals(1,n.size());
    return n.iterator().next();
  }

  static void waitFor(BooleanSupplier c) throws Exception
  {
    // Polls at most 200 times, 50 ms apart (about ten seconds), and then asserts, so a timeout
    // fails the test.
    for (int i=0;i<200 && !c.getAsBoolean();i++) Thread.sleep(50);
    assertTrue(c.getAsBoolean());
  }

  @Before
  public void start() throws Exception
  {
    clock=newClock(() -> LanneZa.main(new String[0]));
    edt(() -> {
      // getFrames also returns frames disposed by earlier tests; isDisplayable leaves only the
      // live one.
      for (Frame fr : Frame.getFrames()) if (fr instanceof LanneZa && fr.isDisplayable()) f=(LanneZa)fr;
      ui=(WindowFrame)f.getContentPane().getComponent(0);
    });
  }

  @After
  public void close() throws Exception
  {
    // The listeners run first so the program can stop its clock before the frame is disposed.
    edt(() -> { window(WindowEvent.WINDOW_CLOSING); f.dispose(); });
  }

  void window(int id)
  {
    WindowEvent e=new WindowEvent(f,id);
    for (WindowListener l : f.getWindowListeners())
    {
      // Calls the listeners directly, on the calling thread; any id other than iconified or
      // deiconified is treated as closing.
      if (id==WindowEvent.WINDOW_ICONIFIED) l.windowIconified(e);
      else if (id==WindowEvent.WINDOW_DEICONIFIED) l.windowDeiconified(e);
      else l.windowClosing(e);
    }
  }

  /** Stops the clock, sets the phase, runs r, draws once and reads the canvas back from the screen. */
  BufferedImage draw(double phase,Runnable r) throws Exception
  {
    // Stopping first keeps the clock from moving the phase between setting it and drawing.
    edt(() -> { ui.stop(); ui.phase=phase; r.run(); ui.drawCanvas(); });
    Robot robot=new Robot();
    // waitForIdle lets pending paints reach the screen before the capture.
    robot.waitForIdle();
    Point p=ui.dr.getLocationOnScreen();
    return robot.createScreenCapture(new Rectangle(p,ui.dr.getSize()));
  }

  /** Pixels of colour c in the band of rows y1..y2 (percent of the canvas). */
  int count(BufferedImage img,Color c,int y1,int y2)
  {
    int n=0;
    // Both band ends are inclusive, and a pixel counts only on an exact RGB match.
    for (int y=ui.dr.pHeight(y1);y<=ui.dr.pHeight(y2);y++)
      for (int x=0;x<img.getWidth();x++) if (img.getRGB(x,y)==c.getRGB()) n++;
    return n;
  }

  /** The sum row at x: the white line lies where the checked harmonics at amplitudes a add up. */
  void assertSum(BufferedImage img,double phase,double... a)
  {
    int x1=ui.dr.pWidth(ui.xLeft),dx=ui.dr.pWidth(ui.xRight)-x1;
    int y1=ui.dr.pHeight(ui.yd1),y2=ui.dr.pHeight(ui.yd2),dy=y2-y1;
    for (int i=1;i<8;i++)
    {
      int x=x1+dx*i/8;
      double v=0;
      // At the middle column with phase 0.125, h=1,2,3 give sin terms 1·0.707, 0·1 and -1·0.707,
      // so amplitudes 0.7, 0.4, 0.3 give v≈0.283.
      for (int h=1;h<=3;h++) v+=a[h-1]*Math.sin(Math.PI*h*(x-x1)/dx)*Math.sin(2*Math.PI*h*phase);
      int y=(y1+y2)/2+(int)Math.round(v*dy/2.0);
      assertEquals("sum row at x="+x,Color.WHITE.getRGB(),img.getRGB(x,y));
    }
  }

  @Test
  public void startShowsFrameAndClockAdvancesPhase() throws Exception
  {
    assertEquals("Physics and Music: Harmonic Sums.",f.getTitle());
    assertTrue(f.isShowing());
    assertSame(ui,ui.dr.getParent());
    assertTrue(SwingUtilities.isDescendingFrom(ui.rateSlider,f));
    assertTrue(clock.isAlive());
    double p=ui.phase;
    waitFor(() -> ui.phase!=p);
  }

  @Test
  public void sumIsCheckedHarmonicsAtTheirAmplitudes() throws Exception
  {
    BufferedImage img=draw(0.125,() -> { ui.thirdCheck.doClick(); ui.thirdSlider.setValue(30); ui.firstSlider.setValue(70); });
    assertSum(img,0.125,0.7,0.4,0.3);
    assertTrue(count(img,Color.WHITE,ui.yb1,ui.yb2)>0);
    // Unchecking the second harmonic drops it from the sum and leaves its own row blank.
    img=draw(0.125,() -> ui.secondCheck.doClick());
    assertSum(img,0.125,0.7,0,0.3);
    assertEquals(0,count(img,Color.WHITE,ui.yb1,ui.yb2));
  }

  @Test
  public void overlayDrawsHarmonicInOrangeOnItsRowAndTheSum() throws Exception
  {
    BufferedImage img=draw(0.125,() -> {});
    assertEquals(0,count(img,Color.ORANGE,0,99));
    img=draw(0.125,() -> ui.secondOverlay.doClick());
    assertTrue(count(img,Color.ORANGE,ui.yb1,ui.yb2)>0);
    assertEquals(0,count(img,Color.WHITE,ui.yb1,ui.yb2));
    assertTrue(count(img,Color.ORANGE,ui.yd1,ui.yd2)>0);
    assertEquals(0,count(img,Color.ORANGE,ui.ya1,ui.ya2)+count(img,Color.ORANGE,ui.yc1,ui.yc2));
  }

  int shading(BufferedImage img,int y1,int y2)
  {
    return count(img,Color.RED,y1,y2)+count(img,Color.BLUE,y1,y2);
  }

  /** The sum row's shading is the highlighted harmonic's share: as much as on its own row, a pixel a column aside. */
  void assertShare(BufferedImage img,int y1,int y2)
  {
    assertTrue(shading(img,y1,y2)>0);
    // The allowed difference is the sum row's width in pixels: one pixel per column.
    assertEquals(shading(img,y1,y2),shading(img,ui.yd1,ui.yd2),ui.dr.pWidth(ui.xRight)-ui.dr.pWidth(ui.xLeft));
  }

  @Test
  public void highlightShadesTheHarmonicsShareAndClearRemovesIt() throws Exception
  {
    BufferedImage img=draw(0.125,() -> {});
    assertShare(img,ui.yb1,ui.yb2);
    assertEquals(0,shading(img,ui.ya1,ui.ya2));
    img=draw(0.125,() -> ui.firstHighlight.doClick());
    assertShare(img,ui.ya1,ui.ya2);
    assertEquals(0,shading(img,ui.yb1,ui.yb2));
    img=draw(0.125,() -> ui.noHighlight.doClick());
    assertEquals(0,shading(img,0,99));
  }

  @Test
  public void bridgeRecordsSumAtBridgeAndToggleClearsTrace() throws Exception
  {
    BufferedImage img=draw(0.25,() -> { ui.secondCheck.doClick(); ui.bridge.setValue(50); ui.showWaveform.doClick(); });
    // The value recorded at this phase goes to index 0.
    assertEquals(1.0,ui.waveForm[0],1e-9);
    assertTrue(count(img,Color.WHITE,ui.ye1,ui.ye2)>0);
    draw(0.5,() -> ui.drawCanvas()); // drawn twice at one phase: recorded once
    // At phase 0.5 every sin(2π·h·phase) is 0, so the new value is 0 and the earlier 1.0 moves to
    // index 1.
    assertEquals(0.0,ui.waveForm[0],1e-9);
    assertEquals(1.0,ui.waveForm[1],1e-9);
    assertEquals(0.0,ui.waveForm[2],1e-9);
    img=draw(0.5,() -> ui.showWaveform.doClick());
    for (double v : ui.waveForm) assertEquals(0.0,v,0.0);
    assertEquals(0,count(img,Color.WHITE,ui.ye1,ui.ye2));
  }

  @Test
  public void pitchSetsPeriodAtLeastTenAndTickAdvancesPhase() throws Exception
  {
    edt(() -> {
      ui.stop();
      // A slider value of 0 is raised to the minimum period of 10.
      ui.rateSlider.setValue(0);
      assertEquals(10.0,ui.period,0.0);
      ui.rateSlider.setValue(80);
      assertEquals(80.0,ui.period,0.0);
      ui.phase=0.5;
      ui.updateCanvas(0);
      // One tick adds 1/period to the phase: 0.5 + 1/80 = 0.5125.
      assertEquals(0.5+1.0/80,ui.phase,1e-12);
    });
  }

  @Test
  public void iconifyPausesRestoreResumesCloseStopsClock() throws Exception
  {
    edt(() -> window(WindowEvent.WINDOW_ICONIFIED));
    assertEquals(1,ui.paused);
    double p=ui.phase;
    Thread.sleep(500);
    double q=ui.phase,d=q-p;
    // The phase can wrap past 1, so a negative difference gets 1 added before it is compared with
    // one tick.
    assertTrue("at most the tick under way",(d<0?d+1:d)<=1.0/ui.period+1e-9);
    edt(() -> window(WindowEvent.WINDOW_DEICONIFIED));
    waitFor(() -> ui.phase!=q);
    edt(() -> window(WindowEvent.WINDOW_CLOSING));
    clock.join(10000);
    assertFalse(clock.isAlive());
  }
}
