package ixvalio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the program started as IxvaLio.main starts it, meshes written to .ply2 files, and
 * modal dialogs answered from the test thread while the program's own thread waits on them.
 */
final class TestSupport {
    private static IxvaLio app;

    /** The IxvaLio that SplashScreen builds, one for the whole test run. */
    static synchronized IxvaLio app() {
        if (app == null) {
            new SplashScreen();
            app = find(mainFrame(), IxvaLio.class, c -> true);
        }
        return app;
    }

    static Frame mainFrame() {
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && "Mesh Decimator Ver1.0".equals(f.getTitle())) return f;
        }
        return null;
    }

    /** The first component of a type in a container's tree that passes the test, or null. */
    static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static AbstractButton button(Container c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Waits up to a minute for a showing window that has a component of the type. */
    static <T> Window window(Class<T> type, Predicate<T> test) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && find(w, type, test) != null) return w;
            }
            pause(50);
        }
        throw new AssertionError("no window with the " + type.getSimpleName() + " looked for");
    }

    static Window window(String buttonText) {
        return window(AbstractButton.class, b -> buttonText.equals(b.getText()));
    }

    /** Clicks on the event thread without waiting, since the click may block in a modal dialog. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Presses a button in the first showing window that has it, and returns that window. */
    static Window press(String text) {
        Window w = window(text);
        click(button(w, text));
        return w;
    }

    /** Presses a button of a window, then waits until the window has closed. */
    static void press(String text, Window w) {
        click(button(w, text));
        while (w.isShowing()) pause(20);
    }

    /** Answers PanelDetection with Execute under the condition AreaRatio+PrincipalCurvature. */
    static void executeWithPrincipalCurvature() throws Exception {
        executeWithCondition(1);
    }

    /** Answers PanelDetection with Execute under the condition of that index in its list. */
    static void executeWithCondition(int index) throws Exception {
        Window w = window("Execute");
        JComboBox condition = find(w, JComboBox.class, c -> "AreaRatio".equals(c.getItemAt(3)));
        SwingUtilities.invokeAndWait(() -> condition.setSelectedIndex(index));
        click(button(w, "Execute"));
    }

    /** Runs CurvatureExtrema with the condition AreaRatio+PrincipalCurvature and waits for it. */
    static void curvatureExtrema(IxvaLio app) throws Exception {
        app.ridge_start();
        executeWithPrincipalCurvature();
        waitIdle(app);
    }

    /** Waits until the program's worker thread has ended and its buttons are enabled again. */
    static void waitIdle(IxvaLio app) throws Exception {
        AbstractButton open = button(app, "Open");
        long end = System.currentTimeMillis() + 120000;
        while (app.calc_thread != null || !open.isEnabled()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the program stays busy");
            pause(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Opens a mesh through the Open button and its file chooser. */
    static void open(IxvaLio app, File file) throws Exception {
        click(button(app, "Open"));
        Window w = window(JFileChooser.class, c -> true);
        JFileChooser chooser = find(w, JFileChooser.class, c -> true);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitIdle(app);
    }

    /** A step that answers a dialog while the test thread is held by it. */
    interface Step {
        void run() throws Exception;
    }

    /** Runs a step on another thread; get() on the result rethrows what failed in it. */
    static CompletableFuture<Void> later(Step step) {
        return CompletableFuture.runAsync(() -> {
            try {
                step.run();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        });
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a mesh as a .ply2 file: the counts, "x y z" per vertex, "3 i j k" per face. */
    static File write(double[][] vertex, int[][] face) throws Exception {
        File file = File.createTempFile("mesh", ".ply2");
        file.deleteOnExit();
        try (PrintStream out = new PrintStream(file)) {
            out.println(vertex.length);
            out.println(face.length);
            for (double[] v : vertex) out.println(v[0] + " " + v[1] + " " + v[2]);
            for (int[] f : face) out.println("3 " + f[0] + " " + f[1] + " " + f[2]);
        }
        return file;
    }

    /** A torus around the z axis: n segments around the axis, m around the tube. */
    static File torus(double big, double small, int n, int m) throws Exception {
        double[][] vertex = new double[n * m][];
        int[][] face = new int[2 * n * m][];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                double u = 2 * Math.PI * i / n, v = 2 * Math.PI * j / m;
                double r = big + small * Math.cos(v);
                vertex[i * m + j] = new double[] {r * Math.cos(u), r * Math.sin(u), small * Math.sin(v)};
                int a = i * m + j, b = (i + 1) % n * m + j, c = (i + 1) % n * m + (j + 1) % m, d = i * m + (j + 1) % m;
                face[2 * (i * m + j)] = new int[] {a, b, c};
                face[2 * (i * m + j) + 1] = new int[] {a, c, d};
            }
        }
        return write(vertex, face);
    }

    /** A sphere of radius 1 at (10, 20, 30): an icosahedron whose faces are split in four twice. */
    static File sphere() throws Exception {
        double g = (1 + Math.sqrt(5)) / 2;
        ArrayList<double[]> vertex = new ArrayList<>();
        for (double[] v : new double[][] {{-1, g, 0}, {1, g, 0}, {-1, -g, 0}, {1, -g, 0}, {0, -1, g}, {0, 1, g},
                {0, -1, -g}, {0, 1, -g}, {g, 0, -1}, {g, 0, 1}, {-g, 0, -1}, {-g, 0, 1}}) {
            vertex.add(unit(v));
        }
        int[][] face = {{0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11}, {1, 5, 9}, {5, 11, 4},
            {11, 10, 2}, {10, 7, 6}, {7, 1, 8}, {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
            {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}};
        for (int level = 0; level < 2; level++) {
            java.util.Map<Long, Integer> middle = new java.util.HashMap<>();
            int[][] split = new int[face.length * 4][];
            for (int i = 0; i < face.length; i++) {
                int[] m = new int[3];
                for (int j = 0; j < 3; j++) {
                    int a = face[i][j], b = face[i][(j + 1) % 3];
                    m[j] = middle.computeIfAbsent(Math.min(a, b) * 100000L + Math.max(a, b), k -> {
                        double[] p = vertex.get(a), q = vertex.get(b);
                        vertex.add(unit(new double[] {p[0] + q[0], p[1] + q[1], p[2] + q[2]}));
                        return vertex.size() - 1;
                    });
                }
                split[4 * i] = new int[] {face[i][0], m[0], m[2]};
                split[4 * i + 1] = new int[] {face[i][1], m[1], m[0]};
                split[4 * i + 2] = new int[] {face[i][2], m[2], m[1]};
                split[4 * i + 3] = m;
            }
            face = split;
        }
        double[][] placed = new double[vertex.size()][];
        for (int i = 0; i < placed.length; i++) {
            double[] v = vertex.get(i);
            placed[i] = new double[] {10 + v[0], 20 + v[1], 30 + v[2]};
        }
        return write(placed, face);
    }

    private static double[] unit(double[] v) {
        double l = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return new double[] {v[0] / l, v[1] / l, v[2] / l};
    }

    /** Neighbour lists as IxvaLio builds them: the two other corners of each face, in order. */
    static ArrayList[] neighbors(int count, int[][] face) {
        ArrayList[] list = new ArrayList[count];
        for (int i = 0; i < count; i++) list[i] = new ArrayList();
        for (int[] f : face) {
            for (int j = 0; j < 3; j++) {
                list[f[j]].add(f[(j + 1) % 3]);
                list[f[j]].add(f[(j + 2) % 3]);
            }
        }
        return list;
    }
}
