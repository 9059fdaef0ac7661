// Stands in for the applet host (a browser's Java plug-in or appletviewer): creates lanneza.AppletInterface in a frame of applet size, calls init(), and destroy() when the window closes.
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lanneza.AppletInterface;

public class AppletHost
{
  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(() -> {
      AppletInterface applet=new AppletInterface();
      // The preferred size is what pack() sizes the frame from, so the window opens at 900×600.
      applet.setPreferredSize(new Dimension(900,600));
      JFrame f=new JFrame("Physics and Music: Harmonic Sums (applet)");
      f.add(applet);
      applet.init();
      // Listeners run before EXIT_ON_CLOSE acts, so destroy() is reached before the VM exits.
      f.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          applet.destroy();
        }
      });
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      f.pack();
      f.setVisible(true);
    });
  }
}
