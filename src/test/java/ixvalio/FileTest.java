/*
 * Checks loading and saving of .ply2 meshes. Opening an off-centre octahedron must centre and
 * scale it, and a malformed file must leave the shown mesh in place and its progress monitor
 * closed. Save must write a file that FileReader reads back the same, and must report a write that
 * fails.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

class FileTest {
    /**
     * Eight triangles over the six corners that octahedron() writes, in the same index order.
     */
    static final int[][] OCTAHEDRON = {{0, 2, 4}, {2, 1, 4}, {1, 3, 4}, {3, 0, 4}, {2, 0, 5}, {1, 2, 5}, {3, 1, 5}, {0, 3, 5}};

    /** An octahedron 4 wide in x and 2 in y and z, centred at (10, 20, 30). */
    static File octahedron() throws Exception {
        return TestSupport.write(new double[][] {{12, 20, 30}, {8, 20, 30}, {10, 21, 30}, {10, 19, 30}, {10, 20, 31}, {10, 20, 29}}, OCTAHEDRON);
    }

    @Test
    void openCentresAndScalesTheMeshAndShowsIt() throws Exception {
        IxvaLio app = TestSupport.app();
        // open_start is called directly with the filename set, skipping the chooser.
        app.filename = octahedron().getPath();
        app.open_start();
        TestSupport.waitIdle(app);
        assertEquals(6, app.vertex.length);
        // Loading leaves the face indices as written.
        assertArrayEquals(OCTAHEDRON, app.face);
        assertEquals("nV= 6,  nF= 8", app.info_label.getText());
        // Centred at the origin and divided by the widest extent, 4: x at ±2 becomes ±0.5, and y
        // and z at ±1 become ±0.25.
        Point3f[] expected = {new Point3f(0.5f, 0, 0), new Point3f(-0.5f, 0, 0), new Point3f(0, 0.25f, 0),
            new Point3f(0, -0.25f, 0), new Point3f(0, 0, 0.25f), new Point3f(0, 0, -0.25f)};
        for (int i = 0; i < 6; i++) assertTrue(expected[i].epsilonEquals(app.vertex[i], 1e-6f), "vertex " + app.vertex[i]);
        assertTrue(app.original.isLive());
    }

    @Test
    void anUnreadableFileLeavesTheMeshShownAndClosesItsProgressMonitor() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, octahedron());
        Point3f[] vertex = app.vertex;
        File bad = File.createTempFile("bad", ".ply2");
        bad.deleteOnExit();
        // Counts of 4 and 4, then a third vertex with a non-numeric coordinate and no faces.
        Files.writeString(bad.toPath(), "4\n4\n0 0 0\n1 0 0\n0 x 0\n");
        TestSupport.open(app, bad);
        // The same array object stays, so the failed read replaced nothing.
        assertSame(vertex, app.vertex);
        assertEquals("nV= 6,  nF= 8", app.info_label.getText());
        assertTrue(app.original.isLive());
        // Past the monitor's 700 ms before it shows.
        TestSupport.pause(1500);
        for (Window w : Window.getWindows()) {
            // No showing window may still hold a progress bar.
            assertFalse(w.isShowing() && TestSupport.find(w, JProgressBar.class, b -> true) != null, "a progress monitor stays open");
        }
    }

    /** Saves the shown mesh through the Save button and its chooser. */
    static void save(IxvaLio app, File file) {
        TestSupport.click(TestSupport.button(app, "Save"));
        JFileChooser chooser = TestSupport.find(TestSupport.window(JFileChooser.class, c -> true), JFileChooser.class, c -> true);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    void saveWritesAPly2FileThatReadsBackTheSameAndTellsWhenItCannot() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, octahedron());
        File dir = Files.createTempDirectory("save").toFile();
        // Saved under "copy" but read from copy.ply2, so the extension is expected to be added.
        save(app, new File(dir, "copy"));
        Window done = TestSupport.window(JLabel.class, l -> "Complete SAVE!".equals(l.getText()));
        TestSupport.press("OK", done);
        FileReader reader = new FileReader(app, new File(dir, "copy.ply2").getPath());
        assertArrayEquals(app.face, reader.getFace());
        assertEquals(app.vertex.length, reader.getVertex().length);
        // Compared within 1e-6 since the coordinates pass through text.
        for (int i = 0; i < 6; i++) assertTrue(app.vertex[i].epsilonEquals(reader.getVertex()[i], 1e-6f));

        // Every write to /dev/full fails as on a full disk.
        File full = Files.createSymbolicLink(new File(dir, "full.ply2").toPath(), Paths.get("/dev/full")).toFile();
        save(app, full);
        // The failure message must name the chosen path.
        TestSupport.press("OK", TestSupport.window(JLabel.class, l -> ("Could not save " + full.getPath()).equals(l.getText())));
    }
}
