/*
 * Runs the harmonic-sum panel as a standalone window. main builds the frame on the Swing event
 * thread, and the constructor creates and initialises a WindowFrame, which starts its clock
 * thread. Window events stop that thread on closing and pause or resume it on iconify and
 * deiconify.
 */
package lanneza;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class LanneZa extends JFrame implements WindowListener
{
  private WindowFrame _ui;

  private LanneZa()
  {
    super("Physics and Music: Harmonic Sums.");

    _ui=new WindowFrame();
    add("Center",_ui);
    _ui.init();

    addWindowListener(this);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }


  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        LanneZa f= new LanneZa();
        f.pack();
        f.show();

      }
    });
  }


  /**
   * Waits for the clock thread to end, then drops the panel so later window events skip it.
   */
  public void windowClosing(WindowEvent e)
  {
    if (_ui!=null) _ui.stop();
    _ui = null;
  }

  public void windowOpened(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
    // While paused, the clock thread idles in 100 ms sleeps without advancing the animation.
    if (_ui!=null) _ui.pause(1);
  }

  public void windowDeiconified(WindowEvent e)
  {
    if (_ui!=null) _ui.pause(0);
  }

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowDeactivated(WindowEvent e)
  {
  }


}
