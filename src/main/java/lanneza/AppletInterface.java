/*
 * Hosts a WindowFrame in an applet, initialising it on init and stopping its clock thread on
 * destroy.
 */
package lanneza;

import javax.swing.JApplet;

public class AppletInterface extends JApplet {
  private WindowFrame _ui;

  @Override
  public void init()
  {
    _ui=new WindowFrame();
    add(_ui);
    _ui.init();
  }

  @Override
  public void destroy()
  {
    if (_ui!=null) _ui.stop();
    _ui = null;
  }
}
