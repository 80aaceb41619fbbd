/*
 * Pairs an error value with an edge index; heap orders these by error.
 */
package ixvalio;

public  class mydata {
    private double error;
    private int edge_index;
    
    public mydata(double d, int e_index) {
        error=d;
        edge_index=e_index;
    }

    public double getError() {
        return error;
    }

    public int getEdgeIndex() {
        return edge_index;
    }

    /**
     * Changing the error of an element that sits in a heap breaks its order unless heap.update
     * does it.
     */
    public void setError(double a) {
        error=a;
    }

}
