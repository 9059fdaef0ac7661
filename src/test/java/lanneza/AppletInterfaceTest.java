package lanneza;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The applet start, with the test in the host's place: init() puts the program in the applet and starts its clock, destroy() stops it. */
public class AppletInterfaceTest
{
  AppletInterface a;

  @Test
  public void initShowsProgramAndDestroyStopsClock() throws Exception
  {
    // init() must start exactly one new "Clock" thread. Threads already running are left out of
    // the count.
    Thread clock=LanneZaTest.newClock(() -> { a=new AppletInterface(); a.init(); });
    WindowFrame ui=(WindowFrame)a.getContentPane().getComponent(0);
    assertSame(ui,ui.dr.getParent());
    assertTrue(SwingUtilities.isDescendingFrom(ui.rateSlider,a));
    double p=ui.phase;
    // The phase only changes while the clock runs.
    LanneZaTest.waitFor(() -> ui.phase!=p);
    LanneZaTest.edt(() -> a.destroy());
    // The timeout turns a clock that never stops into a failed assert, not a hang.
    clock.join(10000);
    assertFalse(clock.isAlive());
  }
}
