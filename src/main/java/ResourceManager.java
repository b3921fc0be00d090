import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * An image & voice resource loader for Java archives and folders. It holds a list of base URLs
 * from which to load the various resources. The base URLs must end with "/" (for example
 * jar:file:/C:/MyJava/mygames.jar!/ or file:/C:/MyJava/sets/). Also has the extra feature to crop
 * images while loading them.
 */
public class ResourceManager 
{
   /**
    * The number of times to retry to load a URL before logging an error.
    */
   private static final int ERROR_RETRIES = 5;

   /**
    * Fake graphics component to enable image loading 
    * and converting the image to BufferedImage.
    */
   private static Component dummy = new JPanel();  

   /**
    * Singleton to allow access to data members.
    */
   private static ResourceManager loader = new ResourceManager();
   /**
    * The class loader to fetch resources from.
    */
   private static URLClassLoader classLoader;
   /**
    * A list of the  URLs from which the resources can be loaded.
    */
   private static Vector urls; 

   /**
    * Initializes the resource manager with the current class location (usually a Java archive or 
    * the bin directory of a development machine).
    */
   private ResourceManager() 
   {
      URL url = getClass().getResource("ResourceManager.class");
      String urlString = url.toString();
      // Keeps everything up to and including the last "/", e.g.
      // "jar:file:/a.jar!/ResourceManager.class" becomes "jar:file:/a.jar!/" and
      // "file:/bin/ResourceManager.class" becomes "file:/bin/".
      urlString = urlString.substring(0, urlString.lastIndexOf("/")+1);
      System.out.println("ResourceManager: Base URL: " + urlString);
      URL baseUrl = null;
      try 
      {
         baseUrl = new URL(urlString);
      }
      catch(MalformedURLException muex)
      {
         System.out.println("ResourceManager could not find base URL!");
         muex.printStackTrace();
         // Without a base URL no resource can be found, so the process exits.
         System.exit(1);
      }
      urls = new Vector();
      urls.add(baseUrl);
      URL[] baseUrls = new URL[1];
      baseUrls[0] = baseUrl;
      classLoader = new URLClassLoader(baseUrls, getClass().getClassLoader());
   }

   /**
    * Adds a base URL to the resource loader.
    *
    * @param path The path to add to the resource loader.
    * 
    * @return True, if the base URL was successfully added, false, if the URL was malformed.
    */
   public static boolean addBaseURL(String path) 
   {
      boolean success = true;
      try 
      {
         URL url = new URL(path);
         // The loader is rebuilt with every URL in insertion order, so earlier base URLs are
         // searched first.
         urls.add(url);
         URL[] baseUrls = new URL[urls.size()];
         for(int i=0; i<urls.size(); i++)
            baseUrls[i] = (URL) urls.elementAt(i);
         classLoader = new URLClassLoader(baseUrls, loader.getClass().getClassLoader());
         System.out.println("ResourceManager: Added base URL " + url.toString());
      }
      catch(MalformedURLException muex)
      {
         // The URL constructor fails before the list changes, so a malformed path leaves the
         // loader as it was.
         System.out.println("ResourceManager: malformed URL: " + path);
         success = false;
      }
      return success;
   }

   /**
    * Takes an image, slice it and add the sliced images
    * into a vector.
    *
    * @param imageName The string of the file name to slice.
    * @param vector The vector to hold the sliced images.
    * @param cellSize The cell size for slicing.
    */
   public static void cropImage(String imageName, Vector vector, int cellSize) 
   {
      Image theSetImage=null;  
      // Load image
      theSetImage = loadImage(imageName);
      // Resource has been loaded
      if ( theSetImage != null &&
            (theSetImage.getWidth(dummy) % cellSize) == 0 &&
            (theSetImage.getHeight(dummy) % cellSize) == 0 )
      {
         // Load set pieces
         for (int i=0; i<theSetImage.getHeight(dummy)/cellSize; i++)
            for (int j=0; j<theSetImage.getWidth(dummy)/cellSize; j++)
            {
               BufferedImage theImage=new BufferedImage(cellSize,cellSize,BufferedImage.TYPE_INT_ARGB_PRE);
               theImage.getGraphics().drawImage(theSetImage, -j*cellSize, -i*cellSize, dummy);
               // Slices are appended row by row, left to right: a 96 by 64 image at cellSize 32
               // gives six slices, 0 to 2 on top and 3 to 5 below.
               vector.addElement(theImage);
            }
      }
      // The count includes slices already in the vector from earlier sets.
      System.out.println("ResourceManager: Cropped image " + imageName + ", " + vector.size() + " images found"); 
   }

   /**
    * @return The first base URL which was used to create the resource loader.
    */
   public static String getBaseResourceURL() { return ((URL)urls.elementAt(0)).toString(); }

   /**
    * Finds a resource with a given name.
    *
    * @param name The name of the resource.
    *
    * @return An URL for reading the resource, or null if the resource is not found.
    */
   public static URL findResource(String name)
   {
      // findResource searches only the base URLs, not the parent class loader.
      return classLoader.findResource(name);
   }

   /** 
    * Takes an image, slice it and add the sliced images into a 2D array.
    *
    * @param imageName The file name to be sliced.
    * @param xImages The number of images per row.
    * @param cellSize The images will be of a square form, so there is just one image size.
    * 
    * @return The 2D array of sliced images.
    */
   public static Image[][] cropImage(String imageName, int xImages, int cellSize) 
   {
      Vector vector = new Vector();
      cropImage(imageName, vector, cellSize);
      // Slices beyond the last complete row of xImages are dropped.
      Image[][] images = new Image[vector.size()/xImages][xImages];
      int index = 0;
      for(int i=0; i<vector.size()/xImages; i++)
      {
         for(int j=0; j<xImages; j++)
         {
            images[i][j] = (Image) vector.elementAt(index++);
         }  
      }
      return images;
   }

   /**
    * Loads an audio (sound clip) resource by name.
    * 
    * @param audioFileName The name of the resource to load as an audio clip.
    * 
    * @return The audio clip.
    */
   public static AudioClip loadAudioClip(String audioFileName)
   {
      return Applet.newAudioClip(classLoader.getResource(audioFileName)); 
   }

   /**
    * Loads and image resource by name.
    * 
    * @param imageName The name of the resource to load as an image.
    * 
    * @return The buffered image if it was loaded OK, null otherwise.
    */
   public static Image loadImage(String imageName)
   {
      boolean found=false; 
      // Fetch image from same path as this loader
      Image loadedImage = null;
      BufferedImage theImage = null;
      // Required to hold image size before converting image to buffered image
      int width=0,height=0;
      int tries = 0;
      System.out.println("Loading image: " + imageName);
      URL imageUrl = classLoader.findResource(imageName);
      if ( imageUrl == null )
      {
         System.out.println("ResourceManager: image " + imageName + " not found");
         return null;
      }
      ImageIcon imageLoader = new ImageIcon ( imageUrl ); 
      boolean errors;
      // Fetch variable to hold the image
      do
      {
         errors = false;
         try
         {
            loadedImage = imageLoader.getImage();
            width = loadedImage.getWidth(dummy);
            height = loadedImage.getHeight(dummy);
            if ( width > 0 && height > 0 )
            {
               found = true;
               System.out.println("Loaded image " + imageName + " (" + width + " x " + height +")");
            }
         }
         catch(Exception inex)
         {  
            System.out.println("ResourceManager: Error loading image! " + inex.toString());
            // Only thrown exceptions are retried; a zero size ends the loop at once and null is
            // returned.
            errors = true;
            tries++;
         }
      }
      while ( errors && tries < ERROR_RETRIES ); 

      if ( found )
      {
         // Convert to BufferedImage
         if ( width > 0 && height > 0 ) 
         {
            // The copy is a premultiplied ARGB image of the same size, so callers always receive a
            // BufferedImage or null.
            theImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D g2 = theImage.createGraphics();
            g2.drawImage(loadedImage, 0, 0, dummy); 
            g2.dispose();
         }
      }
      // Nothing was loaded
      else
      {
         System.out.println("Could not load image in " + tries + " attempts, giving up!");
      }

      return theImage;
   }

   /**
    * Optionally sets a graphics component to use as an observer to load images.
    * Normally, the resource loader creates it's own dummy component to monitor image
    * loading.
    * 
    * @param observer The graphics component to observe the loading, requires peer (Swing component).
    */
   public static void setObserver(Component observer)
   {
      // All later size queries and image draws in this class use the new observer.
      dummy = observer;
   }
}
