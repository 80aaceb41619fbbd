/*
 * Checks numeric helpers on small inputs: QuickSort's order and index, LaplaceSmoothing of
 * positions and of per-vertex values, NormalSmoothing in both modes, and DetectionRidge's
 * curvatures and normals on a sphere.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;

class LibraryTest {
    @Test
    void quickSortSortsInPlaceAndReportsWhereEachValueCameFrom() {
        float[] values = {3, 1, 2, 5, 1.5f};
        // Sorted in place; getIndex gives each sorted value's old position: 1 was at 1, 1.5 at 4,
        // 2 at 2, 3 at 0 and 5 at 3.
        QuickSort sort = new QuickSort(values);
        assertArrayEquals(new float[] {1, 1.5f, 2, 3, 5}, values);
        assertArrayEquals(new int[] {1, 4, 2, 0, 3}, sort.getIndex());
    }

    /** A hexagon fan: vertex 0 at (0, 0, height) and a ring of six at z = 0. */
    static Point3f[] fan(float height) {
        Point3f[] v = new Point3f[7];
        v[0] = new Point3f(0, 0, height);
        // Ring vertices 1 to 6 sit at 60° steps on the unit circle.
        for (int i = 0; i < 6; i++) v[i + 1] = new Point3f((float) Math.cos(i * Math.PI / 3), (float) Math.sin(i * Math.PI / 3), 0);
        return v;
    }

    /**
     * Each face joins the centre to two neighbouring ring vertices, and the last closes 6 back to
     * 1.
     */
    static final int[][] FAN = {{0, 1, 2}, {0, 2, 3}, {0, 3, 4}, {0, 4, 5}, {0, 5, 6}, {0, 6, 1}};

    @Test
    void laplaceSmoothingPullsASpikeAndALowValueTowardsTheNeighbours() {
        // Built as in TestSupport, the centre's list holds every ring vertex twice: [1, 2, 2, 3,
        // 3, 4, 4, 5, 5, 6, 6, 1].
        ArrayList[] neighbors = TestSupport.neighbors(7, FAN);
        LaplaceSmoothing vertices = new LaplaceSmoothing(fan(1), FAN, neighbors);
        vertices.iterative();
        Point3f top = vertices.getVertex()[0];
        // The spike at height 1 must drop below 0.8 while staying within 0.1 of the axis.
        assertTrue(top.z < 0.8f, "spike at " + top);
        assertEquals(0, Math.hypot(top.x, top.y), 0.1);

        double[] value = {0, 1, 1, 1, 1, 1, 1};
        LaplaceSmoothing average = new LaplaceSmoothing(fan(0), value, neighbors);
        average.setIteration(1);
        average.valueAverageIterative();
        // The centre's 0 becomes exactly 1, so only its neighbours, all valued 1, enter the mean.
        assertEquals(1.0, average.getValue()[0], 1e-9);

        LaplaceSmoothing weighted = new LaplaceSmoothing(fan(0), value, neighbors);
        weighted.setIteration(1);
        weighted.setThreshold(1.0);
        weighted.valueIterative();
        assertEquals(1.0, weighted.getValue()[0], 1e-9);

        // A value above its neighbours comes down to them.
        LaplaceSmoothing high = new LaplaceSmoothing(fan(0), new double[] {2, 1, 1, 1, 1, 1, 1}, neighbors);
        high.setIteration(1);
        high.setThreshold(1.0);
        high.valueIterative();
        assertEquals(1.0, high.getValue()[0], 1e-9);

        // Rim vertex 1 lists [2, 0, 0, 6]: three neighbours, 0 twice. Vertex 6, one away, weighs
        // exp(-0.09) against 1 for the others.
        LaplaceSmoothing rim = new LaplaceSmoothing(fan(0), new double[] {0, 0, 0, 0, 0, 0, 3}, neighbors);
        rim.setIteration(1);
        rim.setThreshold(10);
        rim.valueIterative();
        double nu = Math.exp(-0.09);
        // ν ≈ 0.914, so (0 + 0 + 3ν) / (1 + 1 + ν) ≈ 2.742 / 2.914 ≈ 0.941; vertex 1's own 0 does
        // not enter.
        assertEquals(3 * nu / (2 + nu), rim.getValue()[1], 1e-5);
    }

    @Test
    void normalSmoothingTurnsATiltedNormalTowardsItsNeighbours() {
        ArrayList[] neighbors = TestSupport.neighbors(7, FAN);
        for (boolean averaging : new boolean[] {false, true}) {
            Vector3f[] normal = new Vector3f[7];
            for (int i = 0; i < 7; i++) normal[i] = new Vector3f(0, 0, 1);
            // The centre normal leans 45° from z towards x.
            normal[0] = new Vector3f(1, 0, 1);
            normal[0].normalize();
            // Rim vertex 1 has neighbours 0, 2 and 6; 6 is listed once.
            normal[6] = new Vector3f(0, 1, 0);
            NormalSmoothing smoothing = new NormalSmoothing(fan(0), normal, neighbors);
            smoothing.setIteration(1);
            smoothing.setThreshold(10);
            if (averaging) smoothing.iterativeAveraging(); else smoothing.iterative();
            Vector3f turned = smoothing.getNormal()[0];
            assertEquals(1, turned.length(), 1e-5);
            // After one pass it must stay unit length and lean at least 0.1 rad less than 45°.
            assertTrue(turned.angle(new Vector3f(0, 0, 1)) < Math.PI / 4 - 0.1, "normal " + turned);
            // Vertex 1 must pick up y from neighbour 6.
            assertTrue(smoothing.getNormal()[1].y > 0.1, "rim normal " + smoothing.getNormal()[1]);
        }
    }

    @Test
    void curvatureOfASphereIsOneOverItsRadius() throws Exception {
        IxvaLio app = TestSupport.app();
        FileReader reader = new FileReader(app, TestSupport.sphere().getPath());
        // Two splits of the 20-face icosahedron give 320 faces and 12 + 30 + 120 = 162 vertices.
        Point3f[] v = reader.getVertex();
        int[][] f = reader.getFace();
        ArrayList[] neighbors = TestSupport.neighbors(v.length, f);
        DetectionRidge detection = new DetectionRidge(app);
        double[] max = detection.getMaximumrincipalCurvature(v, f, neighbors);
        double[] min = detection.getMinimumPrincipalCurvatre(v, f, neighbors);
        double[] total = detection.getTotalCurvature(v, f, neighbors);
        Vector3f[] normal = detection.getVertexNormals(v, f, neighbors);
        for (int i = 0; i < v.length; i++) {
            // Radius 0.5 after FileReader's scaling: both curvatures about 2 in size, their sum 4.
            assertEquals(2, Math.abs(max[i]), 0.5);
            assertEquals(2, Math.abs(min[i]), 0.5);
            // Both curvatures have the same sign, whichever way the normals point.
            assertTrue(max[i] * min[i] > 0);
            assertEquals(max[i] + min[i], total[i], 1e-9);
            assertEquals(4, Math.abs(total[i]), 0.2);
            assertEquals(1, normal[i].length(), 1e-5);
            // Each normal must be parallel to the radius, in either direction, since centring puts
            // the sphere's centre at the origin.
            assertEquals(1, Math.abs(normal[i].dot(new Vector3f(v[i])) / v[i].distance(new Point3f())), 0.01);
        }
    }
}
