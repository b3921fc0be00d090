/*
 * Paints one image inset by padding on a background color, or fills the panel black when there is
 * no image. revalidateSize fixes the minimum, preferred and maximum sizes to the image plus
 * padding on each side, and setImage calls it for each non-null image.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel extends JPanel
{
  private Image image;
  private int padding;
  private Color background;

  public ImagePanel(Image image, int padding, Color background)
  {
    this.image = image;
    this.padding = padding;
    this.background = background;
  }

  public void revalidateSize()
  {
    // For example, a 100x50 image with padding 5 gives 110x60. Image.getWidth returns -1 while the
    // image is still loading.
    Dimension mySize = new Dimension(2 * padding + image.getWidth(this),
                                     2 * padding + image.getHeight(this) );
    setMinimumSize( mySize);
    setPreferredSize( mySize);
    setMaximumSize( mySize);
  }

  public Image getImage()
  {
    return image;
  }

  public void setImage(Image newImage)
  {
    image = newImage;
    // A null image keeps the previous size.
    if(image != null)
    {
      revalidateSize();
    }
    repaint();
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    System.out.println("ImagePanel: repaint(), size: " + getWidth() + "," + getHeight());
    g.setColor(background);
    g.fillRect(0, 0, getWidth(), getHeight());
    if(image != null)
    {
      // The background color fills transparent pixels of the image.
      g.drawImage(image, padding, padding, background, this);
    }
    else  // image == null
    {
      g.setColor(Color.black);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  /**
   * Sets minimum, preferred and maximum sizes rather than the bounds directly; a layout manager
   * then applies them.
   */
  public void setSize(int width, int height)
  {
    Dimension mySize = new Dimension(width, height);
    setMinimumSize( mySize);
    setPreferredSize( mySize);
    setMaximumSize( mySize);
  }
   
}   // class ImagePanel
