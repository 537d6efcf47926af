package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator in this JVM, without a display, and reaches into it. The game's
 * classes are loaded by the emulator's own class loader, so they are read by reflection.
 */
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
   static MIDlet midlet;

   /** Starts the MIDlet once per JVM, with a memory record store, and waits for the title menu. */
   static synchronized void start() throws Exception {
      start("memory");
   }

   static synchronized void start(String recordStore) throws Exception {
      if (midlet == null) {
         Headless.main(new String[] {"--quiet", "--rms", recordStore, "--resizableDevice", "240", "320", "Tcontrol.GameMIDlet"});
         waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() != null
               && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
         midlet = MIDletBridge.getCurrentMIDlet();
         waitFor("the title menu", () -> is("HelpScene") && (Boolean) get(canvas(), "running"));
      }
   }

   /** Back to a fresh title menu through the game's own restart. */
   static void restart() throws Exception {
      call(canvas(), "restart");
      waitFor("the title menu", () -> is("HelpScene") && (Boolean) get(canvas(), "visible")
            && (Boolean) get(canvas(), "running"));
   }

   /** A new game from the title menu, waiting until the map of stage 1 plays. */
   static void newGame() throws Exception {
      restart();
      press(FIRE);
      press(SOFT_RIGHT);
      waitFor("map play", () -> is("GameEngine") && (Integer) get(scene(), "state") == 0);
      sleepFrames(2);
   }

   /** The map scene of the running game. */
   static Object map() throws Exception {
      return get(scene(), "scene");
   }

   static int scrollX() throws Exception {
      return (Integer) call(get(map(), "map"), "getScrollX");
   }

   static int scrollY() throws Exception {
      return (Integer) call(get(map(), "map"), "getScrollY");
   }

   static Object hero() throws Exception {
      return get(map(), "hero");
   }

   /** A map sprite by its key, "31" and up. */
   static Object sprite(String key) throws Exception {
      return call(get(map(), "stageData.sprites"), "get", key);
   }

   static int intOf(Object target, String path) throws Exception {
      return (Integer) get(target, path);
   }

   /** Holds every monster and townsperson of the stage still. */
   static void freezeSprites() throws Exception {
      for (Object sprite : ((java.util.Hashtable<?, ?>) get(map(), "stageData.sprites")).values()) {
         set(sprite, "frozen", true);
      }
   }

   /** Puts the hero at a screen position and waits out the frame that may be moving him. */
   static void placeHero(int x, int y) throws Exception {
      sleepFrames(1);
      call(hero(), "setPosition", x, y);
   }

   /** What the canvas paints now, as 0xRRGGBB values. */
   static int[] screen() throws Exception {
      Image image = Image.createImage(240, 320);
      Graphics g = image.getGraphics();
      call(canvas(), "paint", g);
      int[] rgb = new int[240 * 320];
      image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
      for (int i = 0; i < rgb.length; i++) {
         rgb[i] &= 0xFFFFFF;
      }
      return rgb;
   }

   /** How many pixels of the colour stand in the rectangle. */
   static int count(int[] screen, int colour, int x, int y, int w, int h) {
      int n = 0;
      for (int row = Math.max(0, y); row < Math.min(320, y + h); row++) {
         for (int col = Math.max(0, x); col < Math.min(240, x + w); col++) {
            n += screen[row * 240 + col] == colour ? 1 : 0;
         }
      }
      return n;
   }

   static Object canvas() {
      return Display.getDisplay(midlet).getCurrent();
   }

   static Object scene() throws Exception {
      return stat("GameCanvas", "current");
   }

   static boolean is(String sceneClass) throws Exception {
      Object scene = scene();
      return scene != null && scene.getClass().getSimpleName().equals(sceneClass);
   }

   static void press(int key) throws Exception {
      hold(key);
      release(key);
   }

   static void hold(int key) throws Exception {
      call(canvas(), "keyPressed", key);
   }

   static void release(int key) throws Exception {
      call(canvas(), "keyReleased", key);
   }

   static void sleepFrames(int frames) throws InterruptedException {
      Thread.sleep(frames * 80L + 40);
   }

   interface Condition {
      boolean holds() throws Exception;
   }

   static void waitFor(String what, Condition condition) throws Exception {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         Thread.sleep(20);
      }
   }

   static Class<?> type(String name) throws Exception {
      return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, midlet.getClass().getClassLoader());
   }

   static Object stat(String className, String field) throws Exception {
      return field(type(className), field).get(null);
   }

   static void setStat(String className, String field, Object value) throws Exception {
      field(type(className), field).set(null, value);
   }

   /** A field of an object, following a dotted path such as "scene.hero.x". */
   static Object get(Object target, String path) throws Exception {
      for (String name : path.split("\\.")) {
         target = field(target.getClass(), name).get(target);
      }
      return target;
   }

   static void set(Object target, String name, Object value) throws Exception {
      field(target.getClass(), name).set(target, value);
   }

   static Object call(Object target, String name, Object... args) throws Exception {
      for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
         for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
               m.setAccessible(true);
               return m.invoke(target instanceof Class ? null : target, args);
            }
         }
      }
      throw new NoSuchMethodException(name);
   }

   private static Field field(Class<?> c, String name) throws Exception {
      for (; c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
         } catch (NoSuchFieldException e) {
            // look in the superclass
         }
      }
      throw new NoSuchFieldException(name);
   }
}
