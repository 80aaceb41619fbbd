/*
 * Checks the heap of mydata entries keyed by error and edge index, including the slot get_check
 * reports for each edge.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HeapTest {
    @Test
    void heapOrdersUpdatesAndMarksEdges() {
        heap h = new heap(10);
        double[] error = {0.5, 0.1, 0.9, 0.3, 0.7};
        for (int i = 0; i < error.length; i++) h.insert(new mydata(error[i], i + 1));
        // Edge 2 has the smallest error, 0.1, so it sits in slot 1, the root.
        assertEquals(1, h.get_check(2));
        assertTrue(h.existEdge(2));
        // Lowering edge 3 to 0.05 lifts it to the root; raising it to 0.95 sinks it below.
        h.update(0.05, 3);
        assertEquals(1, h.get_check(3));
        h.update(0.95, 3);
        assertTrue(h.get_check(3) > 1);

        // Pops follow the updated errors, so edge 3 comes out last.
        double[] order = {0.1, 0.3, 0.5, 0.7, 0.95};
        int[] edge = {2, 4, 1, 5, 3};
        for (int i = 0; i < order.length; i++) {
            mydata min = h.delete_min();
            assertEquals(order[i], min.getError());
            assertEquals(edge[i], min.getEdgeIndex());
        }
        assertNull(h.delete_min());
        // The last one out, like every other, no longer holds a slot.
        assertEquals(0, h.get_check(3));
        assertFalse(h.existEdge(3));

        // Edges already out of the heap take the marks −1 and −2 that deletedEdgeIndex and check
        // set.
        h.deletedEdgeIndex(2);
        assertEquals(-1, h.get_check(2));
        h.check(4);
        assertEquals(-2, h.get_check(4));
    }
}
