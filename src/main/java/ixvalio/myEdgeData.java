package ixvalio;

/**
 * An entry of Decimation's edge table: the indices of the edge's two end vertices.
 */
public  class myEdgeData {
    int v1;
    int v2;

    public myEdgeData(int v1, int v2) {
        this.v1=v1;
        this.v2=v2;
    }
}
